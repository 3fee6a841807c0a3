/*
 * Shows a paged list of teacher posts and lets the user act on each one. onCreate builds the list
 * and schedules getData, which asks TeacherCircleApi for the current page. mHandler receives the
 * reply as message 10006, merges it into allTeacherCircleRecords and refreshes TeacherAreaAdapter.
 * A further page is requested when an upward swipe ends while the last row is visible and
 * next_page is non-empty. Row buttons store currentPosition and isSubmitHomeWork before launching
 * another screen, and onActivityResult reads both to flag that one record and redraw it. A
 * NEED_REFRESH result code makes onResume refetch from page one.
 */
package com.sollario.parent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sollario.parent.api.TeacherCircleApi;
import com.sollario.parent.model.TeacherCircleBean;
import com.sollario.parent.model.TeacherCircleBean.TeacherCircleData.TeacherCircleRecord;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.PreferencesUtils;
import com.sollario.parent.util.StorageUtils;
import com.sollario.parent.util.TimeUtils;
import com.sollario.parent.util.VCardTask;
import com.sollario.parent.util.XMPPHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TeacherAreaActivtiy extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = TeacherAreaActivtiy.class.getSimpleName();
	private Button actionbar_back_btn;
	private TextView actionbar_title;
	private Context mContext;
	/**
	 * The ListView holding the posts; both touch forwarding and paging go through it.
	 */
	private ListView teacherAreaGridview;
	private TeacherAreaAdapter mTeacherAreaAdapter;
	private TeacherCircleBean mTeacherCircleBean;
	/**
	 * Records from the most recently received page only; replaced on every successful response.
	 */
	private List<TeacherCircleRecord> teacherCircleRecords = new ArrayList<TeacherCircleRecord>();
	private AnimationDrawable animationDrawable;
	/**
	 * Every loaded page, in order. The adapter holds this same list object, so the index in
	 * currentPosition addresses both.
	 */
	private List<TeacherCircleRecord> allTeacherCircleRecords = new ArrayList<TeacherCircleRecord>();
	// 头像缓存管理器
	private ImageCache imageCache = ImageCache.getInstance();;
	private RelativeLayout progressbar_layout;
	/**
	 * One-based page number. It is incremented before each next-page request and stepped back when
	 * the server answers with a message, but never below 1.
	 */
	private int page = 1;
	private int pageSize = 10;
	// 捕获当前我要回复的具体的某个条目
	private int currentPosition = 0;

	/**
	 * Last values reported by onScroll: first visible index, visible count and total count. The
	 * touch listener treats first plus visible equal to total as the end of the list.
	 */
	private int teacherAreaListfvi;
	private int teacherAreaListvic;
	private int teacherAreaListtic;
	private RelativeLayout mRelativeLayout;
	/**
	 * Central spinner shown for the first load and hidden on any reply.
	 */
	private ProgressBar pro;
	/**
	 * Taken from the last reply that had records; null or empty means no further page is
	 * requested.
	 */
	private String next_page;
	/**
	 * Time of the previous visit, read in onCreate. Rows whose create_date is later show the new
	 * icon; on a first visit it is set to now, so nothing is marked new.
	 */
	private long tempTime;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10006:
				mTeacherCircleBean = (TeacherCircleBean) msg.obj;
				pro.setVisibility(View.GONE);

				// A non-null message counts as a failure: it is toasted, and a failed next-page
				// request is undone, so the next swipe retries it. Example: page 3 fails, page
				// returns to 2, and the next swipe asks for 3 again.
				if (mTeacherCircleBean.message != null) {
					Toast.makeText(mContext, mTeacherCircleBean.message,
							Toast.LENGTH_LONG).show();
					progressbar_layout.setVisibility(View.GONE);
					if (page > 1) {
						page = page - 1;
					}
					break;
				} else if (mTeacherCircleBean != null
						&& mTeacherCircleBean.mTeacherCircleData != null) {
					if (mTeacherCircleBean.mTeacherCircleData.teacherCircleRecords != null) {
						// next_page only changes when a page of records arrives, so a failed reply
						// keeps the previous value.
						next_page = mTeacherCircleBean.mTeacherCircleData.next_page;
						teacherCircleRecords = mTeacherCircleBean.mTeacherCircleData.teacherCircleRecords;

						// Each further page is appended to allTeacherCircleRecords, while the
						// first page replaces its contents. The adapter is handed that same list,
						// so loaded pages accumulate in order.
						if (page == 1) {
							allTeacherCircleRecords.clear();
						}
						allTeacherCircleRecords.addAll(teacherCircleRecords);
						mTeacherAreaAdapter
								.setTeacherDynamicList(allTeacherCircleRecords);
						mTeacherAreaAdapter.notifyDataSetChanged();
					}
				}
				// Reached both after merging and when the data or its record list is missing;
				// either way the bottom loading bar is hidden.
				progressbar_layout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_teacher_area_layout);
		actionbar_back_btn = (Button) findViewById(R.id.btn_come_back);
		actionbar_title = (TextView) findViewById(R.id.text_title);
		pro = (ProgressBar) findViewById(R.id.progress_id);
		actionbar_back_btn.setOnClickListener(this);
		actionbar_title.setText("老师动态");
		mRelativeLayout = (RelativeLayout) findViewById(R.id.teacher_dynamic_layout);
		// 加载老师动态的listview
		teacherAreaGridview = (ListView) findViewById(R.id.teacher_area_dynamic_gridview);
		progressbar_layout = (RelativeLayout) findViewById(R.id.progressbar_layout);
		mTeacherAreaAdapter = new TeacherAreaAdapter();
		teacherAreaGridview.setAdapter(mTeacherAreaAdapter);
		// Stays visible until the handler receives the first reply.
		pro.setVisibility(View.VISIBLE);
		// Forwards touches on the outer layout to the list, so swipes there scroll it and also
		// reach its paging touch listener.
		mRelativeLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return teacherAreaGridview.dispatchTouchEvent(arg1);
			}
		});
		// The first page is fetched one second later, through the same handler that will receive
		// the reply.
		mHandler.postDelayed(getData, 1000);
		teacherAreaGridview.setOnScrollListener(teacherAreaListScrListener);
		teacherAreaGridview.setOnTouchListener(teacherAreaListTouchListener);

		// Marks stored chat rows for two fixed JIDs as delivered, 100 ms and 400 ms after
		// creation.
		markAsReadDelayed("unipolar_homework@chat.example", 100);
		markAsReadDelayed("unipolar_notice@chat.example", 400);

		// Reads the previous visit time under the user id plus "teacher_query_date", then
		// overwrites it with now, so the next visit compares against this one.
		tempTime = PreferencesUtils.getLong(this, Constants.getUserId(this)
				+ "teacher_query_date", 0);
		if (tempTime == 0) {
			tempTime = System.currentTimeMillis();
		}
		PreferencesUtils.putLong(this,
				Constants.getUserId(this) + "teacher_query_date",
				System.currentTimeMillis());
	}

	/**
	 * 延迟标注这条消息已读
	 */
	private void markAsReadDelayed(final String JID, int delay) {
		// This Handler is created on the main thread, so markAsRead runs there once the delay has
		// passed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				markAsRead(JID);
			}
		}, delay);
	}

	/**
	 * 标注这条消息已读
	 */
	private void markAsRead(final String JID) {
		// Sets delivery_status to 1 on every row whose jid column equals JID, through the
		// application's chatUtil.
		ContentValues values = new ContentValues();
		values.put("delivery_status", Integer.valueOf(1));
		((SollarioApplication) getApplication()).operationDBHelper.chatUtil
				.update(values, "jid = ?",
						new String[] { JID });
	}

	/**
	 * Fetches the current page with pageSize 10 and an empty string argument. onCreate and
	 * onResume post it; next-page loads call the API directly.
	 */
	Runnable getData = new Runnable() {
		@Override
		public void run() {
			TeacherCircleApi.getTeacherCircle(mContext, mHandler,
					"", page, pageSize);
		}
	};

	@Override
	public void onClick(View v) {
		if (v == actionbar_back_btn) {
			finish();
		}
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Compared against the result code, not the request code; every launch in this class uses
	 * request code 0.
	 */
	private static final int NEED_REFRESH = 10000;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			Bundle mBundle = data.getExtras();
			// The button that launched the other screen set this flag: the submit button sets
			// true, the publish button sets false.
			if (isSubmitHomeWork) {
				Intent mIntent = new Intent(
						"com.sollario.parent.action.intent.CHILDQUESTIONDYNAMIC");
				mIntent.putExtra("type", 1);
				mIntent.putExtra("title", "作业情况");
				// Marking the record as answered makes its button show 已提交作业, so further taps only
				// toast. The homework-status screen then opens with type 1.
				allTeacherCircleRecords.get(currentPosition).is_has_answer_homework = "Y";
				mTeacherAreaAdapter
						.setTeacherDynamicList(allTeacherCircleRecords);
				mTeacherAreaAdapter.notifyDataSetChanged();
				startActivity(mIntent);
			} else {

				// When the publish screen reports need_refresh, the record is marked as having
				// homework support, which makes its check_about_resource link visible.
				boolean needRefresh = mBundle.getBoolean("need_refresh");
				if (needRefresh) {
					allTeacherCircleRecords.get(currentPosition).is_has_homework_support = "Y";
					mTeacherAreaAdapter
							.setTeacherDynamicList(allTeacherCircleRecords);
					mTeacherAreaAdapter.notifyDataSetChanged();
				}
			}
			break;
		case NEED_REFRESH:
			// The refetch waits for onResume, which Android calls after onActivityResult when this
			// activity returns to the front.
			isNeedRefresh = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Thumbnail grid for one post's mediaList; a null list gives zero items.
	 */
	class ImageListAdapter extends BaseAdapter {
		private Context mContext;
		private List<TeacherCircleBean.TeacherCircleData.TeacherCircleRecord.TeacherCircleMediaList> list;

		public ImageListAdapter(
				Context context,
				List<TeacherCircleBean.TeacherCircleData.TeacherCircleRecord.TeacherCircleMediaList> list) {
			this.mContext = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.image_item, null, false);
				vh.image = (ImageView) convertView.findViewById(R.id.photo_iv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Every bind puts the loading animation back as a placeholder. The listener starts
			// that same drawable when loading begins and stops it on completion, failure or
			// cancellation.
			vh.image.setImageResource(R.anim.loading);
			final AnimationDrawable animationDrawable = (AnimationDrawable) vh.image.getDrawable();
			// The grid shows media_snapshot; media_url is what a tap opens.
			mImageLoader.displayImage(list.get(position).media_snapshot,
					vh.image, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							animationDrawable.start();
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							animationDrawable.stop();
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							animationDrawable.stop();
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							animationDrawable.stop();
						}
					});

			return convertView;
		}

		class ViewHolder {
			ImageView image;
		}
	}

	/**
	 * Set by a NEED_REFRESH result and cleared by onResume, so one result causes one refetch.
	 */
	private boolean isNeedRefresh = false;

	@Override
	protected void onResume() {
		super.onResume();
		if (isNeedRefresh) {
			Log.d("isNeedRefresh", "isNeedRefresh = " + isNeedRefresh);
			isNeedRefresh = false;
			// The same fetch as in onCreate runs again one second later, starting over from the
			// first page.
			page = 1;
			mHandler.postDelayed(getData, 1000);
		}
	}

	private boolean isSubmitHomeWork = false;

	/**
	 * 老师动态条目适配器
	 */
	private class TeacherAreaAdapter extends BaseAdapter {

		/**
		 * The same list object as allTeacherCircleRecords, passed in by setTeacherDynamicList.
		 */
		List<TeacherCircleRecord> teacherDynamicList;
		// 判断点击事件是前一次还是后一次
		boolean dynamicMsgClickFlag = false;
		/**
		 * Read from preferences each time the list is set; it decides whether homework rows show
		 * the submit button.
		 */
		private String treeNo = "";

		public void setTeacherDynamicList(
				List<TeacherCircleRecord> teacherDynamicList) {
			treeNo = PreferenceUtils.getPrefString(mContext, "tree_no", "");
			this.teacherDynamicList = teacherDynamicList;
		}

		@Override
		public int getCount() {
			return teacherDynamicList == null ? 0 : teacherDynamicList.size();
		}

		@Override
		public Object getItem(int position) {
			return teacherDynamicList == null ? null : teacherDynamicList
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Rows are recycled, so every visibility below is set in both branches to clear state
			// left by a previous row.
			final TeacherCircleRecord mTeacherCircleRecord = teacherDynamicList
					.get(position);
			final ViewHolder vh;
			if (view == null) {
				vh = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.teacher_area_dynamic_item, null);
				vh.personImg = (ImageButton) view
						.findViewById(R.id.person_img);
				vh.dynamiNewIcon = (ImageView) view.findViewById(R.id.dynami_new_icon);
				vh.personName = (TextView) view.findViewById(R.id.person_name);
				vh.dynamicTitleLabel = (TextView) view
						.findViewById(R.id.dynamic_title_label);
				vh.dynamicTitle = (TextView) view
						.findViewById(R.id.dynamic_title);
				vh.dynamicHideBtn = (TextView) view
						.findViewById(R.id.dynamic_hide_btn);
				vh.dynamicDisplayBtn = (TextView) view
						.findViewById(R.id.dynamic_display_btn);
				vh.dynamicTimeLabel = (TextView) view
						.findViewById(R.id.dynamic_time_label);
				vh.dynamicTime = (TextView) view.findViewById(R.id.dynamic_time);
				vh.dynamicBody = (RelativeLayout) view
						.findViewById(R.id.dynamic_body);

				vh.dynamicMsg = (RelativeLayout) view
						.findViewById(R.id.dynamic_msg);
				vh.dynamicHasHappendTime = (TextView) view
						.findViewById(R.id.dynamic_has_happend_time);
				vh.dynamicBodyText = (WebView) view
						.findViewById(R.id.dynamic_body_text);
				vh.check_about_resource = (TextView) view
						.findViewById(R.id.check_about_resource);
				vh.publish_about_resource = (TextView) view
						.findViewById(R.id.publish_about_resource);
				vh.submitHomeWorkBtn = (TextView) view
						.findViewById(R.id.submit_homework_btn);
				// Stores the button's layout text once at inflation, so a recycled row that showed
				// 已提交作业 can get its original label back.
				vh.submitHomeWorkBtn.setTag(vh.submitHomeWorkBtn.getText());
				vh.gvImageList = (GridView) view
						.findViewById(R.id.child_question_answer);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			//mark:the following is where data will be load.
			if (mTeacherCircleRecord != null) {
				if ("Y".equals(mTeacherCircleRecord.is_has_homework_support)
						|| mTeacherCircleRecord.is_has_homework_support == "Y") {
					vh.check_about_resource.setVisibility(View.VISIBLE);
				} else {
					vh.check_about_resource.setVisibility(View.GONE);
				}
				// Rows with attend_type_dsid 1 show an end date and the publish button. The submit
				// button appears on them only when treeNo matches one fixed value.
				if (mTeacherCircleRecord.attend_type_dsid == 1) {
					vh.dynamicTimeLabel.setVisibility(View.VISIBLE);
					vh.dynamicTime.setVisibility(View.VISIBLE);
					vh.dynamicTime.setText(TimeUtils.getDateFromLong(
							"yyyy-MM-dd", mTeacherCircleRecord.end_date));
					vh.publish_about_resource.setVisibility(View.VISIBLE);
					if ("0010005".equals(treeNo)) {
						vh.submitHomeWorkBtn
								.setVisibility(View.VISIBLE);
						if ("Y"
								.equals(mTeacherCircleRecord.is_has_answer_homework)) {
							vh.submitHomeWorkBtn.setText("已提交作业");
						} else {
							vh.submitHomeWorkBtn.setText((CharSequence) vh.submitHomeWorkBtn.getTag());
						}
					} else {
						vh.submitHomeWorkBtn.setVisibility(View.GONE);
					}
				} else {
					vh.dynamicTimeLabel.setVisibility(View.GONE);
					vh.dynamicTime.setVisibility(View.GONE);
					vh.publish_about_resource.setVisibility(View.GONE);
					vh.submitHomeWorkBtn.setVisibility(View.GONE);
				}
				// Example: tempTime 1000 and create_date 1500 show the icon; create_date 900 hides
				// it.
				if(mTeacherCircleRecord.create_date>tempTime){
					vh.dynamiNewIcon.setVisibility(View.VISIBLE);
				}else{
					vh.dynamiNewIcon.setVisibility(View.GONE);
				}
			}

			// Listeners are reassigned on every bind, so each one captures the current row's
			// holder, record and position.
			vh.dynamicHideBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vh.dynamicHideBtn.setVisibility(View.INVISIBLE);
					vh.dynamicDisplayBtn.setVisibility(View.VISIBLE);
					vh.dynamicBody.setVisibility(View.GONE);
				}
			});
			vh.dynamicDisplayBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vh.dynamicHideBtn.setVisibility(View.VISIBLE);
					vh.dynamicDisplayBtn.setVisibility(View.INVISIBLE);
					vh.dynamicBody.setVisibility(View.VISIBLE);
				}
			});
			// Saves the position and clears isSubmitHomeWork before launching with type 102, so
			// onActivityResult updates this record's support flag.
			vh.publish_about_resource.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(
							"com.sollario.parent.action.intent.PUBLISHCLZDYNAMIC");
					if (mIntent != null) {
						mIntent.putExtra("type", 102);
						mIntent.putExtra("homework_id", mTeacherCircleRecord.id);
						currentPosition = position;
						isSubmitHomeWork = false;
						startActivityForResult(mIntent, 0);
					}
				}
			});

			// An already answered record only toasts. Otherwise the screen opens with type 103 and
			// isSubmitHomeWork set to true, so the result marks the record answered.
			vh.submitHomeWorkBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if("Y".equals(mTeacherCircleRecord.is_has_answer_homework)) {
						Toast.makeText(mContext, "已经提交", Toast.LENGTH_LONG).show();
					} else {
						Intent mIntent = new Intent(
								"com.sollario.parent.action.intent.PUBLISHCLZDYNAMIC");
						if (mIntent != null) {
							mIntent.putExtra("type", 103);
							mIntent.putExtra("homework_id", mTeacherCircleRecord.id);
							currentPosition = position;
							isSubmitHomeWork = true;
							startActivityForResult(mIntent, 0);
						}
					}
				}
			});

			// Opens the resource screen with startActivity, so no result comes back to this
			// activity.
			vh.check_about_resource.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(
							"com.sollario.parent.action.intent.PARENTSPUBLISHHOMEWORKRESOURCE");
					if (mIntent != null) {
						mIntent.putExtra("homework_id", mTeacherCircleRecord.id);
						startActivity(mIntent);
					}
				}
			});

			// 截取属于对方自己的JID经过我处理后加载到缓存管理器中查询缓存中是否有图片，如有图片则直接加载，否则根据此对方KID查询对方VCard信息中的头像
			//mark:the next line is where to load jId.
			String jid = mTeacherCircleRecord.login_name;
			Log.d(TAG, "mTeacherCircleRecord.login_name == "
					+ mTeacherCircleRecord.login_name);
			// The default avatar is set first, so a recycled row never keeps another teacher's
			// picture. The lookup then tries the memory cache keyed by login_name, then a file
			// with that name in the cache directory, which is added to memory on a hit. Failing
			// both, VCardTask fetches it using the JID split by XMPPHelper.
			vh.personImg.setImageResource(R.drawable.ic_avatar);
			if (jid != null) {
				final Bitmap bitmap = imageCache
						.getBitmapFromMemCache(jid);
				if (bitmap != null) {
					vh.personImg.setImageBitmap(bitmap);
				} else {
					File mFile = StorageUtils
							.getCacheDirectory(TeacherAreaActivtiy.this);
					Bitmap fileBitmap = BitmapFactory.decodeFile(mFile.getPath()
							+ File.separator + jid);
					if (fileBitmap != null) {
						imageCache.addBitmapToMemoryCache(jid, fileBitmap);
						vh.personImg.setImageBitmap(fileBitmap);
					} else {
						new VCardTask(TeacherAreaActivtiy.this, jid, vh.personImg).execute(XMPPHelper
								.splitJidAndServer(jid));
					}
				}
			}
			vh.personName.setText(mTeacherCircleRecord.full_name+"老师");
			vh.dynamicTitle.setText(mTeacherCircleRecord.name);
			// Content is rendered as HTML in the WebView with a null base URL; the WebView is
			// hidden when content is null.
			if (mTeacherCircleRecord.content != null) {
				vh.dynamicBodyText.setVisibility(View.VISIBLE);
				vh.dynamicBodyText.loadDataWithBaseURL(null,
						mTeacherCircleRecord.content, "text/html", "utf-8", null);
			} else {
				vh.dynamicBodyText.setVisibility(View.GONE);
			}
			vh.dynamicTitleLabel
					.setText(mTeacherCircleRecord.attend_type_name + "：");
			// Each bind creates a new ImageListAdapter; a null mediaList clears the grid, so a
			// recycled row shows no images.
			if (mTeacherCircleRecord.mediaList != null) {
				ImageListAdapter imageListAdapter = new ImageListAdapter(
						mContext, mTeacherCircleRecord.mediaList);
				vh.gvImageList.setAdapter(imageListAdapter);
				vh.gvImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int itemPosition, long arg3) {
						Intent mIntent = null;
						// The list holds only the tapped item's media_url. item_id is the tap's
						// position in the grid.
						ArrayList<String> imgUrlString = new ArrayList<String>();
						imgUrlString
								.add(mTeacherCircleRecord.mediaList
										.get(itemPosition).media_url);
						// file_type_dsid selects the handling: 1 and 2 open the URL with a video
						// or audio MIME type, and 3 opens the photo screen.
						if (mTeacherCircleRecord.mediaList.get(itemPosition).file_type_dsid == 1) {
							mIntent = new Intent();
							mIntent.setDataAndType(Uri
									.parse(mTeacherCircleRecord.mediaList
											.get(itemPosition).media_url),
									"video/*");
						} else if (mTeacherCircleRecord.mediaList
								.get(itemPosition).file_type_dsid == 2) {
							mIntent = new Intent();
							mIntent.setDataAndType(Uri
									.parse(mTeacherCircleRecord.mediaList
											.get(itemPosition).media_url),
									"audio/*");
						} else if (mTeacherCircleRecord.mediaList
								.get(itemPosition).file_type_dsid == 3) {
							mIntent = new Intent(
									"com.sollario.parent.action.intent.CLASSDYNAMICPHOTO");
							if (mIntent != null) {
								mIntent.putExtra("item_id",
										itemPosition);
								mIntent.putStringArrayListExtra(
										"mediaUrlList",
										imgUrlString);
							}
						}
						// Any other file_type_dsid leaves mIntent null, so the tap does nothing.
						if (mIntent != null) {
							startActivity(mIntent);
						}
					}
				});
			} else {
				vh.gvImageList.setAdapter(null);
			}
			// The publish date comes from create_date, which is also the value checked for the new
			// icon.
			vh.dynamicHasHappendTime.setText(TimeUtils.getDateFromLong(
					"yyyy-MM-dd", mTeacherCircleRecord.create_date));

			return view;
		}

		class ViewHolder {
			ImageButton personImg;
			ImageView dynamiNewIcon;
			TextView personName;
			TextView submitHomeWorkBtn;
			// 展示区域内容
			RelativeLayout dynamicBody;
			// 动态类型标签
			TextView dynamicTitleLabel;
			// 动态标题
			TextView dynamicTitle;
			TextView dynamicTime;
			TextView dynamicHideBtn;
			TextView dynamicDisplayBtn;
			TextView dynamicTimeLabel;
			RelativeLayout dynamicMsg;
			// 动态正文内容
			WebView dynamicBodyText;
			TextView check_about_resource;
			TextView publish_about_resource;
			// 动态发布日期
			TextView dynamicHasHappendTime;
			GridView gvImageList;
		}
	}

	/**
	 * Tracks the vertical start and end of each gesture to detect an upward swipe that ends at the
	 * bottom of the list.
	 */
	private View.OnTouchListener teacherAreaListTouchListener = new View.OnTouchListener() {
		float y_begin = 0;
		float y_end = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				y_begin = event.getY();
				break;
			// Records a start only while y_begin is 0, for gestures whose down event did not set
			// it.
			case MotionEvent.ACTION_MOVE:
				if (y_begin == 0) {
					y_begin = event.getY();

				}
				break;
			case MotionEvent.ACTION_UP:
				y_end = event.getY();
				// Up means the finger moved toward the top of the screen. Example: down at y 800
				// and up at y 300 gives 500, which is greater than 0.
				boolean isMoveUp = y_begin - y_end > 0 ? true : false;
				if (isMoveUp) {
					// 滑动到列表底部时加载下一页
					if (teacherAreaListfvi + teacherAreaListvic == teacherAreaListtic) {
						Log.d(TAG, "向下滑动到底");
						Log.d(TAG, "next_page == " + next_page);
						if (next_page != null && !"".equals(next_page)) {
							progressbar_layout.setVisibility(View.VISIBLE);
							// page is incremented before the request; the handler steps it back if
							// the reply carries a message and hides the progress bar on any reply.
							page = page + 1;
							TeacherCircleApi.getTeacherCircle(mContext,
									mHandler, "",
									page, pageSize);
						} else {
							Toast.makeText(mContext, "没有历史数据了！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Log.d(TAG, "向下滑动");
					}
				} else {
					Log.d(TAG, "向上滑动");
				}
				// Cleared so that the next gesture's ACTION_MOVE can record a fresh start.
				y_begin = 0;
				break;
			}
			// Returning false lets the ListView still handle the touch and scroll normally.
			return false;
		}
	};
	private AbsListView.OnScrollListener teacherAreaListScrListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Cached on every scroll so the touch listener can run the end-of-list test at
			// ACTION_UP.
			teacherAreaListfvi = firstVisibleItem;
			teacherAreaListvic = visibleItemCount;
			teacherAreaListtic = totalItemCount;
		}
	};
}
