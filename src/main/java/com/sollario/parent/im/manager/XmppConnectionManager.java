package com.sollario.parent.im.manager;

import com.sollario.parent.smack.protocol.FileIQ;
import com.sollario.parent.smack.protocol.FileIQProvider;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Holds the app's one XMPP connection. Host, port and service name come from the system
 * properties xmpp.host, xmpp.port and xmpp.service, with loopback defaults.
 */
public class XmppConnectionManager {

	private static final String DEFAULT_HOST = "127.0.0.1";
	private static final int DEFAULT_PORT = 5222;
	private static final String DEFAULT_SERVICE = "chat.example";

	private static XmppConnectionManager instance;

	private XMPPConnection connection;

	private XmppConnectionManager() {
	}

	public static synchronized XmppConnectionManager getInstance() {
		if (instance == null) {
			instance = new XmppConnectionManager();
		}
		return instance;
	}

	/**
	 * Builds a new, not yet connected connection from the settings and makes it the current one.
	 */
	public synchronized XMPPConnection init() {
		String host = System.getProperty("xmpp.host", DEFAULT_HOST);
		int port = Integer.getInteger("xmpp.port", DEFAULT_PORT);
		String service = System.getProperty("xmpp.service", DEFAULT_SERVICE);

		ConnectionConfiguration config = new ConnectionConfiguration(host, port, service);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(true);
		// SmackImpl reconnects by logging in again and sends its own presence after login
		config.setReconnectionAllowed(false);
		config.setSendPresence(false);

		ProviderManager.getInstance().addIQProvider(FileIQ.ELEMENT, FileIQ.NAMESPACE, new FileIQProvider());

		connection = new XMPPConnection(config);
		return connection;
	}

	/**
	 * The current connection; one is built if none exists yet.
	 */
	public synchronized XMPPConnection getConnection() {
		if (connection == null) {
			init();
		}
		return connection;
	}
}
