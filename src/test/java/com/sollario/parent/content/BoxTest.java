/*
 * Exercises the settings hub and the screens its rows open, against the local backend that
 * ContentHost starts for each test. A test starts a screen through the host, clicks a row, and
 * uses row to check which screen was started and to bring it up. Replies arrive on the main
 * looper, so each check that depends on the server is polled with ContentHost.until. Whether the
 * child has the box is set by calling backend.boxReceived before the screens load; the first test
 * skips it and sees the not-bought panel. Server state is read back afterwards with plain GET
 * requests.
 */
package com.sollario.parent.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sollario.parent.AboutStudentActivity;
import com.sollario.parent.ProxyUsersActivity;
import com.sollario.parent.R;
import com.sollario.parent.ShareResourceActivity;
import com.sollario.parent.SollarioActivity;
import com.sollario.parent.SollarioResourcesActivity;
import com.sollario.parent.widget.ChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The box settings hub and its rows: shares to the child, time management, the supervision report, about, and the not-bought panel. */
@RunWith(RobolectricTestRunner.class)
public class BoxTest {
	/**
	 * A new host for every test, so the backend, the stored login and the child's database do not
	 * carry over from one test to the next.
	 */
	private ContentHost c;

	@Before
	public void setUp() throws Exception {
		// Starts the backend on a free port, stores the login preferences and creates the child's
		// database before any screen is started.
		c = new ContentHost();
	}

	@After
	public void tearDown() {
		// Closes the activity host first and then stops the backend, which frees its port for the
		// next test.
		c.close();
	}

	/**
	 * Precondition: the click must start an activity within 5 seconds, or next returns null and
	 * getComponent throws. Because next resolves implicit intents through the manifest, a row that
	 * starts its screen by action still has a class name to compare. follow then creates that
	 * screen, and the cast gives the caller the expected type.
	 */
	private <T> T row(SollarioActivity hub, int id, Class<T> screen) throws Exception {
		hub.findViewById(id).performClick();
		Intent i = c.next(hub, 5);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return screen.cast(c.follow(i));
	}

	@Test
	public void notBoughtShowsThePanelThatLeadsToTheDealers() throws Exception {
		// The hub takes the box name from the preference that ContentHost stores, which is where
		// the expected title comes from.
		SollarioActivity hub = c.start(SollarioActivity.class, new Intent());
		assertEquals("小明的智宝", ((TextView) hub.findViewById(R.id.text_title)).getText().toString());
		final SollarioResourcesActivity time = row(hub, R.id.relative_use_time, SollarioResourcesActivity.class);
		// The panel's visibility only changes once the backend replies, so this polls for up to 10
		// seconds.
		assertTrue(ContentHost.until(10, () -> time.findViewById(R.id.relative_track_rzb).getVisibility() == View.VISIBLE));
		// Without the box, the set-use-time panel stays hidden while the not-bought panel shows.
		assertEquals(View.GONE, time.findViewById(R.id.relative_set_use_time).getVisibility());
		assertEquals("您尚未为子女购买小明的智宝,购买请联系当地经销商！", ((TextView) time.findViewById(R.id.text_about_rzb)).getText().toString());

		// A second row on the same hub; row takes the next started activity, so the time screen's
		// intent has already been consumed.
		final ShareResourceActivity shares = row(hub, R.id.relative_share_app, ShareResourceActivity.class);
		assertTrue(ContentHost.until(10, () -> shares.findViewById(R.id.relative_track_rzb).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, shares.findViewById(R.id.linear_share_list).getVisibility());
		shares.findViewById(R.id.search_dealer).performClick();
		// Searching for a dealer starts the proxy users screen within 2 seconds and also finishes
		// the share screen.
		assertEquals(ProxyUsersActivity.class.getName(), c.next(shares, 2).getComponent().getClassName());
		assertTrue(shares.isFinishing());
	}

	@Test
	public void informationRowListsTheResourcesSharedToTheChildren() throws Exception {
		// Seeds a share on the server before the hub starts, so the information list already
		// contains it. The non-ASCII media name has to be URL-encoded to be sent as a query value.
		c.get("/api/app/tp/share/share_media_to_children.json?media_id=" + java.net.URLEncoder.encode("乘法口诀", "UTF-8"));
		SollarioActivity hub = c.start(SollarioActivity.class, new Intent());
		final SollarioResourcesActivity info = row(hub, R.id.main_tab_setting_information, SollarioResourcesActivity.class);
		assertEquals("资讯信息", ((TextView) info.findViewById(R.id.text_title)).getText().toString());
		final GridView grid = (GridView) info.findViewById(R.id.gv_share_resources);
		// The adapter can be null until the reply arrives, so it is checked before its count is
		// read.
		assertTrue(ContentHost.until(10, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
		assertTrue(grid.isShown());
		// the grid is what the screen shows, without the use-time panel
		assertEquals(View.GONE, info.findViewById(R.id.relative_show_use_time).getVisibility());
		// A positive height shows that the grid was laid out with room, not only made visible.
		assertTrue(grid.getHeight() > 0);
		// A null convertView makes the adapter build a fresh row from its current data.
		View r = grid.getAdapter().getView(0, null, grid);
		assertEquals("乘法口诀", ((TextView) r.findViewById(R.id.text_resource_name)).getText().toString());
		assertEquals("3", ((TextView) r.findViewById(R.id.text_person_submit_time)).getText().toString());
	}

	@Test
	public void setTheDailyUseTimesBehindTheCheck() throws Exception {
		// Marks the box as received for the child, which the time screen needs before it shows its
		// pickers.
		c.backend.boxReceived(ContentHost.CHILD);
		SollarioActivity hub = c.start(SollarioActivity.class, new Intent());
		final SollarioResourcesActivity time = row(hub, R.id.relative_use_time, SollarioResourcesActivity.class);
		assertEquals("时间管理", ((TextView) time.findViewById(R.id.text_title)).getText().toString());
		final TimePicker video = (TimePicker) time.findViewById(R.id.tp_video);
		final TimePicker game = (TimePicker) time.findViewById(R.id.tp_game);
		// Waits until the panel is shown and the pickers hold the server's values, 1 hour for
		// video and 30 minutes for game.
		assertTrue(ContentHost.until(10, () -> time.findViewById(R.id.relative_set_use_time).getVisibility() == View.VISIBLE
				&& video.getHour() == 1 && game.getMinute() == 30));
		// New values: video 2 hours 15 minutes, game 0 hours 45 minutes.
		video.setHour(2);
		video.setMinute(15);
		game.setHour(0);
		game.setMinute(45);
		time.findViewById(R.id.btn_set_time).performClick();
		assertTrue(ContentHost.until(10, () -> "使用时间设置成功".equals(ContentHost.toast())));
		String stored = c.get("/api/app/apply/get_use_time.json");
		// The server stores each duration as hours:minutes, so hour 2 and minute 15 become "2:15".
		// The body is passed as the message so that a failure shows what was stored.
		assertTrue(stored, stored.contains("\"video_duration\":\"2:15\"") && stored.contains("\"game_duration\":\"0:45\""));
	}

	@Test
	public void supervisionReportWithItsChartAndDate() throws Exception {
		c.backend.boxReceived(ContentHost.CHILD);
		// Opens the report screen directly by action, with type 5 and hasRZB "Y", without going
		// through the hub.
		final SollarioResourcesActivity report = c.start(SollarioResourcesActivity.class,
				new Intent("com.sollario.parent.action.intent.SollarioResources").putExtra("type", 5).putExtra("hasRZB", "Y"));
		final GridView history = (GridView) report.findViewById(R.id.gv_history_list);
		// The day's history has two entries once the reply has been applied.
		assertTrue(ContentHost.until(10, () -> history.getAdapter() != null && history.getAdapter().getCount() == 2));
		assertEquals("学习督管", ((TextView) report.findViewById(R.id.text_title)).getText().toString());
		View h0 = history.getAdapter().getView(0, null, history);
		assertEquals("分数的认识", ((TextView) h0.findViewById(R.id.text_history_info)).getText().toString());
		RelativeLayout chart = (RelativeLayout) report.findViewById(R.id.relative_sollario_use_time_right);
		// The right-hand area holds the chart as its first child.
		assertTrue(chart.getChildAt(0) instanceof ChartView);

		// a swipe to the left shows the total hours: 0.5 + 1.0 + 0.25
		swipeLeft(report);
		RelativeLayout total = (RelativeLayout) report.findViewById(R.id.relative_sollario_use_time_left);
		assertEquals(View.VISIBLE, total.getVisibility());
		assertEquals("1.75小时", ((TextView) total.getChildAt(0)).getText().toString());

		// another day without use
		report.findViewById(R.id.btn_date).performClick();
		// The date button opens a DatePickerDialog, taken here as the latest dialog from the
		// shadow.
		DatePickerDialog pick = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 0 is January, which the header text checked below
		// confirms.
		pick.updateDate(2026, 0, 5);
		pick.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// tv_not_skim appears for a day on which nothing was used.
		assertTrue(ContentHost.until(10, () -> report.findViewById(R.id.tv_not_skim).getVisibility() == View.VISIBLE));
		assertEquals("2026年1月5日", ((TextView) report.findViewById(R.id.text_middle)).getText().toString());
		swipeLeft(report);
		// The same swipe now shows a total of zero for that day.
		assertEquals("0.0小时", ((TextView) total.getChildAt(0)).getText().toString());

		// the time button opens the set-time panel
		report.findViewById(R.id.btn_release).performClick();
		// Read without waiting, because the panel is shown within the click itself.
		assertEquals(View.VISIBLE, report.findViewById(R.id.relative_set_use_time).getVisibility());
	}

	/**
	 * A synthetic left fling: DOWN at x=600 and UP at x=100 100 ms later, both at y=100, a
	 * 500-pixel move to the left. The events go straight to the activity's onTouchEvent and skip
	 * the view tree.
	 */
	private static void swipeLeft(SollarioResourcesActivity report) {
		long t = SystemClock.uptimeMillis();
		report.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 100, 0));
		report.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void aboutTheBoxAndItsHelpVideo() throws Exception {
		SollarioActivity hub = c.start(SollarioActivity.class, new Intent());
		AboutStudentActivity about = row(hub, R.id.relative_sollario, AboutStudentActivity.class);
		assertEquals("关于小明的智宝", ((TextView) about.findViewById(R.id.text_title)).getText().toString());

		// Type 4 opens the screen on its help panel.
		SollarioResourcesActivity help = c.start(SollarioResourcesActivity.class, new Intent().putExtra("type", 4));
		assertEquals(View.VISIBLE, help.findViewById(R.id.relative_about_rzb).getVisibility());
		help.findViewById(R.id.child_question_body_img).performClick();
		// Read straight after the click, because the player intent is started within the click.
		Intent play = shadowOf(help).getNextStartedActivity();
		assertNotNull(play);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals(Uri.parse("http://media.example/help/rzb_help.mp4"), play.getData());
	}
}
