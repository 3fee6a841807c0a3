package com.sollario.parent.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.sollario.parent.ChatActivity;
import com.sollario.parent.R;
import com.sollario.parent.service.AlarmReceiver;
import com.sollario.parent.service.XXService;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

/** The XMPP service: a message written offline goes out on login and its receipt marks it; ping, pong timeout and the restart's login. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest extends ChatBase {

	@Test
	public void offlineMessageIsSentOnLoginAndMarkedDeliveredThenPingTimeoutAndRestartLogBackIn() throws Exception {
		XMPPConnection teacher = connect(TEACHER, PASSWORD);
		DeliveryReceiptManager.getInstanceFor(teacher).enableAutoReceipts();
		PacketCollector inbox = teacher.createPacketCollector(new PacketTypeFilter(Message.class));

		// written while not logged in: queued (delivery_status 0), and the chat screen showing it leaves it queued
		Activity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().setData(Uri.parse(TEACHER + "@chat.example"))).setup().get();
		((EditText) chat.findViewById(R.id.chat_input)).setText("明天请假");
		chat.findViewById(R.id.chat_send).performClick();
		await("the queued row", () -> column(db, "delivery_status", "from_me = 1").size() == 1);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(Arrays.asList("0"), column(db, "delivery_status", "from_me = 1"));

		login();
		Message got = null;
		for (long end = System.currentTimeMillis() + 10000; got == null && System.currentTimeMillis() < end;) {
			Message m = (Message) inbox.nextResult(500);
			if (m != null && m.getBody() != null) got = m;
		}
		assertNotNull("the queued message", got);
		assertTrue(got.getBody().contains("明天请假"));
		await("the receipt", () -> column(db, "delivery_status", "from_me = 1").equals(Arrays.asList("2")));

		// ping: the alarm sends it, the pong cancels the timeout alarm
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		app.sendBroadcast(new Intent("com.sollario.action.PING_ALARM"));
		shadowOf(Looper.getMainLooper()).idle();
		await("the pong", () -> alarms.getScheduledAlarms().stream().noneMatch(a -> a.operation != null
				&& "com.sollario.action.PONG_TIMEOUT_ALARM".equals(shadowOf(a.operation).getSavedIntent().getAction())));

		// no pong in time: the connection counts as failed and the service logs out
		states.clear();
		app.sendBroadcast(new Intent("com.sollario.action.PONG_TIMEOUT_ALARM"));
		await("the failure and the disconnect", () -> states.contains(XXService.DISCONNECTED) && !service.isAuthenticated());

		// AlarmReceiver's restart logs in again with the stored account
		states.clear();
		service.onStartCommand(new Intent(app, XXService.class).setAction(AlarmReceiver.BOOT_COMPLETED_ACTION), 0, 1);
		await("the new login", () -> states.contains(XXService.CONNECTED));
		assertTrue(service.isAuthenticated());
	}
}
