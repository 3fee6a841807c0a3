/*
 * Lists the base products to buy and their total price, then leads to the purchase confirmation
 * screen or the order list. onCreate initialises the payment SDK, wires the action bar and buy
 * button, starts the goods-list request and shows a progress bar. The handler hides the progress
 * bar and keeps the returned bean. It sums the prices of records whose is_base is "Y" and joins
 * their names into the list text. The buy button forwards the kept bean, which stays null until a
 * reply arrives.
 */
package com.sollario.parent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentenix.mpay.ifmgr.SDKApi;
import com.sollario.parent.api.BuyRZBApi;
import com.sollario.parent.model.BuyRZBBean;
import com.sollario.parent.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买智宝
 * 
 * @Description 购买智宝首页
 * @ClassName BuyRzbActivity
 */
public class BuyRzbActivity extends BaseActivity implements View.OnClickListener {
	private Button btnBack;
	private Button actionbarMenuBtn;
	private Button buySollarioBoxBtn;// 购买按纽
	private Context mContext;
	private TextView BuyList;
	private float allPrice;
	private TextView allPriceTV;// 总价格
	private ProgressBar pro;
	private TextView title;
	private BuyRZBBean buyRZB;// 获取需要购买的智宝实体
	private List<BuyRZBBean.GoodList.GoodListRecords> buyRZBList;// 购买智宝的详细清单

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 0 carries a BuyRZBBean in obj; other codes are ignored.
			case 0:// 获取购买智宝的清单
				// Hidden before the null checks, so an empty reply also stops the spinner.
				pro.setVisibility(View.GONE);
				buyRZB = (BuyRZBBean) (msg.obj);
				if (buyRZB != null && buyRZB.data != null
						&& buyRZB.data.records != null) {
					buyRZBList = buyRZB.data.records;
					List<String> list = new ArrayList<>();
					// Only records flagged "Y" count: base prices 99 and 50 plus a non-base 30 add
					// 149 to the total and two names to the list.
					for (int i = 0; i < buyRZBList.size(); i++) {
						if ("Y".equals(buyRZBList.get(i).is_base)) {//是否基础产品
							allPrice += buyRZB.data.records.get(i).price;
							list.add(buyRZB.data.records.get(i).name);
						}
					}
					allPriceTV.setText(String.valueOf(allPrice));//总价格
					StringBuffer listString = new StringBuffer("");//购买清单
					// Every name but the last is followed by " * 1," and a newline, and the last
					// by " * 1" alone; names A and B give "A * 1,\nB * 1". An empty list leaves
					// the text empty.
					for (int i = 0; i < list.size(); i++) {
						listString.append(list.get(i));
						if (i <= list.size() - 2) {
							listString.append(" * 1,\n");
						}else{
							listString.append(" * 1");
						}
					}
					BuyList.setText(listString.toString());
				} else {
					Log.e("购买睿智宝清单没数据返回", "购买睿智宝清单没数据返回");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SDKApi.init(this, 1, "YOUR_APP_ID");// 支付SDK初始化
		mContext = this;
		setContentView(R.layout.activity_buy_rzb_box);
		title = (TextView) findViewById(R.id.text_title);
		title.setText("购买"
				+ PreferenceUtils.getPrefString(this, "box_name", "学生端"));
		btnBack = (Button) findViewById(R.id.btn_come_back);
		pro = (ProgressBar) findViewById(R.id.progress_id);
		btnBack.setOnClickListener(this);
		actionbarMenuBtn = (Button) findViewById(R.id.btn_release);
		actionbarMenuBtn.setOnClickListener(this);
		actionbarMenuBtn.setBackgroundResource(0);
		actionbarMenuBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.top_btnorder_selector, 0);
		actionbarMenuBtn.setVisibility(View.VISIBLE);
		buySollarioBoxBtn = (Button) findViewById(R.id.buy_sollario_box_btn);
		buySollarioBoxBtn.setOnClickListener(this);
		BuyList = (TextView) findViewById(R.id.what_you_buy_list);
		allPriceTV = (TextView) findViewById(R.id.rzb_price_text_2);

		SDKApi.preGettingData(this, "YOUR_APP_ID");// 支付SDK预先获取数据
		// The reply reaches handler, which touches allPriceTV and BuyList, so those views are
		// bound before this call.
		BuyRZBApi.getGoodList(mContext, handler);// 获取购买清单
		pro.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		if (v == buySollarioBoxBtn) {
			// The confirmation screen is opened by action string with the bean under the key
			// "buy_rzb"; a tap before the reply arrives passes null.
			mIntent = new Intent("com.sollario.parent.action.intent.UNISOUTHBOXREC");//去智宝确认购买界面
			if (mIntent != null) {
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("buy_rzb", buyRZB);
				mIntent.putExtras(mBundle);
			}
		} else if (v == btnBack) {
			finish();
		} else if (v == actionbarMenuBtn) {
			mIntent = new Intent(mContext, BoxOrderActivity.class);
		}
		if (mIntent != null) {
			startActivity(mIntent);
		}
	}
}
