/*
 * Shows two paged grids of shared items, games and resources, switched by two tab labels. On start
 * it asks the API for today's use-time record. When that reply comes back with a record, the
 * handler shows either a tracking panel (when the first record's userStatus is "N") or the list
 * area, and in the second case it loads the first games page. Page replies come back through
 * mHandler: what 1 carries resources and what 2 carries games. Each reply appends to an
 * accumulating list, which is cleared first when a tab click set allResourceListClearFlag.
 * onScroll records the visible range, and onTouch uses it to request the next page on an upward
 * swipe at the end of a grid.
 */
package com.sollario.parent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.api.SollarioInfoApi;
import com.sollario.parent.model.AboutUseTimeBean;
import com.sollario.parent.model.ParentsShowResourcesBean;
import com.sollario.parent.model.ParentsShowResourcesBean.ParentsShowResourcesData;
import com.sollario.parent.model.ParentsShowResourcesBean.ParentsShowResourcesData.ParentsShowResourcesRecords;
import com.sollario.parent.model.SollarioShareGameBean;
import com.sollario.parent.model.SollarioShareGameBean.SollarioShareData;
import com.sollario.parent.util.TimeUtils;
import com.sollario.parent.widget.SollarioDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is the click, touch and scroll listener for all its views, so each callback tells
 * the source apart by comparing the view reference with its fields.
 */
public class ShareResourceActivity extends Activity implements OnClickListener,OnTouchListener,OnScrollListener {

	private  RelativeLayout relativeTitle;
	private  Button btnBack;
	private  TextView textTitle;
	private  RelativeLayout relativeTrackRzb;
	private  TextView textShareGame;
	private  TextView textShareResource;
	private  GridView gvShareGame;
	private  GridView gvShareResource;
	private  Button btnAboutRzb;
	private  Button searchDealer;
	private  ProgressBar pro;
	private  LinearLayout linearShareList;
	private  TextView textShareGameLine;
	private  TextView textShareResourceLine;
	private  ShareGameAdapter shareGameAdapter;
	private  ShareResourceAdapter shareResourceAdapter;
	private List<ParentsShowResourcesData.ParentsShowResourcesRecords> parentsShowResourcesRecords;
	private List<SollarioShareData.SollarioShareGameRecords> sollarioShareGameRecords;
	/**
	 * One image loader instance is shared by both adapters to load item thumbnails into their
	 * icons.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
    
	/**
	 * Pages are 1-based and both tabs share this one counter: a tab click resets it to 1 and an
	 * upward swipe at the end raises it.
	 */
	private int page = 1;
	private int page_size = 8;
	/**
	 * startY is taken on ACTION_DOWN; tempY = startY - endY is positive when the finger moved up,
	 * e.g. 600 - 400 = 200.
	 */
	private int startY;
	private int tempY = 0;
	/**
	 * True means the next page reply replaces the list (set on tab click); false means it appends
	 * (set when paging). It starts false, so the first games load appends to an empty list.
	 */
	private boolean allResourceListClearFlag;
	/**
	 * Last values reported by onScroll, kept because onTouch has no list position of its own.
	 */
	private int gridViewFirstVisibleItem;
	private int gridViewVisibleItemCount;
	private int gridViewTotalItemCount;
	/**
	 * Pages accumulate here, and the adapters are handed these same list objects rather than the
	 * per-reply lists.
	 */
	private List<ParentsShowResourcesData.ParentsShowResourcesRecords> allShowResourcesRecords = new ArrayList<ParentsShowResourcesBean.ParentsShowResourcesData.ParentsShowResourcesRecords>();
	private List<SollarioShareData.SollarioShareGameRecords> allShareGameRecords = new ArrayList<SollarioShareGameBean.SollarioShareData.SollarioShareGameRecords>();
    private SollarioDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_resource);
		relativeTitle = (RelativeLayout)findViewById(R.id.layout_include);
		btnBack = (Button)relativeTitle.findViewById(R.id.btn_come_back);
		pro = (ProgressBar)findViewById(R.id.progress_id);
		textTitle = (TextView)relativeTitle.findViewById(R.id.text_title);
		// The games tab starts highlighted, but nothing loads until handler case 3 handles the
		// use-time reply.
		textTitle.setText(R.string.share_resource);
		linearShareList = (LinearLayout)findViewById(R.id.linear_share_list);
		relativeTrackRzb = (RelativeLayout)findViewById(R.id.relative_track_rzb);
		textShareGame = (TextView)findViewById(R.id.text_share_game);
		textShareResource = (TextView)findViewById(R.id.text_share_resource);
		textShareGameLine = (TextView)findViewById(R.id.share_game_line);
		textShareResourceLine = (TextView)findViewById(R.id.share_resource_line);
		gvShareGame = (GridView)findViewById(R.id.share_game_list);
		gvShareResource = (GridView)findViewById(R.id.share_resource_list);
		btnAboutRzb = (Button)findViewById(R.id.btn_about_rzb);
		searchDealer = (Button)findViewById(R.id.search_dealer);
		shareGameAdapter = new ShareGameAdapter();
		shareResourceAdapter = new ShareResourceAdapter();
		textShareGame.setTextColor(Color.parseColor("#40c0a0"));
		textShareGameLine.setBackgroundColor(Color.parseColor("#40c0a0"));
		textShareResource.setTextColor(getResources().getColor(android.R.color.darker_gray));
		textShareResourceLine.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
		searchDealer.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnAboutRzb.setOnClickListener(this);
		textShareGame.setOnClickListener(this);
		textShareResource.setOnClickListener(this);
		gvShareGame.setOnTouchListener(this);
		gvShareResource.setOnTouchListener(this);
		gvShareGame.setOnScrollListener(this);
		gvShareResource.setOnScrollListener(this);
		// Today's date goes to the use-time request formatted as yyyy-MM-dd.
		showSollarioTime(TimeUtils.getDateFromDate("yyyy-MM-dd", new Date()));
	}

	@Override
	public void onClick(View v) {
		// Each tab branch swaps grid visibility and highlight colors, resets page to 1 and sets
		// the clear flag, so the reply replaces the previous list instead of appending to it.
		if(v==btnBack){
			finish();
		}else if(v==textShareGame){
			gvShareGame.setVisibility(View.VISIBLE);
			gvShareResource.setVisibility(View.GONE);
			textShareGame.setTextColor(Color.parseColor("#40c0a0"));
			textShareGameLine.setBackgroundColor(Color.parseColor("#40c0a0"));
			textShareResource.setTextColor(getResources().getColor(android.R.color.darker_gray));
			textShareResourceLine.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
			page = 1;
			allResourceListClearFlag = true;
			showGame();
		}else if(v==textShareResource){
			gvShareGame.setVisibility(View.GONE);
			gvShareResource.setVisibility(View.VISIBLE);
			textShareResource.setTextColor(Color.parseColor("#40c0a0"));
			textShareResourceLine.setBackgroundColor(Color.parseColor("#40c0a0"));
			textShareGame.setTextColor(getResources().getColor(android.R.color.darker_gray));
			textShareGameLine.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
			page = 1;
			allResourceListClearFlag = true;
			showResources();
		}else if(v==btnAboutRzb){
			Intent intent = new Intent(this,SollarioResourcesActivity.class);
			intent.putExtra("type", 4);
			startActivity(intent);
		}else if(v==searchDealer){
			Intent intent = new Intent();
			intent.setClass(this, ProxyUsersActivity.class);
			startActivity(intent);
			// The activity finishes after opening the dealer search, so going back does not return
			// here.
			finish();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// These values are stored for onTouch, because touch events carry no list position.
		this.gridViewFirstVisibleItem = firstVisibleItem;
		this.gridViewVisibleItemCount = visibleItemCount;  
		this.gridViewTotalItemCount = totalItemCount; 
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = (int)event.getY();
			break;
		case MotionEvent.ACTION_UP:
			int endY = (int)event.getY();
			tempY = startY-endY;
			boolean last_row = false;
			// The user is at the end when first plus visible equals total, e.g. 4 + 4 == 8. This
			// also holds when every item fits on screen, e.g. 0 + 8 == 8.
			if((gridViewFirstVisibleItem+gridViewVisibleItemCount) == gridViewTotalItemCount){
				last_row = true;
			}
			// an upward swipe at the end of the grid loads the next page
			if (tempY > 0 && last_row) {
				// The page is raised before the request is sent; if that page comes back empty,
				// the handler rolls it back.
				allResourceListClearFlag = false;
				page = page + 1;
				if(v==gvShareGame){
					showGame();
				}else if(v==gvShareResource){
					showResources();
				}
			}
			break;
		default:
			break;
		}
		// Returning false lets the GridView still handle the touch and scroll normally.
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	
	}
	/**
	 * Each request shows the progress bar, and the matching handler case hides it again.
	 */
	private void showResources(){
		pro.setVisibility(View.VISIBLE);
		SollarioInfoApi.getShowResources(this, mHandler, page, page_size);
	}
	private void showGame(){
		pro.setVisibility(View.VISIBLE);
		SollarioInfoApi.getShareApp(this, mHandler, page, page_size);
	}
	private void showSollarioTime(String time){
		pro.setVisibility(View.VISIBLE);
		SollarioInfoApi.getUseTime(this, mHandler, time);
	}
	/**
	 * Results come back here by message code: 1 is the resources page, 2 is the games page and 3
	 * is the use-time record.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				pro.setVisibility(View.GONE);
				if(allResourceListClearFlag){//如果一级是新查看本地数据集合需要重新刷新数据
					if(allShowResourcesRecords!=null){
						allShowResourcesRecords.clear();
					}
				}
				ParentsShowResourcesBean psrb = (ParentsShowResourcesBean)msg.obj;
				// Only a reply with at least one record changes the list; any other reply counts
				// as "no more data".
				if(psrb!=null && psrb.data!=null && psrb.data.records!= null && psrb.data.records.size()>=1){
					parentsShowResourcesRecords = psrb.data.records;
					allShowResourcesRecords.addAll(parentsShowResourcesRecords);
					// The adapter is set again on every resources reply, and then the grid scrolls
					// to the newest item. For example, after two pages of 8 the list holds 16
					// items, so it scrolls to position 15.
					gvShareResource.setAdapter(shareResourceAdapter);
					shareResourceAdapter.setShareResourceRecords(allShowResourcesRecords);
					gvShareResource.smoothScrollToPosition(allShowResourcesRecords.size()-1);
				}else{
					// An empty page while paging undoes the increment, so the next swipe asks for
					// the same page again: an empty page 3 puts the counter back to 2. After a tab
					// reset the counter stays at 1.
					if(!allResourceListClearFlag && page > 1){
						page = page - 1;
					}
					Toast.makeText(ShareResourceActivity.this, R.string.common_no_resource, Toast.LENGTH_SHORT).show();
				}
				
				break;
			case 2:
				pro.setVisibility(View.GONE);
				if(allResourceListClearFlag){
					if(allShareGameRecords!=null){
						allShareGameRecords.clear();
					}
				}
				SollarioShareGameBean usb = (SollarioShareGameBean)msg.obj;
				if(usb!=null && usb.data != null && usb.data.records!=null && usb.data.records.size()>=1){
					sollarioShareGameRecords = usb.data.records;
					allShareGameRecords.addAll(sollarioShareGameRecords);
					// The games grid gets its adapter only once and is then refreshed with
					// notifyDataSetChanged, which keeps the scroll position, unlike the resources
					// branch.
					if(gvShareGame.getAdapter() == null){
						gvShareGame.setAdapter(shareGameAdapter);
					}
					shareGameAdapter.setShareGameRecords(allShareGameRecords);
					shareGameAdapter.notifyDataSetChanged();
				}else{
					if(!allResourceListClearFlag && page > 1){
						page = page - 1;
					}
					Toast.makeText(ShareResourceActivity.this, R.string.common_no_resource, Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				pro.setVisibility(View.GONE);
				AboutUseTimeBean aboutUseTimeBean = (AboutUseTimeBean) msg.obj;
				// With no use-time record, neither the tracking panel nor the lists are shown;
				// only the progress bar is hidden.
				if(aboutUseTimeBean == null || aboutUseTimeBean.data == null || aboutUseTimeBean.data.record==null || aboutUseTimeBean.data.record.size()<1){
					break;
				}else if(aboutUseTimeBean.data.record.get(0).userStatus.equals("N")){
					relativeTrackRzb.setVisibility(View.VISIBLE);
				}else {
					linearShareList.setVisibility(View.VISIBLE);
					showGame();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Both adapters share this holder, which is kept in the row view's tag so recycled rows skip
	 * the findViewById lookups.
	 */
	class ViewHolder{
		ImageView imageIcon;
		ImageButton imagePlay;
		TextView textTitle,textShareCount;
	}
	/**
	 * The adapter holds a reference to the list it was given, so rows appended to that list appear
	 * once the grid is notified or its adapter is set again.
	 */
	private class ShareGameAdapter extends BaseAdapter{

		private List<SollarioShareData.SollarioShareGameRecords> shareGameRecords;
		
		public void setShareGameRecords(
				List<SollarioShareData.SollarioShareGameRecords> shareGameRecords) {
			this.shareGameRecords = shareGameRecords;
		}
		
		@Override
		public int getCount() {
			return shareGameRecords!=null?shareGameRecords.size():0;
		}

		@Override
		public Object getItem(int position) {
			return shareGameRecords!=null?shareGameRecords.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView==null){
				convertView = LayoutInflater.from(ShareResourceActivity.this).inflate(R.layout.share_resource_item, null);
				vh = new ViewHolder();
				vh.imageIcon = (ImageView)convertView.findViewById(R.id.image_icon);
				vh.imagePlay = (ImageButton)convertView.findViewById(R.id.image_play);
				vh.textTitle = (TextView)convertView.findViewById(R.id.text_title);
				vh.textShareCount = (TextView)convertView.findViewById(R.id.text_share_count);
				// The play button is hidden only when a games row is inflated; recycled views come
				// from the same grid, so they keep it hidden.
				vh.imagePlay.setVisibility(View.GONE);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			imageLoader.displayImage(shareGameRecords.get(position).snapshot, vh.imageIcon);
			vh.textTitle.setText(shareGameRecords.get(position).displayName);
			// The share count is followed by a fixed label string.
			vh.textShareCount.setText(shareGameRecords.get(position).shareCnt+"位父母已分享");
			return convertView;
		}
		
	}
	private class ShareResourceAdapter extends BaseAdapter{

		private List<ParentsShowResourcesData.ParentsShowResourcesRecords> shareResourceRecords;
		/**
		 * One URL list is reused across clicks, cleared and refilled each time an image resource
		 * is opened.
		 */
		final ArrayList<String> imgUrlString = new ArrayList<String>();
		public void setShareResourceRecords(
				List<ParentsShowResourcesData.ParentsShowResourcesRecords> shareResourceRecords) {
			this.shareResourceRecords = shareResourceRecords;
		}
		
		@Override
		public int getCount() {
			return shareResourceRecords!=null?shareResourceRecords.size():0;
		}

		@Override
		public Object getItem(int position) {
			return shareResourceRecords!=null?shareResourceRecords.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView==null){
				convertView = LayoutInflater.from(ShareResourceActivity.this).inflate(R.layout.share_resource_item, null);
				vh = new ViewHolder();
				vh.imageIcon = (ImageView)convertView.findViewById(R.id.image_icon);
				vh.imagePlay = (ImageButton)convertView.findViewById(R.id.image_play);
				vh.textTitle = (TextView)convertView.findViewById(R.id.text_title);
				vh.textShareCount = (TextView)convertView.findViewById(R.id.text_share_count);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			imageLoader.displayImage(shareResourceRecords.get(position).snapshotUrl, vh.imageIcon);
			vh.textTitle.setText(shareResourceRecords.get(position).name);
			// The listener is set again on every bind, so the captured position matches the row
			// currently shown in a recycled view.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					List<ParentsShowResourcesRecords.ParentsShowResourcesArchived> archivedList = shareResourceRecords.get(position).archivedList;
					if(archivedList == null || archivedList.size() < 1){
						return;
					}
					// file type: 1 video, 2 audio, 3 images
					int type = archivedList.get(0).file_type_dsid;
					String playUrl = archivedList.get(0).media_url;
					Log.d("TAG", "type--"+type);
					Intent mIntent = null;
					// Video and audio are handed to any app that can view that MIME type from the
					// first archived file's URL.
					if(type == 1){
						mIntent = new Intent(Intent.ACTION_VIEW);
						mIntent.setDataAndType(Uri.parse(playUrl), "video/*");
					}else if(type == 2){
						mIntent = new Intent(Intent.ACTION_VIEW);
						mIntent.setDataAndType(Uri.parse(playUrl), "audio/*");
					}else if(type == 3){
						if (imgUrlString != null) {
							imgUrlString.clear();
			             }
						Log.d("TAG","---------archivedList----------"+archivedList.size());
						// All archived image URLs are collected in order, so the viewer can page
						// through every image of the resource.
						for(int i=0;i<archivedList.size();i++){
							imgUrlString.add(archivedList.get(i).media_url);
						}
						Log.d("TAG", "---------imgUrlString----------"+imgUrlString.size());
						mIntent = new Intent(ShareResourceActivity.this,ImagePagerActivity.class);
						// The image viewer opens at the first image.
						mIntent.putExtra("com.sollario.parent.IMAGE_POSITION", 0);
						mIntent.putStringArrayListExtra("com.sollario.parent.IMAGES", imgUrlString);
					}else{
						// Any other type shows a toast, and mIntent stays null, so nothing is
						// started.
						Toast.makeText(ShareResourceActivity.this, "此资源不支持播放", Toast.LENGTH_LONG).show();
					}
					if(mIntent!=null){
						startActivity(mIntent);
					}
				}
			});
			return convertView;
		}
		
	}
	
}
