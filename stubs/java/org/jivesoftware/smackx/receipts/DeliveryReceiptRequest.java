/*
 * Stand-in for org.jivesoftware.smackx.receipts.DeliveryReceiptRequest of newer Smack (absent from
 * smackx 3.2.1), written on 3.2.1's packet API.
 */
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;

/** The Message Delivery Receipts (XEP-0184) request: {@code <request xmlns="urn:xmpp:receipts"/>}. */
public class DeliveryReceiptRequest implements PacketExtension {
	public static final String ELEMENT = "request";
	public static final String NAMESPACE = "urn:xmpp:receipts";

	public DeliveryReceiptRequest() {
	}

	public String getElementName() {
		return ELEMENT;
	}

	public String getNamespace() {
		return NAMESPACE;
	}

	public String toXML() {
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\"/>";
	}
}
