/*
 * Shows the parent's training-class orders as a paged list. The first page is requested in
 * onCreate, and later pages are requested when the user lifts a finger after swiping up while the
 * last row is visible. Each reply's records are appended to one shared list that the adapter
 * displays, and an empty reply rolls the page number back. Each row opens the class details, and
 * orders with status 2 or lower can ask the server to send their check code, whose reply is shown
 * as a toast. Shortly after start, chat rows for a fixed id are marked as delivered in the
 * application database.
 */
package com.sollario.parent;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.api.OrderListApi;
import com.sollario.parent.model.OrderFormInfoBean;
import com.sollario.parent.net.RestClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFormActivity extends BaseActivity {
	private static final int MSG_ORDER_FORM_LIST = 10041;
	private static final int MSG_SEND_CHECKCODE = 10042;

	private Button btn_release;
	private Button btn_come_back;
	private TextView text_title;
	private TextView tv_no_message;
	private ProgressBar progressBar;
	private Context mContext;
	private ListView list;

	/**
	 * Page numbers start at 1, and each request asks for pageSize records.
	 */
	private int page = 1;
	private int pageSize = 5;
	/**
	 * Starts as true because onCreate already sends the first request, so swipes cannot trigger a
	 * load until that reply clears it.
	 */
	private boolean loading = true;

	private int firstVisibleItem = 0; // 当前第一个可见的item位置
	private int visibleItemCount = 0; // 当前页面可以看见的item总数
	private int totalItemCount = 0; // item总数

	/**
	 * Holds every page loaded so far; the adapter keeps a reference to this same list.
	 */
	private List<OrderFormInfoBean.Data.OrderInfo> records = new ArrayList<OrderFormInfoBean.Data.OrderInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myorderform_layout);
		mContext = this;
		findViews();
		OrderListApi.getOrderFormList(mContext, mHandler, page, pageSize);
		// This fixed id selects the chat rows that are marked as read 500 ms after start.
		String from = "unipolar_system@chat.example<TRAINORDER>_";
		markAsReadDelayed(from, 500);
	}

	private void findViews() {

		btn_come_back = (Button) findViewById(R.id.btn_come_back);
		btn_come_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progress_id);
		progressBar.setVisibility(View.VISIBLE);
		text_title = (TextView) findViewById(R.id.text_title);
		tv_no_message = (TextView) findViewById(R.id.tv_no_message);
		text_title.setText("我的培训班");
		btn_release = (Button) findViewById(R.id.btn_release);
		btn_release.setVisibility(View.VISIBLE);
		btn_release.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.recharge_record, 0);
		btn_release.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the recharge record page in a web view, with the current user id added as
				// a query parameter.
				String url = RestClient.baseUrl + "/payment/myRecharge.action?userId="
						+ RestClient.sUserId;
				Intent intent = new Intent(MyOrderFormActivity.this, WebPageActivity.class);
				intent.putExtra("title", "我的充值记录");
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		adapter = new listAdapter();
		list = (ListView) findViewById(R.id.orderForm_list);
		list.setAdapter(adapter);
		list.setOnTouchListener(touchListener);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				MyOrderFormActivity.this.firstVisibleItem = firstVisibleItem;
				MyOrderFormActivity.this.visibleItemCount = visibleItemCount;
				MyOrderFormActivity.this.totalItemCount = totalItemCount;
			}
		});
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ORDER_FORM_LIST:
				progressBar.setVisibility(View.GONE);
				// Every reply, even a failed one, clears the loading flag and hides the progress
				// bar so the next swipe can try again.
				loading = false;
				OrderFormInfoBean bean = (OrderFormInfoBean) msg.obj;
				if (bean != null && bean.data != null && bean.data.records != null && !bean.data.records.isEmpty()) {
					records.addAll(bean.data.records);
					adapter.setList(records);
					adapter.notifyDataSetChanged();
					tv_no_message.setVisibility(View.GONE);
				} else {
					// For example, if page 3 comes back empty, page drops back to 2, and the next
					// swipe requests page 3 again.
					if (page > 1) {
						page--;
					}
					if (records.isEmpty()) {
						tv_no_message.setVisibility(View.VISIBLE);
					}
				}

				break;

			case MSG_SEND_CHECKCODE:
				String resultString = (String) msg.obj;
				String message = null;
				try {
					JSONObject jo = new JSONObject(resultString);
					// A toast appears only when code is 0 and a message is present; a parse error
					// is printed and nothing is shown.
					if (jo.has("code") && jo.getInt("code") == 0) {
						if (jo.has("message")) {
							message = jo.getString("message");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (message != null) {
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		float yBegin = 0; // 上划开始时所对应的Y坐标点
		float yEnd = 0; // 上划结束时所对应的Y坐标点

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 按下
				yBegin = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				yEnd = event.getY();
				// The finger moved up when the down position is greater, for example a down at 800
				// and an up at 600 gives 200, which is above 0.
				boolean yIsMoved = (yBegin - yEnd > 0);
				// 表明是向上滚动的，而且当前滚动到了最后一个item
				if (!loading && yIsMoved && (firstVisibleItem + visibleItemCount == totalItemCount)) {
					// The flag is set before the request so that repeated swipes cannot request
					// more pages while this one is pending.
					loading = true;
					page++;
					OrderListApi.getOrderFormList(mContext, mHandler, page, pageSize);
					progressBar.setVisibility(View.VISIBLE);
				}
				// Resetting to 0 lets the next gesture record a fresh start point.
				yBegin = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// If no start point was recorded for this gesture, the first move position becomes
				// the start.
				if (yBegin == 0) {
					yBegin = event.getY();
				}
				break;
			}
			// Returning false leaves the touch to the ListView, so scrolling still works.
			return Boolean.FALSE;
		}
	};

	private class listAdapter extends BaseAdapter {
		List<OrderFormInfoBean.Data.OrderInfo> list = null;

		public listAdapter() {

		}

		/**
		 * Stores the list reference without copying it, so later addAll calls on records show up
		 * after notifyDataSetChanged.
		 */
		public void setList(List<OrderFormInfoBean.Data.OrderInfo> items) {
			this.list = items;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list == null ? null : list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup arg2) {
			final OrderFormInfoBean.Data.OrderInfo info = list.get(position);
			ViewHolder holder = null;
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = LayoutInflater.from(mContext).inflate(R.layout.orderform_listitem_layout, null);
				holder.tv_orderNumber = (TextView) contentView.findViewById(R.id.tv_orderNumber);
				holder.iv_image = (ImageView) contentView.findViewById(R.id.iv_image);
				holder.tv_name = (TextView) contentView.findViewById(R.id.tv_name);
				holder.btn_orgName = (TextView) contentView.findViewById(R.id.btn_orgName);
				holder.tv_price = (TextView) contentView.findViewById(R.id.tv_price);
				holder.tv_code = (TextView) contentView.findViewById(R.id.tv_code);
				holder.btn_send = (Button) contentView.findViewById(R.id.btn_send);
				// The button's label from the layout is saved at inflation so that recycled rows
				// can get it back.
				holder.sendText = holder.btn_send.getText();
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}

			holder.tv_orderNumber.setText(info.orderNo);
			mImageLoader.displayImage(info.picturePath, holder.iv_image, options);
			holder.tv_name.setText(info.name);
			holder.btn_orgName.setText(info.orgName);
			holder.tv_price.setText(info.orderPrice + "   " + info.payTypeName);
			holder.tv_code.setText(info.orderCheckCode);
			// Rows are recycled, so the label and the send listener are set again on every bind:
			// orders with a status above 2 show the verified label and lose any old listener.
			if (info.orderStatus > 2) {
				holder.btn_send.setText("已验证");
				holder.btn_send.setOnClickListener(null);
			} else {
				holder.btn_send.setText(holder.sendText);
			}

			// The name and the image both open the class details for this order's id.
			holder.tv_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mContext.startActivity(new Intent(mContext, TrainingClassDetailsActivity.class).putExtra(
							"classId", info.id));
				}
			});

			holder.iv_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mContext.startActivity(new Intent(mContext, TrainingClassDetailsActivity.class).putExtra(
							"classId", info.id));
				}
			});

			// verified orders keep no send action
			if (info.orderStatus <= 2) {
				holder.btn_send.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						OrderListApi.sendCheckCode(mContext, mHandler, info.orderCheckCode);
					}
				});
			}

			return contentView;
		}

		class ViewHolder {
			private TextView tv_orderNumber;
			private ImageView iv_image;
			private TextView tv_name;
			private TextView btn_orgName;
			private TextView tv_price;
			private TextView tv_code;
			private Button btn_send;
			private CharSequence sendText;
		}
	}

	private listAdapter adapter;

	/**
	 * Posts markAsRead to the current thread's looper after the given delay in milliseconds.
	 */
	private void markAsReadDelayed(final String id, int delay) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				markAsRead(id);
			}
		}, delay);
	}

	private void markAsRead(String jid) {
		// Sets delivery_status to 1 on every chat row whose jid equals the given id. Nothing
		// happens when the application's database helper is null.
		ContentValues values = new ContentValues();
		values.put("delivery_status", Integer.valueOf(1));

		if (((SollarioApplication) getApplication()).operationDBHelper != null) {
			((SollarioApplication) getApplication()).operationDBHelper.chatUtil
					.update(values, "jid = ?", new String[] { jid });
		}
	}
}
