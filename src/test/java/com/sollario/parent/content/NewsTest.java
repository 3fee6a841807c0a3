/*
 * Checks the news centre's list and paging, the detail screen, sharing and collecting, against the
 * local backend. Paging is driven by ContentHost.swipeUp, which selects the last row and pulls
 * upward; one pull takes the list from 2 rows to 3, and a pull past the end leaves it at 3. A
 * collect is checked on the screen through toasts, and on the server by finding the article once
 * in the favourites reply.
 */
package com.sollario.parent.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.parent.NewsCenterActivity;
import com.sollario.parent.NewsDetailActivity;
import com.sollario.parent.R;
import com.sollario.parent.UserCollectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** News: the centre with paging, the detail, sharing, collecting (once) and finding it in the favourites. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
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

	@Test
	public void centrePagingAndDetail() throws Exception {
		final NewsCenterActivity nc = c.start(NewsCenterActivity.class, new Intent());
		final ListView list = (ListView) nc.findViewById(R.id.news_center_list);
		// The first page holds two sections.
		assertTrue(ContentHost.until(10, () -> list.getAdapter().getCount() == 2));
		ContentHost.swipeUp(list);
		assertTrue(ContentHost.until(10, () -> list.getAdapter().getCount() == 3));
		ContentHost.swipeUp(list);
		// the reply for the page past the end hides the spinner and leaves the list
		assertTrue(ContentHost.until(10, () -> nc.findViewById(R.id.progress_id).getVisibility() == View.GONE));
		assertEquals(3, list.getAdapter().getCount());

		// Each list row is a section whose items sit in a nested GridView.
		View section = list.getAdapter().getView(0, null, list);
		assertEquals("教育资讯", ((TextView) section.findViewById(R.id.news_center_top_line_title)).getText().toString());
		GridView items = (GridView) section.findViewById(R.id.news_center_gridview);
		View item = items.getAdapter().getView(0, null, items);
		assertEquals("寒假安全须知", ((TextView) item.findViewById(R.id.news_title)).getText().toString());
		item.performClick();
		Intent detail = c.next(nc, 2);
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Clicking an item starts the detail screen with that article's news_id.
		assertEquals(611, detail.getIntExtra("news_id", 0));

		final NewsDetailActivity d = (NewsDetailActivity) c.follow(detail);
		final TextView title = (TextView) d.findViewById(R.id.news_detail_title);
		// The title stays empty until the article's reply arrives.
		assertTrue(ContentHost.until(10, () -> title.length() > 0));
		assertEquals("寒假安全须知", title.getText().toString());
		assertEquals("2026-12-01", ((TextView) d.findViewById(R.id.news_detail_time)).getText().toString());
		// the article's first picture goes to its image view (the placeholder while it loads)
		assertNotNull(((ImageView) d.findViewById(R.id.news_detail_img)).getDrawable());
		// share through the share service
		d.findViewById(R.id.btn_release).performClick();
		// The button shows the share/collect layout; its left half shares and its right half
		// collects.
		assertEquals(View.VISIBLE, d.findViewById(R.id.share_or_collect_layout).getVisibility());
		d.findViewById(R.id.share_or_collect_layout_left).performClick();
		Intent share = c.next(d, 2);
		assertNotNull(share);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The share is wrapped in a chooser, so the send intent is taken from EXTRA_INTENT.
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("寒假安全须知"));
	}

	@Test
	public void collectOnceAndFindItInTheFavourites() throws Exception {
		// Opened by action for article 621.
		final NewsDetailActivity d = c.start(NewsDetailActivity.class,
				new Intent("com.sollario.parent.action.intent.NEWSDETAIL").putExtra("news_id", 621));
		assertTrue(ContentHost.until(10, () -> ((TextView) d.findViewById(R.id.news_detail_title)).length() > 0));
		d.findViewById(R.id.btn_release).performClick();
		d.findViewById(R.id.share_or_collect_layout_right).performClick();
		assertTrue(ContentHost.until(10, () -> "收藏成功".equals(ContentHost.toast())));
		// a repeated collect is refused, here and on a new visit
		d.findViewById(R.id.share_or_collect_layout_right).performClick();
		// Checked without waiting, because the refusal toast appears within the click.
		assertEquals("请不要重复收藏", ContentHost.toast());
		final NewsDetailActivity again = c.start(NewsDetailActivity.class, new Intent().putExtra("news_id", 621));
		assertTrue(ContentHost.until(10, () -> ((TextView) again.findViewById(R.id.news_detail_title)).length() > 0));
		// A new screen for the same article refuses the collect as well.
		again.findViewById(R.id.share_or_collect_layout_right).performClick();
		assertEquals("请不要重复收藏", ContentHost.toast());
		String favs = c.get("/api/app/tp_fav/my_fav.json");
		// Equal first and last positions show that the collect was not stored twice.
		assertEquals(favs, favs.indexOf("\"obj_id\":621"), favs.lastIndexOf("\"obj_id\":621"));
		// the collect names the article's author (user_id)
		assertTrue(favs, favs.contains("\"full_name\":\"王芳\""));

		// the favourites show it (the newest, above the seeded class-circle post), and open it again
		UserCollectActivity mine = c.start(UserCollectActivity.class, new Intent());
		final GridView grid = (GridView) mine.findViewById(R.id.user_collect_gridview);
		// Two favourites: this article and the seeded class-circle post.
		assertTrue(ContentHost.until(10, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("如何陪孩子阅读", ((TextView) row.findViewById(R.id.parents_name)).getText().toString());
		row.performClick();
		Intent open = c.next(mine, 2);
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(621, open.getIntExtra("news_id", 0));
	}
}
