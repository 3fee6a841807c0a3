/*
 * Checks the training-orders screen. It pages through with an upward swipe built from touch
 * events, verifies an order's check code once, and opens its class and the recharge-records web
 * page. It also checks the empty notice for an account without orders.
 */
package com.sollario.parent.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.sollario.parent.MyOrderFormActivity;
import com.sollario.parent.R;
import com.sollario.parent.WebPageActivity;
import com.sollario.parent.net.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My training orders: paging, the check code, the recharge records. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends AreaTest {

	/** An upward swipe over the list at its end, as the finger makes it. */
	private static void swipeUp(AdapterView<?> list) throws InterruptedException {
		// Selecting the last row first puts the list at its end before the swipe, and the idle
		// lets the selection lay out.
		list.setSelection(count(list) - 1);
		idle(300);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		// Ten moves go from y 280 up to 100 in 20-pixel steps, timed t+20 to t+200 ms after the
		// down at y 300, followed by the up at t+250.
		for (int y = 280; y >= 100; y -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 50, 100, 0));
	}

	@Test
	public void ordersPageOnSwipeVerifyACodeAndOpenTheRechargeRecords() throws Exception {
		MyOrderFormActivity orders = host.start(MyOrderFormActivity.class, new Intent());
		AdapterView<?> list = (AdapterView<?>) orders.findViewById(R.id.orderForm_list);
		until("first page", () -> count(list) == 5);
		View first = row(list, 0);
		assertEquals("TO20240001", text(first, R.id.tv_orderNumber));
		// Amount and payment method share one text view, separated by three spaces.
		assertEquals("1200.00   在线支付", text(first, R.id.tv_price));
		assertEquals("已验证", text(row(list, 1), R.id.btn_send));
		swipeUp(list);
		// A swipe at the end fetches the next page, which adds a single row.
		until("second page", () -> count(list) == 6);
		swipeUp(list); // past the last page: nothing more, nothing doubled
		idle(800);
		assertEquals(6, count(list));
		assertEquals(View.GONE, orders.findViewById(R.id.tv_no_message).getVisibility());

		// The row view built before paging is clicked again, for the first order.
		first.findViewById(R.id.btn_send).performClick();
		until("verified", () -> "验证成功".equals(toast()));
		first.findViewById(R.id.tv_name).performClick();
		// Tapping the name opens the order's class, carried as classId 9101.
		assertEquals(9101, started(orders).getIntExtra("classId", 0));

		orders.findViewById(R.id.btn_release).performClick();
		Intent web = started(orders);
		assertEquals("我的充值记录", web.getStringExtra("title"));
		// The recharge page URL ends with the parent's account as userId.
		assertTrue(web.getStringExtra("url").endsWith("myRecharge.action?userId=" + PARENT));
		WebPageActivity page = (WebPageActivity) host.follow(web);
		assertEquals("我的充值记录", text(page, R.id.text_title));
	}

	@Test
	public void aVerifiedCodeIsNotConfirmedAgainAndNoOrdersSaysSo() throws Exception {
		MyOrderFormActivity orders = host.start(MyOrderFormActivity.class, new Intent());
		AdapterView<?> list = (AdapterView<?>) orders.findViewById(R.id.orderForm_list);
		until("first page", () -> count(list) == 5);
		View first = row(list, 0);
		first.findViewById(R.id.btn_send).performClick();
		until("verified", () -> "验证成功".equals(toast()));
		// Toasts are cleared so the null check below sees only what the second press produced.
		org.robolectric.shadows.ShadowToast.reset();
		first.findViewById(R.id.btn_send).performClick(); // the stand-in refuses: no toast
		idle(800);
		assertNull(toast());

		// Switches to an account with no orders, which screens started afterwards use in their
		// requests.
		RestClient.sUserId = "13800000002";
		MyOrderFormActivity none = host.start(MyOrderFormActivity.class, new Intent());
		until("no orders", () -> none.findViewById(R.id.tv_no_message).getVisibility() == View.VISIBLE);
		assertEquals(0, count((AdapterView<?>) none.findViewById(R.id.orderForm_list)));
	}
}
