/*
 * Shows one homework's details and a grid of per-student answer states. onCreate reads the
 * homework id, class name, title, state text and end date from intent extras, fills the header,
 * attaches an adapter that starts empty, and requests the answers. When mHandler receives the
 * HomeworkAnswerBean, it stores the record list in homeworkAnswerBeanRecords, which the inner
 * adapter reads directly, and calls notifyDataSetChanged so the grid redraws.
 */
package com.sollario.parent;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollario.parent.api.HomeworkAnswerApi;
import com.sollario.parent.model.HomeworkAnswerBean;
import com.sollario.parent.util.TimeUtils;

import java.util.List;

public class HomeworkDetailActivtiy extends BaseActivity {
	/**
	 * Shared with the adapter and null until the answers arrive, so getCount returns 0 and the
	 * grid is empty before then.
	 */
	List<HomeworkAnswerBean.HomeworkAnswerData.HomeworkAnswerRecord> homeworkAnswerBeanRecords;
	private static final String TAG = HomeworkDetailActivtiy.class
			.getSimpleName();	
	private HomeworkAnswerBean mHomeworkAnswerBean;
	private TextView home_work_obj;
	private TextView do_home_work_time;
	private TextView do_home_work_state_view;
	private GridView do_home_work_person_gridview;
	private HomeworkDetailAdapter mHomeworkDetailAdapter;
	private ImageButton homework_detail_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_homework_detail);						
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.homework_title));
		getActionBar().setLogo(R.drawable.homework_logo);			
		String homework_id = this.getIntent().getStringExtra("homework_id");
		String clz_name = this.getIntent().getStringExtra("clz_name");
		String name = this.getIntent().getStringExtra("name");
		String do_home_work_state = this.getIntent().getStringExtra("do_home_work_state");
		// Defaults to 0 when the extra is missing, which formats as the epoch start.
		long end_date = this.getIntent().getLongExtra("end_date", 0);
		getActionBar().setTitle(name);
		
		home_work_obj = (TextView) findViewById(R.id.home_work_obj);
		do_home_work_time = (TextView) findViewById(R.id.do_home_work_time);
		do_home_work_state_view = (TextView) findViewById(R.id.do_home_work_state);
		homework_detail_btn = (ImageButton) findViewById(R.id.homework_detail_btn);
		do_home_work_person_gridview = (GridView) findViewById(R.id.do_home_work_person_gridview);
		mHomeworkDetailAdapter = new HomeworkDetailAdapter(this);
		do_home_work_person_gridview.setAdapter(mHomeworkDetailAdapter);
		
		home_work_obj.setText(clz_name);
		do_home_work_state_view.setText(do_home_work_state);
		// Only year, month and day are shown; the time of day is dropped.
		do_home_work_time.setText(TimeUtils.getDateFromLong("yyyy-MM-dd", end_date));
		
		// The answers arrive later through mHandler, whose case 10005 expects a HomeworkAnswerBean
		// in msg.obj.
		HomeworkAnswerApi.getHomeworkAnswers(this, mHandler, homework_id);
		Log.d(TAG, "homework_id==" + homework_id);
	}

	private class HomeworkDetailAdapter extends BaseAdapter {
		private Context context;

		public HomeworkDetailAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the grid asks getView for no positions before
			// the data loads.
			return homeworkAnswerBeanRecords == null ? 0
					: homeworkAnswerBeanRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return homeworkAnswerBeanRecords == null ? null
					: homeworkAnswerBeanRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The record is read by position before any view work; position is bounded by
			// getCount, so the list is non-null here.
			HomeworkAnswerBean.HomeworkAnswerData.HomeworkAnswerRecord mTeacherHomeworkRecord = homeworkAnswerBeanRecords
					.get(position);
			ViewHolder vh;
			// A recycled convertView reuses the ViewHolder in its tag; findViewById runs only when
			// a new cell is inflated.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.do_home_work_person_gridview_item, null);
				vh.person_img = (ImageButton) convertView
						.findViewById(R.id.person_img);
				vh.person_name = (TextView) convertView
						.findViewById(R.id.person_name);
				vh.person_submit_time_label = (TextView) convertView
						.findViewById(R.id.person_submit_time_label);
				vh.person_submit_time = (TextView) convertView
						.findViewById(R.id.person_submit_time);
				vh.home_work_state = (ImageButton) convertView
						.findViewById(R.id.home_work_state);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			mImageLoader.displayImage(mTeacherHomeworkRecord.avatar_url,
					vh.person_img, options);
			
			vh.person_name.setText(mTeacherHomeworkRecord.user_name);
			// Answered records get a dark-gray label, the formatted create_date and the praise
			// background. Others get a red "未提交" label, the send-homework background and a time
			// view made INVISIBLE, which keeps its space. Both branches set the label text, label
			// colour, time visibility and background, so a recycled cell keeps no stale state.
			if(mTeacherHomeworkRecord.is_answer == "Y" || mTeacherHomeworkRecord.is_answer.equals("Y")){
				vh.person_submit_time_label.setText("提交时间：");
				vh.person_submit_time_label.setTextColor(Color.DKGRAY);
				vh.person_submit_time.setText(TimeUtils.getDateFromLong("yyyy-MM-dd", mTeacherHomeworkRecord.create_date));
				vh.person_submit_time.setVisibility(View.VISIBLE);
				vh.home_work_state.setBackgroundResource(R.drawable.praise_btn);
			}else{
				vh.home_work_state.setBackgroundResource(R.drawable.send_homework_action);
				vh.person_submit_time_label.setText("未提交");
				vh.person_submit_time_label.setTextColor(Color.RED);
				vh.person_submit_time.setVisibility(View.INVISIBLE);
			}			
			
			return convertView;
		}

		/**
		 * Holds the cell's child views so reused cells skip findViewById.
		 */
		class ViewHolder {
			ImageButton person_img;
			TextView person_name;
			TextView person_submit_time_label;
			TextView person_submit_time;
			ImageButton home_work_state;
		}
	}	
	
	/**
	 * Built on the main thread, so notifyDataSetChanged runs on the UI thread as the adapter
	 * requires.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10005:
				mHomeworkAnswerBean = (HomeworkAnswerBean) msg.obj;
				// Replaces the shared list reference; the adapter reads the new list once
				// notifyDataSetChanged triggers a redraw.
				homeworkAnswerBeanRecords = mHomeworkAnswerBean.mHomeworkAnswerBeanData.homeworkAnswerBeanRecords;
				mHomeworkDetailAdapter.notifyDataSetChanged();	
				break;
			default:
				break;
			}			
		}
	};		
}
