/*
 * Drives the resource centre's tabs, search and playback, and the lesson player, against the local
 * backend. Each tab click loads its own list into the same grid, so the tests poll until the
 * grid's contents match the chosen tab, with name reading a row's title from a freshly built view.
 * A shared video is checked on the server and then on the share screen, which needs
 * backend.boxReceived first. The lesson player test checks the URL its WebView loaded.
 */
package com.sollario.parent.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.webkit.WebView;

import com.sollario.parent.R;
import com.sollario.parent.ResourceCenterActivity;
import com.sollario.parent.ResourceDetailActivity;
import com.sollario.parent.ShareResourceActivity;
import com.sollario.parent.widget.SWFPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** The resource centre: tabs and search, playing, sharing to the children and seeing the share on the box's share screen; the lesson player. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTest {
	/**
	 * A new host for every test, created in setUp and closed in tearDown.
	 */
	private ContentHost c;

	@Before
	public void setUp() throws Exception {
		c = new ContentHost();
	}

	@After
	public void tearDown() {
		c.close();
	}

	/**
	 * Builds a fresh row for position i and returns its title, so it always reflects the adapter's
	 * current data.
	 */
	private static String name(GridView g, int i) {
		return ((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.resource_name)).getText().toString();
	}

	@Test
	public void tabsSearchPlayAndShare() throws Exception {
		final ResourceCenterActivity rc = c.start(ResourceCenterActivity.class,
				new Intent("com.sollario.parent.action.intent.RESOURCECENTER"));
		final GridView grid = (GridView) rc.findViewById(R.id.animation_list);
		// The first tab shows two resources once loaded.
		assertTrue(ContentHost.until(10, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
		assertEquals("分数的认识", name(grid, 0));

		// a tab left while its list is on the way: the e-books show only e-books
		rc.findViewById(R.id.open_class_text).performClick();
		// 500 ms is enough for the open-class request to be sent but not applied before the tab is
		// switched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		rc.findViewById(R.id.e_book_text).performClick();
		// Waits until the e-book is the last row, then idles 300 ms so that any late open-class
		// reply would have arrived.
		assertTrue(ContentHost.until(10, () -> grid.getAdapter().getCount() > 0 && "安徒生童话".equals(name(grid, grid.getAdapter().getCount() - 1))));
		ContentHost.idle(300);
		// The late reply did not add to the e-book list: one row remains.
		assertEquals(1, grid.getAdapter().getCount());

		rc.findViewById(R.id.open_class_text).performClick();
		assertTrue(ContentHost.until(10, () -> grid.getAdapter().getCount() == 1 && "春天的诗".equals(name(grid, 0))));
		// the search text applies on switching tabs, and starts the loaded tab's list afresh
		((EditText) rc.findViewById(R.id.resource_search)).setText("口诀");
		rc.findViewById(R.id.subject_coach_text).performClick();
		assertTrue(ContentHost.until(10, () -> grid.getAdapter().getCount() == 1 && "乘法口诀".equals(name(grid, 0))));
		// a picture opens the photo viewer, which shows it
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.resource_play_btn).performClick();
		Intent photo = c.next(rc, 2);
		// The photo viewer receives the picture's URL in mediaUrlList.
		assertEquals(Arrays.asList("http://media.example/r/12.jpg"), photo.getStringArrayListExtra("mediaUrlList"));
		// The viewer stays open, so it accepted the list it was given.
		assertFalse(c.follow(photo).isFinishing());

		((EditText) rc.findViewById(R.id.resource_search)).setText("");
		rc.findViewById(R.id.open_class_text).performClick();
		ContentHost.idle(200);
		assertEquals("春天的诗", name(grid, 0));
		// a video plays in the system player
		View video = grid.getAdapter().getView(0, null, grid);
		video.findViewById(R.id.resource_play_btn).performClick();
		// Read straight away, because the player intent is started within the click.
		Intent play = shadowOf(rc).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.parse("http://media.example/r/13.mp4"), play.getData());

		// share the video to the children, then see it on the box's share screen
		video.findViewById(R.id.resource_share_btn).performClick();
		// Polled until the server lists the video as shared to the children.
		assertTrue(ContentHost.until(10, () -> c.get("/api/app/tp/share/get_parent_share_media_to_children_list.json")
				.contains("春天的诗")));
		// The share screen shows its list only once the box is marked as received.
		c.backend.boxReceived(ContentHost.CHILD);
		final ShareResourceActivity shares = c.start(ShareResourceActivity.class, new Intent());
		assertTrue(ContentHost.until(10, () -> shares.findViewById(R.id.linear_share_list).getVisibility() == View.VISIBLE));
		// This switches the share screen to its resource list.
		shares.findViewById(R.id.text_share_resource).performClick();
		final GridView list = (GridView) shares.findViewById(R.id.share_resource_list);
		assertTrue(ContentHost.until(10, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("春天的诗", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
		row.performClick();
		Intent again = shadowOf(shares).getNextStartedActivity();
		assertNotNull(again);
		assertEquals(Intent.ACTION_VIEW, again.getAction());
		assertEquals("video/*", again.getType());
	}

	@Test
	public void lessonPlayerStartedWithAGrade() throws Exception {
		// Checks that the manifest declares the lesson player, so it can be started by class.
		assertNotNull(c.app.getPackageManager().resolveActivity(
				new Intent(c.app, ResourceDetailActivity.class), 0));
		final ResourceDetailActivity d = c.start(ResourceDetailActivity.class, new Intent().putExtra("grade_id", 11));
		final SWFPlayer player = (SWFPlayer) d.findViewById(R.id.resource_detail_webview);
		// The player adds one WebView child once it has loaded its content.
		assertTrue(ContentHost.until(10, () -> player.getChildCount() == 1));
		// The loaded URL carries the grade passed in grade_id.
		assertEquals("http://media.example/synlesson/grade11.swf", shadowOf((WebView) player.getChildAt(0)).getLastLoadedUrl());
	}
}
