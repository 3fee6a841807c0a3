/*
 * Shows a paged feed of class posts in three views chosen by responseFlag (101, 102, 103), each
 * with its own page counter, last-page list, accumulated list and next_page value. onCreate posts
 * getData after one second. Its 10022 reply fills the header and requests feed 103, and the
 * handler treats what 10004 as a feed page whose feed is in arg1. Server replies change the lists
 * only in mHandler, and ClassDynamicAdapter draws whichever accumulated list it was last given.
 * Header taps, the back key, pull-to-refresh and an upward swipe at the list's end switch feeds or
 * request pages. Star and like taps store the row position that the matching reply later updates.
 */
package com.sollario.parent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sollario.parent.adapter.ScaleInAnimationAdapter;
import com.sollario.parent.api.ClassDynamicApi;
import com.sollario.parent.api.ClassDynamicInfoApi;
import com.sollario.parent.api.ClassDynamicMediaCommentApi;
import com.sollario.parent.api.RateMediaApi;
import com.sollario.parent.im.manager.XmppConnectionManager;
import com.sollario.parent.model.ClassDynMediaComment;
import com.sollario.parent.model.ClassDynamicBean;
import com.sollario.parent.model.ClassDynamicInfoBean;
import com.sollario.parent.model.ClassDynamicMediaCommentListBean;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.PreferencesUtils;
import com.sollario.parent.util.TimeUtils;
import com.sollario.parent.util.VCardTask;
import com.sollario.parent.util.XMPPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈
 * 
 */
@SuppressLint("NewApi")
public class ClassDynamicActivtiy extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = ClassDynamicActivtiy.class.getSimpleName();
	private ListView classDynamicGridview;
	private ImageView classDynamicTitleImg, teacherHeaderImg;
	/**
	 * Inner adapter holding a reference to one accumulated list; every data change calls
	 * setClassDynamicList and notifyDataSetChanged on this object, not on the animation wrapper
	 * set on the list.
	 */
	private ClassDynamicAdapter mClassDynamicAdapter;
	/**
	 * Last feed reply; its record list becomes, by reference, the last-page list of the feed it
	 * was for.
	 */
	private ClassDynamicBean mClassDynamicBean;
	private ClassDynamicInfoBean mClassDynamicInfoBean;
	/**
	 * Header data from the 10022 reply; null until that reply arrives, and read by the 10021 like
	 * reply to build the local like entry.
	 */
	private ClassDynamicInfoBean.ClassDynamicInfoData mClassDynamicInfoData;
	private TextView actionbar_title, avatarName;
	private Button classDynamicAboutmeBtn, actionbar_back_btn, actionbar_menu_btn;
	/**
	 * Each feed has a pair of lists. The plain list is the last page received and is replaced by
	 * the reply's own list. The all list gathers every page since the last refresh and is what the
	 * adapter shows. Feed 103 uses this pair.
	 */
	private List<ClassDynamicBean.ClassDynamicData.ClassDynamic> myClassDynamicRecords = new ArrayList<ClassDynamicBean.ClassDynamicData.ClassDynamic>();
	private List<ClassDynamicBean.ClassDynamicData.ClassDynamic> allMyClassDynamicRecords = new ArrayList<ClassDynamicBean.ClassDynamicData.ClassDynamic>();
	/**
	 * Pair for feed 101.
	 */
	private List<ClassDynamicBean.ClassDynamicData.ClassDynamic> aboutMeClassDynamicRecords = new ArrayList<ClassDynamicBean.ClassDynamicData.ClassDynamic>();
	private List<ClassDynamicBean.ClassDynamicData.ClassDynamic> allAboutMeClassDynamicRecords = new ArrayList<ClassDynamicBean.ClassDynamicData.ClassDynamic>();
	/**
	 * Pair for feed 102.
	 */
	private List<ClassDynamicBean.ClassDynamicData.ClassDynamic> iDeplyClassDynamicRecords = new ArrayList<ClassDynamicBean.ClassDynamicData.ClassDynamic>();
	private List<ClassDynamicBean.ClassDynamicData.ClassDynamic> allIDeplyClassDynamicRecords = new ArrayList<ClassDynamicBean.ClassDynamicData.ClassDynamic>();

	/**
	 * next_page from each feed's latest reply; null or empty makes getNextPage stop with a toast
	 * instead of requesting.
	 */
	private String about_me_next_page, ideply_next_page, my_next_page;
	private Context mContext;
	/**
	 * clz_id comes from the launching intent (0 if absent) and is sent when isParent is false. The
	 * other three copy firstVisibleItem, visibleItemCount and totalItemCount from the scroll
	 * listener so the touch listener can tell when the end is visible.
	 */
	private int clz_id, clzDynListfvi = 0, clzDynListvic = 0, clzDynListtic = 0;
	/**
	 * Class id from the 10022 reply; sent when isParent is true and passed to the publish screen.
	 */
	private String parent_clz_id;
	private ProgressBar pro;
	/**
	 * From the is_parent extra, default true; picks which class id every feed request sends and is
	 * passed on to the API.
	 */
	private boolean isParent=true;
	/**
	 * page is the value in the request just sent, copied from one of the three per-feed counters;
	 * pageSize fixes 5 rows per request. responseFlag is the feed now shown, 101, 102 or 103,
	 * starting at 103.
	 */
	private int page = 1, pageSize = 5, responseFlag = 103, myClassDynamicPage = 1, aboutMeClassDynamicPage = 1, iDeplyClassDynamicPage = 1;
	/**
	 * Time in yyyy-MM-dd HH:mm:ss sent with every request; set in onCreate from the stored
	 * clz_query_date, reset to now by the 10022 reply and re-read on refresh.
	 */
	private String timeTemp = "";
	/**
	 * Set by a like tap: the media id whose comments are fetched again after a 10018 reply, and
	 * the row index the 10021 reply updates. classDynamicCollectPosition is set by a star tap for
	 * the reply with what 1.
	 */
	private int classDynamicMediaId, classDynamicMediaCommentPosition = 0, classDynamicCollectPosition = 0;
	/** The feed (responseFlag) whose row the star was tapped in. */
	private int classDynamicCollectFlag = 103;
	/**
	 * Memory cache of avatar bitmaps keyed by jid or account; a miss starts a VCardTask with the
	 * image view.
	 */
	private ImageCache imageCache = ImageCache.getInstance();
	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Created on the thread that builds the activity, so replies are handled one at a time on that
	 * thread's looper, the same thread as the click and scroll callbacks that also touch the
	 * lists.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what picks the reply kind; obj carries the parsed bean or ResponeBase for it.
			switch (msg.what) {
			case 10004:// 获取班级圈信息
				// A null bean, data or record list goes to the else branch below.
				mClassDynamicBean = (ClassDynamicBean) msg.obj;
				if (mClassDynamicBean != null && mClassDynamicBean.mClassDynamicData != null && mClassDynamicBean.mClassDynamicData.classDynamicRecords != null) {
					// The list that grows is the one of the feed the request was sent for (arg1),
					// also when another feed is shown by now. Each page is appended to the
					// matching "all" list, and the adapter shows that growing list if its feed is
					// the one shown.
					switch (msg.arg1) {
					case 101:// 关于我
						// Kept for getNextPage when this feed reaches its end; the next reply for
						// this feed overwrites it.
						about_me_next_page = mClassDynamicBean.mClassDynamicData.next_page;
						aboutMeClassDynamicRecords = mClassDynamicBean.mClassDynamicData.classDynamicRecords;
						allAboutMeClassDynamicRecords.addAll(aboutMeClassDynamicRecords);
						if (responseFlag == 101) {
							mClassDynamicAdapter.setClassDynamicList(allAboutMeClassDynamicRecords);
						}
						break;
					case 102:// 我部落的
						ideply_next_page = mClassDynamicBean.mClassDynamicData.next_page;
						iDeplyClassDynamicRecords = mClassDynamicBean.mClassDynamicData.classDynamicRecords;
						allIDeplyClassDynamicRecords.addAll(iDeplyClassDynamicRecords);
						if (responseFlag == 102) {
							mClassDynamicAdapter.setClassDynamicList(allIDeplyClassDynamicRecords);
						}
						break;

					case 103:// 我的动态
						my_next_page = mClassDynamicBean.mClassDynamicData.next_page;
						myClassDynamicRecords = mClassDynamicBean.mClassDynamicData.classDynamicRecords;
						allMyClassDynamicRecords.addAll(myClassDynamicRecords);
						if (responseFlag == 103) {
							mClassDynamicAdapter.setClassDynamicList(allMyClassDynamicRecords);
						}
						break;
					}
					// Runs for every valid page, even when arg1 is not the shown feed, so the
					// refresh spinner stops on any valid reply.
					mClassDynamicAdapter.notifyDataSetChanged();
					mSwipeRefreshLayout.setRefreshing(false);
				} else if (msg.arg1 == responseFlag) {
					// A failed or empty reply clears the list only when it belongs to the shown
					// feed; null makes getCount return 0. A bad reply for a hidden feed changes
					// neither the list nor the spinner.
					mClassDynamicAdapter.setClassDynamicList(null);
					mClassDynamicAdapter.notifyDataSetChanged();
					mSwipeRefreshLayout.setRefreshing(false);
				}
				// Hidden on every 10004 reply, whichever feed it was for.
				pro.setVisibility(View.GONE);
				break;

			case 10086:
				// Only logs the reply message.
				ResponeBase ben = (ResponeBase) msg.obj;
				Log.e("share respon.......", ben.message + "");
				break;

			case 1:// 收藏返回
				ResponeBase addCollectRespone = (ResponeBase) msg.obj;
				// code 0 is success; otherwise the server's message is shown and no row changes.
				if (addCollectRespone.code == 0) {
					Toast.makeText(mContext, getResources().getString(R.string.add_collect_finished), Toast.LENGTH_LONG).show();
					switch (classDynamicCollectFlag) {
					// classDynamicCollectPosition indexes the list of the feed that was shown
					// when the star was tapped (classDynamicCollectFlag); both are set then.
					case 101:
						// is_fav Y makes getView draw the star as selected and disable it, so the
						// same row cannot be starred again.
						allAboutMeClassDynamicRecords.get(classDynamicCollectPosition).is_fav = "Y";
						if (responseFlag == 101) {
							mClassDynamicAdapter.setClassDynamicList(allAboutMeClassDynamicRecords);
						}
						break;

					case 102:
						allIDeplyClassDynamicRecords.get(classDynamicCollectPosition).is_fav = "Y";
						if (responseFlag == 102) {
							mClassDynamicAdapter.setClassDynamicList(allIDeplyClassDynamicRecords);
						}
						break;

					case 103:
						allMyClassDynamicRecords.get(classDynamicCollectPosition).is_fav = "Y";
						if (responseFlag == 103) {
							mClassDynamicAdapter.setClassDynamicList(allMyClassDynamicRecords);
						}
						break;
					}
					// Called even when the starred feed is not the shown one; it only redraws the
					// shown list.
					mClassDynamicAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(mContext, addCollectRespone.message, Toast.LENGTH_LONG).show();
				}
				pro.setVisibility(View.GONE);
				break;

			case 2:// 删除收藏返回
				ResponeBase deleteCollectRespone = (ResponeBase) msg.obj;
				// Only toasts; no row's is_fav is changed here.
				if (deleteCollectRespone.code == 0) {
					Toast.makeText(mContext, getResources().getString(R.string.delete_collect_finished), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, getResources().getString(R.string.delete_collect_failed), Toast.LENGTH_LONG).show();
				}
				pro.setVisibility(View.GONE);
				break;

			case 10022:// 获取班级圈信息（更新信息、更新教育头像）
				// Starts the load chain: header fields first, then a request for feed 103 with the
				// current page value, which is 1 on first load.
				mClassDynamicInfoBean = (ClassDynamicInfoBean) msg.obj;
				if(mClassDynamicInfoBean!=null&&mClassDynamicInfoBean.mClassDynamicInfoData!=null){
					mClassDynamicInfoData = mClassDynamicInfoBean.mClassDynamicInfoData;
					// Used by every later request while isParent is true.
					parent_clz_id = mClassDynamicInfoData.clz_id;
					
					// A zero count leaves the button's existing text.
					if (mClassDynamicInfoData.about_me_count != 0) {
						classDynamicAboutmeBtn.setText(mClassDynamicInfoData.about_me_count + "条新消息");
					}
	
					String full_name;
					// user_role 4 gets one of two suffixes chosen by whether gender_type equals
					// "F"; other roles show full_name alone. getView uses the same rule for rows
					// and comments.
					if (mClassDynamicInfoData.user_role == 4) {
						if ("F".equals(mClassDynamicInfoData.gender_type) || mClassDynamicInfoData.gender_type == "F") {
							full_name = mClassDynamicInfoData.full_name + "妈妈";
						} else {
							full_name = mClassDynamicInfoData.full_name + "爸爸";
						}
					} else {
						full_name = mClassDynamicInfoData.full_name;
					}
	
					// The label is set only when full_name is present; a null name leaves the old
					// text.
					if (mClassDynamicInfoData.full_name != null) {
						avatarName.setText(full_name);
					}
	
					// The connected user's jid; anything after '/' is dropped so the cache key is
					// the bare jid, e.g. user@host/res becomes user@host.
					String jid = XmppConnectionManager.getInstance().getConnection().getUser();
					if (jid != null) {
						if (jid.contains("/")) {
							jid = jid.split("/")[0];
						}
						// A cached bitmap is used at once; otherwise a VCardTask is started for
						// this jid and the header image view.
						Bitmap bitmap = imageCache.getBitmapFromMemCache(jid);
						if (bitmap != null) {
							teacherHeaderImg.setImageBitmap(bitmap);
						} else {
							new VCardTask(ClassDynamicActivtiy.this, jid, teacherHeaderImg).execute(XMPPHelper.splitJidAndServer(jid));
						}
					}
				}				
				
				pro.setVisibility(View.GONE);
				// Stores now as this user's clz_query_date and reads it back, so timeTemp becomes
				// the current time and later page requests use it instead of the earlier time the
				// info request sent.
				PreferencesUtils.putLong(ClassDynamicActivtiy.this, Constants.getUserId(ClassDynamicActivtiy.this) + "clz_query_date", System.currentTimeMillis());
				timeTemp = TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm:ss", PreferencesUtils.getLong(ClassDynamicActivtiy.this, Constants.getUserId(ClassDynamicActivtiy.this) + "clz_query_date", 0));
				// isParent picks the class id from this reply, otherwise the one from the intent.
				if(isParent){
					ClassDynamicApi.getClassDynamics(mContext, mHandler, parent_clz_id + "", isParent, 103, timeTemp, page, pageSize);
				}else{
					ClassDynamicApi.getClassDynamics(mContext, mHandler, clz_id + "", isParent, 103, timeTemp, page, pageSize);
				}
				
				break;

			case 10018:// 添加评论返回（文字或文字、图片）
				ResponeBase rb = (ResponeBase) msg.obj;
				// On success the spinner is shown and the comments of classDynamicMediaId, the
				// media of the last liked row, are requested again.
				if (rb.code == 0) {
					pro.setVisibility(View.VISIBLE);
					ClassDynamicMediaCommentApi.getClassDynamicMediaComments(mContext, mHandler, classDynamicMediaId + "");

					Toast.makeText(mContext, "评论成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, rb.message, Toast.LENGTH_LONG).show();
				}
				break;

			case 10021:// 添加评论返回（点赞）
				ResponeBase rbs = (ResponeBase) msg.obj;
				// The like succeeded, so a local entry with rate_score 1 and the user's own name,
				// gender and role is appended to the row's media_comments and is_good set to Y.
				// getView then counts the like and disables the button without a refetch. The row
				// index is classDynamicMediaCommentPosition and the list is that of the feed shown
				// when the reply is handled.
				if (rbs.code == 0) {
					pro.setVisibility(View.GONE);
					ClassDynMediaComment cdmc;
					switch (responseFlag) {
					case 101://关于我
						cdmc = new ClassDynMediaComment();
						cdmc.rate_score = 1;
						cdmc.full_name = mClassDynamicInfoData.full_name;
						cdmc.gender_type = mClassDynamicInfoData.gender_type;
						cdmc.user_role = mClassDynamicInfoData.user_role;
						// A row with no comments yet gets a new list so the entry can be added.
						if (allAboutMeClassDynamicRecords.get(classDynamicMediaCommentPosition).media_comments == null) {
							allAboutMeClassDynamicRecords.get(classDynamicMediaCommentPosition).media_comments = new ArrayList<ClassDynMediaComment>();
						}
						allAboutMeClassDynamicRecords.get(classDynamicMediaCommentPosition).media_comments.add(cdmc);
						allAboutMeClassDynamicRecords.get(classDynamicMediaCommentPosition).is_good = "Y";
						mClassDynamicAdapter.setClassDynamicList(allAboutMeClassDynamicRecords);
						break;

					case 102: // 我的圈
						cdmc = new ClassDynMediaComment();
						cdmc.rate_score = 1;
						cdmc.full_name = mClassDynamicInfoData.full_name;
						cdmc.gender_type = mClassDynamicInfoData.gender_type;
						cdmc.user_role = mClassDynamicInfoData.user_role;
						if (allIDeplyClassDynamicRecords.get(classDynamicMediaCommentPosition).media_comments == null) {
							allIDeplyClassDynamicRecords.get(classDynamicMediaCommentPosition).media_comments = new ArrayList<ClassDynMediaComment>();
						}
						allIDeplyClassDynamicRecords.get(classDynamicMediaCommentPosition).media_comments.add(cdmc);
						allIDeplyClassDynamicRecords.get(classDynamicMediaCommentPosition).is_good = "Y";
						mClassDynamicAdapter.setClassDynamicList(allIDeplyClassDynamicRecords);
						break;

					case 103: // 我的动态
						cdmc = new ClassDynMediaComment();
						cdmc.rate_score = 1;
						cdmc.full_name = mClassDynamicInfoData.full_name;
						cdmc.gender_type = mClassDynamicInfoData.gender_type;
						cdmc.user_role = mClassDynamicInfoData.user_role;
						if (allMyClassDynamicRecords.get(classDynamicMediaCommentPosition).media_comments == null) {
							allMyClassDynamicRecords.get(classDynamicMediaCommentPosition).media_comments = new ArrayList<ClassDynMediaComment>();
						}
						allMyClassDynamicRecords.get(classDynamicMediaCommentPosition).media_comments.add(cdmc);
						allMyClassDynamicRecords.get(classDynamicMediaCommentPosition).is_good = "Y";
						mClassDynamicAdapter.setClassDynamicList(allMyClassDynamicRecords);
						break;
					}

					// One redraw covers all three feed cases.
					mClassDynamicAdapter.notifyDataSetChanged();
				} else {
					// On failure the server's message is shown and the row keeps its state.
					Toast.makeText(mContext, rbs.message, Toast.LENGTH_LONG).show();
					pro.setVisibility(View.GONE);
				}
				break;

			}
		}
	};

	/**
	 * Posted from onCreate with a one-second delay; sends the header request with the timeTemp
	 * read in onCreate, and its 10022 reply starts the feed load.
	 */
	Runnable getData = new Runnable() {
		@Override
		public void run() {
			ClassDynamicInfoApi.getClassDynamicInfo(mContext, mHandler, timeTemp);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen. The publish item starts the publish screen without asking for a
		// result, so its return never reaches onActivityResult.
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
			
		case R.id.publish_clzdyn_actionbar_btn:
			Intent mIntent = new Intent("com.sollario.parent.action.intent.PUBLISHCLZDYNAMIC");
			if (mIntent != null) {
				mIntent.putExtra("clz_id", parent_clz_id + "");
				startActivity(mIntent);
			}
			break;

		default:
			break;
		}
		// Both handled cases still go on to the superclass and return its result.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		mContext = this;
		setContentView(R.layout.activity_class_dynamic);
		actionbar_back_btn = (Button) findViewById(R.id.btn_come_back);
		actionbar_menu_btn = (Button) findViewById(R.id.btn_release);
		actionbar_title = (TextView) findViewById(R.id.text_title);
		pro = (ProgressBar) findViewById(R.id.progress_id);
		// Clears the button background and puts the class_btnwrite_selector drawable on its right
		// side.
		actionbar_menu_btn.setBackgroundResource(0);
		actionbar_menu_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.class_btnwrite_selector, 0);
		actionbar_back_btn.setOnClickListener(this);
		actionbar_menu_btn.setOnClickListener(this);
		actionbar_menu_btn.setVisibility(View.VISIBLE);
		actionbar_title.setText("班级圈");
		Intent mIntent = getIntent();
		// clz_id defaults to 0 and is_parent to true when the extras are absent.
		clz_id = mIntent.getIntExtra("clz_id", 0);
		isParent = mIntent.getBooleanExtra("is_parent", true);
		classDynamicTitleImg = (ImageView) findViewById(R.id.class_dynamic_title_img);		
		teacherHeaderImg = (ImageView) findViewById(R.id.teacher_header_img);
		classDynamicAboutmeBtn = (Button) findViewById(R.id.class_dynamic_aboutme_btn);
		avatarName = (TextView) findViewById(R.id.avatar_name);
		mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.class_dynamic_layout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		
		classDynamicGridview = (ListView) findViewById(R.id.class_dynamic_gridview);
		// Lets focusable child views inside rows receive focus.
		classDynamicGridview.setItemsCanFocus(true);
		mClassDynamicAdapter = new ClassDynamicAdapter();
		// The list gets the animation wrapper, but every data change goes through
		// mClassDynamicAdapter.
		ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(mClassDynamicAdapter, 0f);
		scaleInAnimationAdapter.setListView(classDynamicGridview);
		classDynamicGridview.setAdapter(scaleInAnimationAdapter);
		teacherHeaderImg.setOnClickListener(this);
		classDynamicAboutmeBtn.setOnClickListener(this);

		// timeTemp starts as the time stored by the previous visit; if the helper returns null,
		// the current time is used. Now is then stored, so the next launch sees this one's time.
		timeTemp = TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm:ss", PreferencesUtils.getLong(this, Constants.getUserId(this) + "clz_query_date", 0));
		if (timeTemp == null) {
			timeTemp = TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
		}
		PreferencesUtils.putLong(this, Constants.getUserId(this) + "clz_query_date", System.currentTimeMillis());

		// The header avatar first uses the account saved in preferences as the cache key; the
		// 10022 reply tries again with the XMPP jid.
		String loginMobile = PreferenceUtils.getPrefString(ClassDynamicActivtiy.this, "account", "");
		Bitmap bitmap = imageCache.getBitmapFromMemCache(loginMobile);
		if (bitmap != null) {
			teacherHeaderImg.setImageBitmap(bitmap);
		} else {
			new VCardTask(ClassDynamicActivtiy.this, loginMobile, teacherHeaderImg).execute(XMPPHelper.splitJidAndServer(loginMobile));
		}

		// The spinner stays until a handler reply hides it.
		pro.setVisibility(View.VISIBLE);
		// The scroll listener records positions and the touch listener reads them, so paging needs
		// both.
		classDynamicGridview.setOnScrollListener(clzDynScrListener);
		classDynamicGridview.setOnTouchListener(clzDynTouchListener);
		// The info request waits one second; onDestroy removes it if the activity is destroyed
		// first.
		mHandler.postDelayed(getData, 1000);
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads only the shown feed; the spinner stops in the 10004 handler or
		// in getNextPage.
		refreshData();
		Log.d(TAG, "onRefresh");		
	}
	
	/**
	 * Restarts every feed at page 1 and clears all six lists, then requests page 1 of the shown
	 * feed only. The adapter holds one of these lists, so it shows nothing once redrawn until the
	 * reply arrives. Feeds 101 and 102 are fetched again when next opened because their last-page
	 * list is empty. next_page values keep their old contents until replies replace them.
	 */
	private void refreshData(){
		page=1;
		myClassDynamicPage=1;
		aboutMeClassDynamicPage=1;
		iDeplyClassDynamicPage=1;
		myClassDynamicRecords.clear();
		allMyClassDynamicRecords.clear();
		aboutMeClassDynamicRecords.clear();
		allAboutMeClassDynamicRecords.clear();
		iDeplyClassDynamicRecords.clear();
		allIDeplyClassDynamicRecords.clear();
		// Re-read from the stored clz_query_date, which the 10022 reply last set to its own
		// arrival time.
		timeTemp = TimeUtils.getDateFromLong("yyyy-MM-dd HH:mm:ss", PreferencesUtils.getLong(this, Constants.getUserId(this) + "clz_query_date", 0));
		// Same class id choice as the other requests: parent_clz_id when isParent, else clz_id.
		ClassDynamicApi.getClassDynamics(mContext, mHandler, (isParent ? parent_clz_id : clz_id) + "", isParent, responseFlag, timeTemp, page, pageSize);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		Log.d(TAG, "onActivityResult");
		// The publish screen and the comment screen both use request code 0, so only resultCode is
		// checked. A RESULT_OK result must carry extras; need_refresh true reloads the shown feed.
		switch (resultCode) {
        case RESULT_OK:
        	boolean needRefresh=data.getExtras().getBoolean("need_refresh");
        	if(needRefresh){
        		refreshData();
        	}
            break;
        default:
            break;
		}
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference to the fields found in onCreate.
		if (v == teacherHeaderImg) {
			// Switches to feed 102 and shows the button that opens feed 101.
			responseFlag = 102;
			classDynamicAboutmeBtn.setVisibility(View.VISIBLE);
			actionbar_title.setText("我的圈");
			// Shows the pages of this feed fetched so far when it has rows. Otherwise it fetches
			// with this feed's page value.
			if (iDeplyClassDynamicRecords.size() > 0) {
				mClassDynamicAdapter.setClassDynamicList(allIDeplyClassDynamicRecords);
				mClassDynamicAdapter.notifyDataSetChanged();
			} else {
				pro.setVisibility(View.VISIBLE);
				page = iDeplyClassDynamicPage;
				if(isParent){
					ClassDynamicApi.getClassDynamics(mContext, mHandler, parent_clz_id + "",isParent, 102, timeTemp, page, pageSize);
				}else{
					ClassDynamicApi.getClassDynamics(mContext, mHandler, clz_id + "",isParent, 102, timeTemp, page, pageSize);
				}
				
			}

		} else if (v == classDynamicAboutmeBtn) {
			// Switches to feed 101 and hides its own button. If its last page had rows, what was
			// fetched is shown; otherwise it fetches with its own page counter.
			responseFlag = 101;
			actionbar_title.setText("关于我");
			classDynamicAboutmeBtn.setVisibility(View.INVISIBLE);
			if (aboutMeClassDynamicRecords.size() > 0) {
				mClassDynamicAdapter.setClassDynamicList(allAboutMeClassDynamicRecords);
				mClassDynamicAdapter.notifyDataSetChanged();
			} else {
				pro.setVisibility(View.VISIBLE);
				page = aboutMeClassDynamicPage;
				if(isParent){
					ClassDynamicApi.getClassDynamics(mContext, mHandler, parent_clz_id + "", isParent, 101, timeTemp, page, pageSize);
				}else{
					ClassDynamicApi.getClassDynamics(mContext, mHandler, clz_id + "", isParent, 101, timeTemp, page, pageSize);
				}
				
			}
		} else if (v == actionbar_back_btn) {
			// On feed 101 or 102 this returns to feed 103 without a request, clears the unread
			// count in memory, resets the button label and shows what feed 103 has gathered. On
			// feed 103 it closes the screen.
			if (responseFlag != 103) {
				responseFlag = 103;
				actionbar_title.setText("班级圈");
				classDynamicAboutmeBtn.setVisibility(View.VISIBLE);
				if (mClassDynamicInfoData != null) {
					mClassDynamicInfoData.about_me_count = 0;
				}
				classDynamicAboutmeBtn.setText("@关于我");
				Log.d(TAG, "myClassDynamicRecords.size() == " + myClassDynamicRecords.size());
				mClassDynamicAdapter.setClassDynamicList(allMyClassDynamicRecords);
				mClassDynamicAdapter.notifyDataSetChanged();
			} else {
				finish();
			}
		} else if (v == actionbar_menu_btn) {
			// Started for a result so a need_refresh reply reloads the shown feed.
			Intent mIntent = new Intent(this, PublishClzDynamicActivity.class);
			if (mIntent != null) {
				mIntent.putExtra("clz_id", parent_clz_id + "");
				startActivityForResult(mIntent, 0);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// On feeds 101 and 102 the back key does what the back button does, and the method returns
		// false without calling the superclass. On feed 103 the superclass handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && responseFlag != 103) {
			responseFlag = 103;
			actionbar_title.setText("班级圈");
			classDynamicAboutmeBtn.setVisibility(View.VISIBLE);
			Log.d(TAG, "myClassDynamicRecords.size() == " + myClassDynamicRecords.size());
			// mClassDynamicInfoData is set only by the 10022 reply, so the count is cleared only
			// once that reply has arrived.
			if (mClassDynamicInfoData != null) {
				mClassDynamicInfoData.about_me_count = 0;
			}
			classDynamicAboutmeBtn.setText("@关于我");
			mClassDynamicAdapter.setClassDynamicList(allMyClassDynamicRecords);
			mClassDynamicAdapter.notifyDataSetChanged();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Requests the next page of the shown feed: its own counter is raised first and copied to
	 * page. Example: on feed 103 with myClassDynamicPage 1, page becomes 2 and page 2 of size 5 is
	 * requested.
	 */
	private void getNextPage(String next_page) {
		Log.d(TAG, "next_page == " + next_page);
		// A null or empty next_page means the last reply for this feed gave no further page.
		if (next_page != null && !"".equals(next_page)) {
			pro.setVisibility(View.VISIBLE);
			switch (responseFlag) {
			case 101:
				page = ++aboutMeClassDynamicPage;
				break;

			case 102:
				page = ++iDeplyClassDynamicPage;
				break;

			case 103:
				page = ++myClassDynamicPage;
				break;
			}
			Log.d(TAG, "page == " + page);
			if(isParent){
				ClassDynamicApi.getClassDynamics(mContext, mHandler, parent_clz_id + "", isParent, responseFlag, timeTemp, page, pageSize);
			}else{
				ClassDynamicApi.getClassDynamics(mContext, mHandler, clz_id + "", isParent, responseFlag, timeTemp, page, pageSize);
			}
			
		} else {
			// Also stops the pull-to-refresh spinner, since this path sends no request.
			Toast.makeText(mContext, "没有历史数据了！", Toast.LENGTH_SHORT).show();
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Draws one row per record of the list it was given; it keeps no data of its own and reads the
	 * lists mHandler fills.
	 */
	private class ClassDynamicAdapter extends BaseAdapter {
		List<ClassDynamicBean.ClassDynamicData.ClassDynamic> classDynamicList;

		public void setClassDynamicList(List<ClassDynamicBean.ClassDynamicData.ClassDynamic> classDynamicList) {
			// Stores the reference, so later changes to that list show after notifyDataSetChanged.
			this.classDynamicList = classDynamicList;
		}

		@Override
		public int getCount() {
			// A null list, set when the shown feed's reply failed, counts as empty.
			return classDynamicList == null ? 0 : classDynamicList.size();
		}

		@Override
		public Object getItem(int position) {
			return classDynamicList == null ? null : classDynamicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// URLs of this row's media in grid order, passed to the photo screen so the tapped
			// index matches.
			final ArrayList<String> mediaUrlList = new ArrayList<String>();
			// position and the record are final so the click listeners below act on this row.
			final ClassDynamicBean.ClassDynamicData.ClassDynamic mClassDynamicRecord = classDynamicList.get(position);
			ViewHolder vh;
			// Views are looked up once per inflated row and kept in the tag; recycled rows reuse
			// them, so every field below must be set on each bind.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.class_dynamic_item, null);
				vh.parentsHeaderImg = (ImageView) convertView.findViewById(R.id.parents_header_img);
				vh.parents_dynamic_img_gridview = (GridView) convertView.findViewById(R.id.parents_dynamic_img_gridview);
				vh.class_dynamic_reply_layout = (LinearLayout) convertView.findViewById(R.id.class_dynamic_reply_layout);
				vh.parentsName = (TextView) convertView.findViewById(R.id.parents_name);
				vh.dynamicCreateTime = (TextView) convertView.findViewById(R.id.dynamic_create_time);
				vh.class_dynamic_rate_text = (TextView) convertView.findViewById(R.id.class_dynamic_rate_text);
				vh.parentsDynamicText = (TextView) convertView.findViewById(R.id.parents_dynamic_text);
				vh.star = (TextView) convertView.findViewById(R.id.star);
				vh.yesGood = (TextView) convertView.findViewById(R.id.yes_good);
				vh.leaveMsg = (TextView) convertView.findViewById(R.id.leave_msg);
				vh.dynamic_collect_text = (TextView) convertView.findViewById(R.id.dynamic_collect_text);
				vh.dynamic_collect_image = (ImageView) convertView.findViewById(R.id.dynamic_collect_image);
				vh.dynamic_content_layout = (RelativeLayout) convertView.findViewById(R.id.dynamic_content_layout);
				vh.dynamic_collect_layout = (RelativeLayout) convertView.findViewById(R.id.dynamic_collect_layout);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Comment views are added on every bind, so those left from the row's previous record
			// are removed first.
			vh.class_dynamic_reply_layout.removeAllViews();
			if (mClassDynamicRecord != null) {
				Drawable left, left1;
				// is_good Y shows the selected like icon and disables the button. Both branches
				// set icon and enabled state, since the view may come from another row.
				if ("Y".equals(mClassDynamicRecord.is_good)) {
					left = getResources().getDrawable(R.drawable.class_btnpraise_selected);
					left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
					vh.yesGood.setCompoundDrawables(left, null, null, null);
					vh.yesGood.setEnabled(false);
				} else {
					left1 = getResources().getDrawable(R.drawable.class_btnpraise_selector);
					left1.setBounds(0, 0, left1.getMinimumWidth(), left1.getMinimumHeight());
					vh.yesGood.setCompoundDrawables(left1, null, null, null);
					vh.yesGood.setEnabled(true);
				}
				
				Log.d(TAG, "mClassDynamicRecord.is_fav == " + mClassDynamicRecord.is_fav);
				// Same pattern for the star: is_fav Y shows it selected and disabled.
				if ("Y".equals(mClassDynamicRecord.is_fav)) {
					left = getResources().getDrawable(R.drawable.class_btnlike_selected);
					left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
					vh.star.setEnabled(false);
					vh.star.setCompoundDrawables(left, null, null, null);
				} else {
					left1 = getResources().getDrawable(R.drawable.class_btnlike_selector);
					left1.setBounds(0, 0, left1.getMinimumWidth(), left1.getMinimumHeight());
					vh.star.setEnabled(true);
					vh.star.setCompoundDrawables(left1, null, null, null);
				}

				String jid = mClassDynamicRecord.login_name;
				// Placeholder first, so a recycled row does not keep another user's avatar while
				// the cache lookup or VCardTask runs.
				vh.parentsHeaderImg.setImageResource(R.drawable.ic_avatar);
				if (jid != null) {
					Bitmap bitmap = imageCache.getBitmapFromMemCache(jid);
					if (bitmap != null) {
						vh.parentsHeaderImg.setImageBitmap(bitmap);
					} else {
						new VCardTask(ClassDynamicActivtiy.this, jid, vh.parentsHeaderImg).execute(XMPPHelper.splitJidAndServer(jid));
					}
				}
				// Opens the publish screen with type 101 and this row's user and media ids, for a
				// result so need_refresh can reload.
				vh.leaveMsg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent("com.sollario.parent.action.intent.PUBLISHCLZDYNAMIC");
						if (mIntent != null) {
							mIntent.putExtra("type", 101);
							mIntent.putExtra("user_id", mClassDynamicRecord.user_id);
							mIntent.putExtra("media_id", mClassDynamicRecord.media_id);
							startActivityForResult(mIntent, 0);
						}
					}
				});

				// Visible on every row; a tap sends the record id, the fixed argument "3" and the
				// author's user id.
				vh.star.setVisibility(View.VISIBLE);
				vh.star.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						ClassDynamicApi.addCollectFromClassDynamics(mContext, mHandler, String.valueOf(mClassDynamicRecord.id), "3", String.valueOf(mClassDynamicRecord.user_id));
					 // The 1 reply handler reads this position and feed, so they must hold the
					 // tapped row's index and feed when the reply is handled.
					 classDynamicCollectPosition = position;
					 classDynamicCollectFlag = responseFlag;
					}
				});

				// create_date is shown as formatted by TimeUtils.
				vh.dynamicCreateTime.setText(TimeUtils.getTimeFromCreateDate(mClassDynamicRecord.create_date));
				String fullNamestr;
				if (mClassDynamicRecord.user_role == 4) {
					if ("F".equals(mClassDynamicRecord.gender_type) || mClassDynamicRecord.gender_type == "F") {
						fullNamestr = mClassDynamicRecord.full_name + "妈妈";
					} else {
						fullNamestr = mClassDynamicRecord.full_name + "爸爸";
					}
				} else {
					fullNamestr = mClassDynamicRecord.full_name;
				}
				vh.parentsName.setText(fullNamestr);
				
				// obj_type 9 rows hide the content layout and show the shared item's title and
				// image; a tap on that layout opens its detail screen. Other types show the
				// content layout.
				if(mClassDynamicRecord.obj_type==9){
					vh.dynamic_content_layout.setVisibility(View.GONE);
					vh.dynamic_collect_layout.setVisibility(View.VISIBLE);
					vh.dynamic_collect_text.setText(mClassDynamicRecord.obj_title != null ? mClassDynamicRecord.obj_title : "");
					if (mClassDynamicRecord.obj_media_url != null) {
						mImageLoader.displayImage(mClassDynamicRecord.obj_media_url, vh.dynamic_collect_image, options);
					}
				}else{
					vh.dynamic_content_layout.setVisibility(View.VISIBLE);
					vh.dynamic_collect_layout.setVisibility(View.GONE);
				}
				
				vh.parentsDynamicText.setText(mClassDynamicRecord.content);

				// Each bind gets a new media adapter over the row's media_list. With no media the
				// grid's adapter is cleared so a recycled row shows no old images.
				if (mClassDynamicRecord.media_list != null && mClassDynamicRecord.media_list.size() > 0) {
					ClassDynamicMediaAdapter mClassDynamicMediaAdapter = new ClassDynamicMediaAdapter();
					mClassDynamicMediaAdapter.setMedia_list(mClassDynamicRecord.media_list);
					vh.parents_dynamic_img_gridview.setAdapter(mClassDynamicMediaAdapter);
					for (ClassDynamicBean.ClassDynamicData.ClassDynamicMedia m : mClassDynamicRecord.media_list) {
						mediaUrlList.add(m.media_url);
					}
				} else {
					vh.parents_dynamic_img_gridview.setAdapter(null);
				}

				// Comments are split: rate_score 1 entries are likes whose names are joined into
				// cdmcStr and counted, and all others are drawn as reply lines below.
				StringBuffer cdmcStr = new StringBuffer();
				int cdmcCount = 0;
				List<String> cdmcContentList = new ArrayList<String>();
				if (mClassDynamicRecord.media_comments != null && mClassDynamicRecord.media_comments.size() > 0) {
					List<ClassDynMediaComment> mediaComments = new ArrayList<ClassDynMediaComment>();
					for (ClassDynMediaComment cdmc : mClassDynamicRecord.media_comments) {
						if (cdmc.rate_score == 1) {
							if (cdmc.user_role == 4) {
								if ("F".equals(cdmc.gender_type) || cdmc.gender_type == "F") {
									cdmcStr.append(cdmc.full_name + "妈妈" + "  ");
								} else {
									cdmcStr.append(cdmc.full_name + "爸爸" + "  ");
								}
							} else {
								cdmcStr.append(cdmc.full_name + "  ");
							}

							cdmcCount++;
						} else {
							mediaComments.add(cdmc);
						}

						if (cdmc.content != null) {
							if (cdmc.user_role == 4) {
								if ("F".equals(cdmc.gender_type) || cdmc.gender_type == "F") {
									cdmcContentList.add(cdmc.full_name + "妈妈" + "：" + cdmc.content);
								} else {
									cdmcContentList.add(cdmc.full_name + "爸爸" + "：" + cdmc.content);
								}
							} else {
								cdmcContentList.add(cdmc.full_name + "：" + cdmc.content);
							}
						}

					}
					
					// Each non-like comment becomes a text line plus one 100 by 100 image per
					// attached media. Text only gives "name: content". Media only gives "name: "
					// and images. Both gives the text line and images. A comment with neither adds
					// nothing.
					for (ClassDynMediaComment c : mediaComments) {
						TextView contentTextView = new TextView(mContext);
						contentTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						contentTextView.setTextSize(14.0f);
						String str;
						if (c.user_role == 4) {
							if ("F".equals(c.gender_type) || c.gender_type == "F") {
								str = c.full_name + "妈妈";
							} else {
								str = c.full_name + "爸爸";
							}
						} else {
							str = c.full_name;
						}
						if (c.content != null && c.comment_media_list == null) {
							vh.class_dynamic_reply_layout.addView(contentTextView);
							contentTextView.setText(str + ": " + c.content);
						} else if (c.comment_media_list != null && c.content == null) {
							vh.class_dynamic_reply_layout.addView(contentTextView);
							contentTextView.setText(str + ": ");
							// Each image shows the loading animation until the snapshot loads,
							// fails or is cancelled; a tap opens the photo screen with that one
							// media_url at index 0.
							for(final ClassDynamicMediaCommentListBean.ClassDynMediaCommentData.CommentMedia cm : c.comment_media_list){
								ImageView cmImageView = new ImageView(mContext);		
								vh.class_dynamic_reply_layout.addView(cmImageView);
								cmImageView.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
								cmImageView.setImageResource(R.anim.loading);
								final AnimationDrawable animationDrawable = (AnimationDrawable) cmImageView.getDrawable();
								cmImageView.setOnClickListener(new View.OnClickListener() {								
									@Override
									public void onClick(View v) {
										ArrayList<String> mediaUrlList = new ArrayList<String>();
										Intent mIntent = new Intent("com.sollario.parent.action.intent.CLASSDYNAMICPHOTO");
										mediaUrlList.add(cm.media_url);
										if (mIntent != null) {
											mIntent.putExtra("item_id", 0);
											mIntent.putStringArrayListExtra("mediaUrlList", mediaUrlList);
											startActivity(mIntent);
										}
									}
								});
								
								mImageLoader.displayImage(cm.media_snapshot, cmImageView, options, new ImageLoadingListener() {					
									@Override
									public void onLoadingStarted(String arg0, View arg1) {
										animationDrawable.start();
									}

									@Override
									public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
										animationDrawable.stop();
									}

									@Override
									public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
										animationDrawable.stop();
									}

									@Override
									public void onLoadingCancelled(String arg0, View arg1) {
										animationDrawable.stop();
									}
								});
								
							}
						} else if (c.comment_media_list != null && c.content != null){
							vh.class_dynamic_reply_layout.addView(contentTextView);
							contentTextView.setText(str + ": " + c.content);
							for(final ClassDynamicMediaCommentListBean.ClassDynMediaCommentData.CommentMedia cm : c.comment_media_list){
								ImageView cmImageView = new ImageView(mContext);		
								vh.class_dynamic_reply_layout.addView(cmImageView);
								cmImageView.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
								cmImageView.setImageResource(R.anim.loading);
								final AnimationDrawable animationDrawable = (AnimationDrawable) cmImageView.getDrawable();
								cmImageView.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										ArrayList<String> mediaUrlList = new ArrayList<String>();
										Intent mIntent = new Intent("com.sollario.parent.action.intent.CLASSDYNAMICPHOTO");
										mediaUrlList.add(cm.media_url);
										if (mIntent != null) {
											mIntent.putExtra("item_id", 0);
											mIntent.putStringArrayListExtra("mediaUrlList", mediaUrlList);
											startActivity(mIntent);
										}
									}
								});
								// Media with file_type_dsid 4 get no snapshot load and are hidden;
								// this check is made only when the comment has both text and
								// media.
								if(cm.file_type_dsid!=4){
									mImageLoader.displayImage(cm.media_snapshot, cmImageView, options, new ImageLoadingListener() {					
										@Override
										public void onLoadingStarted(String arg0, View arg1) {
											animationDrawable.start();
										}
										
										@Override
										public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
											animationDrawable.stop();
										}
										
										@Override
										public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
											animationDrawable.stop();
										}
										
										@Override
										public void onLoadingCancelled(String arg0, View arg1) {
											animationDrawable.stop();
										}
									});
								}else{
									cmImageView.setVisibility(View.GONE);
								}
								
							}
							
						}

					}
				}

				// Example: likes from two users A and B who are not role 4 give "A  B  " followed
				// by the count suffix with 2. With no likes the text is cleared for the recycled
				// view.
				if (cdmcCount > 0) {
					cdmcStr.append("等" + cdmcCount + "人觉得很赞");
					vh.class_dynamic_rate_text.setText(cdmcStr.toString());
				} else {
					vh.class_dynamic_rate_text.setText("");
				}

				// Tapping a grid image passes its index and all of this row's media URLs to the
				// photo screen.
				vh.parents_dynamic_img_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int itemId, long arg3) {
						Intent mIntent = new Intent("com.sollario.parent.action.intent.CLASSDYNAMICPHOTO");
						if (mIntent != null) {
							mIntent.putExtra("item_id", itemId);
							mIntent.putStringArrayListExtra("mediaUrlList", mediaUrlList);
							startActivity(mIntent);
						}
					}
				});

				vh.yesGood.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends a rating of 1 for this row's media and records its media id and
						// row index for the 10018 and 10021 replies.
						RateMediaApi.rateMedia(mContext, mHandler, 1, mClassDynamicRecord.media_id);
						classDynamicMediaId = mClassDynamicRecord.media_id;
						classDynamicMediaCommentPosition = position;
					}
				});

				// Set on every row, but the layout is visible only for obj_type 9 rows.
				vh.dynamic_collect_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent("com.sollario.parent.action.intent.COLLECTIONDETAIL");					
							mIntent.putExtra("collection_id", mClassDynamicRecord.obj_id);
							mIntent.putExtra("collection_name", mClassDynamicRecord.obj_title);
							mIntent.putExtra("is_circle", true);
							startActivity(mIntent);						
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			ImageView parentsHeaderImg, dynamic_collect_image;
			TextView parentsName, dynamicCreateTime, parentsDynamicText, star, yesGood, leaveMsg, dynamic_collect_text;
			GridView parents_dynamic_img_gridview;
			LinearLayout class_dynamic_reply_layout;
			TextView class_dynamic_rate_text;
			RelativeLayout dynamic_content_layout,dynamic_collect_layout;
		}
	}

	/**
	 * Fills the picture grid of one row; getView makes a new instance on every bind.
	 */
	private class ClassDynamicMediaAdapter extends BaseAdapter {
		private List<ClassDynamicBean.ClassDynamicData.ClassDynamicMedia> media_list;

		public void setMedia_list(List<ClassDynamicBean.ClassDynamicData.ClassDynamicMedia> media_list) {
			this.media_list = media_list;
		}

		@Override
		public int getCount() {
			return media_list == null ? 0 : media_list.size();
		}

		@Override
		public Object getItem(int position) {
			return media_list == null ? null : media_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClassDynamicBean.ClassDynamicData.ClassDynamicMedia mClassDynamicMedia = media_list.get(position);
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.class_dynamic_media_item, null);
				vh.classDynamicMediaImg = (ImageView) convertView.findViewById(R.id.class_dynamic_media_img);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Each bind starts from the loading animation; a null media_url leaves it shown and
			// not started.
			vh.classDynamicMediaImg.setImageResource(R.anim.loading);
			final AnimationDrawable animationDrawable = (AnimationDrawable) vh.classDynamicMediaImg.getDrawable();
			
			String url = mClassDynamicMedia.media_url;
			if (url != null) {
				mImageLoader.displayImage(mClassDynamicMedia.media_url, vh.classDynamicMediaImg, options,new ImageLoadingListener() {					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						animationDrawable.start();
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						animationDrawable.stop();
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						animationDrawable.stop();
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						animationDrawable.stop();
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			ImageView classDynamicMediaImg;
		}
	}

	/**
	 * Draws a comment list in fixed row views: text only, image only with a name label, image and
	 * text, or all three views hidden when both are null.
	 */
	private class ClassDynamicReplyAdapter extends BaseAdapter {
		private List<ClassDynMediaComment> media_comments;

		public void setMedia_comments(List<ClassDynMediaComment> media_comments) {
			this.media_comments = media_comments;
		}

		@Override
		public int getCount() {
			return media_comments == null ? 0 : media_comments.size();
		}

		@Override
		public Object getItem(int position) {
			return media_comments == null ? null : media_comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClassDynMediaComment mClassDynamicMediaComment = media_comments.get(position);
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.class_dynamic_reply_item, null);
				vh.class_dynamic_reply = (TextView) convertView.findViewById(R.id.class_dynamic_reply);
				vh.class_dynamic_reply_text = (TextView) convertView.findViewById(R.id.class_dynamic_reply_text);
				vh.class_dynamic_reply_img = (ImageView) convertView.findViewById(R.id.class_dynamic_reply_img);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Each branch sets the visibility of all three views because row views are recycled.
			if (mClassDynamicMediaComment.content != null && mClassDynamicMediaComment.comment_media_snapshot_url == null) {
				vh.class_dynamic_reply_text.setText(mClassDynamicMediaComment.full_name + "：" + mClassDynamicMediaComment.content);
				vh.class_dynamic_reply_text.setVisibility(View.VISIBLE);
				vh.class_dynamic_reply.setVisibility(View.INVISIBLE);
				vh.class_dynamic_reply_img.setVisibility(View.INVISIBLE);
			} else if (mClassDynamicMediaComment.comment_media_snapshot_url != null && mClassDynamicMediaComment.content == null) {
				vh.class_dynamic_reply_img.setImageResource(R.anim.loading);
				final AnimationDrawable animationDrawable = (AnimationDrawable) vh.class_dynamic_reply_img.getDrawable();
				mImageLoader.displayImage(mClassDynamicMediaComment.comment_media_snapshot_url, vh.class_dynamic_reply_img, options,new ImageLoadingListener() {					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						animationDrawable.start();
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						animationDrawable.stop();
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						animationDrawable.stop();
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						animationDrawable.stop();
					}
				});
				vh.class_dynamic_reply.setText(mClassDynamicMediaComment.full_name + "：");
				vh.class_dynamic_reply_img.setVisibility(View.VISIBLE);
				vh.class_dynamic_reply.setVisibility(View.VISIBLE);
				vh.class_dynamic_reply_text.setVisibility(View.INVISIBLE);
			} else if (mClassDynamicMediaComment.comment_media_snapshot_url != null && mClassDynamicMediaComment.content != null) {
				vh.class_dynamic_reply_img.setImageResource(R.anim.loading);
				final AnimationDrawable animationDrawable = (AnimationDrawable) vh.class_dynamic_reply_img.getDrawable();
				mImageLoader.displayImage(mClassDynamicMediaComment.comment_media_snapshot_url, vh.class_dynamic_reply_img, options,new ImageLoadingListener() {					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						animationDrawable.start();
					}
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						animationDrawable.stop();
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						animationDrawable.stop();
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						animationDrawable.stop();
					}
				});
				vh.class_dynamic_reply.setText(mClassDynamicMediaComment.full_name + "：");
				vh.class_dynamic_reply_img.setVisibility(View.VISIBLE);
				vh.class_dynamic_reply.setVisibility(View.VISIBLE);
				vh.class_dynamic_reply_text.setVisibility(View.VISIBLE);
			} else {
				vh.class_dynamic_reply_text.setVisibility(View.INVISIBLE);
				vh.class_dynamic_reply_img.setVisibility(View.INVISIBLE);
				vh.class_dynamic_reply.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView class_dynamic_reply, class_dynamic_reply_text;
			ImageView class_dynamic_reply_img;
		}
	}

	/**
	 * Detects a finger swipe up released while the end of the list is visible, then asks for the
	 * shown feed's next page.
	 */
	private View.OnTouchListener clzDynTouchListener = new View.OnTouchListener() {
		// yBegin 0 means no start point yet; it is reset after each release.
		float yBegin = 0, yEnd = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				yBegin = event.getY();
				break;

			case MotionEvent.ACTION_UP:
				yEnd = event.getY();
				// The finger moved up when the start y is larger than the end y, e.g. down at 800
				// and up at 300 gives 500, which is true.
				boolean flag = (yBegin - yEnd > 0) ? true : false;
				if (flag) {
					// The end is visible when the first visible index plus the visible count
					// equals the total, e.g. 10 + 5 == 15. These are the last counts the scroll
					// listener saw.
					if ((clzDynListfvi + clzDynListvic) == clzDynListtic) {
						Log.d(TAG, "向下滑动到底");
						switch (responseFlag) {
						case 101:// 关于我
							getNextPage(about_me_next_page);
							break;

						case 102:// 我部落的
							getNextPage(ideply_next_page);
							break;

						case 103:// 我的动态
							getNextPage(my_next_page);
							break;
						}
					} else {
						Log.d(TAG, "向下滑动");
					}
				} else {
					Log.d(TAG, "向上滑动");
				}
				yBegin = 0;
				break;

			case MotionEvent.ACTION_MOVE:
				// If the down event was not seen, the first move sets the start point.
				if (yBegin == 0) {
					yBegin = event.getY();
				}
				break;
			}
			// Returns false so the list still scrolls and handles its own clicks.
			return false;
		}
	};

	// OnScrollListener滚动监听
	private AbsListView.OnScrollListener clzDynScrListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Only records the counts for the touch listener; scroll state changes are ignored.
			clzDynListfvi = firstVisibleItem;
			clzDynListvic = visibleItemCount;
			clzDynListtic = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending getData post and any queued replies so none run after the activity is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
	}
}
