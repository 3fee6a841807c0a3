/*
 * Logs in a seeded parent on the login screen, follows the activity that login starts, and checks
 * that the tab screen shows four tabs and that the application's database helper is set. Each test
 * starts its own backend and host and closes both afterwards.
 */
package com.sollario.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import com.sollario.parent.host.AppHost;
import com.sollario.parent.host.PlainTabHost;
import com.sollario.parent.host.PlainTabSpec;
import com.sollario.parent.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The program's start, from the launcher activity, against prosody and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PlainTabHost.class, PlainTabSpec.class })
public class StartTest {

	private BackendServer backend;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		backend = BackendServer.start(0);
		// rest_base_url is pointed at the port the new backend reports, before the host opens any
		// screen.
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "rest_base_url",
				"http://127.0.0.1:" + backend.port());
		host = new AppHost();
	}

	@After
	public void tearDown() {
		// Reverse of setUp's order: the host is closed before its backend is stopped.
		host.close();
		backend.stop();
	}

	@Test
	public void loginWithASeededParentOpensTheFourTabs() throws Exception {
		LoginActivity login = host.start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.account)).setText("13800000001");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		// settle hands back the Intent the login screen started, or null when it started none, so
		// the assertNotNull fails before getComponent is read.
		Intent next = host.settle(login, 20);
		assertNotNull(next);
		assertEquals(FragmentTabActivity.class.getName(), next.getComponent().getClassName());

		// follow opens the activity the Intent names; the cast holds only because the assert above
		// checked that class name.
		FragmentTabActivity tabs = (FragmentTabActivity) host.follow(next);
		TabHost tabHost = (TabHost) tabs.findViewById(android.R.id.tabhost);
		assertEquals(4, tabHost.getTabWidget().getTabCount());
		// the current child's database is open for the tabs
		assertNotNull(((SollarioApplication) tabs.getApplication()).operationDBHelper);
	}
}
