/*
 * Covers the program's start from SplashActivity against the backend. A published newer release
 * routes to DownLoadActivity, whose download the test completes itself through Robolectric's
 * ShadowDownloadManager. A login stored in preferences leads to the tabs with an authenticated
 * XMPP service and per-child data. The login screen's refusals are checked as well. The
 * preferences written before the splash starts decide which route it takes.
 */
package com.sollario.parent.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.DownLoadActivity;
import com.sollario.parent.FragmentTabActivity;
import com.sollario.parent.LoginActivity;
import com.sollario.parent.R;
import com.sollario.parent.SollarioApplication;
import com.sollario.parent.SplashActivity;
import com.sollario.parent.provider.ChildrenProvider;
import com.sollario.parent.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipInputStream;

/** The program's start: init, version check and update download, auto-login; login refusals. */
public class StartJobsTest extends AccountTestBase {

	@After
	public void dropDownloadFolder() {
		// Runs after every test in this class, not only after the download test.
		new File(android.os.Environment.DIRECTORY_DOWNLOADS).delete(); // DownloadManagerUtil makes it in the working folder
	}

	@Test
	public void newerVersionOpensTheDownloadWhichFetchesTheApkThenStartGoesOnToLogin() throws Exception {
		// J1: the image loader is set up as the process starts
		assertTrue(ImageLoader.getInstance().isInited());

		// backend.release publishes a version and description; the splash's check must then open
		// DownLoadActivity with both as extras and set isupdate to 1.
		backend.release("1.1", "修复了若干问题");
		SplashActivity splash = host.start(SplashActivity.class, new Intent());
		Intent next = started(splash, 10);
		assertOpens(DownLoadActivity.class, next);
		assertEquals("1.1", next.getStringExtra("appVersion"));
		assertEquals("修复了若干问题", next.getStringExtra("description"));
		assertEquals(1, PreferenceUtils.getPrefInt(app, "isupdate", 0));

		DownLoadActivity download = open(next);
		download.findViewById(R.id.btn_download).performClick();
		// the system's download manager: fetch what the app asked for into the file it named
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager sdm = shadowOf(dm);
		// Exactly one request is queued, and since its id isn't returned here, ids 0 to 99 are
		// scanned for the first one present.
		assertEquals(1, sdm.getRequestCount());
		DownloadManager.Request request = null;
		for (long id = 0; request == null && id < 100; id++) {
			request = sdm.getRequest(id);
		}
		ShadowDownloadManager.ShadowRequest sr = shadowOf(request);
		assertEquals(next.getStringExtra("downloadUrl"), sr.getUri().toString());
		// Here the test does the download manager's work: it copies the URL's body into the named
		// destination, then sets the sizes and a successful status, after which the download
		// screen must start the install intent.
		File apk = new File(sr.getDestination().getPath());
		apk.getParentFile().mkdirs();
		try (InputStream in = ((HttpURLConnection) new URL(sr.getUri().toString()).openConnection()).getInputStream()) {
			Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		sr.setBytesSoFar(apk.length());
		sr.setTotalSize(apk.length());
		sr.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		Intent install = started(download, 5);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		try (ZipInputStream z = new ZipInputStream(Files.newInputStream(apk.toPath()))) {
			// A first zip entry shows that the fetched file really is an APK from the backend.
			assertNotNull(z.getNextEntry()); // an APK (zip) from the stand-in
		}

		// back on the splash, the next resume logs in: no stored login, so the login screen
		SplashActivity again = host.start(SplashActivity.class, new Intent());
		// With no login stored, a fresh splash goes to the login screen.
		assertOpens(LoginActivity.class, started(again, 5));
	}

	@Test
	public void storedLoginReachesTheTabsWithChildrenGroupsAndADatabasePerChild() throws Exception {
		String mobile = newMobile("135");
		registerParent(mobile, "pw1234");
		// These four preferences stand for an earlier remembered login of the freshly registered
		// parent, so the splash can log in without the login screen.
		PreferenceUtils.setPrefString(app, "account", mobile);
		PreferenceUtils.setPrefString(app, "real_account", mobile);
		PreferenceUtils.setPrefString(app, "password", "pw1234");
		PreferenceUtils.setPrefString(app, "temppassword", "pw1234");

		SplashActivity splash = host.start(SplashActivity.class, new Intent());
		Intent next = started(splash, 25);
		assertOpens(FragmentTabActivity.class, next);
		assertTrue(service().isAuthenticated());
		// the child's group (room clz-101) names that child
		long child = PreferenceUtils.getPrefLong(app, "clz-101", 0);
		assertTrue(child > 0);
		try (Cursor c = app.getContentResolver().query(ChildrenProvider.CONTENT_URI, null, "child_id = ?",
				new String[] { "" + child }, null)) {
			assertTrue(c.moveToNext());
			assertEquals("新同学", c.getString(c.getColumnIndex("name")));
		}
		SollarioApplication application = (SollarioApplication) app;
		// DBMap is keyed by the child id as a string, and the database file lies under
		// databases/<mobile>/<child>/<child>.db.
		assertNotNull(application.DBMap.get("" + child));
		assertTrue(new File("/data/data/" + app.getPackageName() + "/databases/" + mobile + "/" + child + "/" + child + ".db").exists());
		// Starting the tabs screen from the same intent checks that it opens with this state.
		open(next);
	}

	@Test
	public void loginRefusesAWrongPasswordAndANonParentAccount() throws Exception {
		LoginActivity login = host.start(LoginActivity.class, new Intent());
		type(login, R.id.account, "13800000001");
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.login).performClick();
		waitFor("the refusal", 10, () -> "用户名或密码错误".equals(toast()));

		// A seeded teacher number with its correct password is refused for not being a parent, and
		// after both refusals the service is not authenticated and real_account is still empty.
		type(login, R.id.account, "13900000001"); // a teacher
		type(login, R.id.password, "123456");
		login.findViewById(R.id.login).performClick();
		waitFor("the refusal", 10, () -> "此账号不是家长账号".equals(toast()));
		assertFalse(service().isAuthenticated());
		assertEquals("", PreferenceUtils.getPrefString(app, "real_account", ""));

		// an account ending in '@' is the bare name, and no empty server is stored
		type(login, R.id.account, "13800000001@");
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.login).performClick();
		waitFor("the refusal", 10, () -> "用户名或密码错误".equals(toast()));
		// The "none" default coming back means the server key was never written.
		assertEquals("none", PreferenceUtils.getPrefString(app, "server", "none"));
	}
}
