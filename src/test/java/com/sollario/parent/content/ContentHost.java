package com.sollario.parent.content;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.sollario.parent.SollarioApplication;
import com.sollario.parent.host.AppHost;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.provider.DBHelper;
import com.sollario.parent.util.PreferenceUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The device and a logged-in seeded parent for the content tests: the backend stand-in, the stored login, the child's database. */
class ContentHost {
	static final String PARENT = "13800000001";
	static final long PARENT_ID = 2001, CHILD = 3001;

	final BackendServer backend;
	final AppHost host;
	final Application app = RuntimeEnvironment.getApplication();

	ContentHost() throws Exception {
		backend = BackendServer.start(0);
		PreferenceUtils.setPrefString(app, "rest_base_url", "http://127.0.0.1:" + backend.port());
		// what the login stores
		PreferenceUtils.setPrefString(app, "userID", String.valueOf(PARENT_ID));
		PreferenceUtils.setPrefString(app, "account", PARENT);
		PreferenceUtils.setPrefString(app, "box_name", "小明的智宝");
		RestClient.sUserId = PARENT;
		RestClient.childrenId = CHILD;
		File dir = new File(app.getFilesDir(), "db/" + CHILD);
		dir.mkdirs();
		DBHelper db = new DBHelper(app, dir.getAbsolutePath(), CHILD + ".db");
		db.createDB();
		((SollarioApplication) app).DBMap.put(String.valueOf(CHILD), db);
		((SollarioApplication) app).operationDBHelper = db;
		host = new AppHost();
	}

	void close() {
		host.close();
		backend.stop();
	}

	<T extends Activity> T start(Class<T> screen, Intent intent) {
		return host.start(screen, intent);
	}

	/** Runs the main looper until the condition holds, for at most the given seconds. */
	static boolean until(int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Runs the main looper for about the given milliseconds. */
	/** A finger pulled up at the list's last row: the pull that asks for the next page. */
	static void swipeUp(ListView l) throws Exception {
		l.setSelection(l.getAdapter().getCount() - 1);
		idle(200);
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		for (int y = 260; y >= 100; y -= 40) l.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 50, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 50, 90, 0));
	}

	static void idle(int millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** The next activity the screen started, an implicit intent resolved by the manifest as the system does (null if none in time). */
	Intent next(Activity screen, int seconds) throws Exception {
		final Intent[] found = new Intent[1];
		until(seconds, () -> {
			Intent i = shadowOf(screen).getNextStartedActivity();
			if (i != null) found[0] = i;
			return i != null;
		});
		Intent i = found[0];
		if (i != null && i.getComponent() == null && i.getAction() != null) {
			ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
			if (ri != null) i.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
		}
		return i;
	}

	Activity follow(Intent i) throws Exception {
		return host.follow(i);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A plain GET on the stand-in (for a test's own checks); the reply body. */
	String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + path).openConnection();
		c.setRequestProperty("X-User-Id", PARENT);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
