package com.sollario.parent.collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.sollario.parent.DeliveryAddressActivity;
import com.sollario.parent.ModifyDeliveryAddressActivity;
import com.sollario.parent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The delivery-address list and its edit screen, on the parent's addresses at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest extends AreaTest {

	@Test
	public void addAnAddressThenPickItForThePurchase() throws Exception {
		DeliveryAddressActivity list = host.start(DeliveryAddressActivity.class, new Intent());
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.delivery_address_list);
		until("addresses", () -> count(rows) == 1);
		assertEquals("张小明爸爸  13800000001", text(row(rows, 0), R.id.delivery_name));
		assertEquals("广东省深圳市南山区科技园路1号", text(row(rows, 0), R.id.delivery_address));

		// a new one: the edit screen fills in the parent and the first district, then saves
		list.findViewById(R.id.btn_release).performClick();
		ModifyDeliveryAddressActivity edit = (ModifyDeliveryAddressActivity) host.follow(started(list));
		Spinner county = (Spinner) edit.findViewById(R.id.sp_county);
		until("profile and districts", () -> "张小明爸爸".equals(text(edit, R.id.delivery_buyer_name))
				&& county.getAdapter() != null);
		assertEquals("南山区", county.getSelectedItem());
		((EditText) edit.findViewById(R.id.delivery_buyer_address)).setText("海岸城3楼");
		edit.findViewById(R.id.commit_delivery_address_btn).performClick();
		until("saved", () -> edit.isFinishing());
		Intent result = shadowOf(edit).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("海岸城3楼", result.getStringExtra("deliveryBuyerAddress"));
		assertEquals("440305", result.getStringExtra("rec_addr_district_code"));

		// the list shows it, and a row hands its address to the screen that asked
		DeliveryAddressActivity again = host.start(DeliveryAddressActivity.class, new Intent());
		AdapterView<?> rows2 = (AdapterView<?>) again.findViewById(R.id.delivery_address_list);
		until("two addresses", () -> count(rows2) == 2);
		assertEquals("广东省深圳市南山区海岸城3楼", text(row(rows2, 1), R.id.delivery_address));
		row(rows2, 1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		Intent picked = shadowOf(again).getResultIntent();
		assertEquals("海岸城3楼", picked.getStringExtra("deliveryBuyerAddress"));
		assertEquals("深圳市", picked.getStringExtra("spCityStr"));
		assertEquals("13800000001", picked.getStringExtra("deliveryBuyerPhoneNum"));

		// the pencil edits that address in place
		row(rows2, 0).findViewById(R.id.modify_delivery_address).performClick();
		Intent change = started(again);
		assertEquals("9501", change.getStringExtra("address_id"));
		ModifyDeliveryAddressActivity edit2 = (ModifyDeliveryAddressActivity) host.follow(change);
		until("prefilled", () -> "张小明爸爸".equals(text(edit2, R.id.delivery_buyer_name))
				&& ((Spinner) edit2.findViewById(R.id.sp_county)).getAdapter() != null);
		((EditText) edit2.findViewById(R.id.delivery_buyer_address)).setText("科技园路2号");
		edit2.findViewById(R.id.commit_delivery_address_btn).performClick();
		until("saved again", () -> edit2.isFinishing());
		DeliveryAddressActivity third = host.start(DeliveryAddressActivity.class, new Intent());
		AdapterView<?> rows3 = (AdapterView<?>) third.findViewById(R.id.delivery_address_list);
		until("still two", () -> count(rows3) == 2);
		assertEquals("广东省深圳市南山区科技园路2号", text(row(rows3, 0), R.id.delivery_address));
		assertEquals(View.VISIBLE, third.findViewById(R.id.btn_release).getVisibility());
	}
}
