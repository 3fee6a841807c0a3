package com.sollario.parent.im.manager;

import android.util.Log;

import com.sollario.parent.util.XMPPHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Reads and writes users' vCards (avatars) over the current XMPP connection.
 */
public class UserManager {

	private static final String TAG = UserManager.class.getSimpleName();

	/**
	 * The avatar of a user's vCard, or null if the user has none or it can't be read. The user may
	 * be a bare name or a JID at any domain; it is looked up at the connection's own domain.
	 */
	public static InputStream getUserImage(String user) {
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		if (user == null || !connection.isAuthenticated()) {
			return null;
		}
		String jid = XMPPHelper.splitJidAndServer(user) + "@" + connection.getServiceName();
		VCard vCard = new VCard();
		try {
			vCard.load(connection, jid);
		} catch (XMPPException e) {
			Log.d(TAG, "no vCard for " + jid + ": " + e.getMessage());
			return null;
		}
		byte[] avatar = vCard.getAvatar();
		if (avatar == null || avatar.length == 0) {
			return null;
		}
		return new ByteArrayInputStream(avatar);
	}

	public static byte[] getFileBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Saves the vCard as the logged-in user's own; a failure is only logged.
	 */
	public static void saveUserVCard(VCard vCard) {
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		if (!connection.isAuthenticated()) {
			Log.e(TAG, "save vCard: not logged in");
			return;
		}
		try {
			vCard.save(connection);
		} catch (XMPPException e) {
			Log.e(TAG, "save vCard failed", e);
		}
	}
}
