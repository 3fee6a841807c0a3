/*
 * Shows a paged list of news groups. onCreate stores the current time in preferences, schedules
 * the first NewsTitleApi request for one second later, and marks a fixed chat JID as delivered
 * after half a second. Replies arrive on mHandler as message 10009; their records are appended to
 * mAllNewsTitles, which NewsTitleAdapter shows, and each group row builds its own NewsAdapter for
 * its grid. The scroll listener caches the visible-range counts, and the touch listener reads them
 * to request page + 1 when an upward drag ends with the last row on screen. Taps on a banner, a
 * title or a grid cell start the news detail action with a news_id extra.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollario.parent.api.NewsTitleApi;
import com.sollario.parent.model.BannerBean;
import com.sollario.parent.model.NewsTitleBean;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.PreferencesUtils;
import com.sollario.parent.widget.SollarioDialog;

import java.util.ArrayList;
import java.util.List;

public class NewsCenterActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = NewsCenterActivity.class.getSimpleName();
	
	private TextView title;
	private ListView newsCenterList;
	private Context mContext;
	private Button btnBack;
    private ProgressBar pro;
    
    private NewsTitleAdapter mNewsTitleAdapter;
    private NewsAdapter mNewsAdapter;
    
    /**
     * page starts at 1 and only increases, by one for each qualifying drag; pageSize stays 2 and
     * is sent with every request.
     */
    private int page = 1;
    private int pageSize = 2;
    
    private List<BannerBean.Data.Banner> bannerList;
    private List<NewsTitleBean.Data.News> newsList;
    
    private BannerBean  mBannerBean;
    private NewsTitleBean mNewsBean;
    
    private SollarioDialog pd;
    
    /**
     * The scroll listener writes these three counts and touchListener reads them to detect the
     * bottom of the list.
     */
    private int clzDynListfvi = 0;//第一个可见项的索引
    private int clzDynListvic = 0;//可见项的总数
    private int clzDynListtic = 0;//总数	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android throws once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_news_dynamic);
		newsCenterList = (ListView) findViewById(R.id.news_center_list);
		pro = (ProgressBar) findViewById(R.id.progress_id);
		title = (TextView) super.findViewById(R.id.text_title);
		title.setText("新闻中心");
		btnBack = (Button) super.findViewById(R.id.btn_come_back);
		btnBack.setOnClickListener(NewsCenterActivity.this);
		mNewsTitleAdapter = new NewsTitleAdapter();
		newsCenterList.setAdapter(mNewsTitleAdapter);
		// The listener always returns false, so the ListView still scrolls normally under it.
		newsCenterList.setOnTouchListener(touchListener);
		newsCenterList.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The counts are cached on every scroll callback. For example, first 3, visible 4
				// and total 7 means rows 3 to 6 are showing, and 3 + 4 == 7 marks the end.
				clzDynListfvi = firstVisibleItem ;
				clzDynListvic = visibleItemCount ;
				clzDynListtic = totalItemCount ;	
			}
			
		});
		// The spinner stays up until the 10009 reply hides it.
		pro.setVisibility(View.VISIBLE);
		// 记录本次查看新闻的时间
		PreferencesUtils.putLong(this, String.valueOf(Constants.getUserId(this)) + "new_query_date",
				System.currentTimeMillis());
	    // getData is posted to mHandler, so the page 1 request starts from the main thread one
	    // second later.
	    mHandler.postDelayed(getData, 1000);
	    markAsReadDelayed("unipolar_system@chat.example<NEWS>_",500);//新闻消息设置为已读状态
	}
	
	/**
	 * The new Handler binds to the calling thread's looper, so markAsRead runs on that thread
	 * after delay ms.
	 */
	private void markAsReadDelayed(final String id, int delay) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				markAsRead(id);
			}
		}, delay);
	}

	/**
	 * Sets delivery_status to 1 through chatUtil for rows whose jid equals the argument. The JID
	 * is passed as a bound selection argument, not spliced into the clause.
	 */
	private void markAsRead(String JID) {
		ContentValues values = new ContentValues();
		values.put("delivery_status", 1);
		((SollarioApplication) getApplication()).operationDBHelper.chatUtil
				.update(values,
						"jid = ?",
						new String[] { JID });
	}
	
	/**
	 * API replies are handled here on the main thread, so views can be changed directly. Only what
	 * 10009 has an effect; any other code falls through to break.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10009:
				mNewsBean = (NewsTitleBean) msg.obj;
				// The spinner is hidden before the null checks, so an empty or failed reply still
				// stops it.
				pro.setVisibility(View.GONE);
				
				if (mNewsBean != null && mNewsBean.data != null && mNewsBean.data.records != null){
					// Pages are appended rather than replaced, so page 2's groups follow page 1's.
					// The adapter holds mAllNewsTitles itself, so notifyDataSetChanged is enough
					// to show the additions.
					mNewsTitles = mNewsBean.data.records;
					mAllNewsTitles.addAll(mNewsTitles);
					mNewsTitleAdapter.setNewsTitleList(mAllNewsTitles);
					mNewsTitleAdapter.notifyDataSetChanged();
				}
				
				break;

			default:
				break;

			}
		};
	};
	
	
	/**
	 * mNewsTitles holds only the latest page, while mAllNewsTitles accumulates every page and
	 * backs the list.
	 */
	private List<NewsTitleBean.Data.NewsTitle> mNewsTitles = new ArrayList<NewsTitleBean.Data.NewsTitle>();
	private List<NewsTitleBean.Data.NewsTitle> mAllNewsTitles = new ArrayList<NewsTitleBean.Data.NewsTitle>();
	
	/**
	 * Each row shows one group: its date, its name, a banner image and a grid of that group's news
	 * items.
	 */
	private class NewsTitleAdapter extends BaseAdapter{

		List<NewsTitleBean.Data.NewsTitle> newsTitleList = null;
		public void setNewsTitleList(List<NewsTitleBean.Data.NewsTitle> newsTitles) {
			this.newsTitleList = newsTitles;
		}
		
		@Override
		public int getCount() {
			// Before the first reply the list is null, so the adapter reports zero rows.
			return newsTitleList == null ? 0 : newsTitleList.size();
		}

		@Override
		public Object getItem(int position) {
			return newsTitleList == null ? null : newsTitleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ListView calls getView only for positions below getCount, so newsTitleList is
			// non-null here.
			final NewsTitleBean.Data.NewsTitle nt = newsTitleList.get(position);		
			NewsTitleViewHodler vh ;
			// This is the view-holder pattern: the row is inflated and looked up once, then reused
			// through its tag.
			if(convertView == null){
				vh = new NewsTitleViewHodler();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_news_dynamic_item, null);
				vh.news_center_date = (TextView) convertView.findViewById(R.id.news_center_date);
				vh.news_center_top_line_title = (TextView) convertView.findViewById(R.id.news_center_top_line_title);
				vh.news_center_top_line = (ImageView) convertView.findViewById(R.id.news_center_top_line);
				vh.news_center_gridview = (GridView) convertView.findViewById(R.id.news_center_gridview);
				convertView.setTag(vh);
			}else{
				vh = (NewsTitleViewHodler) convertView.getTag();
			}
			if(nt != null){
				vh.news_center_date.setText(nt.date);
				vh.news_center_top_line_title.setText(nt.name);
				mImageLoader.displayImage(nt.banner_image_url, vh.news_center_top_line, options);
				// A fresh NewsAdapter is built on every bind, because a recycled row may now show
				// a different group's news_list. The field keeps only the most recent one.
				mNewsAdapter = new NewsAdapter();
				mNewsAdapter.setNewsList(nt.news_list);
				vh.news_center_gridview.setAdapter(mNewsAdapter);
				
				
				// Listeners are set again on each bind so that a recycled row opens the group it
				// currently shows, captured through the final nt.
				vh.news_center_top_line.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This is an implicit intent by action, and startActivity throws if no
						// activity matches. NewsDetailActivity reads news_id with getIntExtra,
						// defaulting to 0.
						Intent mIntent = new Intent("com.sollario.parent.action.intent.NEWSDETAIL");
						if(mIntent != null){
							mIntent.putExtra("news_id",nt.id);
							startActivity(mIntent);
						}
					}
				});
				vh.news_center_top_line_title.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent("com.sollario.parent.action.intent.NEWSDETAIL");
						if(mIntent != null){
							mIntent.putExtra("news_id",nt.id);
							startActivity(mIntent);
						}
					}
				});
			}
			return convertView;
		}
		
		class NewsTitleViewHodler {
			ImageView news_center_top_line;
			GridView news_center_gridview;
			TextView  news_center_top_line_title,news_center_date ;
		}
	}
	
	/**
	 * Backs the grid inside one group row; each cell shows an item's name and snapshot image.
	 */
	private class NewsAdapter extends BaseAdapter{
		private List<NewsTitleBean.Data.News> newsList;
		
		public void setNewsList(List<NewsTitleBean.Data.News> newsList) {
			this.newsList = newsList;
		}

		@Override
		public int getCount() {
			return newsList == null ? 0 : newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return newsList == null ? null : newsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final NewsTitleBean.Data.News n = newsList.get(position);
			NewsViewHodler vh;
			if(convertView == null){
				vh  = new NewsViewHodler();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.news_dynamic_item,
						null);
				vh.news_title = (TextView) convertView.findViewById(R.id.news_title);
				vh.news_img = (ImageView) convertView.findViewById(R.id.news_img);
				convertView.setTag(vh);
			}else{
				vh = (NewsViewHodler) convertView.getTag();
			}
			if(n != null){
				vh.news_title.setText(n.name);
				mImageLoader.displayImage(n.snapshot_url,
						vh.news_img, options);
				// The whole cell is clickable, and it opens the detail screen for that item's id.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent("com.sollario.parent.action.intent.NEWSDETAIL");
						mIntent.putExtra("news_id", n.id);
						if(mIntent != null){
							startActivity(mIntent);
						}
					}
				});
			}
			
			return convertView;
		}
		
		class NewsViewHodler {
			ImageView news_img;
			TextView  news_title ;
		}
	}
	
	
	/**
	 * Runs the first fetch only; later pages are requested directly from touchListener.
	 */
	Runnable getData = new Runnable() {
		@Override
		public void run() {
			NewsTitleApi.getNewsTitle(mContext, mHandler, page,pageSize);
		}
	};
	
	
	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, and it closes the screen.
		if(v == btnBack){
			this.finish();
		}
	}
	
    //列表滑到底部后继续上拉时加载下一页
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
		// A yBegin of 0 means no start point has been recorded for the current gesture.
		float yBegin = 0;
		float yEnd = 0;

		public boolean onTouch(final View v, final MotionEvent event) {

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				yBegin = event.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				// If no ACTION_DOWN was recorded, because yBegin is still 0 from the last reset,
				// the first move supplies the start point.
				if (yBegin == 0) {
					yBegin = event.getY();
				}
				break;

			case MotionEvent.ACTION_UP:
				yEnd = event.getY();
				// Screen y grows downward, so a finger moving from 600 to 400 gives 200 > 0, an
				// upward drag that pulls the list toward its end.
				boolean TouchDragUp = yBegin - yEnd > 0;

				if (TouchDragUp) {
					// More is loaded only when the list is non-empty and its last row is visible.
					// For example, fvi 5, vic 3 and tic 8 qualifies, while tic 0 before data
					// arrives never does.
					if (clzDynListtic > 0 && clzDynListfvi + clzDynListvic == clzDynListtic) {
						page += 1;
						NewsTitleApi.getNewsTitle(mContext, mHandler, page, pageSize);
						pro.setVisibility(View.VISIBLE);	
					}
				}
				// The reset lets the next gesture, even one that arrives without a DOWN, pick a
				// fresh start point.
				yBegin = 0;
				break;

			default:
				break;
			}

			// Returning false leaves the event to the ListView, so scrolling and item clicks keep
			// working.
			return false;
		}
	};	
	
	
}
