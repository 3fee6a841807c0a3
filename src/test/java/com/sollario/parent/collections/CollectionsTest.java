/*
 * Exercises the collections screens end to end against the test backend. It covers finding and
 * joining a collection through search, reading its messages and an item, favouriting it and seeing
 * it among the favourites. It also covers a live course that can be shared and an ended one that
 * cannot, sharing an item to the class circle and reopening it from there, the paged recommended
 * and market lists, and refusals for a blank search key and a second join. Screens are started
 * through the host, and each next screen is built from the intent the previous one started.
 * Replies arrive on the main looper, so every state change is awaited with until rather than
 * asserted at once.
 */
package com.sollario.parent.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.sollario.parent.ClassDynamicActivtiy;
import com.sollario.parent.CollectionCenterActivity;
import com.sollario.parent.CollectionDetailActivity;
import com.sollario.parent.CollectionManagerActivity;
import com.sollario.parent.CollectionMessageListActivity;
import com.sollario.parent.CollectionRecommedActivity;
import com.sollario.parent.CollectionSearchActivity;
import com.sollario.parent.FavDetailActivity;
import com.sollario.parent.R;
import com.sollario.parent.UserCollectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Collections: the centre, a collection's messages, an item, joining, the lists and search. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest extends AreaTest {

	/**
	 * These are the two labels of the manager screen's button. The tests read the label to tell
	 * whether the collection is joined, since it changes only once the server replies.
	 */
	private static final String JOIN = "+ 关注", LEAVE = "取消关注";

	@Test
	public void subscribesToACollectionFoundBySearchOpensAnItemAndFavouritesIt() throws Exception {
		// the centre lists the joined collections; the first visit counts all their items as new
		CollectionCenterActivity centre = host.start(CollectionCenterActivity.class, new Intent());
		AdapterView<?> mine = (AdapterView<?>) centre.findViewById(R.id.collection_listview);
		// Two joined collections are seeded, and the first visit shows all three items of the
		// first one as new.
		until("my collections", () -> count(mine) == 2);
		assertEquals("亲子阅读", text(row(mine, 0), R.id.collection_name));
		assertEquals("3", text(row(mine, 0), R.id.collection_cont));

		// "+" → recommended → search "实验" → the found collection → join
		centre.getActionBar().getCustomView().findViewById(R.id.btn_release).performClick();
		// This is the pattern used throughout: wait for the intent the click started, then let the
		// host build the screen it names.
		CollectionRecommedActivity recommend = (CollectionRecommedActivity) host.follow(started(centre));
		recommend.findViewById(R.id.tv_collect_number).performClick();
		CollectionSearchActivity search = (CollectionSearchActivity) host.follow(started(recommend));
		((EditText) search.getActionBar().getCustomView().findViewById(R.id.edit_collect_search)).setText("实验");
		search.getActionBar().getCustomView().findViewById(R.id.ib_collect_search).performClick();
		AdapterView<?> found = (AdapterView<?>) search.findViewById(R.id.lv_collect_search_list);
		until("search result", () -> count(found) == 1);
		row(found, 0).performClick();
		Intent manage = started(search);
		// The collection id travels as the string "402", not as an int extra.
		assertEquals("402", manage.getStringExtra("collect_id"));
		CollectionManagerActivity manager = (CollectionManagerActivity) host.follow(manage);
		View button = manager.findViewById(R.id.btn_collection_detail);
		// The join label appears only after the collection's detail reply, so clicking earlier
		// would act on an unknown state.
		until("join button", () -> JOIN.equals(text(manager, R.id.btn_collection_detail)));
		assertEquals("科学小实验", text(manager, R.id.tv_collection_detail_name));
		button.performClick();
		until("leave button", () -> LEAVE.equals(text(manager, R.id.btn_collection_detail)));
		assertEquals("关注成功", toast());

		// the next visit lists it too, and counts only what came since the last visit
		CollectionCenterActivity again = host.start(CollectionCenterActivity.class, new Intent());
		AdapterView<?> mine2 = (AdapterView<?>) again.findViewById(R.id.collection_listview);
		until("my collections again", () -> count(mine2) == 3);
		// The count is zero because the previous visit marked every item of that collection as
		// seen.
		assertEquals("0", text(row(mine2, 0), R.id.collection_cont));

		// a collection's messages (newest first), then an item of the older one, as an article
		row(mine2, 0).performClick();
		CollectionMessageListActivity messages = (CollectionMessageListActivity) host.follow(started(again));
		AdapterView<?> list = (AdapterView<?>) messages.findViewById(R.id.collection_message_listview);
		until("messages", () -> count(list) == 2);
		// Messages come newest first, so index 1 is the older message, whose nested grid holds the
		// two items.
		View older = row(list, 1);
		assertEquals("第一期：绘本推荐", text(older, R.id.collection_message_top_line_title));
		AdapterView<?> items = (AdapterView<?>) older.findViewById(R.id.collection_message_gridview);
		assertEquals(2, count(items));
		row(items, 0).performClick();
		Intent open = started(messages);
		// The item id and its element type both travel as int extras, and the type decides which
		// layout the detail screen shows.
		assertEquals(801, open.getIntExtra("collection_id", 0));
		assertEquals(1, open.getIntExtra("element_type_dsid", 0));
		CollectionDetailActivity detail = (CollectionDetailActivity) host.follow(open);
		until("article", () -> "《猜猜我有多爱你》导读".equals(text(detail, R.id.collection_detail_title)));
		// Only part of the text is checked, since the view count sits inside a longer line.
		assertTrue(text(detail, R.id.collection_detail_time).contains("查看人数：13"));

		// its menu: favourite
		detail.getActionBar().getCustomView().findViewById(R.id.btn_release).performClick();
		// The menu is a popup window, found through the application's shadow as the latest one
		// shown.
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.share_or_collect_layout_right).performClick();
		until("favourite reply", () -> "收藏成功".equals(toast()));

		// it is now the newest of the favourites
		UserCollectActivity favourites = host.start(UserCollectActivity.class, new Intent());
		AdapterView<?> grid = (AdapterView<?>) favourites.findViewById(R.id.user_collect_gridview);
		// There are two favourites: the seeded one and the item just added, which sorts first as
		// the newest.
		until("favourites", () -> count(grid) == 2);
		assertEquals("《猜猜我有多爱你》导读", text(row(grid, 0), R.id.parents_dynamic_text));
		row(grid, 0).performClick();
		Intent again801 = started(favourites);
		// The favourites list passes the item as news_id, the same 801 the detail screen received
		// as collection_id.
		assertEquals(801, again801.getIntExtra("news_id", 0));
		FavDetailActivity fav = (FavDetailActivity) host.follow(again801);
		until("favourite detail", () -> "《猜猜我有多爱你》导读".equals(text(fav, R.id.parents_dynamic_text)));
	}

	@Test
	public void liveCourseSharesToTheChildAndAnEndedOneShowsFinished() throws Exception {
		// Started directly with type 3, the live layout, without going through a message list.
		CollectionDetailActivity live = host.start(CollectionDetailActivity.class, new Intent()
				.putExtra("element_type_dsid", 3).putExtra("collection_id", 802).putExtra("collection_name", "直播"));
		until("live course", () -> "直播：亲子共读的方法".equals(text(live, R.id.collection_item_title)));
		assertEquals("王芳", text(live, R.id.collection_item_name));
		assertEquals(View.VISIBLE, live.findViewById(R.id.collection_item_share_btn).getVisibility());
		live.findViewById(R.id.collection_item_share_btn).performClick();
		until("share reply", () -> "已分享给孩子".equals(toast()));

		CollectionDetailActivity ended = host.start(CollectionDetailActivity.class, new Intent()
				.putExtra("element_type_dsid", 3).putExtra("collection_id", 803));
		until("ended course", () -> "直播：每天读书二十分钟".equals(text(ended, R.id.collection_item_title)));
		assertEquals(View.VISIBLE, ended.findViewById(R.id.class_meeting_over_img).getVisibility());
		// The ended course keeps the share button's space but hides it (INVISIBLE, not GONE), and
		// shows the over badge instead.
		assertEquals(View.INVISIBLE, ended.findViewById(R.id.collection_item_share_btn).getVisibility());
	}

	@Test
	public void anItemSharedToTheClassCircleShowsThereAndOpensFromIt() throws Exception {
		// Without an element_type_dsid extra the screen still shows the article layout, as the
		// title view awaited below proves.
		CollectionDetailActivity detail = host.start(CollectionDetailActivity.class, new Intent().putExtra("collection_id", 801));
		until("article", () -> "《猜猜我有多爱你》导读".equals(text(detail, R.id.collection_detail_title)));
		detail.getActionBar().getCustomView().findViewById(R.id.btn_release).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share_or_collect_layout_circle).performClick();
		until("share reply", () -> "已分享到班级圈".equals(toast()));

		ClassDynamicActivtiy circle = host.start(ClassDynamicActivtiy.class, new Intent());
		AdapterView<?> feed = (AdapterView<?>) circle.findViewById(R.id.class_dynamic_gridview);
		// There are four posts once the share lands, with the new one first in the feed.
		until("the shared post", () -> count(feed) == 4);
		// The laid-out child is used, since its inner collect layout is what gets clicked.
		View post = shown(feed, 0);
		assertEquals("《猜猜我有多爱你》导读", text(post, R.id.dynamic_collect_text));
		post.findViewById(R.id.dynamic_collect_layout).performClick();
		Intent open = started(circle);
		assertEquals(801, open.getIntExtra("collection_id", 0));
		CollectionDetailActivity fromCircle = (CollectionDetailActivity) host.follow(open);
		until("article again", () -> "《猜猜我有多爱你》导读".equals(text(fromCircle, R.id.collection_detail_title)));
		fromCircle.getActionBar().getCustomView().findViewById(R.id.btn_release).performClick();
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		// Opened from the circle, the item's menu hides the share-to-circle entry altogether.
		assertEquals(View.GONE, menu.findViewById(R.id.share_or_collect_layout_circle).getVisibility());
	}

	@Test
	public void recommendedAndMarketListsPageOnPullAndStopAfterTheLastPage() throws Exception {
		CollectionRecommedActivity screen = host.start(CollectionRecommedActivity.class, new Intent());
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.lv_collect_recommed_list);
		until("first page", () -> count(list) == 10);
		screen.onRefresh();
		// The first page holds ten rows, and a refresh appends the one remaining row, so the list
		// has eleven in all.
		until("second page appended", () -> count(list) == 11);
		screen.onRefresh(); // past the last page: told so, the rows stay
		until("no-data toast", () -> "暂无数据".equals(toast()));
		// Past the last page the rows are kept as they were, neither cleared nor doubled.
		assertEquals(11, count(list));
		assertEquals("亲子阅读", text(row(list, 0), R.id.collection_name));

		screen.findViewById(R.id.tv_collect_market).performClick();
		// The market tab reuses the same list view, replacing its rows with the two market
		// collections.
		until("market", () -> count(list) == 2);
		assertEquals("家庭教育讲堂", text(row(list, 0), R.id.collection_name));
	}

	@Test
	public void aBlankSearchKeyIsRefusedAndJoiningTwiceKeepsTheState() throws Exception {
		CollectionSearchActivity search = host.start(CollectionSearchActivity.class, new Intent());
		((EditText) search.getActionBar().getCustomView().findViewById(R.id.edit_collect_search)).setText("   ");
		search.getActionBar().getCustomView().findViewById(R.id.ib_collect_search).performClick();
		// A key made only of spaces is refused at once, so no wait is needed for the toast.
		assertEquals("请输入搜索内容", toast());
		// Idling lets any stray reply land, so the empty count below shows that no results were
		// loaded.
		idle(500);
		assertEquals(0, count((AdapterView<?>) search.findViewById(R.id.lv_collect_search_list)));

		// two screens of the same collection: the second, still showing "join", joins again
		Intent i = new Intent().putExtra("collect_title", "安全教育").putExtra("collect_id", "406");
		CollectionManagerActivity first = host.start(CollectionManagerActivity.class, i);
		// Both screens load the same collection while it is not joined, so both show the join
		// label.
		CollectionManagerActivity second = host.start(CollectionManagerActivity.class, i);
		until("both loaded", () -> JOIN.equals(text(first, R.id.btn_collection_detail))
				&& JOIN.equals(text(second, R.id.btn_collection_detail)));
		first.findViewById(R.id.btn_collection_detail).performClick();
		until("joined", () -> LEAVE.equals(text(first, R.id.btn_collection_detail)));
		second.findViewById(R.id.btn_collection_detail).performClick();
		until("refused", () -> "已经关注过了".equals(toast()));
		// The server refuses the second join, and this screen's label stays on join, unaware of
		// the other screen's change.
		assertEquals(JOIN, text(second, R.id.btn_collection_detail));

		// and leaving works from the screen that knows
		first.findViewById(R.id.btn_collection_detail).performClick();
		until("left", () -> JOIN.equals(text(first, R.id.btn_collection_detail)));
		assertEquals("已取消关注", toast());
	}
}
