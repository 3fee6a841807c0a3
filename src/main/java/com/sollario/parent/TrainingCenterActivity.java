/*
 * Shows a paged list of training classes loaded from one server endpoint, with a name search and a
 * filter screen. Every load goes through RequestHandler with the same path and message codes, and
 * mHandler receives the result. Depending on isSearch, the handler either replaces listData or
 * appends to it. The fields page, params and isSearch are shared by all flows. The search box, the
 * search button and the filter result rebuild params and reset page to 1. The touch listener
 * raises page on an upward swipe at the end of the list and reuses the current params, checking
 * the visible range that the scroll listener records. listAdapter draws the rows of listData and
 * opens a class's detail screen on tap.
 */
package com.sollario.parent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollario.parent.model.TrainingInfoBean;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;
import com.sollario.parent.util.PreferencesUtils;
import com.sollario.parent.util.RequestHandler;
import com.sollario.parent.util.RequestItem;
import com.sollario.parent.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 培训中心
 * 
 */
public class TrainingCenterActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_come_back;
	private Button btn_release;
	private EditText et_name;
	private ImageButton btn_search;
	private Context mContext;
	private TextView text_title;
	private TextView tv_no_message;
	private RequestParams params;
	private ListView list;
	private ProgressBar progressBar;
	/**
	 * Current 1-based page. It is raised before a load-more request and lowered again when the
	 * response fails or has no records, so the same page is asked for on the next swipe.
	 */
	private int page = 1;
	private int pageSize = 5;
	/**
	 * These three hold the latest onScroll values. The end of the list counts as reached when
	 * first plus visible equals total, e.g. 3 + 2 == 5.
	 */
	private int clzDynListfvi = 0;
	private int clzDynListvic = 0;
	private int clzDynListtic = 0;
	private listAdapter adapter;
	/**
	 * The adapter is handed this same list object, so adding to or clearing it changes what the
	 * adapter shows once notified.
	 */
	private List<TrainingInfoBean.Data.TrainingMore> listData = new ArrayList<TrainingInfoBean.Data.TrainingMore>();
	/**
	 * When true, the next successful response replaces the list. When false, it is appended as the
	 * next page.
	 */
	private boolean isSearch = false;

	/**
	 * The last filter chosen, kept so it can be sent back to the filter screen. The ids stay 0 and
	 * the strings null until a filter result arrives.
	 */
	private long subject_id;
	private long grade_id;
	private String province;
	private String city;
	private String district;
	private String type;
	/**
	 * Used as a suffix to the user id to form a per-user preference key, e.g. user id 42 gives
	 * "42train_query_date".
	 */
	public static final String TRAINQUERDATE = "train_query_date";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_training_center);

		findViews();
		setListener();

		params = new RequestParams();
		// At this point page is 1 and pageSize is 5, so both parameters are put.
		if (page != 0) {
			params.put("page", new StringBuilder(String.valueOf(page))
					.toString());
		}

		if (pageSize != 0) {
			params.put("page_size", new StringBuilder(String.valueOf(pageSize))
					.toString());
		}

		// This is the first load. isSearch is still false, so the rows are appended to the empty
		// listData. The progress bar made visible in findViews is hidden by the handler.
		new RequestHandler(mContext, mHandler,
				"/api/app/training/training_clz_list.json", params, 4105, 4112)
				.getRequest();
		// Records the time this screen was opened, under the per-user key.
		PreferencesUtils
				.putLong(this, new StringBuilder(String.valueOf(Constants
						.getUserId(this))).append(TRAINQUERDATE).toString(),
						System.currentTimeMillis());

		et_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean action_return = false;
				// This reacts to the IME send action or an Enter key. event can be null for IME
				// actions, so it is checked before use.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					isSearch = true;
					page = 1;
					// A fresh RequestParams drops any filter values from onActivityResult, so a
					// name search runs without the last filter.
					params = new RequestParams();
					if (page != 0) {
						params.put("page", new StringBuilder(String
								.valueOf(page)).toString());
					}

					if (pageSize != 0) {
						params.put("page_size", new StringBuilder(String
								.valueOf(pageSize)).toString());
					}
					String name = et_name.getText().toString().trim();
					// After trimming, an empty name is left out, so the request returns the
					// unsearched first page.
					if (name != null && name.length() != 0 && !name.isEmpty()) {
						params.put("name", name);
					}
					progressBar.setVisibility(View.VISIBLE);
					new RequestHandler(mContext, mHandler,
							"/api/app/training/training_clz_list.json", params,
							4105, 4112).getRequest();

					/** 搜索完之后，收起软键盘 */
					View localView = getWindow().peekDecorView();
					if (null != localView) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(
								localView.getWindowToken(), 0);
					}

					// Returning true marks the editor action as handled.
					action_return = true;
				}
				return action_return;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 100 triggers a reload; requestCode is not checked.
		if (resultCode == 100) {
			Log.i("...", new StringBuilder(String.valueOf(resultCode))
					.toString());
			Bundle bundle = data.getExtras();
			// These params hold only the filter values; page and page_size are not put here.
			params = new RequestParams();
			if (bundle != null) {
				subject_id = bundle.getLong("subject_id");
				grade_id = bundle.getLong("grade_id");
				province = bundle.getString("province_code");
				city = bundle.getString("city_code");
				district = bundle.getString("district_code");
				type = bundle.getString("clz_type");

				// An id of 0 or less means no subject or grade was picked, so that parameter is
				// left out.
				if (subject_id > 0)
					params.put("subject_id", String.valueOf(subject_id));
				if (grade_id > 0)
					params.put("grade_id", String.valueOf(grade_id));
				params.put("province_code", province);
				params.put("city_code", city);
				params.put("district_code", district);
				// clz_type is sent as 1 for "网络班" and 0 for any other nonempty value. It is left
				// out for "全部", null or empty.
				if (type != null && type.length() > 0 && !"全部".equals(type))
					params.put("clz_type",
							String.valueOf("网络班".equals(type) ? 1 : 0));
			}
			isSearch = true;
			page = 1;
			new RequestHandler(mContext, mHandler,
					"/api/app/training/training_clz_list.json", params, 4105,
					4112).getRequest();
		}
	}

	/** 初始化界面组件 */
	private void findViews() {
		btn_come_back = (Button) findViewById(R.id.btn_come_back);
		btn_release = (Button) findViewById(R.id.btn_release);
		// Removing the compound drawables leaves the button showing only its text.
		btn_release.setCompoundDrawables(null, null, null, null);
		btn_release.setVisibility(View.VISIBLE);
		btn_release.setText("筛选");
		progressBar = (ProgressBar) findViewById(R.id.progress_id);
		progressBar.setVisibility(View.VISIBLE);
		text_title = (TextView) findViewById(R.id.text_title);

		tv_no_message = (TextView) findViewById(R.id.tv_no_message);
		text_title.setText(R.string.training_center);
		et_name = (EditText) findViewById(R.id.et_name);
		btn_search = (ImageButton) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		adapter = new listAdapter();
		list = (ListView) findViewById(R.id.training_center_list);
		list.setAdapter(adapter);
		// The touch listener decides on load-more using the range that the scroll listener stores.
		list.setOnTouchListener(touchListener);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// These are stored on every scroll so the ACTION_UP check sees the latest visible
				// range.
				clzDynListfvi = firstVisibleItem;
				clzDynListvic = visibleItemCount;
				clzDynListtic = totalItemCount;

			}
		});
	}

	/** 设置点击事件监听器 */
	private void setListener() {
		btn_come_back.setOnClickListener(this);
		btn_release.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_come_back:
			// Leaving the screen clears the static RequestItem.sBean; onKeyDown does the same for
			// the back key.
			if (null != RequestItem.sBean) {
				RequestItem.sBean = null;
			}
			finish();
			break;

		case R.id.btn_release:
			// The filter applied last goes along, so it comes back unless it is picked again.
			startActivityForResult(new Intent(mContext, SelectActivity.class)
					.putExtra("subject_id", subject_id).putExtra("grade_id", grade_id)
					.putExtra("province_code", province).putExtra("city_code", city)
					.putExtra("district_code", district).putExtra("clz_type", type),
					100);
			break;
		case R.id.btn_search:
			// This follows the same steps as the keyboard send action: reset to page 1, use only
			// the typed name, and replace the list.
			isSearch = true;
			page = 1;
			params = new RequestParams();
			if (page != 0) {
				params.put("page", new StringBuilder(String.valueOf(page))
						.toString());
			}

			if (pageSize != 0) {
				params.put("page_size", new StringBuilder(String
						.valueOf(pageSize)).toString());
			}
			String name = et_name.getText().toString().trim();
			if (name != null && name.length() != 0 && !name.isEmpty()) {
				params.put("name", name);
			}

			progressBar.setVisibility(View.VISIBLE);
			new RequestHandler(mContext, mHandler,
					"/api/app/training/training_clz_list.json", params, 4105,
					4112).getRequest();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null != RequestItem.sBean) {
				RequestItem.sBean = null;
			}
		}
		// Back is still passed on, so the activity closes normally after sBean is cleared.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 监听handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4105:
				// For code 4105, msg.obj carries the response body as a String, which is parsed
				// into TrainingInfoBean.
				String result = (String) msg.obj;
				TrainingInfoBean bean = JsonParser
						.fromJsonObject(result, TrainingInfoBean.class);
				progressBar.setVisibility(View.GONE);

				// A null bean, data or records is treated as no results. After a search, the old
				// rows are cleared and a message is shown. During load-more, the rows stay and
				// page is rolled back, e.g. an empty page 3 sets page to 2.
				if (null == bean || null == bean.data || null == bean.data.records) {
					if (isSearch) {
						// 当前是搜索的结果,返回没有符合条件的培训班的时候要清空之前的内容
						tv_no_message.setVisibility(View.VISIBLE);
						tv_no_message.setText("没有符合条件的培训班");
						listData.clear();
						adapter.setList(null);
						adapter.notifyDataSetChanged();
					}
					page--;
					break;
				}
				// A search replaces the earlier rows, and the no-results text is hidden again.
				if (isSearch) {
					listData.clear();
					tv_no_message.setVisibility(View.GONE);
				}

				/** 添加培训班 */
				listData.addAll(bean.data.records);

				// Passing listData again is harmless, since the adapter already holds this object
				// after the first load.
				adapter.setList(listData);
				adapter.notifyDataSetChanged();
				break;
			case 4112:
				// Code 4112 is handled as a failed request: the spinner stops and the page raised
				// for this request is undone.
				progressBar.setVisibility(View.GONE);
				page--;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * ListView监听：在列表底部向上滑动时加载下一页
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		// yBegin 0 means no start point has been recorded for the current gesture.
		float yBegin = 0;
		float yEnd = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				yBegin = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// If no start was recorded by ACTION_DOWN, the first move point is used instead.
				if (yBegin == 0) {
					yBegin = event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				yEnd = event.getY();
				// A positive difference means the finger moved up, e.g. 800 - 500 = 300.
				if ((yBegin - yEnd > 0)) {
					if ((clzDynListfvi + clzDynListvic) == clzDynListtic) {
						page++;
						// Only page is changed on the current params, so a typed name or a chosen
						// filter stays in effect for the next page.
						params.put("page", new StringBuilder(String
								.valueOf(page)).toString());
						// Append mode, so the new page is added below the existing rows.
						isSearch = false;
						new RequestHandler(mContext, mHandler,
								"/api/app/training/training_clz_list.json",
								params, 4105, 4112).getRequest();
						progressBar.setVisibility(View.VISIBLE);
					}
				}
				// Reset so the next gesture records its own start point.
				yBegin = 0;
				break;
			}
			// Returning false lets the ListView still scroll with the same touch.
			return false;
		}
	};

	private class listAdapter extends BaseAdapter {

		/**
		 * Null until setList is first called; getCount then returns 0 and no rows are drawn.
		 */
		List<TrainingInfoBean.Data.TrainingMore> list = null;

		public void setList(List<TrainingInfoBean.Data.TrainingMore> items) {
			list = items;
		}

		@Override
		public int getCount() {

			return null == list ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {

			return null == list ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TrainingInfoBean.Data.TrainingMore info = list.get(position);
			ViewHolder holder = null;
			// Views are reused, and the holder caches the child lookups on the row's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.training_listitem_layout, null);

				holder.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_image);
				holder.iv_type = (ImageView) convertView
						.findViewById(R.id.iv_type);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.btn_studentsNum = (TextView) convertView
						.findViewById(R.id.btn_studentNum);
				holder.btn_endDate = (TextView) convertView
						.findViewById(R.id.btn_endDate);
				holder.btn_orgName = (TextView) convertView
						.findViewById(R.id.btn_orgName);
				holder.tv_isRecommend = (TextView) convertView
						.findViewById(R.id.tv_isRecommend);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(info.name);

			// An empty path shows the default image; otherwise the image is loaded from
			// picturePath.
			if (info.picturePath.isEmpty()) {
				holder.iv_image.setImageResource(R.drawable.aio_image_default);
			} else
				mImageLoader.displayImage(info.picturePath, holder.iv_image,
						options);

			// For clzType 0 the text shows applicants over places, e.g. "12人/30人". Any other type
			// shows only the applicant count, e.g. "12人".
			if (info.clzType == 0) {
				holder.iv_type.setBackgroundResource(R.drawable.class_type);
				holder.btn_studentsNum.setText(new StringBuilder(String
						.valueOf(info.applyCount)).append("人/")
						.append(info.studentNum).append("人").toString());
			} else {
				holder.iv_type
						.setBackgroundResource(R.drawable.web_class_type);
				holder.btn_studentsNum.setText(new StringBuilder(String
						.valueOf(info.applyCount)).append("人").toString());
			}
			// A null endDate shows the placeholder text instead of a formatted date.
			if (null != info.endDate)
				holder.btn_endDate.setText(TimeUtil.getDateTime(info.endDate));
			else
				holder.btn_endDate.setText("暂无截止报名日期");
			holder.btn_orgName.setText(info.orgName);

			// Any value other than "N" shows the first teacher's name and the teacher count. "N"
			// shows the no-recommendation text, and null or empty hides the view. Every branch
			// sets visibility, which matters because rows are reused.
			if (info.isRecommend != null && info.isRecommend.length() > 0) {
				if (!"N".equals(info.isRecommend)) {
					holder.tv_isRecommend.setVisibility(View.VISIBLE);
					holder.tv_isRecommend.setText(new StringBuilder(String
							.valueOf(info.teacherList.get(0).name))
							.append("等")
							.append(info.teacherList.size())
							.append("位老师推荐。").toString());
				}else{
					holder.tv_isRecommend.setVisibility(View.VISIBLE);
					holder.tv_isRecommend.setText("暂无老师推荐。");
				}
			} else {
				holder.tv_isRecommend.setVisibility(View.GONE);
			}

			// The listener is set on every bind, so a reused row opens the class it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The detail screen receives the class id and clzType of this row.
					mContext.startActivity(new Intent(mContext,
							TrainingClassDetailsActivity.class).putExtra(
							"classId", info.id)
							.putExtra("clzType", info.clzType)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
				}
			});

			return convertView;
		}

		/**
		 * Holds one row's child views so getView does not look them up again.
		 */
		class ViewHolder {
			private ImageView iv_image;
			private ImageView iv_type;
			private TextView tv_name;
			private TextView btn_studentsNum;
			private TextView btn_endDate;
			private TextView btn_orgName;
			private TextView tv_isRecommend;
		}
	}

}
