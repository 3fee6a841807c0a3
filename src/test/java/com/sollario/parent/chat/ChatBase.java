/*
 * Sets up a shared JUnit fixture for the chat tests under Robolectric. Each test starts a local
 * BackendServer, points the app's REST preferences at it, stores the parent's login and child
 * selection, opens the child's chat database and binds XXService so that its connection states are
 * recorded in states. Helpers then drive the app (login, splash, loginScreen), act as other users
 * over HTTP (post) or XMPP (connect), and read stored chat rows back (column). Connections opened
 * through connect are kept in others so tearDownBase can close them before the service and backend
 * stop. await is how each step waits on background work.
 */
package com.sollario.parent.chat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.sollario.parent.LoginActivity;
import com.sollario.parent.R;
import com.sollario.parent.SollarioApplication;
import com.sollario.parent.SplashActivity;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.provider.DBHelper;
import com.sollario.parent.service.IConnectionStatusCallback;
import com.sollario.parent.service.XXService;
import com.sollario.parent.util.PreferenceUtils;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The parent (13800000001, child 3001) as logged in, the service bound, the stand-in up; other users on plain connections. */
abstract class ChatBase {
	static final String PARENT = "13800000001", PASSWORD = "123456", CHILD = "3001";
	static final String TEACHER = "13900000001", PARENT2 = "13800000002";

	BackendServer backend;
	SollarioApplication app;
	DBHelper db;
	XXService service;
	/**
	 * Each state code the service reports through the callback registered in setUpBase, in arrival
	 * order; login clears it first so that only states of that attempt count.
	 */
	final List<Integer> states = new ArrayList<Integer>();
	/**
	 * Connections opened by the helpers, disconnected in tearDownBase.
	 */
	final List<XMPPConnection> others = new ArrayList<XMPPConnection>();

	@Before
	public void setUpBase() throws Exception {
		backend = BackendServer.start(0);
		app = (SollarioApplication) RuntimeEnvironment.getApplication();
		// The REST base URL is built from backend.port(), so it follows whatever port the server
		// reports instead of a fixed number.
		PreferenceUtils.setPrefString(app, "rest_base_url", "http://127.0.0.1:" + backend.port());
		for (String k : new String[] { "account", "real_account" }) PreferenceUtils.setPrefString(app, k, PARENT);
		PreferenceUtils.setPrefString(app, "password", PASSWORD);
		PreferenceUtils.setPrefString(app, "userID", "2001");
		// A static field on RestClient, so it is set again on every setup alongside the stored
		// account.
		RestClient.sUserId = PARENT;
		PreferenceUtils.setPrefString(app, "name", "张小明");
		PreferenceUtils.setPrefLong(app, "children", Long.parseLong(CHILD));
		PreferenceUtils.setPrefLong(app, "default_children", Long.parseLong(CHILD));
		db = childDb(CHILD);
		// The child's database becomes the app's current one before the service is created, so
		// tests reading db see what the app writes for this child.
		app.operationDBHelper = db;
		service = Robolectric.setupService(XXService.class);
		// Without this, Robolectric's bindService would not reach this instance; with the binder
		// registered, any bindService from the app's screens gets the same service the test
		// controls.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XXService.class), service.onBind(null));
		service.registerConnectionStatusCallback(new IConnectionStatusCallback() {
			@Override
			public void connectionStatusChanged(int state, String reason) {
				states.add(state);
			}
		});
	}

	DBHelper childDb(String child) {
		// One directory per parent and child under the app's data dir, e.g.
		// databases/<PARENT>/3001 holding 3001.db.
		File dir = new File(app.getApplicationInfo().dataDir, "databases/" + PARENT + "/" + child);
		dir.mkdirs();
		DBHelper d = new DBHelper(app, dir.getAbsolutePath(), child + ".db");
		d.createDB();
		// Registered in DBMap under the child id, so code looking a child's database up by id
		// finds this one; GroupChatTest reads app.DBMap.get(CHILD).
		app.DBMap.put(child, d);
		return d;
	}

	@After
	public void tearDownBase() {
		// Other users disconnect first, then the service is destroyed, and the backend they both
		// talk to stops last.
		for (XMPPConnection c : others) c.disconnect();
		service.onDestroy();
		backend.stop();
	}

	/**
	 * Polls condition until it returns true or 15 seconds pass, then fails with what in the
	 * message. Each round first runs the main looper's pending tasks, since Robolectric otherwise
	 * holds posted UI work and callbacks back; the 20 ms sleep gives background threads time. An
	 * exception thrown by condition ends the test.
	 */
	static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	void login() throws Exception {
		// Cleared so that a CONNECTED left over from an earlier connection does not satisfy the
		// wait below.
		states.clear();
		service.Login(PARENT, PASSWORD);
		await("login", () -> states.contains(XXService.CONNECTED));
	}

	/** The app's start with the parent's stored login: SplashActivity logs in, loads the children and opens the tabs. */
	void splash() throws Exception {
		PreferenceUtils.setPrefString(app, "temppassword", PASSWORD);
		// childrenId is static state on RestClient; it is reset to 0 before the splash runs.
		RestClient.childrenId = 0;
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// getNextStartedActivity consumes the started intent; only the fact that one was started
		// is checked.
		await("the main tabs", () -> shadowOf(splash).getNextStartedActivity() != null);
	}

	/** The parent types his number and password on the login screen and taps login, which opens the tabs. */
	void loginScreen() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.account)).setText(PARENT);
		((TextView) login.findViewById(R.id.password)).setText(PASSWORD);
		login.findViewById(R.id.login).performClick();
		await("the main tabs", () -> shadowOf(login).getNextStartedActivity() != null);
	}

	/** A form POST to the stand-in as the given user, as another device makes it; the HTTP status. */
	int post(String user, String path, String form) throws Exception {
		// Goes straight to the backend, not through the app, with the acting user given in the
		// X-User-Id header.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + path).openConnection();
		c.setRequestProperty("X-User-Id", user);
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes("UTF-8"));
		}
		// getResponseCode sends the request and reads the status line; the response body is never
		// read.
		return c.getResponseCode();
	}

	/** Another user on a plain Smack connection; registered first when new (bots such as unipolar_system). */
	XMPPConnection connect(String user, String password) throws Exception {
		// The XMPP port comes from the xmpp.port system property, or 5222 when it is unset;
		// chat.example is the service name in every JID here.
		XMPPConnection c = new XMPPConnection(new ConnectionConfiguration("127.0.0.1",
				Integer.getInteger("xmpp.port", 5222), "chat.example"));
		c.connect();
		// A failed login is taken to mean the account does not exist: that connection is dropped,
		// and a new one registers the account and logs in. Any failure on the second attempt
		// propagates.
		try {
			c.login(user, password, "test");
		} catch (XMPPException e) {
			c.disconnect();
			c = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", Integer.getInteger("xmpp.port", 5222), "chat.example"));
			c.connect();
			new AccountManager(c).createAccount(user, password);
			c.login(user, password, "test");
		}
		others.add(c);
		return c;
	}

	/** Values of one column of the chat rows that match. */
	static List<String> column(DBHelper d, String col, String where, String... args) {
		List<String> l = new ArrayList<String>();
		// Rows come in _id order, i.e. insertion order; a null where returns every chat row.
		Cursor c = d.chatUtil.query(new String[] { col }, where, args, "_id");
		while (c.moveToNext()) l.add(c.getString(0));
		c.close();
		return l;
	}
}
