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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The notification of a stored message is titled with the contact's name from the contact table. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	@Test
	public void chatNotificationNamesTheContact() throws Exception {
		SollarioApplication app = (SollarioApplication) RuntimeEnvironment.getApplication();
		File dir = new File(app.getApplicationInfo().dataDir, "databases/n/3001");
		dir.mkdirs();
		DBHelper db = new DBHelper(app, dir.getAbsolutePath(), "3001.db");
		db.createDB();
		app.operationDBHelper = db;
		ContentValues v = new ContentValues();
		v.put("jid", "13900000001");
		v.put("name", "13900000001t");
		v.put("nick_name", "王芳");
		v.put("gender", "F");
		v.put("user_role", 3);
		v.put("valid", "Y");
		db.contactUtil.insert(v);
		XXService service = Robolectric.setupService(XXService.class);
		service.newMessage("13900000001@chat.example", "{\"msg_type\":0,\"msg\":{\"text\":\"你好\"}}", 3001);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("王芳", String.valueOf(shadowOf(n).getContentTitle()));
		service.onDestroy();
	}
}
