package com.sollario.parent.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.sollario.parent.FragmentTabActivity;
import com.sollario.parent.LoginActivity;
import com.sollario.parent.R;
import com.sollario.parent.host.AppHost;
import com.sollario.parent.host.PlainTabHost;
import com.sollario.parent.host.PlainTabSpec;
import com.sollario.parent.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Shared start of the children-area tests: the stand-in, the device host, and a seeded parent's login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PlainTabHost.class, PlainTabSpec.class })
public abstract class AreaTest {
	static final String PARENT = "13800000001", TEACHER = "13900000001";

	protected BackendServer backend;
	protected AppHost host;
	protected FragmentTabActivity tabs;

	@Before
	public void setUp() throws Exception {
		// the picture selection is static: empty, as in a new process
		com.sollario.parent.photoselect.utils.Bimp.drr.clear();
		com.sollario.parent.photoselect.utils.Bimp.bmp.clear();
		com.sollario.parent.photoselect.utils.Bimp.max = 0;
		backend = BackendServer.start(0);
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "rest_base_url", "http://127.0.0.1:" + backend.port());
		host = new AppHost();
		LoginActivity login = host.start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.account)).setText(PARENT);
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		Intent next = host.settle(login, 20);
		assertNotNull(next);
		tabs = (FragmentTabActivity) host.follow(next);
	}

	@After
	public void tearDown() {
		host.close();
		backend.stop();
	}

	/** As if the user last opened these sections (prefs "<userId><key>") just before the seeded items. */
	void lastVisit(String... keys) {
		for (String k : keys)
			com.sollario.parent.util.PreferencesUtils.putLong(tabs, com.sollario.parent.util.Constants.getUserId(tabs) + k, 1726000000000L - 1);
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	static void await(Callable<Boolean> ok) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (ok.call()) return;
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}

	/** Runs the main looper for that long (for chains of replies that settle on their own). */
	static void idle(int millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the screen starts an activity; returns its intent. */
	static Intent started(Activity screen) throws Exception {
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}

	static void awaitToast(String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks the row's view with that id (the row as its list shows it). */
	static void clickInRow(AdapterView<?> list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		row.findViewById(id).performClick();
	}

	/**
	 * Hands a screen the result of an activity it started with an action (Robolectric's
	 * receiveResult finds those requests only by their explicit component).
	 */
	static void result(Activity screen, int requestCode, Activity from) {
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, screen, "onActivityResult",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, requestCode),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, shadowOf(from).getResultCode()),
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(from).getResultIntent()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a picture from the gallery on a compose screen and saves it unchanged in the picture editor. */
	static void addPicture(com.sollario.parent.PublishClzDynamicActivity compose, java.io.File picture) throws Exception {
		android.widget.GridView photos = (android.widget.GridView) compose.findViewById(R.id.no_scroll_gridview);
		int cells = photos.getAdapter().getCount();
		photos.performItemClick(null, cells - 1, cells - 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent pick = started(compose);
		shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
		Intent modify = started(compose);
		Activity editor = org.robolectric.Robolectric.buildActivity(com.sollario.parent.ImageMordifyActivity.class, modify).setup().get();
		editor.findViewById(R.id.image_save_btn).performClick();
		shadowOf(compose).receiveResult(modify, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		await(() -> photos.getAdapter().getCount() == cells + 1);
	}

	/** The stand-in's answer to a GET as that user (the way another device would ask). */
	String get(String user, String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + pathAndQuery).openConnection();
		c.setRequestProperty("X-User-Id", user);
		assertEquals(200, c.getResponseCode());
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		}
		return b.toString("UTF-8");
	}
}
