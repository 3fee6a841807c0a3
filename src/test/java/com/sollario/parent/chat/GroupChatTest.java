/*
 * Robolectric tests of group chat. They drive the app's group screens while other users on plain
 * Smack connections join the rooms they are invited to and record them in joined. The first test
 * creates a discussion group through the list, add and member-picker screens, renames it on the
 * backend, then sends a text and a picture in the room and checks what the members receive. The
 * other tests check that class-room messages are stored for child 3001 after either way of
 * starting the app. They also check how a message from a room the app does not know picks its
 * child, including when the backend cannot be reached.
 */
package com.sollario.parent.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.parent.ChatActivity;
import com.sollario.parent.ContactGroupActivtiy;
import com.sollario.parent.ContactGroupAddActivtiy;
import com.sollario.parent.ContactGroupRenameActivity;
import com.sollario.parent.R;
import com.sollario.parent.util.PreferenceUtils;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Groups over prosody and the backend stand-in: the parent creates a discussion group with a
 * teacher and another parent, renames it, and sends a text and a picture in it that both get.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest extends ChatBase {
	/** The rooms the other side joined on invitation, by user. */
	private final Map<String, MultiUserChat> joined = new ConcurrentHashMap<String, MultiUserChat>();

	@Before
	public void gender() {
		PreferenceUtils.setPrefString(app, "gender", "1");
	}

	/** Another user, on a plain Smack connection, who joins the rooms it is invited to. */
	private void connectOther(final String user, String password) throws Exception {
		// Unlike connect, this needs an existing account, and a failed login ends the test.
		final XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("127.0.0.1",
				Integer.getInteger("xmpp.port", 5222), "chat.example"));
		c.connect();
		c.login(user, password, "test");
		others.add(c);
		// The listener joins with the user's account as nickname and records the room; a failure
		// is rethrown inside the listener rather than in the test, so the test sees it as a
		// timeout.
		MultiUserChat.addInvitationListener(c, new InvitationListener() {
			@Override
			public void invitationReceived(Connection conn, String room, String inviter, String reason, String password, Message message) {
				try {
					MultiUserChat muc = new MultiUserChat(c, room);
					muc.join(user);
					joined.put(user, muc);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	private static Message nextBody(MultiUserChat muc) {
		// Each wait lasts up to 10 seconds; null means nothing arrived.
		Message m = muc.nextMessage(10000);
		while (m != null && m.getBody() == null) m = muc.nextMessage(10000); // the room's subject
		return m;
	}

	@Test
	public void parentCreatesRenamesAndTalksInADiscussionGroup() throws Exception {
		login();
		connectOther(TEACHER, "123456");
		connectOther(PARENT2, "654321");

		// the discussion group list: "+" opens the create screen with the MUC subdomain
		Activity list = Robolectric.buildActivity(ContactGroupActivtiy.class,
				new Intent().putExtra("group_type", 2)).setup().get();
		// The button is clicked again each round until the started intent carries the subdomain;
		// peek leaves the intent queued so that it can be taken below.
		await("the subdomain", () -> {
			list.findViewById(R.id.btn_release).performClick();
			Intent next = shadowOf(list).peekNextStartedActivity();
			return next != null && "conference".equals(next.getStringExtra("subdomain"));
		});
		// Taken now so that later started activities are not mixed up with it.
		Intent addIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(ContactGroupAddActivtiy.class.getName(), addIntent.getComponent().getClassName());
		Activity add = Robolectric.buildActivity(ContactGroupAddActivtiy.class, addIntent).setup().get();

		// the add tile opens the member picker, which lists the stand-in's contacts
		GridView grid = (GridView) add.findViewById(R.id.grid_group_member_icon);
		// Tile 0 is the add tile; its click opens a dialog holding the member picker.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.contact_group_icon).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ExpandableListView members = (ExpandableListView) dialog.findViewById(R.id.add_member_list);
		await("the contacts", () -> members.getExpandableListAdapter().getGroupCount() >= 2
				&& members.getExpandableListAdapter().getChildrenCount(1) > 0);
		members.expandGroup(0);
		members.expandGroup(1);
		// teachers first (王芳 = 13900000001), then parents (13800000002)
		members.performItemClick(null, 1, 0);
		members.performItemClick(null, members.getExpandableListAdapter().getChildrenCount(0) + 2, 0);
		// isCheckCount and groupUsersLogin are static on the add screen, so they still hold the
		// picks after the dialog closes.
		assertEquals(2, ContactGroupAddActivtiy.isCheckCount);
		dialog.findViewById(R.id.contact_add_member_submit_button).performClick();
		// Runs the main-looper work posted by the submit before the member list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(java.util.Arrays.asList(TEACHER, PARENT2), ContactGroupAddActivtiy.groupUsersLogin);

		// The name differs from run to run, so repeated runs use different rooms.
		String name = "春游" + System.currentTimeMillis() % 100000;
		EditText nameBox = (EditText) add.findViewById(R.id.edit_gruop_detail);
		nameBox.setText(name);
		shadowOf(add).setCurrentFocus(nameBox); // the user types into it
		add.findViewById(R.id.btn_release).performClick();
		// Done once the add screen is finishing and both members' listeners have joined.
		await("the group made and the members joined", () -> add.isFinishing()
				&& joined.containsKey(TEACHER) && joined.containsKey(PARENT2));
		// The room's JID is the group name at the conference subdomain.
		String room = name + "@conference.chat.example";
		assertEquals(room, joined.get(TEACHER).getRoom());

		// rename: the server record changes, the XMPP room stays
		String newName = name + "班";
		// The cast selects putExtra(String, CharSequence) instead of the String overload for the
		// old name.
		Activity rename = Robolectric.buildActivity(ContactGroupRenameActivity.class,
				new Intent().putExtra("old_group_name", (CharSequence) name)).setup().get();
		EditText newNameBox = (EditText) rename.findViewById(R.id.edit_gruop_detail);
		newNameBox.setText(newName);
		shadowOf(rename).setCurrentFocus(newNameBox);
		rename.findViewById(R.id.btn_release).performClick();
		await("renamed", () -> rename.isFinishing());
		// The rename is checked in the backend's group list for the parent.
		assertTrue(get("/api/app/msg_groupinfo/get_msg_groupinfo_list.json?jid=" + PARENT).contains(newName));

		// the room chat: a text both members get, then a picture the teacher downloads
		Activity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().setData(Uri.parse(room))).setup().get();
		((EditText) chat.findViewById(R.id.chat_input)).setText("周六八点集合");
		// Send is clicked each round until the input clears, which shows that the text was taken.
		await("the text sent", () -> {
			chat.findViewById(R.id.chat_send).performClick();
			return ((TextView) chat.findViewById(R.id.chat_input)).getText().length() == 0;
		});
		for (String u : new String[] { TEACHER, PARENT2 }) {
			Message got = nextBody(joined.get(u));
			assertNotNull(u, got);
			// Room messages come from the room JID with the sender's nickname, here the parent's
			// account.
			assertEquals(room + "/" + PARENT, got.getFrom());
			assertTrue(got.getBody().contains("周六八点集合"));
		}

		File picture = File.createTempFile("pic", ".png");
		byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		Files.write(picture.toPath(), bytes);
		chat.findViewById(R.id.chat_picture).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The picker asks with ACTION_GET_CONTENT; the result hands back a file Uri.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// its row is stored before the upload, with the local path, and shows the upload's progress
		ListView rows = (ListView) chat.findViewById(R.id.chat_list);
		((CursorAdapter) rows.getAdapter()).changeCursor(db.chatUtil.query(null, "jid = ?", new String[] { room }, "date ASC"));
		View row = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.progress).getVisibility());
		final Message[] photo = new Message[1];
		// pollMessage does not wait, so it is retried; messages without a body or not of msg_type
		// 1 are consumed and skipped.
		await("the picture message", () -> (photo[0] = joined.get(TEACHER).pollMessage()) != null
				&& photo[0].getBody() != null && photo[0].getBody().contains("\"msg_type\":1"));
		// Pulls the url field's value out of the JSON body with a regex that keeps the first url's
		// value only if the body holds one.
		String url = photo[0].getBody().replaceAll(".*\"url\":\"([^\"]+)\".*", "$1");
		await("the row sent", () -> column(db, "message", "jid = ? AND msg_type = 1", room).toString().contains(url));
		// Still one row: the sent picture updates the row stored before the upload instead of
		// adding another.
		assertEquals(1, column(db, "message", "jid = ? AND msg_type = 1", room).size());
		// The uploaded file must download from that url with the bytes written above.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}

	@Test
	public void afterTheAppsStartTheClassRoomsAreJoinedAndTheirMessagesStored() throws Exception {
		splash();
		// The same check runs after the splash start here and after the login screen below.
		classRoomMessageIsStored();
	}

	@Test
	public void afterALoginTheClassRoomsAreJoinedAndTheirMessagesStored() throws Exception {
		loginScreen();
		classRoomMessageIsStored();
	}

	/** A teacher's message in the class room of child 3001 is stored for that child, the room not opened. */
	private void classRoomMessageIsStored() throws Exception {
		String room = "clz-101@conference.chat.example";
		// The teacher joins with his account as nickname; the parent has to show up as an
		// occupant, joined by the app without opening the room.
		MultiUserChat muc = new MultiUserChat(connect(TEACHER, PASSWORD), room);
		muc.join(TEACHER);
		await("the parent in the class room", () -> occupant(muc, PARENT));
		String text = "明天春游" + System.nanoTime(); // the start's tables are kept under /data/data
		muc.sendMessage("{\"msg_type\":0,\"msg\":{\"text\":\"" + text + "\"}}");
		// Read through DBMap, the database the app registered for the child.
		await("stored for the class's child", () -> column(app.DBMap.get(CHILD), "message", "jid = ?", room).toString().contains(text));
	}

	@Test
	public void aFirstMessageFromARoomTheAppDoesNotKnowIsStoredForItsChildAndNotified() throws Exception {
		splash();
		// A fresh room name on each run.
		String name = "r" + System.nanoTime(), room = name + "@conference.chat.example";
		XMPPConnection parent2 = connect(PARENT2, "654321");
		MultiUserChat muc = roomWithTheParent(parent2, name);
		muc.sendMessage("{\"msg_type\":0,\"msg\":{\"text\":\"周末去公园\"}}");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await("stored for child 3001 and notified", () -> column(app.DBMap.get(CHILD), "message", "jid = ?", room).toString().contains("周末去公园")
				&& !shadowOf(nm).getAllNotifications().isEmpty());
		// The room's child is kept in a long preference named after the room.
		assertEquals(3001L, PreferenceUtils.getPrefLong(app, name, 0));
		// The notification's PendingIntent carries child_id, read here from the intent its shadow
		// saved.
		assertEquals(3001L, shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getLongExtra("child_id", 0));

		// a room whose child can't be looked up (the backend out of reach): kept for the selected child, looked up again next time
		String other = "s" + System.nanoTime();
		MultiUserChat second = roomWithTheParent(parent2, other);
		// Port 1 on localhost, so the app's next REST lookup fails.
		PreferenceUtils.setPrefString(app, "rest_base_url", "http://127.0.0.1:1");
		second.sendMessage("{\"msg_type\":0,\"msg\":{\"text\":\"带雨伞\"}}");
		await("stored for the selected child", () -> column(app.DBMap.get(CHILD), "message", "jid = ?", other + "@conference.chat.example")
				.toString().contains("带雨伞"));
		// No child is saved for this room, which leaves it to be looked up again next time.
		assertEquals(0L, PreferenceUtils.getPrefLong(app, other, 0));
	}

	/** A room the other parent creates and registers with this parent in it, then invites him to; he joins on the invitation. */
	private MultiUserChat roomWithTheParent(XMPPConnection parent2, String name) throws Exception {
		MultiUserChat muc = new MultiUserChat(parent2, name + "@conference.chat.example");
		muc.create(PARENT2);
		// Submitting a blank form accepts the room's default configuration right after create.
		muc.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		// Adds the parent to the room's users on the backend before the invitation is sent.
		assertEquals(200, post(PARENT2, "/api/app/msg_groupinfo/add_room_users.json", "room_name=" + name + "&jids=" + PARENT));
		muc.invite(PARENT + "@chat.example", "");
		await("the parent in the room", () -> occupant(muc, PARENT));
		return muc;
	}

	private static boolean occupant(MultiUserChat muc, String nick) {
		// Occupants are room JIDs with the nickname after the slash, so they are matched by that
		// suffix.
		for (Iterator<String> i = muc.getOccupants(); i.hasNext();) if (i.next().endsWith("/" + nick)) return true;
		return false;
	}

	private String get(String path) throws Exception {
		// Reads a backend path and returns the body as UTF-8 text.
		try (InputStream in = new URL("http://127.0.0.1:" + backend.port() + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
