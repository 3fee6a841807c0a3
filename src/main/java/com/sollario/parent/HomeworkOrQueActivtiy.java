/*
 * Lists a teacher's homework or question records in an expandable list. The "isHomeWork" extra,
 * which defaults to true, sets the action bar title and is passed to the API and the adapter.
 * TeacherHomeworkAndQuestionApi sends its result to mHandler as message 10003, which gives the
 * records to the adapter. Tapping a child starts the homework detail action with fields from that
 * record.
 */
package com.sollario.parent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.sollario.parent.adapter.IdeasExpandableListAdapter;
import com.sollario.parent.api.TeacherHomeworkAndQuestionApi;
import com.sollario.parent.model.TeacherHomeworkAndQuestionBean;

import java.util.List;

public class HomeworkOrQueActivtiy extends Activity 
{
	private final static String TAG = HomeworkOrQueActivtiy.class.getSimpleName();
	private ExpandableListView homeworkOrQueExpandableListView;
	private GridView homeworkOrQuestionGridView;
	private IdeasExpandableListAdapter mIdeasExpandableListAdapter;
	private TeacherHomeworkAndQuestionBean mTeacherHomeworkBean;
	private boolean isHomeWork = true;
	private List<TeacherHomeworkAndQuestionBean.TeacherHomeworkData.TeacherHomeworkRecord> teacherHomeworkRecords;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_or_question);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.homework_title));
		getActionBar().setLogo(R.drawable.homework_logo);
		isHomeWork = getIntent().getBooleanExtra("isHomeWork", true);
		if(isHomeWork)
		{
			getActionBar().setTitle("学生完成作业情况");
		}
		else
		{
			getActionBar().setTitle("疑难解答情况");
		}
		// mHandler's messages are handled on the main thread. So if the result comes through it,
		// handleMessage cannot run before onCreate has created and set the adapter below.
		TeacherHomeworkAndQuestionApi.getTeacherHomeworks(this, mHandler, "", isHomeWork);
		homeworkOrQueExpandableListView = (ExpandableListView)findViewById(R.id.homework_or_question_list_view);
		mIdeasExpandableListAdapter = new IdeasExpandableListAdapter(this);
		homeworkOrQueExpandableListView.setAdapter(mIdeasExpandableListAdapter);
		homeworkOrQueExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent mIntent = new Intent("com.sollario.parent.action.intent.HOMEWORKDETAIL");
				TeacherHomeworkAndQuestionBean.TeacherHomeworkData.TeacherHomeworkRecord mTeacherHomeworkRecord = (TeacherHomeworkAndQuestionBean.TeacherHomeworkData.TeacherHomeworkRecord)mIdeasExpandableListAdapter.getChild(groupPosition, childPosition);
				mIntent.putExtra("homework_id", mTeacherHomeworkRecord.id);
				Log.d(TAG, "mTeacherHomeworkRecord.id == "+mTeacherHomeworkRecord.id);
				mIntent.putExtra("clz_name", mTeacherHomeworkRecord.clz_name);
				// This passes submitted over total as text. For example, 12 of 30 submitted gives
				// "12/30".
				mIntent.putExtra("do_home_work_state", mTeacherHomeworkRecord.submit_homework_count+"/"+mTeacherHomeworkRecord.homework_count);
				mIntent.putExtra("name", mTeacherHomeworkRecord.name);
				mIntent.putExtra("end_date", mTeacherHomeworkRecord.end_date);
				if(mIntent!=null)
				{
					startActivity(mIntent);
				}
				// Returning false reports the click as not consumed.
				return false;
			}
		});
	}
	
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 10003:
				mTeacherHomeworkBean = (TeacherHomeworkAndQuestionBean)msg.obj;
				teacherHomeworkRecords = mTeacherHomeworkBean.mTeacherHomeworkData.teacherHomeworkRecords;
				// The fetched list replaces the adapter's records, together with the current
				// isHomeWork flag.
				mIdeasExpandableListAdapter.setTeacherHomeworkRecords(teacherHomeworkRecords, isHomeWork);
				mIdeasExpandableListAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};
}
