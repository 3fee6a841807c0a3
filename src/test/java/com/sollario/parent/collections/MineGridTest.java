/*
 * Logs in through the login screen, follows to the tabbed home and switches to tab 3. It then
 * clicks each of the seven cells of the Mine grid in turn, checking the title of the screen each
 * one opens. For the three cells whose screens load data, it also waits for that data. The tab
 * host shadows in the config apply to every test here.
 */
package com.sollario.parent.collections;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;

import com.sollario.parent.FragmentTabActivity;
import com.sollario.parent.LoginActivity;
import com.sollario.parent.R;
import com.sollario.parent.host.PlainTabHost;
import com.sollario.parent.host.PlainTabSpec;
import com.sollario.parent.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The "Mine" grid after login: each of its seven cells opens a screen that works. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PlainTabHost.class, PlainTabSpec.class })
public class MineGridTest extends AreaTest {

	@Test
	public void eachCellOfTheMineGridOpensAWorkingScreen() throws Exception {
		LoginActivity login = host.start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.account)).setText(PARENT);
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		Intent next = host.settle(login, 20);
		FragmentTabActivity tabs = (FragmentTabActivity) host.follow(next);
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// The grid exists only once the fourth tab's content is created, so it is awaited before
		// use.
		until("the Mine grid", () -> tabs.findViewById(R.id.gv_home_list) != null);
		GridView grid = (GridView) tabs.findViewById(R.id.gv_home_list);
		assertEquals(7, count(grid));

		// These are the expected titles in grid order, and the fourth comes from the box_name
		// preference with its default.
		String[] titles = { tabs.getString(R.string.user_circle_title), "我的收藏", "子女列表",
				PreferenceUtils.getPrefString(tabs, "box_name", "学生端"), "我的培训班", tabs.getString(R.string.setting),
				"帮助与反馈" };
		for (int cell = 0; cell < 7; cell++) {
			// Position and id are both the cell index, and the view passed is the laid-out child.
			grid.performItemClick(shown(grid, cell), cell, cell);
			Activity screen = host.follow(started(tabs));
			assertEquals("cell " + cell, titles[cell], text(screen, R.id.text_title));
			if (cell == 1) {
				AdapterView<?> favourites = (AdapterView<?>) screen.findViewById(R.id.user_collect_gridview);
				until("favourites", () -> count(favourites) == 1);
			} else if (cell == 4) {
				AdapterView<?> orders = (AdapterView<?>) screen.findViewById(R.id.orderForm_list);
				until("orders", () -> count(orders) == 5);
			} else if (cell == 6) {
				until("help records", () -> screen.findViewById(R.id.progress_id).getVisibility() == View.GONE);
			}
			// Each screen is finished before the next cell is clicked.
			screen.finish();
		}
	}
}
