/*
 * Browses collections in two tabs, recommended and market, which share one list and one adapter. A
 * tab tap resets page to 1, empties the adapter, restyles the tab colours and calls getCollectList
 * with "Y" for recommended or "N" for market. getCollectList shows the progress bar and requests
 * that page of PAGE_SIZE records from CollectionListApi. The reply comes back to mHandler: code
 * 10032 hides the bar and passes the bean to showCollectList, and code 10034 hides it, shows an
 * error and steps page back. Pull-to-refresh asks for the next page and appends it. isCollection
 * tells which tab to reload, and isClearList tells whether the results replace the list or extend
 * it.
 */
package com.sollario.parent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.adapter.CollectionSearchAdapter;
import com.sollario.parent.api.CollectionListApi;
import com.sollario.parent.model.CollectionBean;

import java.util.ArrayList;
import java.util.List;

public class CollectionRecommedActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = CollectionRecommedActivity.class.getSimpleName();
	private Context mContext;
	private Button actionbar_back_btn;
	private TextView actionbar_title;
	private TextView tvCollectRecommed;// 推荐
	private TextView tvCollectMarket;// 集市
	private TextView tvCollectNumber;// 查找号码
	private TextView collectRecommedLine;// 推荐
	private TextView collectMarketLine;// 集市
	private ProgressBar pro;
	private SwipeRefreshLayout collectionRecommedLayout;
	/**
	 * 1-based page index sent with each request; incremented by onRefresh and reset to 1 by any
	 * tap.
	 */
	private int page = 1;
	private ListView gvCollectRecommedList;
	private CollectionSearchAdapter collectionSearchAdapter;
	/**
	 * Holds the records of every page loaded since the last reset and is handed to the adapter as
	 * the list it shows.
	 */
	private List<CollectionBean.Data.Collection> allCollectionList = new ArrayList<CollectionBean.Data.Collection>();
	/**
	 * true for the recommended tab ("Y"), false for the market tab ("N"); onRefresh uses it to
	 * reload the same tab.
	 */
	private boolean isCollection = true;
	/**
	 * true makes showCollectList replace the rows and false makes it append them; only a tap sets
	 * it back to true.
	 */
	private boolean isClearList = true;
	private static final int PAGE_SIZE = 10;
	

	@Override
	public void onClick(View v) {
		// The reset runs before the view is checked, so back and search taps also set page to 1
		// and replace mode.
		page = 1;
		isClearList = true;
		if(v == actionbar_back_btn){
			finish();
		}else if (v == tvCollectRecommed) {
			isCollection = true;
			// Empties the shown rows at once, so the old tab's collections are not visible while
			// the new request is pending.
			collectionSearchAdapter.setCollectionList(null);
			collectionSearchAdapter.notifyDataSetChanged();
			tvCollectRecommed.setTextColor(Color.parseColor("#40c0a0"));
			collectRecommedLine.setBackgroundColor(Color.parseColor("#40c0a0"));
			tvCollectMarket.setTextColor(getResources().getColor(android.R.color.black));
			collectMarketLine.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
			getCollectList("Y");
		} else if (v == tvCollectMarket) {
			isCollection = false;
			collectionSearchAdapter.setCollectionList(null);
			collectionSearchAdapter.notifyDataSetChanged();
			tvCollectMarket.setTextColor(Color.parseColor("#40c0a0"));
			collectMarketLine.setBackgroundColor(Color.parseColor("#40c0a0"));
			tvCollectRecommed.setTextColor(getResources().getColor(android.R.color.black));
			collectRecommedLine.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
			getCollectList("N");
		} else if (v == tvCollectNumber) {
			Intent mIntent = new Intent("com.sollario.parent.action.intent.COLLECTIONSEARCH");
			startActivity(mIntent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_collection_recommed);
		actionbar_back_btn = (Button)findViewById(R.id.btn_come_back);
		actionbar_title = (TextView) findViewById(R.id.text_title);
		actionbar_back_btn.setOnClickListener(this);
		actionbar_title.setText("采一下");
		pro = (ProgressBar) findViewById(R.id.progress_id);
		tvCollectRecommed = (TextView) findViewById(R.id.tv_collect_recommed);
		tvCollectMarket = (TextView) findViewById(R.id.tv_collect_market);
		tvCollectNumber = (TextView) findViewById(R.id.tv_collect_number);
		collectRecommedLine = (TextView) findViewById(R.id.collect_recommed_line);
		collectMarketLine = (TextView) findViewById(R.id.collect_market_line);
		gvCollectRecommedList = (ListView) findViewById(R.id.lv_collect_recommed_list);
		collectionRecommedLayout = (SwipeRefreshLayout) findViewById(R.id.collection_recommed_layout);
		collectionRecommedLayout.setOnRefreshListener(this);
		//为按钮设置监听器
		tvCollectRecommed.setOnClickListener(this);
		tvCollectMarket.setOnClickListener(this);
		tvCollectNumber.setOnClickListener(this);

		//实例化搜索适配器
		collectionSearchAdapter = new CollectionSearchAdapter(this);
		
		// First load is the recommended tab, page 1, in replace mode.
		getCollectList("Y");
	}

	// 获取数据
	private void getCollectList(String isRecommed) {
		pro.setVisibility(View.VISIBLE);
		CollectionListApi.getCollectionRecommed(this,mHandler,isRecommed,page,PAGE_SIZE);
	}

	/**
	 * 更新ListView方法
	 * 
	 */
	private void showCollectList(CollectionBean bean) {
		// 列出圈子列表
		if(bean!=null && bean.data!=null && bean.data.records!=null && bean.data.records.size()>=1){
			// A tab tap (page 1, isClearList true) replaces the rows with the new records. A
			// refresh (page 2, false) appends them, so two full pages show 20 rows.
			if (isClearList && allCollectionList != null) {
				allCollectionList.clear();
			}
			allCollectionList.addAll(bean.data.records);
			collectionSearchAdapter.setCollectionList(allCollectionList);
			// The adapter is set again on every successful reply, which makes the ListView redraw
			// from the updated list.
			gvCollectRecommedList.setAdapter(collectionSearchAdapter);
		} else {
			// An empty or missing page leaves the shown rows unchanged and only shows the no-data
			// message.
			Toast.makeText(mContext, R.string.common_no_data,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handler方法
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 10032:
					pro.setVisibility(View.GONE);
					CollectionBean bean = (CollectionBean) msg.obj;
					showCollectList(bean);
					break;
				case 10034:
					pro.setVisibility(View.GONE);
					Toast.makeText(mContext, R.string.fail_to_get_data, Toast.LENGTH_SHORT).show();
					// Undoes the increment made by onRefresh and never goes below 1. For example,
					// if page 3 fails, page goes back to 2 and the next refresh asks for page 3
					// again.
					if (page > 1) {
						page--;
					}
					break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// The swipe spinner stops right away; the progress bar shown by getCollectList marks the
		// pending load instead.
		collectionRecommedLayout.setRefreshing(false);
		// Switches to append mode, so the next page is added after the rows already shown.
		isClearList = false;
		page++;
		if(isCollection){
			getCollectList("Y");
		}else{
			getCollectList("N");
		}
		
	}
}
