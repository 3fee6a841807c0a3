/*
 * Tests the XMPP service, SmackImpl and the chat screen against a local XMPP server and the
 * backend, with a second Smack connection logged in as the teacher. setUp starts the backend,
 * points the app's preferences at it, opens the child's chat database and binds the running
 * service. It also records each connection state the service reports, which login then waits on.
 * The teacher's chat message must land in the child's table and the screen's list. The parent's
 * reply must come back through the screen, and a room message sent by SmackImpl must reach the
 * teacher.
 */
package com.sollario.parent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.sollario.parent.ChatActivity;
import com.sollario.parent.R;
import com.sollario.parent.SollarioApplication;
import com.sollario.parent.provider.DBHelper;
import com.sollario.parent.smack.SmackImpl;
import com.sollario.parent.util.PreferenceUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * The XMPP service, SmackImpl and the chat screen against prosody (stubs/xmpp) and the backend
 * stand-in, which creates the seeded users' XMPP accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppChatTest {

	/**
	 * The parent's account; its JID is this number at chat.example.
	 */
	static final String PARENT = "13800000001";
	static final String PASSWORD = "123456";
	static final String TEACHER = "13900000001";
	/**
	 * Incoming rows in the child's chat table are keyed by this JID.
	 */
	static final String TEACHER_JID = TEACHER + "@chat.example";
	/**
	 * The child id names the database folder and file and appears in the incoming message body.
	 */
	static final long CHILD = 3001;

	private BackendServer backend;
	private SollarioApplication app;
	private DBHelper childDb;
	private XXService service;
	/**
	 * Every state the service reports, in order; it only grows, so tests look for a state anywhere
	 * in it.
	 */
	private final List<Integer> states = new ArrayList<Integer>();
	/**
	 * Held as a field so tearDown can disconnect it; it stays null when a test never connects.
	 */
	private XMPPConnection teacher;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the backend take a free port, read back with port() wherever a URL is built.
		backend = BackendServer.start(0);
		app = (SollarioApplication) RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefString(app, "rest_base_url", "http://127.0.0.1:" + backend.port());
		PreferenceUtils.setPrefString(app, "account", PARENT);
		PreferenceUtils.setPrefString(app, "real_account", PARENT);
		PreferenceUtils.setPrefLong(app, "children", CHILD);
		// the child's database, as SplashActivity opens it after login
		File dir = new File(app.getApplicationInfo().dataDir, "databases/" + PARENT + "/" + CHILD);
		dir.mkdirs();
		childDb = new DBHelper(app, dir.getAbsolutePath(), CHILD + ".db");
		childDb.createDB();
		// The helper is registered in the map under the child id and also as the operation helper.
		app.DBMap.put(String.valueOf(CHILD), childDb);
		app.operationDBHelper = childDb;

		service = Robolectric.setupService(XXService.class);
		// what the system hands the screens that bind the service
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, XXService.class), service.onBind(null));
		// The recorded states let await look for CONNECTED or DISCONNECTED.
		service.registerConnectionStatusCallback(new IConnectionStatusCallback() {
			@Override
			public void connectionStatusChanged(int connectedState, String reason) {
				states.add(connectedState);
			}
		});
	}

	@After
	public void tearDown() {
		// teacher is only set by connectTeacher.
		if (teacher != null) {
			teacher.disconnect();
		}
		// The service is ended before the backend it talks to is stopped.
		service.onDestroy();
		backend.stop();
	}

	/** Idles the main looper until the condition holds. */
	private static void await(String what, Callable<Boolean> condition) throws Exception {
		// Twenty seconds in all, in steps of about 20 ms; idle runs the tasks already due on the
		// main looper.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// The failure names what was awaited.
		fail("timed out waiting for " + what);
	}

	private void login() throws Exception {
		service.Login(PARENT, PASSWORD);
		// Done once CONNECTED has been reported at any point.
		await("login", () -> states.contains(XXService.CONNECTED));
		assertTrue(service.isAuthenticated());
	}

	private XMPPConnection connectTeacher() throws Exception {
		// The XMPP port comes from the xmpp.port system property, 5222 when unset.
		teacher = new XMPPConnection(new ConnectionConfiguration("127.0.0.1",
				Integer.getInteger("xmpp.port", 5222), "chat.example"));
		teacher.connect();
		teacher.login(TEACHER, PASSWORD, "test");
		return teacher;
	}

	private int rowsFrom(String jid) {
		// Counts only rows not sent by the parent, so the reply the screen stores is not counted.
		Cursor c = childDb.chatUtil.query(new String[] { "_id" }, "jid = ? AND from_me = 0",
				new String[] { jid }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void serviceRefusesAWrongPasswordThenLogsTheParentIn() throws Exception {
		service.Login(PARENT, "wrong");
		// A refused login shows up as DISCONNECTED; logging in afterwards must still succeed on
		// the same service.
		await("refusal", () -> states.contains(XXService.DISCONNECTED));
		assertFalse(service.isAuthenticated());

		login();
	}

	@Test
	public void chatScreenListsTheContactsMessageAndSendsAReplyTheContactGets() throws Exception {
		login();
		XMPPConnection teacher = connectTeacher();
		// The collector is created before anything is sent, so the parent's reply cannot arrive
		// before it is listening.
		PacketCollector replies = teacher.createPacketCollector(new FromContainsFilter(PARENT + "@chat.example"));

		Message incoming = new Message(PARENT + "@chat.example", Message.Type.chat);
		// The body is JSON holding a type, the text and the child id.
		incoming.setBody("{\"msg_type\":0,\"msg\":{\"text\":\"明天开家长会\"},\"child_id\":" + CHILD + "}");
		teacher.sendPacket(incoming);
		// Exactly one incoming row from the teacher must be in the child's table before the screen
		// opens.
		await("the message in the child's chat table", () -> rowsFrom(TEACHER_JID) == 1);

		// The contact's JID is passed as the intent data.
		Intent intent = new Intent(app, ChatActivity.class).setData(Uri.parse(TEACHER_JID));
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		ChatActivity chat = controller.get();
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		await("the message in the list", () -> list.getAdapter().getCount() == 1);

		((EditText) chat.findViewById(R.id.chat_input)).setText("收到，谢谢老师");
		// the send button works once the screen has bound the service
		await("the reply sent", () -> {
			// The click repeats until the input clears, which is how the test sees that the send
			// went through.
			chat.findViewById(R.id.chat_send).performClick();
			return ((EditText) chat.findViewById(R.id.chat_input)).getText().length() == 0;
		});
		// Waits up to ten seconds for the teacher to receive the reply.
		Message reply = (Message) replies.nextResult(10000);
		assertNotNull(reply);
		assertTrue(reply.getBody().contains("收到，谢谢老师"));
		// The reply joins the list as the second row.
		await("the reply in the list", () -> list.getAdapter().getCount() == 2);
		// The screen goes through pause, stop and destroy before tearDown ends the service.
		controller.pause().stop().destroy();
	}

	@Test
	public void roomMessageReachesTheRoomsOtherMember() throws Exception {
		// The time in the name gives each run a new room.
		String name = "room" + System.currentTimeMillis();
		String room = name + "@conference.chat.example";
		MultiUserChat teacherRoom = new MultiUserChat(connectTeacher(), room);
		teacherRoom.create("teacher");
		// Submitting an empty form accepts the default configuration, which unlocks the new room
		// so others can join.
		teacherRoom.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		// the parent's rooms, as LoginActivity sets them from the group list
		app.getGroupList().add(room);
		// The preference keyed by the room's name holds the child the room belongs to.
		PreferenceUtils.setPrefLong(app, name, CHILD);

		login();
		// Two occupants, teacher and parent, show that the service joined the room on login.
		await("the parent in the room", () -> teacherRoom.getOccupantsCount() == 2);
		// With sJoinName set to the parent's account, the message is expected from room/PARENT.
		ChatActivity.sJoinName = PARENT;
		SmackImpl.getInstance(service).sendGroupMessage(room,
				"{\"msg_type\":0,\"msg\":{\"text\":\"老师好\"}}", 0, true);
		// Each wait is ten seconds; a null means nothing more arrived.
		Message got = teacherRoom.nextMessage(10000);
		while (got != null && got.getBody() == null) { // the room's subject
			got = teacherRoom.nextMessage(10000);
		}
		assertNotNull(got);
		// The sender appears as the room JID with the parent's account as nickname.
		assertEquals(room + "/" + PARENT, got.getFrom());
		assertTrue(got.getBody().contains("老师好"));
	}
}
