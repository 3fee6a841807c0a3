/*
 * Stand-in for org.jivesoftware.smackx.ping.PingManager of newer Smack (absent from smackx 3.2.1),
 * written on 3.2.1's packet API: answers XMPP Pings (XEP-0199) that reach the connection.
 */
package org.jivesoftware.smackx.ping;

import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.xmlpull.v1.XmlPullParser;

/**
 * Answers each incoming ping request with an IQ result. A ping that comes sooner than the minimum
 * interval after the previous one goes unanswered (flood protection).
 */
public class PingManager {
	private static final Map<Connection, PingManager> instances = new WeakHashMap<Connection, PingManager>();

	static {
		ProviderManager.getInstance().addIQProvider(Ping.ELEMENT, Ping.NAMESPACE, new IQProvider() {
			public IQ parseIQ(XmlPullParser parser) throws Exception {
				return new Ping();
			}
		});
	}

	private final Connection connection;
	private long pingMinimumInterval = 100;
	private long lastPingStamp;

	private PingManager(Connection connection) {
		this.connection = connection;
		connection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				answer((Ping) packet);
			}
		}, new PacketTypeFilter(Ping.class));
	}

	public static synchronized PingManager getInstanceFor(Connection connection) {
		PingManager manager = instances.get(connection);
		if (manager == null) {
			manager = new PingManager(connection);
			instances.put(connection, manager);
		}
		return manager;
	}

	/** Pings closer together than this many milliseconds are not answered; 0 answers all. */
	public void setPingMinimumInterval(long pingMinimumInterval) {
		this.pingMinimumInterval = pingMinimumInterval;
	}

	private synchronized void answer(Ping ping) {
		if (ping.getType() != IQ.Type.GET) {
			return;
		}
		long now = System.currentTimeMillis();
		long delta = now - lastPingStamp;
		lastPingStamp = now;
		if (pingMinimumInterval > 0 && delta < pingMinimumInterval) {
			return;
		}
		connection.sendPacket(IQ.createResultIQ(ping));
	}
}
