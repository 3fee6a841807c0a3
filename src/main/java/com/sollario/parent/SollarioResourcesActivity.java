/*
 * Shows one of four parent-facing screens chosen by the integer "type" extra: a grid of shared
 * resources, a time-management form, an about/purchase page, or a study-supervision view of the
 * child device's usage. onCreate wires the views, picks the mode and starts a request through
 * SollarioInfoApi, passing mHandler. Replies arrive as Messages: the what code picks the parsing
 * branch and obj holds a response bean. Fields such as userStatus, time, historyList,
 * videoDuration and gameDuration are written by the handler and read later by the click, swipe and
 * date callbacks, so those callbacks see whatever the last reply left there. Horizontal swipes
 * switch between a total-hours panel and a chart, and the date dialog reloads usage for a chosen
 * day.
 */
package com.sollario.parent;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sollario.parent.adapter.ShareGameAdapter;
import com.sollario.parent.adapter.ShareResourcesAdapter;
import com.sollario.parent.adapter.UseRzbHistoryListAdapter;
import com.sollario.parent.api.SollarioInfoApi;
import com.sollario.parent.model.AboutUseTimeBean;
import com.sollario.parent.model.AboutUseTimeBean.AboutUseTimeData.AboutUseTimeRecord;
import com.sollario.parent.model.AboutUseTimeBean.AboutUseTimeData.AboutUseTimeRecord.AboutUseTimeHistory;
import com.sollario.parent.model.ParentsShowResourcesBean;
import com.sollario.parent.model.ParentsShowResourcesBean.ParentsShowResourcesData.ParentsShowResourcesRecords;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.model.RzbUseTimeBean;
import com.sollario.parent.model.SollarioShareGameBean;
import com.sollario.parent.model.SollarioShareGameBean.SollarioShareData.SollarioShareGameRecords;
import com.sollario.parent.model.UseTimeBean;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.TimeUtils;
import com.sollario.parent.widget.ChartView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 盒子的时间管理、关于页面和学习督管页面
 */
public class SollarioResourcesActivity extends BaseActivity implements View.OnClickListener, TimePicker.OnTimeChangedListener {

	private static final String TAG = SollarioResourcesActivity.class.getSimpleName();
	private GridView gvShareResources;
	private GridView gvHishtoryList;
	/**
	 * Id passed to showDialog and matched in onCreateDialog; any other id makes onCreateDialog
	 * return null.
	 */
	private static final int DATE_DIALOG_ID = 0;
	private Button btnDate;
	private ImageButton btnBack;
	private ImageButton btnLeft;
	private ImageButton btnRight;
	private Button actionbar_back_btn;
	private Button actionbar_menu_btn;
	private TextView actionbar_title;
	private TextView textTitle;
	private ScrollView relativeAboutRzb;
	private RelativeLayout relativeGetUseTime;
	private RelativeLayout relativeSetUseTime;
	private RelativeLayout relativeTitle;
	private RelativeLayout relativeSollarioUseTimeLeft;
	private RelativeLayout relativeSollarioUseTimeRight;
	private RelativeLayout child_about_rzb_layout;
	private Button btnSetTime;
	private TextView textDateInfo;
	private Button btn_about_rzb;
	private ShareGameAdapter shareGameAdapter;
	private ShareResourcesAdapter shareResourcesAdapter;
	private List<ParentsShowResourcesRecords> parentsShowResourcesRecords;
	private List<SollarioShareGameRecords> sollarioShareGameRecords;
	/**
	 * Total hours of the last active usage record, summed in handler case 3 for type 5 and shown
	 * by onFling in the left panel.
	 */
	private double time = 0;
	private String videoDuration = "";
	private String gameDuration = "";
	private ProgressBar pro;
	/**
	 * Status of the last usage record the handler examined; "N" stops parsing and shows
	 * child_about_rzb_layout, and the menu button ignores clicks while it is "N".
	 */
	private String userStatus = "";
	private String boxName;
	private int type;
	/**
	 * 1-based page of the shared-app list, sent with page_size as the page length; only the
	 * pull-up gesture in shareGame advances it.
	 */
	private int page = 1;
	private int page_size = 10;
	/**
	 * Latest values from the grid's scroll listener, read by the touch listener to tell whether
	 * the grid is scrolled to its end.
	 */
	private int gridViewFirstVisibleItem;
	private int gridViewVisibleItemCount;
	private int gridViewTotalItemCount;
	/**
	 * Y of the last grid ACTION_DOWN; tempY is that minus the ACTION_UP Y, so a positive tempY
	 * means the finger moved up.
	 */
	private int startY;
	private int tempY = 0;
	private ImageView imagePlay;
	private float startX;
	private float endX;
	/**
	 * Start as today with Calendar's 0-based month; onDateSet leaves mMonth 1-based after it
	 * builds the query date.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private TimePicker tpVideo;
	private TimePicker tpGame;
	/**
	 * When true, handler case 2 empties allShareGameRecords before adding a page; the pull-up
	 * handler sets it false so pages accumulate. It defaults to false.
	 */
	private boolean allResourceListClearFlag;

	private TextView redTextView;

	private Button searchDealerBtn;

	private TextView tvNotSkim;

	/**
	 * Set only by the date button and cleared in onDateSet, so each button press triggers at most
	 * one usage reload.
	 */
	private boolean isFirst = false;

	private boolean isFirstLeft = true;

	private TextView leftTimeText;

	/**
	 * False while the about details replace the purchase prompt; the back button and back key then
	 * step back instead of closing.
	 */
	private boolean isFirstPage = true;

	private List<AboutUseTimeRecord> aboutUseTimeRecords;

	/**
	 * Chart series colours, reused cyclically by record index: index 4 gets BLUE again, index 5
	 * GREEN.
	 */
	private int[] colors = new int[] { Color.BLUE, Color.GREEN, Color.YELLOW,
			Color.CYAN };
	/**
	 * History of the last active usage record, shown in gvHishtoryList for type 5.
	 */
	private List<AboutUseTimeHistory> historyList;
	private UseRzbHistoryListAdapter listAdapter;

	private int gameProgress;

	private int tvProgress;

	/**
	 * Accumulates shared-app records across pages; the grid adapter is given this list, not just
	 * the latest page.
	 */
	private List<SollarioShareGameRecords> allShareGameRecords = new ArrayList<SollarioShareGameRecords>();
	private static final String MEDIA_URL = "/help/rzb_help.mp4";

	/*
	 * 解析数据
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each case casts msg.obj to the bean it expects; what 4 reports the set-time result
			// and 5 fills the time pickers.
			switch (msg.what) {
			case 1:
				pro.setVisibility(View.GONE);
				ParentsShowResourcesBean vb = (ParentsShowResourcesBean) msg.obj;
				// Only a non-empty record list replaces the grid content; an empty or missing
				// reply just hides the progress bar.
				if (vb != null && vb.data != null && vb.data.records != null && vb.data.records.size() >= 1) {
					parentsShowResourcesRecords = vb.data.records;

					gvShareResources.setAdapter(shareResourcesAdapter);
					shareResourcesAdapter.setRecords(parentsShowResourcesRecords);
				}
				break;
			case 2:
				pro.setVisibility(View.GONE);
				// Clearing happens before the null check on the reply, so a failed reply with the
				// flag set still empties the accumulated list.
				if (allResourceListClearFlag && allShareGameRecords != null) {
					allShareGameRecords.clear();
				}
				SollarioShareGameBean bean = (SollarioShareGameBean) msg.obj;
				// A reply with no records only toasts, so pulling up past the last page keeps the
				// existing items on screen.
				if (bean != null && bean.data != null && bean.data.records != null && bean.data.records.size() >= 1) {
					sollarioShareGameRecords = bean.data.records;
					allShareGameRecords.addAll(sollarioShareGameRecords);
					gvShareResources.setAdapter(shareGameAdapter);
					shareGameAdapter.setRecords(allShareGameRecords);
				} else {
					Toast.makeText(SollarioResourcesActivity.this, R.string.common_no_resource, Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				pro.setVisibility(View.GONE);
				AboutUseTimeBean bean2 = (AboutUseTimeBean) msg.obj;
				// Nothing below runs for an empty or missing record list, so the screen stays in
				// its previous state.
				if (bean2 != null && bean2.data != null && bean2.data.record != null && bean2.data.record.size() >= 1) {
					aboutUseTimeRecords = bean2.data.record;
					List<UseTimeBean> list = new ArrayList<UseTimeBean>();
					String[] data = null;
					// Records are turned into chart series until the first one with status "N";
					// that record and any after it are skipped.
					for (int i = 0; i < aboutUseTimeRecords.size(); i++) {
						userStatus = aboutUseTimeRecords.get(i).userStatus;
						if (userStatus == null || !userStatus.equals("N")) {
							UseTimeBean b = new UseTimeBean();
							b.setName(aboutUseTimeRecords.get(i).name);
							data = aboutUseTimeRecords.get(i).data.split(",");
							// Each series keeps the comma-separated data string split into an
							// array, e.g. "1,2.5" becomes {"1","2.5"}.
							b.setColor(colors[i % colors.length]);
							b.setTime(data);
							list.add(b);
							// Overwritten each pass, so historyList and data both end up holding
							// the last active record's values.
							historyList = aboutUseTimeRecords.get(i).historyList;
						} else {
							break;
						}
					}
					// userStatus is checked after the loop, so "N" on any record reached (not only
					// the first) shows the prompt layout instead of the usage views.
					if (userStatus != null && userStatus.equals("N")) {
						child_about_rzb_layout.setVisibility(View.VISIBLE);
					} else {
						// Time management shows the editing form and then asks for the current
						// limits with the date-less getUseTime overload.
						if (type == 3) {
							relativeSetUseTime.setVisibility(View.VISIBLE);
							tpVideo.setIs24HourView(true);
							tpGame.setIs24HourView(true);
							SollarioInfoApi.getUseTime(SollarioResourcesActivity.this, mHandler);
						} else if (type == 5) {
							if (historyList != null && historyList.size() > 0) {
								tvNotSkim.setVisibility(View.GONE);
								listAdapter = new UseRzbHistoryListAdapter(SollarioResourcesActivity.this);
								gvHishtoryList.setAdapter(listAdapter);
								listAdapter.setList(historyList);
							} else {
								tvNotSkim.setVisibility(View.VISIBLE);
							}
							// This sums the comma-separated values of the last active record into
							// time; "1.5,2,0.5" gives 4.0. time is reset first.
							time = 0;
							for (int i = 0; i < data.length; i++) {
								time += Double.parseDouble(data[i]);
							}
							// Old charts are removed first so repeated date picks don't stack
							// charts; the new one is fixed at 900 by 250 pixels with 10-pixel
							// margins.
							relativeSollarioUseTimeRight.removeAllViews();
							RelativeLayout.LayoutParams parm;
							ChartView myView = new ChartView(SollarioResourcesActivity.this);
							myView.getScreen(SollarioResourcesActivity.this);
							myView.SetInfo(list, boxName + "使用时间");
							myView.invalidate();
							parm = new RelativeLayout.LayoutParams(900, 250);
							parm.setMargins(10, 10, 10, 10);
							myView.setLayoutParams(parm);
							relativeGetUseTime.setVisibility(View.VISIBLE);
							relativeSollarioUseTimeRight.addView(myView);
						}
					}
				}
				break;
			case 4:
				ResponeBase respone = (ResponeBase) msg.obj;
				// A code of 0 counts as success; any other code shows the failure toast.
				if (respone.code == 0) {
					Toast.makeText(SollarioResourcesActivity.this, "使用时间设置成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SollarioResourcesActivity.this, "使用时间设置失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 5:
				RzbUseTimeBean useTimeBean = (RzbUseTimeBean) msg.obj;
				if (useTimeBean != null && useTimeBean.data != null) {
					videoDuration = useTimeBean.data.video_duration;
					gameDuration = useTimeBean.data.game_duration;
					int videoHour = 0;
					int videoMinite = 0;
					int gameHour = 0;
					int gameMinite = 0;
					// Durations are "hours:minutes" strings: "01:30" gives hour 1, minute 30. A
					// value without a colon, or null, leaves that picker at 0:00.
					if (videoDuration != null && videoDuration.indexOf(":") >= 0) {
						videoHour = Integer.parseInt(videoDuration.substring(0, videoDuration.indexOf(":")));
						videoMinite = Integer.parseInt(videoDuration.substring(videoDuration.indexOf(":") + 1));
					}
					if (gameDuration != null && gameDuration.indexOf(":") >= 0) {
						gameHour = Integer.parseInt(gameDuration.substring(0, gameDuration.indexOf(":")));
						gameMinite = Integer.parseInt(gameDuration.substring(gameDuration.indexOf(":") + 1));
					}
					tpVideo.setCurrentHour(videoHour);
					tpVideo.setCurrentMinute(videoMinite);
					tpGame.setCurrentHour(gameHour);
					tpGame.setCurrentMinute(gameMinite);
				}
				break;
			}
		}

	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sollario_rescources);
		// Box name from preferences, used in the titles and the purchase prompt; a default is used
		// when none is stored.
		boxName = PreferenceUtils.getPrefString(this, "box_name", "V教学生端");
		// The "type" extra selects the mode: 1 is the shared resources, 3 time management, 4 the
		// about page, 5 study supervision. Any other value sets no title and loads nothing.
		type = getIntent().getIntExtra("type", 0);
		actionbar_back_btn = (Button) findViewById(R.id.btn_come_back);
		actionbar_title = (TextView) findViewById(R.id.text_title);
		actionbar_menu_btn = (Button) findViewById(R.id.btn_release);
		pro = (ProgressBar) findViewById(R.id.progress_id);
		relativeSollarioUseTimeRight = (RelativeLayout) findViewById(R.id.relative_sollario_use_time_right);
		relativeSollarioUseTimeLeft = (RelativeLayout) findViewById(R.id.relative_sollario_use_time_left);
		relativeGetUseTime = (RelativeLayout) findViewById(R.id.relative_show_use_time);
		relativeSetUseTime = (RelativeLayout) findViewById(R.id.relative_set_use_time);
		relativeAboutRzb = (ScrollView) findViewById(R.id.relative_about_rzb);
		child_about_rzb_layout = (RelativeLayout) findViewById(R.id.relative_track_rzb);
		imagePlay = (ImageView) findViewById(R.id.child_question_body_img);
		textDateInfo = (TextView) findViewById(R.id.text_middle);
		gvShareResources = (GridView) findViewById(R.id.gv_share_resources);
		btn_about_rzb = (Button) findViewById(R.id.btn_about_rzb);
		btnSetTime = (Button) findViewById(R.id.btn_set_time);
		btnLeft = (ImageButton) findViewById(R.id.btn_left);
		btnRight = (ImageButton) findViewById(R.id.btn_right);
		btnDate = (Button) findViewById(R.id.btn_date);
		gvHishtoryList = (GridView) findViewById(R.id.gv_history_list);
		tvNotSkim = (TextView) findViewById(R.id.tv_not_skim);
		tpVideo = (TimePicker) findViewById(R.id.tp_video);
		tpGame = (TimePicker) findViewById(R.id.tp_game);
		btn_about_rzb.setText("关于" + boxName);
		redTextView = (TextView) findViewById(R.id.text_about_rzb);
		searchDealerBtn = (Button) findViewById(R.id.search_dealer);
		redTextView.setText("您尚未为子女购买"+boxName+",购买请联系当地经销商！");

		// Each mode makes one initial call: type 1 fetches the first resource page, types 3 and 5
		// fetch today's usage, and type 4 only shows the about view.
		if (type == 1) {
			actionbar_title.setText("资讯信息");
			shareResourcesAdapter = new ShareResourcesAdapter(this);
			gvShareResources.setVisibility(View.VISIBLE);
			pro.setVisibility(View.VISIBLE);
			SollarioInfoApi.getShowResources(this, mHandler, page, page_size);
		} else if (type == 3) {
			actionbar_title.setText("时间管理");
			// Today's date in yyyy-MM-dd is the query key, the same format onDateSet builds for
			// other days.
			showSollarioTime(TimeUtils.getDateFromDate("yyyy-MM-dd", new Date()));
			String jid = getIntent().getStringExtra("jid");
			// After 500 ms the row matching the "jid" extra is marked delivered in the local chat
			// table.
			markAsReadDelayed(jid, 500);
		} else if (type == 4) {
			actionbar_title.setText("关于" + boxName);
			relativeAboutRzb.setVisibility(View.VISIBLE);
		} else if (type == 5) { // 使用情况
			actionbar_title.setText("学习督管");
			showSollarioTime(TimeUtils.getDateFromDate("yyyy-MM-dd", new Date()));
			// Replaces the menu button's background with a trailing time icon; clicking it opens
			// the set-time form.
			actionbar_menu_btn.setBackgroundResource(0);
			actionbar_menu_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.top_btntime_selector, 0);
		}

		searchDealerBtn.setOnClickListener(this);
		actionbar_menu_btn.setOnClickListener(this);
		actionbar_back_btn.setOnClickListener(this);
		btn_about_rzb.setOnClickListener(this);
		imagePlay.setOnClickListener(this);
		btnSetTime.setOnClickListener(this);
		btnDate.setOnClickListener(this);
		tpVideo.setOnTimeChangedListener(this);
		tpGame.setOnTimeChangedListener(this);

		// The dialog opens on these values; the label shows the month plus one because Calendar
		// months start at 0.
		final Calendar currentDate = Calendar.getInstance();
		mYear = currentDate.get(Calendar.YEAR);
		mMonth = currentDate.get(Calendar.MONTH);
		mDay = currentDate.get(Calendar.DAY_OF_MONTH);
		textDateInfo.setText(mYear + "年" + (mMonth + 1) + "月" + mDay + "日");
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Keeps the chosen limit as zero-padded "HH:mm" text, e.g. 7 and 5 give "07:05", ready for
		// setUseTime.
		if (view == tpVideo) {
			videoDuration = new StringBuilder().append(pad(hourOfDay)).append(":").append(pad(minute)).toString();
		} else if (view == tpGame) {
			gameDuration = new StringBuilder().append(pad(hourOfDay)).append(":").append(pad(minute)).toString();
		}
	}
	
	/**
	 * The Handler binds to the calling thread's looper, so from onCreate markAsRead runs on the
	 * main thread once delay milliseconds have passed.
	 */
	private void markAsReadDelayed(final String id, int delay) {
	    new Handler().postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            markAsRead(id);
	        }
	    }, delay);
	}

	/**
	 * Sets delivery_status to 1 on rows whose jid equals the argument; nothing happens when the
	 * application has no database helper.
	 */
	private void markAsRead(String JID) {
	    ContentValues values = new ContentValues();
	    values.put("delivery_status", 1);

	    if (((SollarioApplication)getApplication()).operationDBHelper != null) {
            ((SollarioApplication)getApplication()).operationDBHelper.chatUtil.update(values, "jid = ?", new String[]{JID});
	    }
	} 

	/**
	 * Pads to two digits: 9 becomes "09", 12 stays "12".
	 */
	private static String pad(int c) {
		return (c >= 10) ? (String.valueOf(c)) : ("0" + String.valueOf(c));
	}

	/**
	 * @方法描述：分享应用
	 * 
	 */
	private void showGame() {
		// Requests page "page" of shared apps; handler case 2 appends or replaces according to
		// allResourceListClearFlag.
		pro.setVisibility(View.VISIBLE);
		SollarioInfoApi.getShareApp(this, mHandler, page, page_size);
	}

	/**
	 * @方法描述：显示使用时间
	 * 
	 */
	private void showSollarioTime(String time) {
		// Empties the current history list in place, so an adapter still holding it shows nothing,
		// then requests usage for the given yyyy-MM-dd day.
		pro.setVisibility(View.VISIBLE);
		if (historyList != null) {
			historyList.clear();
		}
		SollarioInfoApi.getUseTime(this, mHandler, time);
	}

	private void shareGame() {
		// Pull-up paging: an upward drag that ends while the last item is visible loads the next
		// page and appends it.
		gvShareResources.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startY = (int) event.getY();
					break;
				case MotionEvent.ACTION_UP:
					tempY = startY - (int) event.getY();
					// With first visible 6, 4 visible and 10 total, 6 + 4 == 10, so the grid
					// counts as at its end.
					boolean isScrollToBottom = gridViewFirstVisibleItem
							+ gridViewVisibleItemCount == gridViewTotalItemCount;
					if (tempY > 0 && isScrollToBottom) {
						allResourceListClearFlag = false;
						page++;
						showGame();
					}

					break;
				}
				// Returning false leaves the event to the grid, so normal scrolling still works.
				return false;
			}
		});
		// Only onScroll records anything; the touch listener reads these values on ACTION_UP.
		gvShareResources.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				gridViewFirstVisibleItem = firstVisibleItem;
				gridViewVisibleItemCount = visibleItemCount;
				gridViewTotalItemCount = totalItemCount;
			}
		});

	}

	@Override
	public void onClick(View v) {
		// On the about details the back button returns to the prompt; otherwise it closes the
		// activity.
		if (v == actionbar_back_btn) {
			if (isFirstPage) {
				finish();
			} else {
				isFirstPage = true;
				child_about_rzb_layout.setVisibility(View.VISIBLE);
				relativeAboutRzb.setVisibility(View.GONE);
			}
		} else if (v == btnSetTime) {
			Log.d(TAG, "videoDuration--" + videoDuration + "--" + "gameDuration--" + gameDuration);
			// Sends the last strings from the pickers or the server; if neither set them they are
			// still empty.
			SollarioInfoApi.setUseTime(this, mHandler, videoDuration,
					gameDuration);

		} else if (v == btnDate) {
			// Arms the one-shot reload flag before showing the date dialog.
			isFirst = true;
			showDialog(DATE_DIALOG_ID);
		} else if (v == imagePlay) {
			// 调用系统播放器播放帮助视频
			Intent mIntent = new Intent(Intent.ACTION_VIEW);
			mIntent.setDataAndType(Uri.parse("http://media.example" + MEDIA_URL), "video/*");
			startActivity(mIntent);
		} else if (v == btn_about_rzb) {
			// Swaps the purchase prompt for the about details; back undoes this via isFirstPage.
			isFirstPage = false;
			relativeAboutRzb.setVisibility(View.VISIBLE);
			child_about_rzb_layout.setVisibility(View.GONE);

		} else if (v == actionbar_menu_btn) {
			// Switches from the chart to the set-time form and loads the current limits, unless
			// the last status was "N".
			if (userStatus == null || !userStatus.equals("N")) {
				relativeSollarioUseTimeRight.removeAllViews();
				relativeGetUseTime.setVisibility(View.GONE);
				actionbar_menu_btn.setVisibility(View.GONE);
				relativeSetUseTime.setVisibility(View.VISIBLE);
				tpVideo.setIs24HourView(true);
				tpGame.setIs24HourView(true);
				SollarioInfoApi.getUseTime(this, mHandler);
			}
		} else if (v == searchDealerBtn) {
			// 跳转到经销商页面
			Intent intent = new Intent();
			// Opens the dealer list and closes this screen, so back does not return here.
			intent.setClass(this, ProxyUsersActivity.class);
			startActivity(intent);
			finish();
		}
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Stores the date with the 0-based month for the label, then adds one for the query
			// string.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			textDateInfo.setText(new StringBuilder().append(mYear).append("年").append(mMonth + 1)
					.append("月").append(mDay).append("日"));
			mMonth++;
			if (isFirst) {
				isFirst = false;
				// Pads month and day below 10 with a leading zero, e.g. month 3 and day 7 end in
				// "-03-07", matching yyyy-MM-dd.
				if (mMonth < 10 && mDay >= 10) {
					showSollarioTime(new StringBuilder().append(mYear).append("-").append("0")
							.append(mMonth).append("-").append(mDay).toString());
				} else if (mDay < 10 && mMonth < 10) {
					showSollarioTime(new StringBuilder().append(mYear).append("-").append("0")
							.append(mMonth).append("-").append("0").append(mDay).toString());
				} else if (mMonth >= 10 && mDay < 10) {
					showSollarioTime(new StringBuilder().append(mYear).append("-").append(mMonth)
							.append("-").append("0").append(mDay).toString());
				} else {
					showSollarioTime(new StringBuilder().append(mYear).append("-").append(mMonth)
							.append("-").append(mDay).toString());
				}
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// The dialog opens on the stored year, month and day.
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);

			break;
		}
		return dialog;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			endX = event.getX();
			// Only gestures released between y 60 and 300 pixels count as swipes; ones released
			// elsewhere are ignored.
			if (event.getY() > 60 && event.getY() < 300) {
				onFling();
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void onFling() {
		// A leftward swipe (startX greater than endX) shows the total hours; a zero-distance or
		// rightward one shows the chart.
		if (startX - endX > 0) {
			btnLeft.setBackgroundResource(R.drawable.software_switch_selected);
			btnRight.setBackgroundResource(R.drawable.software_switch_normal);
			// The text view is built only on the first leftward swipe. Later swipes update its
			// text to the current time. Gravity 17 centers the text.
			if (isFirstLeft) {
				RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(900, 250);
				parm.setMargins(10, 10, 10, 10);
				TextView textTime = new TextView(SollarioResourcesActivity.this);
				textTime.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
				textTime.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
				textTime.setGravity(17);
				textTime.setText(time + "小时");
				textTime.setTextSize(25);
				textTime.setLayoutParams(parm);
				relativeSollarioUseTimeLeft.addView(textTime);
				leftTimeText = textTime;
				isFirstLeft = false;
			} else if (leftTimeText != null) {
				leftTimeText.setText(time + "小时");
			}
			relativeSollarioUseTimeLeft.setVisibility(View.VISIBLE);
			relativeSollarioUseTimeRight.setVisibility(View.GONE);
		} else {
			// Restores the chart panel and marks the right switch as selected.
			relativeSollarioUseTimeLeft.setVisibility(View.GONE);
			relativeSollarioUseTimeRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.software_switch_selected);
			btnLeft.setBackgroundResource(R.drawable.software_switch_normal);
		}
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves the about details and consumes the key; otherwise it finishes and
		// still passes the key to the superclass.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			if (!isFirstPage) {
				isFirstPage = true;
				child_about_rzb_layout.setVisibility(View.VISIBLE);
				relativeAboutRzb.setVisibility(View.GONE);
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
