/*
 * Stand-in for org.jivesoftware.smackx.ping.packet.Ping of newer Smack (absent from smackx 3.2.1),
 * written on 3.2.1's packet API.
 */
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

/** An XMPP Ping (XEP-0199) request: {@code <ping xmlns="urn:xmpp:ping"/>}, type get by default. */
public class Ping extends IQ {
	public static final String ELEMENT = "ping";
	public static final String NAMESPACE = "urn:xmpp:ping";

	public Ping() {
	}

	@Override
	public String getChildElementXML() {
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\"/>";
	}
}
