/*
 * Hub screen for a child's activity that shows badge counts for homework, questions and
 * evaluations and opens the matching detail screens. Each onResume requests the status counts, so
 * the badges refresh whenever the screen returns to the front. The handler updates the badges and
 * the hasRZB flag from the reply. Taps on the entries check the network first, then start the
 * chosen screen with its extras and the current hasRZB value. onCreate also stores the current
 * time under a key built from the user id.
 */
package com.sollario.parent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.api.ChildQuestionDynamicApi;
import com.sollario.parent.model.ChildrenDynamicBean;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.NetUtil;
import com.sollario.parent.util.PreferencesUtils;

public class ChildDynamicActivity extends BaseActivity implements View.OnClickListener{

	private Button actionbar_back_btn;
	
	private TextView actionbar_title;
	
	private RelativeLayout child_rzb_layout;//学习督管
	
	private RelativeLayout child_question_layout;
	
	private RelativeLayout child_homework_layout;

    private RelativeLayout learning_evaluation;
	
	private TextView textChildHomeworknumber;//作业情况
	
	private TextView textChildQuestionnumber;//子女提问
	
	/**
	 * Starts as "N" and is replaced by each reply's has_rzb; the value is then passed on to every
	 * screen this activity opens.
	 */
	private String hasRZB = "N";//是否领取智宝
	
	private boolean isFirst = true;
	
	private  TextView tracking_rzb;
	
    private TextView textevaluationnumber;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 2 carries a ChildrenDynamicBean in obj; a null bean or null data changes
			// nothing, so the badges keep their last state.
			case 2:{ 
				ChildrenDynamicBean dynamicBean = (ChildrenDynamicBean) msg.obj;
				if (dynamicBean != null && dynamicBean.data != null) {
					hasRZB = dynamicBean.data.has_rzb;
					// Each badge shows its count only when it is above zero and is hidden
					// otherwise, so a count falling to 0 on a later resume removes the badge.
					if (dynamicBean.data.children_homework > 0) {
						textChildHomeworknumber.setVisibility(View.VISIBLE);
						textChildHomeworknumber.setText(dynamicBean.data.children_homework + "");
					}else{
						textChildHomeworknumber.setVisibility(View.GONE);
					}
					if (dynamicBean.data.children_quesqion > 0) {
						textChildQuestionnumber.setVisibility(View.VISIBLE);
						textChildQuestionnumber.setText(dynamicBean.data.children_quesqion + "");
					}else {
						textChildQuestionnumber.setVisibility(View.GONE);
					}
					//设置学习评估红点数量的显示
					 if(dynamicBean.data.evaluation_count > 0){
						 textevaluationnumber.setVisibility(View.VISIBLE);
						 textevaluationnumber.setText(dynamicBean.data.evaluation_count + "");
					 }else {
						 textevaluationnumber.setVisibility(View.GONE);
					 }
					
				}
				break;
			}
			default:
				break;
			}
		}
	};
	

	/**
	 * Also runs on first start, after onCreate, so the counts are requested only once the badge
	 * views are bound.
	 */
	protected void onResume() {
		super.onResume();
		ChildQuestionDynamicApi.getStatusCount(this, mHandler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_dynamic);
		actionbar_back_btn = (Button) findViewById(R.id.btn_come_back);
		actionbar_title = (TextView) findViewById(R.id.text_title);
		actionbar_back_btn.setOnClickListener(this);
		actionbar_title.setText("子女动态");
		
		child_rzb_layout = (RelativeLayout) findViewById(R.id.child_rzb_layout);
		child_question_layout = (RelativeLayout) findViewById(R.id.child_question_layout);
		child_homework_layout = (RelativeLayout) findViewById(R.id.child_homework_layout);
        learning_evaluation=(RelativeLayout) findViewById(R.id.learning_evaluation);
		textChildHomeworknumber = (TextView) findViewById(R.id.child_homework_number);
		textChildQuestionnumber = (TextView) findViewById(R.id.child_question_number);
		//学习评估
		textevaluationnumber = (TextView) findViewById(R.id.evaluation_number);
		//学习督管
		tracking_rzb = (TextView) findViewById(R.id.child_rzb_title);
		tracking_rzb.setText("学习督管");
		
		child_rzb_layout.setOnClickListener(this);
		child_question_layout.setOnClickListener(this);
		child_homework_layout.setOnClickListener(this);
		learning_evaluation.setOnClickListener(this);
		
		// The key is the user id with "children_query_date" appended, and the value is the current
		// time in milliseconds when this screen was created.
		PreferencesUtils.putLong(this, Constants.getUserId(this) + "children_query_date", 
				System.currentTimeMillis());
		
	}

	@Override
	public void onClick(View v) {
		// This check comes before every branch except the back button, so while offline the back
		// button still finishes the screen.
		if (v != actionbar_back_btn && NetUtil.getNetworkState(this) == 0) {
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Intent mIntent = null;
		// Exactly one branch matches per tap; the back button finishes the screen and leaves
		// mIntent null, so nothing is started.
		if (v == child_rzb_layout) {
			//学习督管
			mIntent = new Intent(this, SollarioResourcesActivity.class);
			mIntent.putExtra("type", 5);
		}else if(v == child_question_layout){
			//子女提问
			mIntent = new Intent(this, ChildQuestionDynamicActivity.class);
			mIntent.putExtra("type", 0);
			mIntent.putExtra("title", "子女提问");
		}else if (v == child_homework_layout) {
			//作业情况
			mIntent = new Intent(this, ChildQuestionDynamicActivity.class);
			mIntent.putExtra("type", 1);
			mIntent.putExtra("title", "作业情况");
		}else if(v == learning_evaluation){
			   mIntent = new Intent(this, LearningEvaluationActivity.class);
		 }else if (v == actionbar_back_btn) {
			 finish();
		 }
		// hasRZB is added to whichever screen was chosen, including LearningEvaluationActivity,
		// which gets no other extra.
		if (mIntent != null) {
			mIntent.putExtra("hasRZB", hasRZB);
			startActivity(mIntent);
		}
	}
	
}
