/*
 * Stand-in for org.jivesoftware.smackx.receipts.DeliveryReceiptManager of newer Smack (absent from
 * smackx 3.2.1), written on 3.2.1's packet API: Message Delivery Receipts (XEP-0184).
 */
package org.jivesoftware.smackx.receipts;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Per connection: answers receipt requests once auto receipts are on (not for groupchat or error
 * messages), and tells the listeners of each {@code <received/>} that arrives.
 */
public class DeliveryReceiptManager {
	private static final String RECEIVED = "received";
	private static final Map<Connection, DeliveryReceiptManager> instances = new WeakHashMap<Connection, DeliveryReceiptManager>();

	static {
		ProviderManager pm = ProviderManager.getInstance();
		pm.addExtensionProvider(DeliveryReceiptRequest.ELEMENT, DeliveryReceiptRequest.NAMESPACE, new PacketExtensionProvider() {
			public PacketExtension parseExtension(XmlPullParser parser) {
				return new DeliveryReceiptRequest();
			}
		});
		pm.addExtensionProvider(RECEIVED, DeliveryReceiptRequest.NAMESPACE, new PacketExtensionProvider() {
			public PacketExtension parseExtension(XmlPullParser parser) {
				return new Received(parser.getAttributeValue("", "id"));
			}
		});
	}

	private final Connection connection;
	private volatile boolean autoReceipts;
	private final CopyOnWriteArrayList<ReceiptReceivedListener> listeners = new CopyOnWriteArrayList<ReceiptReceivedListener>();

	private DeliveryReceiptManager(Connection connection) {
		this.connection = connection;
		connection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				handle((Message) packet);
			}
		}, new PacketTypeFilter(Message.class));
	}

	public static synchronized DeliveryReceiptManager getInstanceFor(Connection connection) {
		DeliveryReceiptManager manager = instances.get(connection);
		if (manager == null) {
			manager = new DeliveryReceiptManager(connection);
			instances.put(connection, manager);
		}
		return manager;
	}

	/** From now on, every message carrying a receipt request is answered with a receipt. */
	public void enableAutoReceipts() {
		autoReceipts = true;
	}

	public void addReceiptReceivedListener(ReceiptReceivedListener listener) {
		listeners.addIfAbsent(listener);
	}

	private void handle(Message message) {
		PacketExtension received = message.getExtension(RECEIVED, DeliveryReceiptRequest.NAMESPACE);
		if (received instanceof Received) {
			for (ReceiptReceivedListener l : listeners) {
				l.onReceiptReceived(message.getFrom(), message.getTo(), ((Received) received).id);
			}
		}
		if (autoReceipts && message.getType() != Message.Type.groupchat && message.getType() != Message.Type.error
				&& message.getExtension(DeliveryReceiptRequest.ELEMENT, DeliveryReceiptRequest.NAMESPACE) != null) {
			Message receipt = new Message(message.getFrom(), Message.Type.normal);
			receipt.addExtension(new Received(message.getPacketID()));
			connection.sendPacket(receipt);
		}
	}

	/** {@code <received xmlns="urn:xmpp:receipts" id="…"/>}: the receipt for the message with that id. */
	private static class Received implements PacketExtension {
		final String id;

		Received(String id) {
			this.id = id;
		}

		public String getElementName() {
			return RECEIVED;
		}

		public String getNamespace() {
			return DeliveryReceiptRequest.NAMESPACE;
		}

		public String toXML() {
			return "<" + RECEIVED + " xmlns=\"" + DeliveryReceiptRequest.NAMESPACE + "\" id=\""
					+ (id == null ? "" : StringUtils.escapeForXML(id)) + "\"/>";
		}
	}
}
