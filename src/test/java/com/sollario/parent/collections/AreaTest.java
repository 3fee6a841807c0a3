package com.sollario.parent.collections;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sollario.parent.SollarioApplication;
import com.sollario.parent.host.AppHost;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.provider.DBHelper;
import com.sollario.parent.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The area's screens as a logged-in seeded parent has them: the backend stand-in, the settings
 * login leaves (server, user, the current child's database) and the test host.
 */
public abstract class AreaTest {

	static final String PARENT = "13800000001";

	protected BackendServer backend;
	protected AppHost host;
	protected SollarioApplication app;

	@Before
	public void setUp() throws Exception {
		backend = BackendServer.start(0);
		app = (SollarioApplication) RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefString(app, "rest_base_url", "http://127.0.0.1:" + backend.port());
		PreferenceUtils.setPrefString(app, "userID", "2001");
		PreferenceUtils.setPrefString(app, "real_account", PARENT);
		RestClient.sUserId = PARENT;
		RestClient.childrenId = 3001;
		app.operationDBHelper = new DBHelper(app, app.getFilesDir().getPath(), "3001.db");
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.close();
		backend.stop();
	}

	/** Runs the main looper until the condition holds (at most ten seconds). */
	static void until(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for a while, for replies that must not change anything. */
	static void idle(int millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** The next activity the screen starts, with an implicit intent resolved as the system does. */
	static Intent started(Activity screen) throws InterruptedException {
		Intent[] next = new Intent[1];
		until("a started activity", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		Intent i = next[0];
		if (i.getComponent() == null && i.getAction() != null && i.getData() == null) {
			ResolveInfo ri = screen.getPackageManager().resolveActivity(i, 0);
			assertNotNull("no activity for " + i.getAction(), ri);
			i.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
		}
		return i;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Row or cell of a list or grid, built by its adapter as the list would. */
	static View row(AdapterView<?> list, int position) {
		Adapter a = list.getAdapter();
		assertNotNull("no adapter", a);
		return a.getView(position, null, list);
	}

	/** The row or cell the list shows at that position, once it is laid out. */
	static View shown(AdapterView<?> list, int position) throws InterruptedException {
		until("row " + position + " on screen", () -> list.getChildCount() > position - list.getFirstVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static int count(AdapterView<?> list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}
}
