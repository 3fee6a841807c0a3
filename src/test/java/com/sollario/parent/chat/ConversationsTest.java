/*
 * A Robolectric test of the conversations tab across two children. It adds a second child with its
 * own database and provider row. A teacher then sends texts tagged with a child, and a system
 * account sends an arrival message and an order message. Once each child's table holds its share,
 * the test checks the tab's rows, what each tap starts, the school screen marking messages read,
 * the swipe delete, and the rows shown after switching to the other child.
 */
package com.sollario.parent.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.parent.ChatActivity;
import com.sollario.parent.FragmentTabActivity;
import com.sollario.parent.R;
import com.sollario.parent.SchoolMessageActivity;
import com.sollario.parent.host.PlainTabHost;
import com.sollario.parent.host.PlainTabSpec;
import com.sollario.parent.provider.ChildrenProvider;
import com.sollario.parent.provider.DBHelper;
import com.sollario.parent.util.PreferenceUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversations tab: the latest message of each conversation of the current child, a tap
 * opens the chat or the school messages, the swipe row's delete, and switching to another child.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PlainTabHost.class, PlainTabSpec.class })
public class ConversationsTest extends ChatBase {

	// A chat message to the parent's bare JID, with the body sent as is.
	private void send(XMPPConnection from, String body) {
		Message m = new Message(PARENT + "@chat.example", Message.Type.chat);
		m.setBody(body);
		from.sendPacket(m);
	}

	/** The names and messages of the conversation rows (after the network header). */
	private static List<String> rows(ListView list) {
		List<String> l = new ArrayList<String>();
		// Starts at 1 to skip the network header row, so an adapter count of 4 means three
		// conversations.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			l.add(((TextView) v.findViewById(R.id.conversation_name)).getText() + ":"
					+ ((TextView) v.findViewById(R.id.conversation_message)).getText());
		}
		return l;
	}

	@Test
	public void latestMessagePerConversationOpensItsScreenDeletesAndFollowsTheChildSwitch() throws Exception {
		// Creates 3002's database and registers it in DBMap before login, so messages meant for
		// that child have somewhere to go.
		DBHelper other = childDb("3002");
		ContentValues child = new ContentValues();
		child.put("child_id", "3002");
		child.put("name", "张小红");
		child.put("login_name", "stu3002");
		child.put("msg_number", 0);
		child.put("is_display", "Y");
		// The provider row makes 3002 one of the parent's children, which the tab then lists in
		// lv_child.
		app.getContentResolver().insert(ChildrenProvider.CONTENT_URI, child);
		login();
		// The system account is registered by connect on first use.
		XMPPConnection teacher = connect(TEACHER, PASSWORD), system = connect("unipolar_system", "sys123");
		// The $$3001$$ suffix names the child a text is for.
		send(teacher, "第一条$$3001$$");
		// The first text is stored before the second is sent, so their order is fixed.
		await("the first", () -> column(db, "message", null).size() == 1);
		send(teacher, "第二条$$3001$$");
		send(teacher, "给小红$$3002$$");
		// System messages start with a tag and an underscore; the arrival message's JSON carries
		// the shown text in recordData.
		send(system, "<INSCHOOL>_{\"picturePath\":\"\",\"recordData\":\"08:01 到校\"}");
		send(system, "<TRAIN_ORDER>_订单已确认");
		// Four rows for 3001 (two teacher texts and two system messages) and one row for 3002.
		await("all stored", () -> column(db, "message", null).size() == 4 && column(other, "message", null).size() == 1);

		FragmentTabActivity main = Robolectric.buildActivity(FragmentTabActivity.class, new Intent()).setup().get();
		ListView list = (ListView) main.findViewById(R.id.conversation_list);
		await("the conversations", () -> list.getAdapter().getCount() == 4);
		List<String> shown = rows(list);
		// Four stored messages fold into three rows, one per conversation: the teacher's row shows
		// only the latest text, and each system tag is its own conversation with its own title.
		assertEquals(3, shown.size());
		assertTrue(shown.toString(), shown.contains(TEACHER + ":第二条") && shown.contains("到校信息:08:01 到校")
				&& shown.contains("我的培训班:订单已确认"));

		// a tap on the teacher's row opens the chat, on the school row the arrival messages
		int teacherRow = 1 + shown.indexOf(TEACHER + ":第二条"), schoolRow = 1 + shown.indexOf("到校信息:08:01 到校");
		list.performItemClick(null, teacherRow, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is given the teacher's account in the JID extra, without the domain.
		assertEquals(TEACHER, chat.getStringExtra("JID"));
		list.performItemClick(null, schoolRow, 0);
		Intent school = shadowOf(main).getNextStartedActivity();
		assertEquals(SchoolMessageActivity.class.getName(), school.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(SchoolMessageActivity.class, school).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.gv_school_message);
		assertEquals("到校信息", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
		assertEquals("08:01 到校", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_message)).getText().toString());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)); // the screen marks them read after 500 ms
		// The stored jid of an arrival message is the system JID followed by its tag, and reading
		// sets its delivery_status to 1.
		assertEquals("[1]", column(db, "delivery_status", "jid = ?", "unipolar_system@chat.example<INSCHOOL>_").toString());

		// the back view's delete removes the teacher's conversation
		list.getAdapter().getView(teacherRow, null, list).findViewById(R.id.conversation_delete).performClick();
		// Deleting removes both the row and every stored message of that conversation.
		await("deleted", () -> list.getAdapter().getCount() == 3 && column(db, "message", "jid = ?", TEACHER + "@chat.example").isEmpty());

		// the other child: its row switches the current child and its conversations show
		ListView children = (ListView) main.findViewById(R.id.lv_child);
		// lv_child lists the other children, here only 3002.
		await("the other child", () -> children.getAdapter().getCount() == 1);
		children.getAdapter().getView(0, null, children).performClick();
		// The switch rewrites the selected child and makes the database registered for 3002 the
		// app's current one.
		assertEquals(3002L, PreferenceUtils.getPrefLong(app, "children", 0));
		assertTrue(app.operationDBHelper == other);
		// (titled with the teacher's name once the contacts the switch fetches have arrived)
		await("the other child's conversations", () -> rows(list).size() == 1 && rows(list).get(0).endsWith(":给小红"));
	}
}
