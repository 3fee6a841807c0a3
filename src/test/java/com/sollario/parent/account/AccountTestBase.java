package com.sollario.parent.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sollario.parent.FragmentTabActivity;
import com.sollario.parent.LoginActivity;
import com.sollario.parent.R;
import com.sollario.parent.host.AppHost;
import com.sollario.parent.host.PlainTabHost;
import com.sollario.parent.host.PlainTabSpec;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.service.XXService;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** The stand-in, the device host, and the waits the account tests share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PlainTabHost.class, PlainTabSpec.class })
public abstract class AccountTestBase {

	protected BackendServer backend;
	protected AppHost host;
	protected Application app;

	@Before
	public void startStandIn() throws Exception {
		backend = BackendServer.start(0);
		app = RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefString(app, "rest_base_url", base());
		RestClient.sUserId = "";
		RestClient.childrenId = 0;
		host = new AppHost();
	}

	@After
	public void stopStandIn() {
		host.close();
		backend.stop();
	}

	protected String base() {
		return "http://127.0.0.1:" + backend.port();
	}

	/** Runs the main looper until the condition holds (at most the given seconds). */
	protected void waitFor(String what, int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** The next activity the screen starts, explicit or implicit, within the given seconds. */
	protected Intent started(Activity screen, int seconds) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor("an activity started by " + screen.getClass().getSimpleName(), seconds, () -> {
			next[0] = shadowOf(screen).getNextStartedActivity();
			return next[0] != null;
		});
		return next[0];
	}

	/** The screen class an intent reaches, through the manifest for implicit intents. */
	protected String target(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent().getClassName();
		}
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		assertNotNull("no activity for " + intent, info);
		return info.activityInfo.name;
	}

	/** Starts the activity an intent reaches, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) throws Exception {
		return (T) host.start((Class<? extends Activity>) Class.forName(target(intent)), intent);
	}

	protected void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), target(intent));
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Logs in on the login screen and follows it to the main tabs. */
	protected FragmentTabActivity login(String mobile, String password) throws Exception {
		LoginActivity login = host.start(LoginActivity.class, new Intent());
		type(login, R.id.account, mobile);
		type(login, R.id.password, password);
		login.findViewById(R.id.remember_pwd).performClick();
		login.findViewById(R.id.login).performClick();
		Intent next = started(login, 25);
		assertOpens(FragmentTabActivity.class, next);
		return open(next);
	}

	/** The running XMPP service, bound as the screens bind it. */
	protected XXService service() throws Exception {
		final XXService[] s = new XXService[1];
		app.bindService(new Intent(app, XXService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				s[0] = ((XXService.XXBinder) binder).getService();
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, 0);
		waitFor("the service", 5, () -> s[0] != null);
		return s[0];
	}

	/** A call straight to the stand-in (form POST), as another device would make it. */
	protected JsonObject call(String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new Gson().fromJson(read(c), JsonObject.class);
	}

	protected static String read(HttpURLConnection c) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				b.write(buf, 0, n);
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	/** A new parent (phone not in the seed) with a child in class 101, registered on the stand-in. */
	protected void registerParent(String mobile, String password) throws Exception {
		assertEquals(0, call("/api/app/regist/send_auth_code.json", "mobile", mobile, "role", "4").get("code").getAsInt());
		call("/api/app/regist/validate_auth_code.json", "mobile", mobile, "authcode", backend.authCode(mobile));
		assertEquals(305, call("/api/app/regist/regist_parent.json", "org_id", "1", "clz_id", "101", "mobile", mobile,
				"password", password, "child_name", "新同学", "gender_type", "F").get("code").getAsInt());
	}

	/** A phone number of its own for each run, so prosody's stored accounts never clash. */
	protected static String newMobile(String prefix3) {
		return prefix3 + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
	}
}
