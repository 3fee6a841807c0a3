/*
 * Shows the signed-in user's list of collections. onCreate builds a custom action bar, binds the
 * list to an adapter, and half a second later asks CollectionApi for collections, passing mHandler
 * so the 10030 reply comes back on the main thread. The reply's records replace the adapter's
 * list, and tapping a row opens CollectionMessageListActivity for that collection. Each visit also
 * stores the current time under a per-user key, so the next visit's request carries this visit's
 * time. After the same delay it marks one fixed chat id as delivered.
 */
package com.sollario.parent;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.parent.api.CollectionApi;
import com.sollario.parent.model.CollectionBean;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.PreferencesUtils;
import com.sollario.parent.util.TimeUtils;

import java.util.List;

public class CollectionCenterActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	private Context mContext;

	private Button actionbar_back_btn;
	private Button actionbar_menu_btn;
	private TextView actionbar_title;
	
	private ListView collection_listview;
	private SwipeRefreshLayout collection_layout;

	/**
	 * Created once in onCreate; mHandler feeds it new records and then asks the list to redraw.
	 */
	private CollectionListAdapter mCollectionListAdapter;

	private CollectionBean mCollectionBean;
	
	/**
	 * Formatted time of the previous visit. getDataRunnable reads it when it runs, which is after
	 * onCreate has assigned it below.
	 */
	private String timeTemp ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		// ActionBar
		View viewTitleBar = getLayoutInflater().inflate(
				R.layout.activity_title, null);
		getActionBar().setCustomView(viewTitleBar);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.top_bg));
		actionbar_back_btn = (Button) viewTitleBar
				.findViewById(R.id.btn_come_back);
		actionbar_menu_btn = (Button) viewTitleBar
				.findViewById(R.id.btn_release);
		actionbar_title = (TextView) viewTitleBar.findViewById(R.id.text_title);
		
		actionbar_menu_btn.setBackgroundResource(0);
		actionbar_menu_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.top_btnadd_selector, 0);

		actionbar_back_btn.setOnClickListener(this);
		actionbar_menu_btn.setOnClickListener(this);
		
		actionbar_title.setText("采集中心");
		setContentView(R.layout.activity_collection_center_layout);
		collection_listview = (ListView) findViewById(R.id.collection_listview);
		collection_layout = (SwipeRefreshLayout) findViewById(R.id.collection_layout);
		collection_layout.setOnRefreshListener(this);

		mCollectionListAdapter = new CollectionListAdapter();
		collection_listview.setAdapter(mCollectionListAdapter);
		// The fetch is posted rather than run here. Because it runs later on this same thread, it
		// reads timeTemp as set two lines below, not its initial value.
		mHandler.postDelayed(getDataRunnable, 500);
		
    	// Reads the time saved on the last visit under a per-user key (the user id followed by
    	// collection_query_date) and formats it to the second. If nothing has been saved yet, 0L
    	// is used.
    	timeTemp = TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm:ss", PreferencesUtils.getLong(CollectionCenterActivity.this, Constants.getUserId(CollectionCenterActivity.this)+"collection_query_date", 0L));
    	// Overwrites the stored time with now, only after the old value was read, so the next
    	// visit queries from this moment.
    	PreferencesUtils.putLong(CollectionCenterActivity.this, Constants.getUserId(CollectionCenterActivity.this)+"collection_query_date", System.currentTimeMillis());
    	markAsReadDelayed("unipolar_system@chat.example<COLLECTNO>_", 500);
	}
	/**
	 * Runs markAsRead after delay milliseconds, through a Handler bound to the looper of the
	 * thread that calls this.
	 */
	private void markAsReadDelayed(final String id, int delay) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                markAsRead(id);
            }
        }, delay);
    }
	
	 /**
	  * Sets delivery_status to 1 on every chat row whose jid column equals JID, through the
	  * application's shared database helper. If no row matches, nothing changes.
	  */
	 private void markAsRead(String JID) {
			ContentValues values = new ContentValues();
			values.put("delivery_status", 1);
			((SollarioApplication) getApplication()).operationDBHelper.chatUtil.update(
					values, "jid = ?", new String[] { JID });
		}

	/**
	 * Receives API replies on the main thread. Only what 10030 is handled; a null bean or null
	 * data leaves the list as it was.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 10030:
				mCollectionBean = (CollectionBean) msg.obj;
				if (mCollectionBean != null && mCollectionBean.data != null) {
					mCollectionListAdapter
							.setCollections(mCollectionBean.data.records);
					mCollectionListAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}

		};
	};

	/**
	 * 初始化数据
	 */
	private Runnable getDataRunnable = new Runnable() {

		@Override
		public void run() {
			// Sends the previous-visit time with the request; the reply is posted to mHandler.
			CollectionApi.getCollections(mContext, mHandler,timeTemp,1,10);
		}
	};

	@Override
	public void onClick(View v) {
		// Back closes the screen. The add button starts whatever activity answers the
		// COLLECTIONRECOMMED action string.
		if (v == actionbar_back_btn) {
			finish();
		} else if (v == actionbar_menu_btn) {
			Intent mIntent = new Intent("com.sollario.parent.action.intent.COLLECTIONRECOMMED");
			startActivity(mIntent);
		}

	}

	@Override
	public void onRefresh() {
		// Only stops the refresh spinner; the list keeps the data it already has.
		collection_layout.setRefreshing(false);
	}

	/**
	 * Keeps the list object given to setCollections, not a copy, so the caller must call
	 * notifyDataSetChanged after replacing it, as mHandler does.
	 */
	private class CollectionListAdapter extends BaseAdapter {

		private List<CollectionBean.Data.Collection> collections = null;

		public void setCollections(List<CollectionBean.Data.Collection> collections) {
			this.collections = collections;
		}

		@Override
		public int getCount() {
			return collections == null ? 0 : collections.size();
		}

		@Override
		public Object getItem(int arg0) {
			return collections == null ? null : collections.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so an id follows the slot, not the collection, when the list
			// changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CollectionBean.Data.Collection cl = collections.get(position);
			
				CollectionViewHolder vh;
				// Row recycling: a new row is inflated and its views looked up once, then stored
				// in the tag; a reused row takes them back from the tag.
				if (convertView == null) {
					vh = new CollectionViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.collection_center_list_item, null);
					
					vh.collection_icon = (ImageView) convertView.findViewById(R.id.collection_icon);
					vh.collection_name = (TextView) convertView.findViewById(R.id.collection_name);
					vh.collection_content = (TextView) convertView.findViewById(R.id.collection_content);
					vh.collection_create_time = (TextView) convertView.findViewById(R.id.collection_create_time);
					vh.collection_cont = (TextView) convertView.findViewById(R.id.collection_cont);

					convertView.setTag(vh);
				} else {				
					vh = (CollectionViewHolder)convertView.getTag();
				}
				
				if(cl != null){
					mImageLoader.displayImage(cl.avatar, vh.collection_icon, options);
					vh.collection_name.setText(cl.name);
					vh.collection_content.setText(cl.description);
					vh.collection_create_time.setText(TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm", cl.createDate));
					// Passes the count as text, so setText gets a CharSequence rather than an int
					// it would treat as a resource id.
					vh.collection_cont.setText(cl.new_cnt + "");
					// A new listener is set on every bind, so a recycled row opens the collection
					// it now shows, with that collection's name and id as extras.
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent(mContext,CollectionMessageListActivity.class);
							if(mIntent != null){
								mIntent.putExtra("collection_name", cl.name);
								mIntent.putExtra("collection_id", cl.id);
								mContext.startActivity(mIntent);
							}
						}
					});
				}

			return convertView;
		}
		
		class CollectionViewHolder{
			ImageView collection_icon;
			TextView collection_name;
			TextView collection_content;
			TextView collection_create_time;
			TextView collection_cont;
		}
	}
}
