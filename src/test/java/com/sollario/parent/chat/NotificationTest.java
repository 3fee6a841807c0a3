/*
 * Creates a fresh database for child 3001 and installs it as app.operationDBHelper. A new
 * XXService then posts a chat notification through newMessage, and the test reads that
 * notification's title. A contact row whose jid equals the sender's account gives its nick_name as
 * the title. Without such a row, the account part of the sender's jid is used.
 */
package com.sollario.parent.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;

import com.sollario.parent.SollarioApplication;
import com.sollario.parent.provider.DBHelper;
import com.sollario.parent.service.XXService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The notification of a stored message is titled with the contact's name from the contact table, else the sender. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	SollarioApplication app;
	DBHelper db;

	@Before
	public void setUp() {
		app = (SollarioApplication) RuntimeEnvironment.getApplication();
		File dir = new File(app.getApplicationInfo().dataDir, "databases/n/3001");
		// The directory must exist before DBHelper creates its file there.
		dir.mkdirs();
		db = new DBHelper(app, dir.getAbsolutePath(), "3001.db");
		db.createDB();
		app.operationDBHelper = db;
	}

	@Test
	public void chatNotificationNamesTheContact() throws Exception {
		ContentValues v = new ContentValues();
		// The jid is stored without the domain, while the sender passed to the service is the full
		// address, so the lookup has to match on the account part.
		v.put("jid", "13900000001");
		v.put("name", "13900000001t");
		v.put("nick_name", "王芳");
		v.put("gender", "F");
		v.put("user_role", 3);
		v.put("valid", "Y");
		db.contactUtil.insert(v);
		assertEquals("王芳", notificationTitle("13900000001@chat.example"));
	}

	@Test
	public void chatNotificationFromAnUnknownSenderNamesTheSender() throws Exception {
		assertEquals("13900000099", notificationTitle("13900000099@chat.example"));
	}

	/** The title of the notification that a text from the given sender gives. */
	private String notificationTitle(String from) {
		// Each call gets its own service, which is destroyed once the notification has been read.
		XXService service = Robolectric.setupService(XXService.class);
		service.newMessage(from, "{\"msg_type\":0,\"msg\":{\"text\":\"你好\"}}", 3001);
		// Drains the main looper so the posted notification reaches the shadow manager before it
		// is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		service.onDestroy();
		// String.valueOf turns a missing title into the text "null", so the assertion fails with a
		// readable message.
		return String.valueOf(shadowOf(n).getContentTitle());
	}
}
