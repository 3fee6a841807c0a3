package com.sollario.parent.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.sollario.parent.service.XXService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Plays the part of the device under Robolectric: hands screens that bind XXService the running
 * service, runs the main looper until a screen settles, and follows the activity it starts.
 */
public class AppHost {

	private final Application app = RuntimeEnvironment.getApplication();
	private final XXService service;

	public AppHost() {
		service = Robolectric.setupService(XXService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, XXService.class), service.onBind(null));
	}

	/** Ends the service, as the system does when the app goes. */
	public void close() {
		service.onDestroy();
	}

	public <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Runs the main looper, a tenth of a second of the app's time per step, until the screen starts
	 * another activity (returned) or the given seconds pass (null).
	 */
	public Intent settle(Activity screen, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** Starts the activity of an intent that a screen started. */
	@SuppressWarnings("unchecked")
	public Activity follow(Intent intent) throws ClassNotFoundException {
		return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Saves the screen as a PNG picture. */
	public File picture(Activity screen, File file) throws Exception {
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
