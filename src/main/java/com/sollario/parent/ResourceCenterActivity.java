/*
 * Shows a grid of learning resources split into three tabs, and each tab keeps its own cached list
 * and page counter. Tab clicks and an upward pull at the grid's end set sepId, page and
 * media_name, then post a request half a second later. Replies come back to mHandler, which
 * appends their records to the shown tab's list and points the adapter at that list. Tab types
 * 101, 102 and 103 pair with sepId 1, 2 and 3, and the two must always change together. The
 * adapter draws each record and starts viewing or sharing it.
 */
package com.sollario.parent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sollario.parent.api.ResourceApi;
import com.sollario.parent.api.ResourceTypeApi;
import com.sollario.parent.api.ShareMediaChildrenApi;
import com.sollario.parent.model.ResourceBean;
import com.sollario.parent.model.ResourceTypeBean;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * 资源中心
 */
public class ResourceCenterActivity extends BaseActivity implements View.OnClickListener{
	private GridView resourceListView;
	private ResourceCenterAdapter resourceAdapter;
	private List<ResourceBean.Data.Resource> resourceList;
	private List<ResourceTypeBean.Data.ResourceType> resourceTypeList;
	private RelativeLayout resource_layout;
	private ResourceTypeBean mResourceTypeBean;
	private TextView subject_coach_text;//学科辅导
	private TextView open_class_text;//公开课
	private TextView e_book_text;//电子书
	private TextView subject_coach_line;
	private TextView open_class_line;
	private TextView e_book_line;
	private EditText resource_search;
	/**
	 * Type of the tab on show; it decides which cached list a reply fills and which page counter a
	 * pull advances.
	 */
	private int subject_type = 101;
	/**
	 * Page sent by getData; it is copied from the shown tab's own counter on each tab click or
	 * pull.
	 */
	private int page = 1;
	private int pageSubjectCoach = 1;
	private int pageOpenClass = 1;
	private int pageEBook = 1;
	private int page_size = 10;
	private String media_name = "";
	/**
	 * Type id sent with each request: 1, 2 or 3 for the subject-coach, open-class and e-book tabs.
	 */
	private int sepId = 1;
	/**
	 * After a reply this refers to the tab list that reply filled rather than holding a copy, so
	 * clearing it clears that tab's list.
	 */
	private List<ResourceBean.Data.Resource> allResourceList = new ArrayList<ResourceBean.Data.Resource>();//全部资源
	private List<ResourceBean.Data.Resource> allSubjectCoachResourceList = new ArrayList<ResourceBean.Data.Resource>();//学科辅导资源
	private List<ResourceBean.Data.Resource> allOpenClassResourceList = new ArrayList<ResourceBean.Data.Resource>();//公开课资源
	private List<ResourceBean.Data.Resource> allEBookResourceList = new ArrayList<ResourceBean.Data.Resource>();//电子书资源
	private ProgressBar pro;
	/**
	 * Latest first-visible, visible-count and total-count values from the scroll listener;
	 * touchListener compares them to tell whether the grid's end is on screen.
	 */
	private int clzDynListfvi = 0;
	private int clzDynListvic = 0;
	private int clzDynListtic = 0;
	private boolean allResourceListClearFlag;
	private Context mContext;
	private static final String TAG = ResourceCenterActivity.class.getSimpleName();
	private Button actionbar_back_btn;
	private TextView actionbar_title;

	private static final int ANIMATION_FLAG = 1001;
	private static final int SYN_CLASS_FLAG = 1002;
	private static final int STUDY_MORE_FLAG = 1003;
	private static final int OVER_DEVE_FLAG = 1004;
	private static final int TYPE_SUBJECT_COACH = 101;//学科辅导
	private static final int TYPE_OPEN_CLASS = 102;//公开课
	private static final int TYPE_E_BOOK = 103;//电子书
	private ResourceBean mResourceBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mContext = this;  
		setContentView(R.layout.activity_resource_center);
		// Records when this screen was opened, under a key made of the user id plus a fixed
		// suffix.
		PreferencesUtils.putLong(this, Constants.getUserId(this)+"resource_query_date", System.currentTimeMillis());
		actionbar_back_btn = (Button) findViewById(R.id.btn_come_back);
		actionbar_title = (TextView) findViewById(R.id.text_title);
		pro =(ProgressBar) findViewById(R.id.progress_id);
		actionbar_back_btn.setOnClickListener(this);
		actionbar_title.setText("资源中心");
		resourceListView = (GridView) findViewById(R.id.animation_list);
		resource_layout = (RelativeLayout) findViewById(R.id.resource_layout);
		
		subject_coach_text = (TextView) findViewById(R.id.subject_coach_text);
		open_class_text = (TextView) findViewById(R.id.open_class_text);
		e_book_text = (TextView) findViewById(R.id.e_book_text);
		subject_coach_line = (TextView) findViewById(R.id.subject_coach_line);
		open_class_line = (TextView) findViewById(R.id.open_class_line);
		e_book_line = (TextView) findViewById(R.id.e_book_line);
		resource_search = (EditText) findViewById(R.id.resource_search);
		subject_coach_text.setOnClickListener(this);
		open_class_text.setOnClickListener(this);
		e_book_text.setOnClickListener(this);
		// Starts on the subject-coach tab, which matches the initial subject_type 101 and sepId 1.
		setSubjectTextColor(TYPE_SUBJECT_COACH);
		resourceAdapter = new ResourceCenterAdapter(5);
		resourceListView.setAdapter(resourceAdapter);
		// The type list comes back to mHandler as message 10014 and is only stored in
		// resourceTypeList.
		ResourceTypeApi.getResourceTypes(mContext, mHandler);

		// Touches on the surrounding layout are passed to the grid, so the grid scrolls and sees
		// pull gestures made there too.
		resource_layout.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{

				return resourceListView.dispatchTouchEvent(event);

			}
		});
		resourceListView.setOnTouchListener(touchListener);
		// Only stores the latest scroll position; the touch listener reads it when the finger is
		// released.
		resourceListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			public void onScrollStateChanged(final AbsListView view,
											 int scrollState)
			{
			}

			public void onScroll(final AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount)
			{
				clzDynListfvi = firstVisibleItem;
				clzDynListvic = visibleItemCount;
				clzDynListtic = totalItemCount;
			}
		});
		pro.setVisibility(View.VISIBLE);
		// Fetches the first page of the subject-coach tab half a second later; getData reads
		// sepId, page and media_name only when it runs.
		mHandler.postDelayed(getData, 500);
	}

	/**设置选中科目的文字颜色*/
	private void setSubjectTextColor(int type){
		// The chosen tab gets green text and a green underline, and the other two get black text
		// and gray underlines; any other type leaves the colours as they were.
		switch (type) {
		case TYPE_SUBJECT_COACH:
			subject_coach_text.setTextColor(getResources().getColor(R.color.color_green_dark));
			open_class_text.setTextColor(getResources().getColor(R.color.black));
			e_book_text.setTextColor(getResources().getColor(R.color.black));
			subject_coach_line.setBackgroundColor(getResources().getColor(R.color.color_green_dark));
			open_class_line.setBackgroundColor(getResources().getColor(R.color.gray));
			e_book_line.setBackgroundColor(getResources().getColor(R.color.gray));
			break;
		case TYPE_OPEN_CLASS:
			subject_coach_text.setTextColor(getResources().getColor(R.color.black));
			open_class_text.setTextColor(getResources().getColor(R.color.color_green_dark));
			e_book_text.setTextColor(getResources().getColor(R.color.black));
			subject_coach_line.setBackgroundColor(getResources().getColor(R.color.gray));
			open_class_line.setBackgroundColor(getResources().getColor(R.color.color_green_dark));
			e_book_line.setBackgroundColor(getResources().getColor(R.color.gray));
			break;
		case TYPE_E_BOOK:
			subject_coach_text.setTextColor(getResources().getColor(R.color.black));
			open_class_text.setTextColor(getResources().getColor(R.color.black));
			e_book_text.setTextColor(getResources().getColor(R.color.color_green_dark));
			subject_coach_line.setBackgroundColor(getResources().getColor(R.color.gray));
			open_class_line.setBackgroundColor(getResources().getColor(R.color.gray));
			e_book_line.setBackgroundColor(getResources().getColor(R.color.color_green_dark));
			break;
		default:
			break;
		}
	}

	/**
	 * Empties the cached list of one tab; any type other than the three tab types empties all
	 * three lists.
	 */
	private void cleanDataList(int type){
		switch (type) {
		case TYPE_SUBJECT_COACH:
			allSubjectCoachResourceList.clear();
			break;
		case TYPE_OPEN_CLASS:
			allOpenClassResourceList.clear();
			break;
		case TYPE_E_BOOK:
			allEBookResourceList.clear();
			break;
		default:
			allSubjectCoachResourceList.clear();
			allOpenClassResourceList.clear();
			allEBookResourceList.clear();
			break;
		}
	}

	@Override
	public void onClick(View v) {
			// The search text is read on every click, the back button included, and it is later
			// sent by getData or by the pull runnable.
			media_name = resource_search.getText().toString();
		if(v == actionbar_back_btn){
			finish();
		}
		else if (v == subject_coach_text) {
			sepId = 1;
			page = pageSubjectCoach;
			// Clicking the tab already shown only resets page from its counter and repaints the
			// colours.
			if (subject_type != TYPE_SUBJECT_COACH) {
				subject_type = TYPE_SUBJECT_COACH;
				// With records cached and no search text, the cached list is shown without a
				// request; with nothing cached, the page held in the tab's counter is fetched,
				// which is page 1 for a tab opened for the first time.
				if (allSubjectCoachResourceList.size() > 0) {
					if (media_name == null
							|| "".equals(media_name) || media_name.length() == 0) {
						resourceAdapter.setmList(allSubjectCoachResourceList);
						resourceAdapter.notifyDataSetChanged();
					} else {
						// a search starts the tab's list afresh, from its first page
						cleanDataList(subject_type);
						pageSubjectCoach = 1;
						page = pageSubjectCoach;
						mHandler.postDelayed(getData, 500);
					}
				}else{
					mHandler.postDelayed(getData, 500);
				}
			}

		} else if (v == open_class_text) {
			sepId = 2;
			page = pageOpenClass;
			// Same steps as the subject-coach branch, using sepId 2 and the open-class list and
			// counter.
			if (subject_type != TYPE_OPEN_CLASS) {
				subject_type = TYPE_OPEN_CLASS;
				if (allOpenClassResourceList.size() > 0) {
					if (media_name == null
							|| "".equals(media_name) || media_name.length() == 0) {
						resourceAdapter.setmList(allOpenClassResourceList);
						resourceAdapter.notifyDataSetChanged();
					}else{
						cleanDataList(subject_type);
						pageOpenClass = 1;
						page = pageOpenClass;
						mHandler.postDelayed(getData, 500);
					}
				}else{
					mHandler.postDelayed(getData, 500);
				}

			}
		} else if (v == e_book_text) {
			sepId = 3;
			page = pageEBook;
			// Same steps again, using sepId 3 and the e-book list and counter.
			if (subject_type != TYPE_E_BOOK) {
				subject_type = TYPE_E_BOOK;
				if (allEBookResourceList.size() > 0) {
					if (media_name == null
							|| "".equals(media_name) || media_name.length() == 0) {
						resourceAdapter.setmList(allEBookResourceList);
						resourceAdapter.notifyDataSetChanged();
					} else {
						cleanDataList(subject_type);
						pageEBook = 1;
						page = pageEBook;
						mHandler.postDelayed(getData, 500);
					}
				}else{
					mHandler.postDelayed(getData, 500);
				}
			}
		}

		// Runs after every click, so the colours follow subject_type even when the tab did not
		// change.
		setSubjectTextColor(subject_type);
	}

	/**
	 * Looks for an upward swipe released while the grid's last item is on screen, and then asks
	 * for the next page of the shown tab.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		float yBegin = 0;
		float yEnd = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			boolean moveToBottom = false;

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					yBegin = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// A move with no start recorded, such as after the reset below, takes its own
					// point as the start.
					if (yBegin == 0) {
						yBegin = event.getY();
					}
					break;
				case MotionEvent.ACTION_UP:
					yEnd = event.getY();
					// A finger moving up the screen has a smaller y on release, so yBegin - yEnd >
					// 0; for example, pressing at 600 and releasing at 400 is a pull of 200.
					moveToBottom = yBegin - yEnd > 0 ? true : false;

					if (moveToBottom) {
						// 滑到列表底部时加载下一页
						if (clzDynListfvi + clzDynListvic == clzDynListtic) {
							Log.d(TAG, "向下滑动到底");
							allResourceListClearFlag = false;
							switch (subject_type) {
								case TYPE_SUBJECT_COACH:
									// The counter is advanced before the request is sent, so a
									// reply that gets dropped must be undone through askPageAgain.
									pageSubjectCoach++;
									page = pageSubjectCoach;
									break;
								case TYPE_OPEN_CLASS:
									pageOpenClass++;
									page = pageOpenClass;
									break;
								case TYPE_E_BOOK:
									pageEBook++;
									page = pageEBook;
									break;
								default:
									break;
							}
							// Captured now so that the delayed request and its check use this
							// pull's type and page, not the values left by a later tab click.
							final int requestSepId = sepId;
							final int requestPage = page;
							mHandler.postDelayed(new Runnable() {
								public void run() {
									// After a tab switch the reply would land in the other tab's
									// list, so the page is left to be asked for again.
									if (requestSepId != sepId) {
										askPageAgain(requestSepId, requestPage);
										return;
									}
									pro.setVisibility(View.VISIBLE);
									ResourceApi.getResources(mContext, mHandler, 1, requestSepId, media_name, requestPage, page_size);
								}
							}, 500);
						}else {
							Log.d(TAG, "向下滑动");
						}
					}else{
						Log.d(TAG, "向上滑动");
					}
					// Reset so that the next gesture starts fresh even if its down event is
					// missed.
					yBegin = 0;
					break;
			}
			// Returning false leaves the event to the grid, so normal scrolling still works.
			return false;
		}
	};

	/**
	 * Sets the page counter of the tab with that type (sepId 1, 2 or 3) back to before page, so
	 * the tab's next pull asks for that page again.
	 */
	private void askPageAgain(int type, int page) {
		// For example, a pull that asked for page 3 of sepId 2 sets pageOpenClass to 2, and the
		// next pull on that tab raises it back to 3; any other type changes nothing.
		if (type == 1) {
			pageSubjectCoach = page - 1;
		} else if (type == 2) {
			pageOpenClass = page - 1;
		} else if (type == 3) {
			pageEBook = page - 1;
		}
	}

	/**
	 * Shows the progress bar and sends one resource request with the field values current when it
	 * runs; mHandler handles the reply.
	 */
	Runnable getData = new Runnable() {
		public void run() {
			pro.setVisibility(View.VISIBLE);
			ResourceApi.getResources(mContext, mHandler, 1, sepId,media_name,page, page_size);
		}
	};

	/**
	 * Built on the activity's creating thread, so its messages are handled there and may update
	 * the views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10011: // 资源列表获取成功
					// A reply for a tab that was left while it was on the way (arg1 is the type it
					// was sent with, arg2 its page) is dropped, and that page is asked for again.
					if (msg.arg1 != sepId) {
						// A page-1 reply needs no undo, because a pull always asks for page 2 or
						// later and only a pull advances a counter.
						if (msg.arg2 > 1) {
							askPageAgain(msg.arg1, msg.arg2);
						}
						pro.setVisibility(View.GONE);
						break;
					}
					if (allResourceListClearFlag && allResourceList != null) {
						allResourceList.clear();
					}
					mResourceBean = (ResourceBean) msg.obj;
					if (mResourceBean != null && mResourceBean.data != null) {
						// The records are appended below rather than replacing the list, so each
						// page adds to what the tab already holds, in order of arrival.
						resourceList = mResourceBean.data.records;
						// The reply is the shown tab's, so subject_type picks its list.
						switch (subject_type) {
							case TYPE_SUBJECT_COACH:
								if (resourceList != null) {
									allSubjectCoachResourceList.addAll(resourceList);
								}
								// The shared reference now points at the tab's own list, so the
								// adapter shows that list directly.
								allResourceList = allSubjectCoachResourceList;
								break;
							case TYPE_OPEN_CLASS:
								if (resourceList != null) {
									allOpenClassResourceList.addAll(resourceList);
								}
								allResourceList = allOpenClassResourceList;
								break;
							case TYPE_E_BOOK:
								if (resourceList != null) {
									allEBookResourceList.addAll(resourceList);
								}
								allResourceList = allEBookResourceList;
								break;
							default:
								break;
						}

					}

					// When the reply has no data, the adapter gets allResourceList as it already
					// stood, so the grid keeps showing the same items.
					resourceAdapter.setmList(allResourceList);
					resourceAdapter.notifyDataSetChanged();
					pro.setVisibility(View.GONE);
					break;
				case 10014: // 资源类型获取成功
					mResourceTypeBean = (ResourceTypeBean) msg.obj;
					if (mResourceTypeBean != null
							&& mResourceTypeBean.data != null) {
						resourceTypeList = mResourceTypeBean.data.records;
					}
					break;

				default:
					break;
			}
		}
	};
	
	/**
	 * Binds the list passed to setmList to grid cells; it keeps the list reference, so records
	 * later appended to that list appear after notifyDataSetChanged.
	 */
	private class ResourceCenterAdapter extends BaseAdapter
	{
		private int adapterSize = 5;
		private List<ResourceBean.Data.Resource> mList;

		private ResourceCenterAdapter(int size)
		{
			this.adapterSize = size;
		}

		public void setmList(List<ResourceBean.Data.Resource> mList) {
			this.mList = mList;
		}

		public int getCount()
		{
			// A null list, as before the first reply, gives an empty grid.
			return (mList == null) ? 0 : mList.size();
		}

		public Object getItem(int position)
		{
			return (mList == null) ? null
					: (ResourceBean.Data.Resource) mList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The grid only asks for positions below getCount, so mList is non-null here.
			final ResourceBean.Data.Resource resource = mList.get(position);
			ViewHolder viewHolder;
			// Cells are recycled: a new cell is inflated, with its views cached in a ViewHolder
			// tag, only when none is passed in.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.resource_center_list_item, null);

				viewHolder.resource_icon = (ImageView) convertView
						.findViewById(R.id.resource_icon);
				viewHolder.resource_name = (TextView) convertView
						.findViewById(R.id.resource_name);
				viewHolder.resource_content = (TextView) convertView
						.findViewById(R.id.resource_content);
				viewHolder.resource_share_btn = (Button) convertView
						.findViewById(R.id.resource_share_btn);
				viewHolder.resource_download_btn = (Button) convertView
						.findViewById(R.id.resource_download_btn);
				viewHolder.resource_play_btn = (ImageButton) convertView
						.findViewById(R.id.resource_play_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (resource != null) {
				// A record with no snapshot URL gets a plain white image and no download.
				if (resource.media_snapshot_url == null || "".equals(resource.media_snapshot_url)) {
					viewHolder.resource_icon.setImageDrawable(getResources().getDrawable(R.drawable.white));
				}else {

					// The loading animation is set first; it starts when the loader begins and
					// stops once the load fails, completes or is cancelled.
					viewHolder.resource_icon
							.setImageResource(R.anim.loading);
					final AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.resource_icon
							.getDrawable();

					mImageLoader.displayImage(resource.media_snapshot_url,
							viewHolder.resource_icon, options,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String arg0,
															 View arg1) {
									animationDrawable.start();
								}

								@Override
								public void onLoadingFailed(String arg0,
															View arg1, FailReason arg2) {
									animationDrawable.stop();
								}

								@Override
								public void onLoadingComplete(String arg0,
															  View arg1, Bitmap arg2) {
									animationDrawable.stop();
								}

								@Override
								public void onLoadingCancelled(String arg0,
															   View arg1) {
									animationDrawable.stop();
								}
							});
				}
				viewHolder.resource_name.setText(resource.name);
				viewHolder.resource_content.setText(resource.paly_count
						+ "次播放");
				// The listener is set anew on every bind, so a recycled cell acts on the record it
				// now shows.
				viewHolder.resource_play_btn
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 3、5、6 为图片类资源，1 为视频
								if (resource.file_type_dsid == 3
										|| resource.file_type_dsid == 6
										|| resource.file_type_dsid == 5) {
									// Opens the photo screen by its action name, passing a
									// one-item URL list and a start index of 0.
									Intent mIntent = new Intent(
											"com.sollario.parent.action.intent.CLASSDYNAMICPHOTO");
									if (mIntent != null) {
										ArrayList<String> mediaUrlList = new ArrayList<String>();
										mediaUrlList.add(resource.media_url);
										mIntent.putExtra("item_id", 0);
										mIntent.putStringArrayListExtra("mediaUrlList", mediaUrlList);
										startActivity(mIntent);
									}

								} else if (resource.file_type_dsid == 1) {
									// Hands the URL to whatever installed app views video; any
									// file type other than 1, 3, 5 or 6 does nothing when tapped.
									Intent mIntent = new Intent(Intent.ACTION_VIEW);
									mIntent.setDataAndType(Uri.parse(resource.media_url),
											"video/*");
									Log.d(TAG, "resource.media_url == " + resource.media_url);
									startActivity(mIntent);
								}

							}
						});

				viewHolder.resource_share_btn
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Only the name is sent; a null name becomes the text "null"
								// through the + "".
								ShareMediaChildrenApi
										.shareMediaToChildren(
												mContext,
												mHandler,
												resource.name + "");
							}
						});
			}

			return convertView;
		}

		/**
		 * Caches a cell's child views so that recycled cells skip findViewById.
		 */
		class ViewHolder {
			ImageView resource_icon;
			TextView resource_name;
			TextView resource_content;
			Button resource_share_btn;
			Button resource_download_btn;
			ImageButton resource_play_btn;
		}
	}
}
