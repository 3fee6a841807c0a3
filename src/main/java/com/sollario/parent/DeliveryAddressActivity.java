/*
 * Shows the delivery-address management screen: a title, a back button that finishes the activity,
 * and a list backed by an inner BaseAdapter. The adapter's data comes only through setAddressList,
 * and while that list is null the adapter reports three rows. Each row is inflated from the item
 * layout, and its view holder is kept in the view tag for reuse. getView fills in no text, so rows
 * show the layout's own content.
 */
package com.sollario.parent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.parent.model.DeliveryAddressBean;

import java.util.List;

public class DeliveryAddressActivity extends Activity implements View.OnClickListener{
	private Context mContext;
	private Button actionbar_back_btn;
	private TextView actionbar_title;
	private ListView delivery_address_list;
	private DeliveryAddressList mDeliveryAddressList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_buy_box_delivery_address);
		actionbar_back_btn = (Button) findViewById(R.id.btn_come_back);
		actionbar_title = (TextView) findViewById(R.id.text_title);
		actionbar_back_btn.setOnClickListener(this);
		actionbar_title.setText("收货地址管理");
		delivery_address_list = (ListView) findViewById(R.id.delivery_address_list);
		mDeliveryAddressList = new DeliveryAddressList();
		delivery_address_list.setAdapter(mDeliveryAddressList);
		
	}
	@Override
	public void onClick(View v) {
		if (v == actionbar_back_btn) {
			finish();
		}
	}

	private class DeliveryAddressList extends BaseAdapter {
		List<DeliveryAddressBean.Data.DeliveryAddress> addressList;
		
		
		public void setAddressList(
				List<com.sollario.parent.model.DeliveryAddressBean.Data.DeliveryAddress> addressList) {
			this.addressList = addressList;
		}


		@Override
		public int getCount() {
			// With no list set, three placeholder rows are shown, and getItem returns null for
			// each of them.
			return addressList == null ? 3 : addressList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return addressList == null ? null : addressList.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids do not stay with an item when the data
			// changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			DeliveryAddressViewHodler davh = null;
			// Inflates a row and caches its holder only for new rows; recycled rows reuse the
			// holder stored in their tag.
			if (view == null) {
				davh = new DeliveryAddressViewHodler();
				view = LayoutInflater.from(mContext).inflate(R.layout.buy_box_delivery_address_item, null);
				davh.delivery_name = (TextView) view.findViewById(R.id.delivery_name);
				davh.delivery_address = (TextView) view.findViewById(R.id.delivery_address);
				davh.modify_delivery_address = (ImageView) view.findViewById(R.id.modify_delivery_address);
				view.setTag(davh);
			} else {
				davh = (DeliveryAddressViewHodler)view.getTag();
			}
			return view;
		}
		
		class DeliveryAddressViewHodler{
			TextView delivery_name;
			TextView delivery_address;
			ImageView modify_delivery_address;
		}
	}
}
