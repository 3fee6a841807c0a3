/*
 * Lists the signed-in parent's own class-circle posts, growing page by page as the list is
 * scrolled to its end. onCreate fixes queryDate once and calls load(), which sets loading, shows
 * the progress bar and passes mHandler to ClassDynamicApi.getClassDynamics. The handler's
 * MSG_CLASS_DYNAMICS case appends the page to records, keeps next_page, or steps page back on
 * failure. The scroll listener calls loadNextPage, which refuses while a request is open or when
 * nextPage is empty. The records list is shared between the handler, the scroll check and
 * CircleAdapter.
 */
package com.sollario.parent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollario.parent.api.ClassDynamicApi;
import com.sollario.parent.model.ClassDynamicBean;
import com.sollario.parent.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * "My circle" (SetupFragment grid 0, extra myClass = 100): the parent's own class-circle posts,
 * page by page from ClassDynamicApi's my-circle list (flag 102).
 */
public class UserCircleActivity extends Activity implements View.OnClickListener {

	/**
	 * The only what value handleMessage acts on; any other message falls to the empty default
	 * case.
	 */
	private static final int MSG_CLASS_DYNAMICS = 10004;
	/** ClassDynamicApi flag for the parent's own posts. */
	private static final int FLAG_MY_CIRCLE = 102;
	/**
	 * Rows asked for per request.
	 */
	private static final int PAGE_SIZE = 10;

	private Button btnBack;
	private TextView textTitle;
	private ProgressBar pro;
	private ListView listView;
	private TextView emptyView;
	private CircleAdapter adapter;

	/**
	 * Every row loaded so far, in the order the pages arrived; CircleAdapter reads this list
	 * directly, so each change to it is followed by notifyDataSetChanged.
	 */
	private List<ClassDynamicBean.ClassDynamicData.ClassDynamic> records = new ArrayList<ClassDynamicBean.ClassDynamicData.ClassDynamic>();
	/**
	 * One-based number of the page last asked for; loadNextPage raises it before load() and a
	 * failed reply lowers it again.
	 */
	private int page = 1;
	/**
	 * next_page of the last good reply; null or empty stops loadNextPage, so a reply without one
	 * ends paging.
	 */
	private String nextPage;
	/**
	 * True from load() until its reply is handled, so scrolling to the end again cannot request
	 * the same page twice.
	 */
	private boolean loading = false;
	/** The query time of the first page, kept for the later pages. */
	private String queryDate;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLASS_DYNAMICS:
				// Cleared first so that both the success and the failure paths end the request.
				loading = false;
				pro.setVisibility(View.GONE);
				ClassDynamicBean bean = (ClassDynamicBean) msg.obj;
				if (bean != null && bean.mClassDynamicData != null) {
					nextPage = bean.mClassDynamicData.next_page;
					if (bean.mClassDynamicData.classDynamicRecords != null) {
						records.addAll(bean.mClassDynamicData.classDynamicRecords);
					}
					adapter.notifyDataSetChanged();
				} else {
					// Undoes the increment so the next scroll retries the same page: if page 2
					// fails, page returns to 1 and the next loadNextPage asks for 2 again; page 1
					// is never lowered.
					if (page > 1) {
						page--;
					}
					Toast.makeText(UserCircleActivity.this, R.string.fail_to_get_data, Toast.LENGTH_SHORT).show();
				}
				// Shown whenever there are no rows, including after a failed first page.
				emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_circle);
		btnBack = (Button) findViewById(R.id.btn_come_back);
		textTitle = (TextView) findViewById(R.id.text_title);
		pro = (ProgressBar) findViewById(R.id.progress_id);
		listView = (ListView) findViewById(R.id.user_circle_list);
		emptyView = (TextView) findViewById(R.id.user_circle_empty);

		textTitle.setText(R.string.user_circle_title);
		btnBack.setOnClickListener(this);
		adapter = new CircleAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// The isEmpty test matters because with no rows the last visible position can be -1,
			// which equals size - 1.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page is asked for when the list is scrolled to its end.
				if (scrollState == SCROLL_STATE_IDLE && !records.isEmpty()
						&& view.getLastVisiblePosition() == records.size() - 1) {
					loadNextPage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// Computed once, so every later page request carries the same time as the first.
		queryDate = TimeUtils.getDateFromLong(TimeUtils.MINUS_YYMMDDHHMMSS, System.currentTimeMillis());
		load();
	}

	private void load() {
		loading = true;
		pro.setVisibility(View.VISIBLE);
		// The my-circle list is the signed-in parent's own, so no class id is sent.
		ClassDynamicApi.getClassDynamics(this, mHandler, null, true, FLAG_MY_CIRCLE, queryDate, page, PAGE_SIZE);
	}

	private void loadNextPage() {
		if (loading) {
			return;
		}
		// Reached only after a good reply cleared nextPage, since it starts null and a failure
		// leaves it unchanged.
		if (nextPage == null || "".equals(nextPage)) {
			Toast.makeText(this, R.string.user_circle_no_more, Toast.LENGTH_SHORT).show();
			return;
		}
		page++;
		load();
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops messages already queued so a late reply is not handled after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/** One row per post: avatar, name, text, first picture and time. */
	private class CircleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(UserCircleActivity.this).inflate(R.layout.user_circle_item, parent, false);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.user_circle_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.user_circle_name);
				holder.content = (TextView) convertView.findViewById(R.id.user_circle_content);
				holder.image = (ImageView) convertView.findViewById(R.id.user_circle_image);
				holder.time = (TextView) convertView.findViewById(R.id.user_circle_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ClassDynamicBean.ClassDynamicData.ClassDynamic record = records.get(position);

			// Parents (role 4) are named after the child, as in the class circle.
			String name = record.full_name == null ? "" : record.full_name;
			// Role 4 rows get one of two suffixes, chosen by gender_type being exactly "F"; any
			// other value, null included, gives the second.
			if (record.user_role == 4) {
				name = name + ("F".equals(record.gender_type) ? "妈妈" : "爸爸");
			}
			holder.name.setText(name);
			holder.content.setText(record.content == null ? "" : record.content);
			holder.time.setText(TimeUtils.getTimeFromCreateDate(record.create_date));

			// Reset before loading so a recycled row does not keep the previous row's avatar while
			// loading or when this row has no URL.
			holder.avatar.setImageResource(R.drawable.ic_avatar);
			if (record.avatar_url != null && !"".equals(record.avatar_url)) {
				ImageLoader.getInstance().displayImage(record.avatar_url, holder.avatar);
			}
			// Only the first media item is shown; the else branch hides the picture so a recycled
			// row loses any earlier one.
			if (record.media_list != null && !record.media_list.isEmpty()
					&& record.media_list.get(0).media_url != null) {
				holder.image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(record.media_list.get(0).media_url, holder.image);
			} else {
				holder.image.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView content;
		ImageView image;
		TextView time;
	}
}
