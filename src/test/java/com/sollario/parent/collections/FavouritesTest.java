/*
 * Checks the favourites grid with its one seeded post. The cell opens the post's detail with its
 * pictures and replies, and a long press reveals a delete button that removes the post and leaves
 * the empty notice showing.
 */
package com.sollario.parent.collections;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.sollario.parent.FavDetailActivity;
import com.sollario.parent.R;
import com.sollario.parent.UserCollectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favourites: the list, a favourite's detail, and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends AreaTest {

	@Test
	public void aFavouriteOpensItsPostAndALongPressDeletesIt() throws Exception {
		UserCollectActivity favourites = host.start(UserCollectActivity.class, new Intent());
		AdapterView<?> grid = (AdapterView<?>) favourites.findViewById(R.id.user_collect_gridview);
		until("favourites", () -> count(grid) == 1);
		// The laid-out child is used, since the long press below must act on the cell the grid
		// really shows.
		View cell = shown(grid, 0);
		assertEquals("李小华妈妈", text(cell, R.id.parents_name));
		assertEquals("运动会加油", text(cell, R.id.parents_dynamic_text));

		cell.performClick();
		Intent open = started(favourites);
		assertEquals(502, open.getIntExtra("news_id", 0));
		FavDetailActivity detail = (FavDetailActivity) host.follow(open);
		until("post", () -> "运动会加油".equals(text(detail, R.id.parents_dynamic_text)));
		// The detail spells the parent's name differently from the grid cell, so each screen's own
		// label is checked.
		assertEquals("李小华的妈妈", text(detail, R.id.parents_name));
		assertEquals(1, count((AdapterView<?>) detail.findViewById(R.id.parents_dynamic_img_gridview)));
		AdapterView<?> replies = (AdapterView<?>) detail.findViewById(R.id.class_dynamic_reply_gv);
		assertEquals("王芳：孩子们很认真！", text(row(replies, 0), R.id.class_dynamic_reply_text));
		assertEquals("张小明爸爸：赞", text(row(replies, 1), R.id.class_dynamic_reply_text));

		// long press shows delete; deleting the last one empties the grid
		cell.performLongClick();
		// The cell is looked up again after the long press, in case the grid rebuilt its children.
		View again = shown(grid, 0);
		until("delete button", () -> again.findViewById(R.id.btn_parents_delete).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.btn_parents_delete).performClick();
		until("emptied", () -> count(grid) == 0);
		// With the last favourite gone, the no-data notice is shown.
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.tv_not_data).getVisibility());
	}
}
