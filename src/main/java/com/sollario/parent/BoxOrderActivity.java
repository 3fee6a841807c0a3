/*
 * Shows the user's orders in a list: onCreate builds the views, attaches an empty adapter and
 * starts the order-list request with the activity's handler. The handler later gives the returned
 * records to the adapter and refreshes the list. The adapter holds the only reference to the
 * records it draws, so the list stays empty until a reply with non-null data and records arrives.
 * The back button simply finishes the screen.
 */
package com.sollario.parent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.parent.api.OrderListApi;
import com.sollario.parent.model.OrderListBean;
import com.sollario.parent.util.TimeUtils;

import java.util.ArrayList;

public class BoxOrderActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = BoxOrderActivity.class.getSimpleName();

	private Context mContext;

	private Button actionbar_back_btn;

	private TextView actionbar_title;

	private ListView orderListView;

	private OrderListAdapter mOrderListAdapter;

	private OrderListBean mOrderListBean;

	/**
	 * Bound to the looper of the thread that constructs the activity, so replies sent through it
	 * can update views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Message code 10029 carries an OrderListBean in obj; any other code is ignored.
			case 10029: {
				mOrderListBean = (OrderListBean) msg.obj;
				// A reply that is null or lacks data or records leaves the adapter's previous list
				// in place rather than clearing it.
				if (mOrderListBean != null && mOrderListBean.data != null
						&& mOrderListBean.data.records != null) {
					// The adapter only keeps a reference to this list, so notifyDataSetChanged
					// must follow for the ListView to query getCount again and redraw.
					mOrderListAdapter.setOrderList(mOrderListBean.data.records);
					mOrderListAdapter.notifyDataSetChanged();
				}
				break;
			}

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_box_order);

		actionbar_back_btn = (Button) findViewById(R.id.btn_come_back);
		actionbar_title = (TextView) findViewById(R.id.text_title);

		actionbar_back_btn.setOnClickListener(this);
		actionbar_title.setText("查看订单");

		orderListView = (ListView) findViewById(R.id.order_list);
		// The adapter must exist before the request starts, because the handler writes into it
		// when the reply arrives.
		mOrderListAdapter = new OrderListAdapter();
		orderListView.setAdapter(mOrderListAdapter);

		OrderListApi.getOrderList(mContext, mHandler, 0, 0);

	}

	@Override
	public void onClick(View v) {
		if (v == actionbar_back_btn) {
			finish();
		}
	}

	private class OrderListAdapter extends BaseAdapter {
		ArrayList<OrderListBean.Data.OrderObj> orderList = null;

		public void setOrderList(ArrayList<OrderListBean.Data.OrderObj> orderList) {
			this.orderList = orderList;
		}

		@Override
		public int getCount() {
			// The list is null until the first reply, and a count of zero keeps getView from being
			// called on it.
			return orderList == null ? 0 : orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList == null ? null : orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change whenever the list is replaced.
			return position;
		}

		class OrderViewHolder {
			TextView order_nmb;
			TextView order_date;
			TextView order_item;
			TextView order_price;
		}

		/**
		 * Reuses a recycled row when convertView is given, finding its TextViews once and caching
		 * them in the tag. Each detail adds one line of product name, quantity and 件. For example,
		 * details ("Pen", 2) and ("Book", 1) give "Pen2件\nBook1件\n".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderListBean.Data.OrderObj mOrderObj = orderList.get(position);
			OrderViewHolder vh;
			if (convertView == null) {
				vh = new OrderViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.box_order_list_item, null);
				vh.order_nmb = (TextView) convertView
						.findViewById(R.id.order_nmb);
				vh.order_date = (TextView) convertView
						.findViewById(R.id.order_date);
				vh.order_item = (TextView) convertView
						.findViewById(R.id.order_item);
				vh.order_price = (TextView) convertView
						.findViewById(R.id.order_price);

				convertView.setTag(vh);
			} else {
				vh = (OrderViewHolder) convertView.getTag();
			}

			// A null record leaves a recycled row showing whatever it last displayed.
			if (mOrderObj != null) {
				vh.order_nmb.setText(mOrderObj.order_no);
				vh.order_date.setText(TimeUtils.getDateFromLong(
								"yyyy-MM-dd HH:mm", mOrderObj.create_date));
				vh.order_price.setText("￥" + mOrderObj.fee_amount);
				StringBuffer orderDetailStr = new StringBuffer();
				if (mOrderObj.order_details != null
						&& mOrderObj.order_details.size() > 0) {
					ArrayList<OrderListBean.Data.OrderDetail> orderDetails = mOrderObj.order_details;
					for (OrderListBean.Data.OrderDetail od : orderDetails) {
						orderDetailStr.append(od.product_name
								+ od.product_quantity + "件" + '\n');
					}
				}
				// Set even when there are no details, so a reused row's old detail text is
				// replaced by an empty string.
				vh.order_item.setText(orderDetailStr.toString());
			}
			return convertView;
		}

	}

}
