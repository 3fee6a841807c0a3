/*
 * Builds the order for the base goods of a Serializable list. onCreate totals the price and names
 * of the goods. The address bundle arrives through onActivityResult. A confirm tap builds a
 * SubmitOrderBean and asks for an order number. The reply with what 10026 stores order and chains
 * confirmOrder, and the reply with what 10022 opens the status screen. The spinner stays up and
 * the button stays disabled across both calls until one of them fails or the chain ends.
 */
package com.sollario.parent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.api.BuyRZBApi;
import com.sollario.parent.api.ConfirmOrderApi;
import com.sollario.parent.model.BuyRZBBean;
import com.sollario.parent.model.OrderBean;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.model.SubmitOrderBean;

/**
 * 智宝确认购买界面 (action UNISOUTHBOXREC, started by BuyRzbActivity with the Serializable "buy_rzb").
 * Shows the base goods and their total, takes the delivery address from ModifyDeliveryAddressActivity's
 * result (the address list, DeliveryAddressActivity, returns none), gets the order number
 * (BuyRZBApi.getOrderNumber), confirms the order (ConfirmOrderApi.confirmOrder) and opens
 * SollarioBoxRecordStauteActivity. Nothing here pays: the payment SDK has no pay call, so a
 * confirmed order is shown as not paid.
 */
public class SollarioBoxRecActivity extends Activity implements View.OnClickListener {
	/**
	 * Both request codes are accepted in onActivityResult.
	 */
	private static final int REQUEST_ADDRESS_LIST = 1;
	private static final int REQUEST_ADDRESS_NEW = 2;

	private Button backBtn, newAddressBtn, confirmBtn;
	private TextView goodsText, priceText, addressText;
	private ProgressBar pro;
	private BuyRZBBean buyRZB;
	/**
	 * Sum of base goods prices, each counted once.
	 */
	private float allPrice;
	/**
	 * Comma-separated names of the base goods.
	 */
	private String goodsNames = "";
	private Bundle address; // the extras of the address screen's result
	/**
	 * Set by the 10026 reply and read later for feeAmount.
	 */
	private OrderBean order;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10026: // 订单号
				order = (OrderBean) msg.obj;
				// A null order, a nonzero code, missing data or a missing orderNo ends the chain
				// and re-enables the button.
				if (order == null || order.code != 0 || order.data == null || order.data.orderNo == null) {
					pro.setVisibility(View.GONE);
					confirmBtn.setEnabled(true);
					// A null order shows fixed text; otherwise the server's message.
					Toast.makeText(SollarioBoxRecActivity.this, order == null ? "下单失败" : order.message, Toast.LENGTH_SHORT).show();
					break;
				}
				ConfirmOrderApi.confirmOrder(SollarioBoxRecActivity.this, handler, address.getString("deliveryBuyerName"),
						address.getString("rec_addr_district_code"), address.getString("deliveryBuyerAddress"), 1, allPrice, 0, 0);
				break;
			case 10022: // 确认订单
				pro.setVisibility(View.GONE);
				confirmBtn.setEnabled(true);
				ResponeBase r = (ResponeBase) msg.obj;
				if (r == null || r.code != 0) {
					Toast.makeText(SollarioBoxRecActivity.this, r == null ? "确认订单失败" : r.message, Toast.LENGTH_SHORT).show();
					break;
				}
				Intent i = new Intent(SollarioBoxRecActivity.this, SollarioBoxRecordStauteActivity.class);
				// order was set by the 10026 reply, which is the only place confirmOrder is sent
				// from, so it is filled here.
				i.putExtra("fee_amount", order.data.feeAmount);
				i.putExtra("ship_address", shipAddress());
				i.putExtra("ship_name", address.getString("deliveryBuyerName"));
				i.putExtra("ship_mobile", address.getString("deliveryBuyerPhoneNum"));
				i.putExtra("pay_staute", "支付失败"); // no payment is made: the order stays unpaid
				i.putExtra("className", goodsNames);
				startActivity(i);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sollario_box_rec);
		backBtn = (Button) findViewById(R.id.btn_come_back);
		newAddressBtn = (Button) findViewById(R.id.box_rec_address_new);
		confirmBtn = (Button) findViewById(R.id.box_rec_confirm);
		goodsText = (TextView) findViewById(R.id.box_rec_goods);
		priceText = (TextView) findViewById(R.id.box_rec_price);
		addressText = (TextView) findViewById(R.id.box_rec_address);
		pro = (ProgressBar) findViewById(R.id.progress_id);
		backBtn.setOnClickListener(this);
		newAddressBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		addressText.setOnClickListener(this);

		buyRZB = (BuyRZBBean) getIntent().getSerializableExtra("buy_rzb");
		// Without a goods list the screen closes at once.
		if (buyRZB == null || buyRZB.data == null || buyRZB.data.records == null) {
			Toast.makeText(this, "商品清单还没有加载", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		StringBuilder list = new StringBuilder();
		for (BuyRZBBean.GoodList.GoodListRecords g : buyRZB.data.records) {
			// Only items with is_base "Y" count: base goods A at 99.0 and B at 1.0 give allPrice
			// 100.0, the text "A * 1,\nB * 1" and goodsNames "A,B".
			if ("Y".equals(g.is_base)) {
				allPrice += g.price;
				list.append(list.length() == 0 ? "" : ",\n").append(g.name).append(" * 1");
				goodsNames += (goodsNames.isEmpty() ? "" : ",") + g.name;
			}
		}
		goodsText.setText(list.toString());
		priceText.setText(String.valueOf(allPrice));
	}

	private String shipAddress() {
		// Null parts become empty and the parts are joined with no separators.
		return nz(address.getString("spProvinceStr")) + nz(address.getString("spCityStr"))
				+ nz(address.getString("spCountyStr")) + nz(address.getString("deliveryBuyerAddress"));
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result keeps the previous address.
		if (resultCode == RESULT_OK && data != null && data.getExtras() != null
				&& (requestCode == REQUEST_ADDRESS_LIST || requestCode == REQUEST_ADDRESS_NEW)) {
			// The whole bundle is replaced by the new result.
			address = data.getExtras();
			addressText.setText(shipAddress() + "  (" + address.getString("deliveryBuyerName") + ")  "
					+ address.getString("deliveryBuyerPhoneNum"));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		} else if (v == addressText) {
			startActivityForResult(new Intent(this, DeliveryAddressActivity.class), REQUEST_ADDRESS_LIST);
		} else if (v == newAddressBtn) {
			startActivityForResult(new Intent(this, ModifyDeliveryAddressActivity.class), REQUEST_ADDRESS_NEW);
		} else if (v == confirmBtn) {
			// An address must be chosen before any request is sent.
			if (address == null) {
				Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
				return;
			}
			SubmitOrderBean o = new SubmitOrderBean();
			o.fee_amount = allPrice;
			o.ship_name = address.getString("deliveryBuyerName");
			o.ship_address = shipAddress();
			o.ship_mobile = address.getString("deliveryBuyerPhoneNum");
			o.ship_zip_code = address.getString("deliveryZip");
			o.product_name = goodsNames;
			// The quantity is fixed at "1" and the sale price is the full total.
			o.product_quantity = "1";
			o.product_sale_price = String.valueOf(allPrice);
			// Disabled until a reply ends the chain, so a second tap can't start a second order.
			confirmBtn.setEnabled(false);
			pro.setVisibility(View.VISIBLE);
			BuyRZBApi.getOrderNumber(this, handler, o);
		}
	}
}
