/*
 * Drives the box-shop screens under Robolectric, the way a user would reach them. Each test opens
 * the shop from the hub screen and follows each started intent into the next activity. It checks
 * the texts the screens fill from the backend. The one shared state is the ContentHost field,
 * built before each test and closed after it. The confirm test ends by reading the backend's order
 * list to check what the purchase left behind.
 */
package com.sollario.parent.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sollario.parent.BoxOrderActivity;
import com.sollario.parent.BuyRzbActivity;
import com.sollario.parent.DeliveryAddressActivity;
import com.sollario.parent.ModifyDeliveryAddressActivity;
import com.sollario.parent.R;
import com.sollario.parent.SollarioActivity;
import com.sollario.parent.SollarioBoxRecActivity;
import com.sollario.parent.SollarioBoxRecordStauteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The box shop: goods list, orders, and the purchase-confirm screen with a new delivery address, ending unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * Recreated by setUp before every test and closed by tearDown after it, so each test starts
	 * from its own host.
	 */
	private ContentHost c;

	@Before
	public void setUp() throws Exception {
		c = new ContentHost();
	}

	@After
	public void tearDown() {
		// Runs even when a test fails, so the host is released before the next test builds a new
		// one.
		c.close();
	}

	/**
	 * Shared opening of both tests: it clicks the buy button on the hub, asserts the started
	 * intent targets BuyRzbActivity, starts that activity, and waits until the price field is
	 * filled.
	 */
	private BuyRzbActivity goodsList() throws Exception {
		SollarioActivity hub = c.start(SollarioActivity.class, new Intent());
		hub.findViewById(R.id.buy_sollario_box).performClick();
		Intent i = c.next(hub, 5);
		// The target is checked before follow, so a wrong screen fails here with a clear message
		// rather than as a ClassCastException in the cast below.
		assertEquals(BuyRzbActivity.class.getName(), i.getComponent().getClassName());
		final BuyRzbActivity buy = (BuyRzbActivity) c.follow(i);
		// Waiting on the second price text marks the goods list as loaded; checks made earlier
		// would see an empty field.
		assertTrue(ContentHost.until(10, () -> ((TextView) buy.findViewById(R.id.rzb_price_text_2)).length() > 0));
		return buy;
	}

	@Test
	public void goodsListAndOrders() throws Exception {
		BuyRzbActivity buy = goodsList();
		assertEquals("购买小明的智宝", ((TextView) buy.findViewById(R.id.text_title)).getText().toString());
		// only the base goods count: 399 + 49
		assertEquals("448.0", ((TextView) buy.findViewById(R.id.rzb_price_text_2)).getText().toString());
		// Items are joined by a comma and a newline, one "name * count" per line, each with count
		// 1 here.
		assertEquals("智宝学习盒 * 1,\n护眼支架 * 1", ((TextView) buy.findViewById(R.id.what_you_buy_list)).getText().toString());

		buy.findViewById(R.id.btn_release).performClick();
		// On this screen btn_release leads to the order list, not to a purchase.
		final BoxOrderActivity orders = (BoxOrderActivity) c.follow(c.next(buy, 5));
		final ListView list = (ListView) orders.findViewById(R.id.order_list);
		// The adapter may still be null while the list loads, hence the null check before
		// getCount; exactly one order is expected.
		assertTrue(ContentHost.until(10, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		// The row is built straight from the adapter with no convert view, which is enough to read
		// the order number without laying the list out.
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("BX20260101001", ((TextView) row.findViewById(R.id.order_nmb)).getText().toString());
	}

	@Test
	public void confirmWithANewAddressEndsUnpaid() throws Exception {
		BuyRzbActivity buy = goodsList();
		buy.findViewById(R.id.buy_sollario_box_btn).performClick();
		Intent i = c.next(buy, 5);
		assertEquals(SollarioBoxRecActivity.class.getName(), i.getComponent().getClassName());
		final SollarioBoxRecActivity rec = (SollarioBoxRecActivity) c.follow(i);
		// The confirm screen carries over the same total as the goods list.
		assertEquals("448.0", ((TextView) rec.findViewById(R.id.box_rec_price)).getText().toString());

		// no address yet: refused
		rec.findViewById(R.id.box_rec_confirm).performClick();
		assertEquals("请选择收货地址", ContentHost.toast());

		// the address row opens the address list
		rec.findViewById(R.id.box_rec_address).performClick();
		// Only the started intent is checked; the address list is never followed, so rec stays the
		// screen under test.
		assertEquals(DeliveryAddressActivity.class.getName(), c.next(rec, 2).getComponent().getClassName());

		// a new address through the edit screen
		rec.findViewById(R.id.box_rec_address_new).performClick();
		Intent edit = c.next(rec, 5);
		assertEquals(ModifyDeliveryAddressActivity.class.getName(), edit.getComponent().getClassName());
		final ModifyDeliveryAddressActivity m = (ModifyDeliveryAddressActivity) c.follow(edit);
		final Spinner county = (Spinner) m.findViewById(R.id.sp_county);
		// Both the spinner's adapter and the prefilled phone field must be present. The test types
		// only the street, so the number later shown on the confirm screen comes from this
		// prefill.
		assertTrue(ContentHost.until(10, () -> county.getAdapter() != null
				&& ((EditText) m.findViewById(R.id.delivery_buyer_phone_number)).length() > 0));
		// A short idle after the wait lets work already queued on the screen run before the street
		// is entered.
		ContentHost.idle(300);
		((EditText) m.findViewById(R.id.delivery_buyer_address)).setText("科技园路1号3栋");
		m.findViewById(R.id.commit_delivery_address_btn).performClick();
		// the edit screen hands the address back
		assertTrue(ContentHost.until(10, () -> shadowOf(m).getResultCode() == Activity.RESULT_OK));
		// Robolectric does not route one activity's result to another. So the code and intent are
		// delivered to the confirm screen by hand, against the edit intent it started.
		shadowOf(rec).receiveResult(edit, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		String shown = ((TextView) rec.findViewById(R.id.box_rec_address)).getText().toString();
		// The shown text doubles as the assertion message, so a failure prints what the row
		// actually holds.
		assertTrue(shown, shown.contains("科技园路1号3栋") && shown.contains("13800000001"));

		rec.findViewById(R.id.box_rec_confirm).performClick();
		Intent status = c.next(rec, 10);
		// A null here means the confirm click started no activity.
		assertNotNull(status);
		assertEquals(SollarioBoxRecordStauteActivity.class.getName(), status.getComponent().getClassName());
		Activity page = c.follow(status);
		// The total appears with a currency sign and two spaces before the same 448.0.
		assertEquals("￥  448.0", ((TextView) page.findViewById(R.id.record_count_price)).getText().toString());
		// Only the start of the payment message is fixed; any detail after it may vary.
		assertTrue(((TextView) page.findViewById(R.id.record_pay_message)).getText().toString().startsWith("支付失败"));
		assertTrue(((TextView) page.findViewById(R.id.record_count_message)).getText().toString().contains("科技园路1号3栋"));

		// the stand-in holds the new order, confirmed and not paid
		String list = c.get("/api/app/os_goods/get_my_order_list.json");
		// All three markers must appear in the order list, which is also printed if the check
		// fails.
		assertTrue(list, list.contains("\"confirmed\":true") && list.contains("\"paid\":false") && list.contains("科技园路1号3栋"));
		// No order in the list may be paid, not only the new one.
		assertFalse(list.contains("\"paid\":true"));
	}
}
