package com.sollario.parent;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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

import backend.BackendServer;

/**
 * Starts the app as its host does: the manifest's launcher activity, SplashActivity, then each
 * activity a screen starts, with a picture of each screen under target/screens. It starts the
 * backend stand-in in this process, as the tests do; prosody must be running (README). Not part of
 * the test run:
 *   mvn -B test -Dtest=StartApp [-Dstart.login=13800000001:123456]
 * With start.login, the phone and password are typed into the login screen and its button tapped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { PlainTabHost.class, PlainTabSpec.class })
public class StartApp {

	@Test
	public void start() throws Exception {
		String login = System.getProperty("start.login", "");
		BackendServer backend = BackendServer.start(0);
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "rest_base_url",
				"http://127.0.0.1:" + backend.port());
		AppHost host = new AppHost();
		Activity screen = host.start(SplashActivity.class, new Intent());
		for (int n = 1; screen != null && n <= 10; n++) {
			if (screen instanceof LoginActivity && login.contains(":")) {
				((EditText) screen.findViewById(R.id.account)).setText(login.substring(0, login.indexOf(':')));
				((EditText) screen.findViewById(R.id.password)).setText(login.substring(login.indexOf(':') + 1));
				screen.findViewById(R.id.login).performClick();
			}
			Intent next = host.settle(screen, 15);
			File picture = host.picture(screen, new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png"));
			System.out.println("[start] " + screen.getClass().getSimpleName() + " -> " + picture);
			screen = next == null ? null : host.follow(next);
		}
		host.close();
		backend.stop();
	}
}
