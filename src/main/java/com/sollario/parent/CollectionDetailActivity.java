/*
 * Shows one collection item in one of two layouts, chosen from the element_type_dsid extra. A
 * value of 3 gets a course page with speaker, start and end times, a countdown and a share button;
 * any other value gets an article page with an HTML body and an image grid. Each onResume posts a
 * fetch through CollectionDetailApi half a second later. The 10038 reply fills whichever layout
 * was inflated and saves the item's id and author for the share call and the action-bar popup. A
 * 10039 reply from sharing appears as a toast, and onPause cancels a fetch that is still waiting.
 */
package com.sollario.parent;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.api.ClassDynamicApi;
import com.sollario.parent.api.CollectionDetailApi;
import com.sollario.parent.model.CollectionDetailBean;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.util.TimeUtils;
import com.sollario.parent.widget.CollectPopWindow;

import java.util.List;

public class CollectionDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;
	
	//采集推送标题
	private TextView collection_detail_title;
	//采集推送时间
	private TextView collection_detail_time;
	private GridView collection_detail_img_gridview;
	//在线课堂标题
	private TextView collection_item_title;
	   //课程结束图标
	private ImageView class_meeting_over_img;
		private TextView collection_item_name;
		private TextView collection_item_begin_time;
		private TextView collection_item_end_time;
		private TextView collection_item_introduce;
		//距离开课时间
		private TextView collection_item_count_down;
		//直播按钮（分享）
		private Button collection_item_share_btn;

	private WebView collection_content_view;
	
	private Button actionbar_back_btn;
	private Button actionbar_menu_btn;
	private TextView actionbar_title;
	/**
	 * Built with this activity when the activity object is constructed. Its id, user and circle
	 * flag are set only just before each showing in onClick.
	 */
	private CollectPopWindow collectPopWindow = new CollectPopWindow(this);
	private CollectionDetailActivity.CollectionDetailImageAdapter mCollectionDetailImageAdapter;

	private CollectionDetailBean mCollectionDetailBean;
	private ResponeBase collectionMessage;
	private int collection_id;
	private String collection_name;
	
	/**
	 * Copied from the latest detail reply. Until one arrives they keep their defaults, 0 and null,
	 * which onClick still passes to the popup.
	 */
	private int resourceId;
	private String userId; 
	/**
	 * Read from the is_circle extra, false when absent, and used only by the popup.
	 */
	private boolean isCircle;
	
	/**
	 * Receives the detail reply (10038) and the share reply (10039) on the main thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 10038:
				mCollectionDetailBean = (CollectionDetailBean) msg.obj;
				
				if (mCollectionDetailBean != null
						&& mCollectionDetailBean.data != null) {
					resourceId=mCollectionDetailBean.data.id;
					userId=mCollectionDetailBean.data.create_by;
					// Must match the test in onCreate. Only that layout's views were looked up, so
					// the other branch's fields are still null.
					if(elementTypeDsid==3 ){
						collection_item_title.setText(mCollectionDetailBean.data.title);
						class_meeting_over_img.setVisibility(View.INVISIBLE);
						collection_item_name.setText(mCollectionDetailBean.data.speaker_name);
						collection_item_begin_time.setText(TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm",mCollectionDetailBean.data.videoStartTime));
						collection_item_end_time.setText(TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm", mCollectionDetailBean.data.videoEndTime));
						collection_item_introduce.setText(mCollectionDetailBean.data.content);
						
						// Example: an end time one minute ago is less than now, so the share
						// button hides and the finished image and message show. An end time still
						// ahead shows text computed from videoStartTime alone.
						if(mCollectionDetailBean.data.videoEndTime<System.currentTimeMillis()){
							collection_item_share_btn.setVisibility(View.INVISIBLE);
							class_meeting_over_img.setVisibility(View.VISIBLE);
							collection_item_count_down.setText("课程结束啦！下次参与吧！");
						}else{
							class_meeting_over_img.setVisibility(View.INVISIBLE);
							collection_item_count_down.setText(TimeUtils.getTimeToStartDate(mCollectionDetailBean.data.videoStartTime));
						}

				
						// Set again on every reply, replacing the previous listener. It sends the
						// id current at tap time, and the reply comes back as 10039.
						collection_item_share_btn.setOnClickListener(new View.OnClickListener() {
						 	@Override
							public void onClick(View v) {
								Log.d("resourceId",resourceId+"");
								ClassDynamicApi.shareCollectionMessage(mContext,mHandler, resourceId+"");
							};
						});
					}else{
						collection_detail_title.setText(mCollectionDetailBean.data.title);
						// One line joins the creation date with browse_count and attention_count
						// behind the view-count and share-count labels.
						collection_detail_time.setText(TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm",mCollectionDetailBean.data.create_date)+"      查看人数："+mCollectionDetailBean.data.browse_count+"      分享次数："+mCollectionDetailBean.data.attention_count);
						// A null base URL makes relative links in the HTML resolve against
						// about:blank; the body is read as UTF-8 HTML.
						collection_content_view.loadDataWithBaseURL(null,mCollectionDetailBean.data.content, "text/html", "utf-8", null);
						
						// Hands over the reply's media list by reference, then redraws the grid.
						mCollectionDetailImageAdapter.setCollectionDetailImagesList(mCollectionDetailBean.data.media_list);
						mCollectionDetailImageAdapter.notifyDataSetChanged();
					}

				}
				
				break;
			case 10039:
				collectionMessage = (ResponeBase) msg.obj;
				// Shows the share reply's message text as a long toast.
				Toast.makeText(mContext, collectionMessage.message, Toast.LENGTH_LONG).show();
				break;	
			default:
				break;
			}

		};
	};
	
	/**
	 * Default used before onCreate reads the extra. onCreate replaces it, with 1 when the extra is
	 * missing, and both 1 and 2 select the article layout.
	 */
	private int elementTypeDsid = 2;
	/**
	 * 初始化数据
	 */
	private Runnable getDataRunnable = new Runnable() {

		@Override
		public void run() {
			// Uses collection_id from the intent, which is 0 when that extra is absent.
			CollectionDetailApi.getCollectionDetail(mContext,mHandler, collection_id);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		// The title text comes from the collection_name extra and is shown in the custom action
		// bar.
		collection_name = getIntent().getStringExtra("collection_name");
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

		actionbar_back_btn.setOnClickListener(this);
		actionbar_title.setText(collection_name);
		
		if(getIntent()!=null){
			elementTypeDsid= getIntent().getIntExtra("element_type_dsid", 1);
			collection_id = getIntent().getIntExtra("collection_id", 0);
			isCircle = getIntent().getBooleanExtra("is_circle", false);
			
			Log.d("TAG", "collection_id:"+collection_id);
			Log.d("TAG", "elementTypeDsid:"+elementTypeDsid);
		}
		// Only the article layout wires the menu button and gives it the menu icon. In layout 3 it
		// has no listener.
		if(elementTypeDsid==3 ){
			initItemDetailLayout();
		}else{
			actionbar_menu_btn.setOnClickListener(this);
			actionbar_menu_btn.setBackgroundResource(0);
			actionbar_menu_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.news_menu_normal, 0);
			initTitleDetailLayout();
		}
		
	}
	private void initTitleDetailLayout(){
		// Article layout; the grid adapter starts empty until the first reply arrives.
		setContentView(R.layout.activity_collection_title_detail);
		collection_detail_title = (TextView) findViewById(R.id.collection_detail_title);
		collection_detail_time = (TextView) findViewById(R.id.collection_detail_time);
		collection_detail_img_gridview = (GridView) findViewById(R.id.collection_detail_img_gridview);
		collection_content_view = (WebView) findViewById(R.id.collection_content_view);
		
		mCollectionDetailImageAdapter = new CollectionDetailImageAdapter();
		collection_detail_img_gridview.setAdapter(mCollectionDetailImageAdapter);
	}
	
	/**
	 * Course layout; these views are filled only by the 10038 branch for type 3.
	 */
	private void initItemDetailLayout(){
		setContentView(R.layout.activity_collection_item_detail);
		collection_item_title = (TextView) findViewById(R.id.collection_item_title);
		class_meeting_over_img=(ImageView) findViewById(R.id.class_meeting_over_img);
		collection_item_name = (TextView) findViewById(R.id.collection_item_name);
		collection_item_begin_time = (TextView) findViewById(R.id.collection_item_begin_time);
		collection_item_end_time = (TextView) findViewById(R.id.collection_item_end_time);
		collection_item_introduce = (TextView) findViewById(R.id.collection_item_introduce);
		collection_item_count_down = (TextView) findViewById(R.id.collection_item_count_down);
		collection_item_share_btn = (Button) findViewById(R.id.collection_item_share_btn);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first after onCreate, so returning to the screen
		// reloads the item.
		mHandler.postDelayed(getDataRunnable, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the fetch if the screen pauses within the 500 ms. A request that was already sent
		// still delivers to mHandler.
		mHandler.removeCallbacks(getDataRunnable);
	}

	@Override
	public void onClick(View v) {
		if (v == actionbar_back_btn) {
			finish();
		} else if (v == actionbar_menu_btn) {
			// Pushes the latest reply's values into the shared popup before each showing.
			collectPopWindow.setResourceId(resourceId);
			collectPopWindow.setUserId(userId);
			collectPopWindow.setCircle(isCircle);
			collectPopWindow.showPopWindow();
		}

	}

	/**
	 * Grid adapter over the reply's media list, which is held by reference; a null list shows no
	 * cells.
	 */
	private class CollectionDetailImageAdapter extends BaseAdapter{

		List<CollectionDetailBean.Media> newsImagesList;
		public void setCollectionDetailImagesList(List<CollectionDetailBean.Media> newsImagesList) {
			this.newsImagesList = newsImagesList;
		}

		@Override
		public int getCount() {
			return newsImagesList == null ? 0:newsImagesList.size();
		}

		@Override
		public Object getItem(int position) {
			return newsImagesList == null ? null:newsImagesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CollectionDetailBean.Media cdbm = newsImagesList.get(position);
			CollectionDetailImgViewHodler vh ;
			// Same recycling as the list adapter: the image view is looked up once and kept in the
			// row's tag.
			if(convertView == null){
				vh = new CollectionDetailImgViewHodler();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.news_detail_image_item, null);
				vh.news_detail_imageview = (ImageView) convertView.findViewById(R.id.news_detail_imageview);
				convertView.setTag(vh);
			}else{
				vh = (CollectionDetailImgViewHodler)convertView.getTag();
			}
			if(cdbm != null){
				// Each cell shows only the media item's snapshot image, loaded into the recycled
				// image view.
				mImageLoader.displayImage(cdbm.media_snapshot, vh.news_detail_imageview, options);

			}
			return convertView;
		}
		
		class CollectionDetailImgViewHodler{
			ImageView news_detail_imageview;
		}
		
	}
	
	
}
