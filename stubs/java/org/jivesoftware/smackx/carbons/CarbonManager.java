/*
 * Stand-in for org.jivesoftware.smackx.carbons.CarbonManager of newer Smack (absent from smackx
 * 3.2.1), written on 3.2.1's packet API: switches Message Carbons (XEP-0280) on or off for a
 * connection.
 */
package org.jivesoftware.smackx.carbons;

import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.IQ;

/** Sends the XEP-0280 enable / disable request for one connection. */
public class CarbonManager {
	private static final String NAMESPACE = "urn:xmpp:carbons:2";
	private static final Map<Connection, CarbonManager> instances = new WeakHashMap<Connection, CarbonManager>();

	private final Connection connection;

	private CarbonManager(Connection connection) {
		this.connection = connection;
	}

	public static synchronized CarbonManager getInstanceFor(Connection connection) {
		CarbonManager manager = instances.get(connection);
		if (manager == null) {
			manager = new CarbonManager(connection);
			instances.put(connection, manager);
		}
		return manager;
	}

	/** Sends {@code <enable/>} or {@code <disable/>} to the server without waiting for its answer. */
	public void sendCarbonsEnabled(final boolean enable) {
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<" + (enable ? "enable" : "disable") + " xmlns=\"" + NAMESPACE + "\"/>";
			}
		};
		iq.setType(IQ.Type.SET);
		connection.sendPacket(iq);
	}
}
