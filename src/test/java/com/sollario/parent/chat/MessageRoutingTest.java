/*
 * Sends chat messages from other XMPP accounts to the logged-in parent. For each one it checks
 * which child's database receives the row, the jid it is filed under, and the activity its
 * notification opens. In the first test, a $$id$$ marker, a JSON child_id, the sender's login name
 * or the default-child pref decides whether the row lands in db (3001) or the other child's
 * database (3002). A tag such as <GAME>_ is usually appended to the sender jid. route() carries
 * the shared flow, and each test assigns the notes field before calling it.
 */
package com.sollario.parent.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.sollario.parent.ChatActivity;
import com.sollario.parent.ChildQuestionDynamicActivity;
import com.sollario.parent.GameDetailActivity;
import com.sollario.parent.LearningEvaluationActivity;
import com.sollario.parent.MyOrderFormActivity;
import com.sollario.parent.NewsCenterActivity;
import com.sollario.parent.SchoolMessageActivity;
import com.sollario.parent.SollarioResourcesActivity;
import com.sollario.parent.TrainingClassDetailsActivity;
import com.sollario.parent.provider.ChildrenProvider;
import com.sollario.parent.provider.DBHelper;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/**
 * Section 6.5's routing: each kind of incoming message is stored under its jid in the named
 * child's table, and its notification opens the kind's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRoutingTest extends ChatBase {
	private ShadowNotificationManager notes;

	@Test
	public void eachMessageKindIsStoredForItsChildAndItsNotificationOpensItsScreen() throws Exception {
		// A second child database next to db, so messages for 3001 and 3002 can be told apart by
		// where their rows land.
		DBHelper other = childDb("3002");
		com.sollario.parent.util.PreferenceUtils.setPrefLong(app, "default_children", 3002L); // system messages go there
		ContentValues child = new ContentValues();
		child.put("child_id", "3002");
		child.put("name", "张小红");
		child.put("login_name", "stu3002");
		child.put("msg_number", 0);
		// This children row links login name stu3002 to child 3002, which is why the student's
		// untagged message is expected in the 3002 database.
		app.getContentResolver().insert(ChildrenProvider.CONTENT_URI, child);
		notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		login();
		XMPPConnection teacher = connect(TEACHER, PASSWORD), system = connect("unipolar_system", "sys123"),
				student = connect("stu3002", "123456");
		String t = TEACHER + "@chat.example", s = "unipolar_system@chat.example";

		// The JSON child_id picks 3002. The intent carries the full jid as data and the bare
		// account as the JID extra.
		Intent i = route(teacher, "{\"msg_type\":0,\"msg\":{\"text\":\"你好\"},\"child_id\":3002}", other, t, ChatActivity.class);
		assertEquals(t, i.getDataString());
		assertEquals(TEACHER, i.getStringExtra("JID"));
		route(teacher, "作业写完了吗$$3001$$", db, t, ChatActivity.class);
		route(student, "爸爸我到家了", other, "stu3002@chat.example", ChatActivity.class);
		// A <QA>_ question is filed under the bare sender jid with type 0. The <HOMEWORKANSWER>_
		// message below keeps its tag in the jid and gets type 1, though both open the same
		// screen.
		i = route(teacher, "<QA>_为什么天是蓝的$$3002$$", other, t, ChildQuestionDynamicActivity.class);
		assertEquals(0, i.getIntExtra("type", -1));
		i = route(teacher, "<HOMEWORKANSWER>_已批改$$3001$$", db, t + "<HOMEWORKANSWER>_", ChildQuestionDynamicActivity.class);
		assertEquals(1, i.getIntExtra("type", -1));
		// The number after the last underscore becomes app_id, here 42.
		i = route(teacher, "<GAME>_数独_42$$3001$$", db, t + "<GAME>_", GameDetailActivity.class);
		assertEquals(42, i.getIntExtra("app_id", 0));
		route(teacher, "<SENDTIME>_19:00$$3001$$", db, t + "<SENDTIME>_", SollarioResourcesActivity.class);
		route(teacher, "<EVALUATION>_良好$$3001$$", db, t + "<EVALUATION>_", LearningEvaluationActivity.class);
		// The number before the slash becomes classId, here 15.
		i = route(teacher, "<TRAININGREC>_15/上课认真$$3001$$", db, t + "<TRAININGREC>_", TrainingClassDetailsActivity.class);
		assertEquals(15, i.getIntExtra("classId", 0));
		route(system, "<NEWS>_今日简讯", other, s + "<NEWS>_", NewsCenterActivity.class);
		i = route(system, "<INSCHOOL>_{\"picturePath\":\"\",\"recordData\":\"08:01 到校\"}", other, s + "<INSCHOOL>_", SchoolMessageActivity.class);
		assertEquals("Y", i.getStringExtra("type"));
		i = route(system, "<OUTSCHOOL>_{\"picturePath\":\"\",\"recordData\":\"16:30 离校\"}", other, s + "<OUTSCHOOL>_", SchoolMessageActivity.class);
		assertEquals("N", i.getStringExtra("type"));
		// This message is filed under <TRAINORDER>_, without the inner underscore of the tag it
		// was sent with.
		route(system, "<TRAIN_ORDER>_订单已确认", other, s + "<TRAINORDER>_", MyOrderFormActivity.class);
		// a collection number is stored without a notification
		route(system, "<COLLECTNO>_A001", other, s + "<COLLECTNO>_", null);
	}

	@Test
	public void afterTheAppsStartAChildsQuestionIsFiledUnderThatChild() throws Exception {
		notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		splash();
		// the sender's child is looked up by its login name, which the start stores with the children
		route(connect("stu3002", "123456"), "<QA>_月亮为什么会变" + System.nanoTime(), app.DBMap.get("3002"), "stu3002@chat.example",
				ChildQuestionDynamicActivity.class);
	}

	/** Sends body, waits for its row in d under jid, and returns the notification's intent (none when screen is null). */
	private Intent route(XMPPConnection from, String body, DBHelper d, String jid, Class<?> screen) throws Exception {
		// Clearing first makes "exactly one notification" below refer to this message alone.
		service.clearAllNotifications();
		Message m = new Message(PARENT + "@chat.example", Message.Type.chat);
		m.setBody(body);
		from.sendPacket(m);
		// For JSON bodies only the text field is searched for. For example,
		// {"msg_type":0,"msg":{"text":"你好"},"child_id":3002} reduces to 你好. Other bodies are
		// searched for whole.
		String text = body.startsWith("{") ? body.replaceAll(".*\"text\":\"([^\"]*)\".*", "$1") : body; // JSON gets its time stamped
		await(body + " stored as " + jid, () -> column(d, "message", "jid = ?", jid).stream().anyMatch(r -> r.contains(text)));
		if (screen == null) {
			// There is no event to wait for when checking that nothing happened, so the test
			// sleeps and drains the main looper to give any late notification a chance to post.
			Thread.sleep(300);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertTrue(body, notes.getAllNotifications().isEmpty());
			return null;
		}
		await(body + " notified", () -> notes.getAllNotifications().size() == 1);
		List<Notification> all = notes.getAllNotifications();
		// Reads the Intent wrapped in the notification's PendingIntent.
		Intent i = shadowOf(all.get(0).contentIntent).getSavedIntent();
		assertEquals(body, screen.getName(), i.getComponent().getClassName());
		return i;
	}
}
