/*
 * Lists the messages of one collection. Each row shows a cover image, a subject and a date, plus a
 * nested grid of items. The collection name and int id come from the intent. onResume schedules
 * getDataRunnable 500 ms later and onPause cancels it. The runnable asks CollectionListApi for the
 * first page of 10 records, and the reply arrives on mHandler as code 10031 and is handed to the
 * list adapter. Each list row builds its own grid adapter over that message's collect_list.
 * Tapping a cover or a grid cell opens CollectionDetailActivity with an id, a name and an element
 * type. The menu button opens the collection manager screen through an intent action.
 */
package com.sollario.parent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.parent.api.CollectionListApi;
import com.sollario.parent.model.CollectionListBean;
import com.sollario.parent.util.TimeUtils;
import com.sollario.parent.widget.MyGridView;

import java.util.List;

public class CollectionMessageListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private Button actionbar_back_btn;
	private Button actionbar_menu_btn;
	private TextView actionbar_title;
	private String collection_name;
	private ListView collection_message_listview;
	private SwipeRefreshLayout collection_message_layout;
	private CollectionListBean mCollectionListBean;
	private CollectionMessageListAdapter mCollectionMessageListAdapter;
	private Context mContext;
	private int collection_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		collection_name = getIntent().getStringExtra("collection_name");
		// Falls back to 0 when the extra is missing; that value is then sent unchanged to the list
		// request and to the manager screen.
		collection_id = getIntent().getIntExtra("collection_id", 0);
		setContentView(R.layout.activity_collection_message_list_layout);
		actionbar_back_btn = (Button) findViewById(R.id.btn_come_back);
		actionbar_menu_btn = (Button) findViewById(R.id.btn_release);
		actionbar_title = (TextView) findViewById(R.id.text_title);
		actionbar_back_btn.setOnClickListener(this);
		actionbar_title.setText(collection_name);
		// Drops the button's background so that only the drawable placed on its right side below
		// is visible.
		actionbar_menu_btn.setBackgroundResource(0);
		actionbar_menu_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.login_user, 0);
		actionbar_menu_btn.setOnClickListener(this);
		actionbar_menu_btn.setVisibility(View.VISIBLE);
		mCollectionMessageListAdapter = new CollectionMessageListAdapter();
		collection_message_listview = (ListView) findViewById(R.id.collection_message_listview);
		collection_message_layout = (SwipeRefreshLayout) findViewById(R.id.collection_message_layout);
		collection_message_layout.setOnRefreshListener(this);
		collection_message_listview.setAdapter(mCollectionMessageListAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list each time the screen returns to the foreground, for example after
		// coming back from the detail or manager screens.
		mHandler.postDelayed(getDataRunnable, 500);
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10031:
				// Stored even when null, but the adapter is updated only when bean and data are
				// both present, so after an empty reply the previous rows stay on screen.
				mCollectionListBean = (CollectionListBean) msg.obj;
				if(mCollectionListBean!=null&&mCollectionListBean.data!=null){
					// setCollections keeps this list reference as it is; the ListView redraws only
					// after the notify call that follows.
					mCollectionMessageListAdapter.setCollections(mCollectionListBean.data.records);
					mCollectionMessageListAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	private Runnable getDataRunnable = new Runnable() {
			@Override
			public void run() {
				// Always requests page 1 with 10 records; nothing in this screen asks for later
				// pages.
				CollectionListApi.getCollectionList(mContext, mHandler, collection_id, 1, 10);
			}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels a fetch still waiting out its 500 ms delay, so no request starts while the
		// screen is paused.
		mHandler.removeCallbacks(getDataRunnable);
	}

	@Override
	public void onClick(View v) {
		if (v == actionbar_back_btn) {
			finish();
		} else if (v == actionbar_menu_btn) {
			Intent mIntent = new Intent("com.sollario.parent.action.intent.COLLECTIONMANAGER");
			mIntent.putExtra("collect_title", collection_name);
			// Passed as text because CollectionManagerActivity reads collect_id with
			// getStringExtra; an int extra would come back as null there.
			mIntent.putExtra("collect_id", collection_id+"");
			mContext.startActivity(mIntent);
		}
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh only stops the spinner and sends no request; new data comes only through
		// onResume.
		collection_message_layout.setRefreshing(false);
	}
	private class CollectionMessageListAdapter extends BaseAdapter {
		/**
		 * Null until the first reply arrives; getCount then returns 0, so getView is not asked for
		 * any row.
		 */
		private List<CollectionListBean.Data.CollectionMessage> collectionMessages = null;

		public void setCollections(List<CollectionListBean.Data.CollectionMessage> collectionMessage) {
			this.collectionMessages = collectionMessage;
		}
		
		@Override
		public int getCount() {
			return collectionMessages == null ? 0 : collectionMessages.size();
		}

		@Override
		public Object getItem(int arg0) {
			return collectionMessages == null ? null : collectionMessages.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Relies on the list being non-null, which holds whenever getCount reported at least
			// one row.
			final CollectionListBean.Data.CollectionMessage cm = collectionMessages.get(position);
			CollectionMessageViewHolder vh;
			if (convertView == null) {
				vh = new CollectionMessageViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.collection_message_list_item, null);
				vh.collection_message_top_line = (ImageView) convertView.findViewById(R.id.collection_message_top_line);
				vh.collection_message_date = (TextView) convertView.findViewById(R.id.collection_message_date);
				vh.collection_message_top_line_title = (TextView) convertView.findViewById(R.id.collection_message_top_line_title);
				vh.collection_message_gridview = (MyGridView) convertView.findViewById(R.id.collection_message_gridview);
				convertView.setTag(vh);
			} else {
				// A recycled row reuses its holder; when cm is non-null every field below is set
				// again, so nothing from the previous row remains.
				vh = (CollectionMessageViewHolder) convertView.getTag();
			}
			if (cm != null) {
				mImageLoader.displayImage(cm.cover_path, vh.collection_message_top_line, options);
				vh.collection_message_top_line_title.setText(cm.subject);
				vh.collection_message_date.setText(TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm", cm.create_date));
				// A fresh grid adapter is built on every bind, because a recycled row's grid must
				// show this message's items rather than the previous one's.
				final CollectionMessageGridAdapter mCollectionMessageGridAdapter = new CollectionMessageGridAdapter();
				mCollectionMessageGridAdapter.setCollect_list(cm.collect_list);
				vh.collection_message_gridview.setAdapter(mCollectionMessageGridAdapter);
				// The listener is replaced on every bind so that it captures the current cm rather
				// than the message this row showed before recycling.
				vh.collection_message_top_line.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(mContext, CollectionDetailActivity.class);
						if (mIntent != null) {
							// Cover taps always send element type 1, while grid cell taps send
							// each item's own element_type_dsid.
							mIntent.putExtra("element_type_dsid", 1);
							mIntent.putExtra("collection_id", cm.id);
							mIntent.putExtra("collection_name", cm.subject);
							startActivity(mIntent);
						}
					}
				});
			}
			return convertView;
		}

		class CollectionMessageViewHolder {
			ImageView collection_message_top_line;
			TextView collection_message_date;
			TextView collection_message_top_line_title;
			MyGridView collection_message_gridview;
		}
	}
	
	private class CollectionMessageGridAdapter extends BaseAdapter {
		/**
		 * May be null when a message has no items; getCount then reports 0 cells.
		 */
		private List<CollectionListBean.Collect> collect_list;

		public void setCollect_list(List<CollectionListBean.Collect> collect_list) {
			this.collect_list = collect_list;
		}

		@Override
		public int getCount() {
			return collect_list == null ? 0 : collect_list.size();
		}

		@Override
		public Object getItem(int position) {
			return collect_list == null ? null : collect_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CollectionListBean.Collect c = collect_list.get(position);
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.collection_message_item, null);
				vh.collection_message_img = (ImageView) convertView.findViewById(R.id.collection_message_img);
				vh.collection_message_title = (TextView) convertView.findViewById(R.id.collection_message_title);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (c != null) {
				// The first media entry's snapshot serves as the thumbnail. With no media the
				// image is cleared, so a recycled cell does not keep another item's picture.
				if(c.media_list!=null&&c.media_list.size()>0){
					mImageLoader.displayImage(c.media_list.get(0).media_snapshot, vh.collection_message_img, options);
				}else{
					vh.collection_message_img.setImageDrawable(null);
				}
				vh.collection_message_title.setText(c.title);
				// The whole cell is clickable, and a new listener is set on each bind to capture
				// the current item c.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(mContext, CollectionDetailActivity.class);
						if (mIntent != null) {
							mIntent.putExtra("element_type_dsid", c.element_type_dsid);
							Log.d("TAG", "c.elementTypeDsid:" + c.elementTypeDsid);
							mIntent.putExtra("collection_id", c.id);
							mIntent.putExtra("collection_name", c.title);
							startActivity(mIntent);
						}
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			ImageView collection_message_img;
			TextView collection_message_title;
		}
	}
}
