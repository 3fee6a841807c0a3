package com.sollario.parent;

import android.app.Activity;
import android.content.Intent;

import com.sollario.parent.host.AppHost;
import com.sollario.parent.host.PlainTabHost;
import com.sollario.parent.host.PlainTabSpec;
import com.sollario.parent.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as its host does: the manifest's launcher activity, SplashActivity, then each
 * activity a screen starts, with a picture of each screen under target/screens. The stand-ins must
 * be running (README). Not part of the test run:
 *   mvn -B test -Dtest=StartApp [-Dstart.login=13800000001:123456]
 * With start.login, that parent's login is stored first, as after an earlier session.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { PlainTabHost.class, PlainTabSpec.class })
public class StartApp {

	@Test
	public void start() throws Exception {
		String login = System.getProperty("start.login", "");
		if (login.contains(":")) {
			storeLogin(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
		}
		AppHost host = new AppHost();
		Activity screen = host.start(SplashActivity.class, new Intent());
		for (int n = 1; screen != null && n <= 10; n++) {
			Intent next = host.settle(screen, 15);
			File picture = host.picture(screen, new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png"));
			System.out.println("[start] " + screen.getClass().getSimpleName() + " -> " + picture);
			screen = next == null ? null : host.follow(next);
		}
		host.close();
	}

	/** The preferences LoginActivity keeps after a successful login. */
	private static void storeLogin(String account, String password) {
		android.content.Context context = RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefString(context, "account", account);
		PreferenceUtils.setPrefString(context, "real_account", account);
		PreferenceUtils.setPrefString(context, "password", password);
		PreferenceUtils.setPrefString(context, "temppassword", password);
	}
}
