/*
 * Shows the user's learning evaluations in a grid, or, when the "hasRZB" extra is "N", a panel
 * whose buttons lead to resources and dealer search instead. On opening it stores the current time
 * in preferences under the user id plus "evaluation". Half a second later it sets delivery status
 * 1 on the chat rows whose jid matches the "jid" extra. The list is fetched through
 * LearningEvaluationApi, which reports back to mHandler, and the handler hides the progress bar
 * and fills the grid.
 */
package com.sollario.parent;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.parent.adapter.LearningEvaluationAdapter;
import com.sollario.parent.api.LearningEvaluationApi;
import com.sollario.parent.model.LearningEvaluationBean;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.PreferencesUtils;

/**
 * 学习评价
 */
public class LearningEvaluationActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LearningEvaluationActivity.class.getSimpleName();
	private Button actionbar_back_btn;
	private TextView actionbar_title;
	private ProgressBar pro;
	private GridView gvLearningEvaluation;

	private LearningEvaluationAdapter evaluationAdapter;
	
	//如果是N，未开通rzb
	private String hasRZB;
	private RelativeLayout child_about_rzb_layout;
	private Button btn_about_rzb;
	private Button btn_search_dealer; //搜索经销商

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learning_evaluation);

		actionbar_back_btn = (Button) findViewById(R.id.btn_come_back);
		actionbar_title = (TextView) findViewById(R.id.text_title);
		actionbar_back_btn.setOnClickListener(this);
		actionbar_title.setText("学习评价");

		pro = (ProgressBar) findViewById(R.id.progress_id);
		gvLearningEvaluation = (GridView) findViewById(R.id.gv_learning_evaluation);
		
		
		child_about_rzb_layout = (RelativeLayout) findViewById(R.id.relative_track_rzb);
		btn_about_rzb = (Button) findViewById(R.id.btn_about_rzb);
		btn_search_dealer = (Button)findViewById(R.id.search_dealer);
		
		
		hasRZB = getIntent().getStringExtra("hasRZB");
        //保存当前的时间
        PreferencesUtils.putLong(this,Constants.getUserId(this)+"evaluation",System.currentTimeMillis());
		Log.d(TAG, "hasRZB:" +hasRZB);
		// Only the exact value "N" shows the panel; a missing extra or any other value loads the
		// list. Checking null first keeps equals from being called on null.
		if (hasRZB!=null&&hasRZB.equals("N")) {
			//未开通rzb
			child_about_rzb_layout.setVisibility(View.VISIBLE);
			btn_about_rzb.setOnClickListener(this);
			btn_search_dealer.setOnClickListener(this);
		}else {
			//学习评价
			getEvaluationList();
		}
		
		String jid = getIntent().getStringExtra("jid");
		Log.d(TAG, "jid---"+jid);
		
        markAsReadDelayed(jid, 500);
        
	}	
	
    /**
     * The Handler is created on the thread running onCreate, so markAsRead runs there after the
     * delay rather than during creation.
     */
    private void markAsReadDelayed(final String id, int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                markAsRead(id);
            }
        }, delay);
    }
    private void markAsRead(String JID) {
        //标记已读
    	ContentValues values = new ContentValues();
		values.put("delivery_status", 1);
		if (JID != null) { // none when opened from the child-activity hub
			((SollarioApplication) getApplication()).operationDBHelper.chatUtil.update(values , "jid = ?", new String[] { JID });
		}
    }	

	private void getEvaluationList() {
		// The progress bar shown here is hidden only in mHandler, once the response message
		// arrives.
		pro.setVisibility(View.VISIBLE);
		LearningEvaluationApi.getEvaluationList(this, mHandler, 0, 0);
	}

	private void showRequestEvaluation(LearningEvaluationBean bean) {
		// The adapter is set only when at least one record came back. For a null bean or an empty
		// list the grid gets no adapter and simply stays empty.
		if (bean != null && bean.data != null && bean.data.record != null && bean.data.record.size() >= 1) {
			evaluationAdapter = new LearningEvaluationAdapter(this);
			evaluationAdapter.setList(bean.data.record);
			gvLearningEvaluation.setAdapter(evaluationAdapter);
		} 
	}

	

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only what 30000 is handled; any other message leaves the progress bar showing.
			case 30000:
				pro.setVisibility(View.GONE);
				LearningEvaluationBean bean = (LearningEvaluationBean) msg.obj;
				showRequestEvaluation(bean);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if(v == actionbar_back_btn){
			finish();
		}else if(v == btn_about_rzb){
			Intent intent = new Intent(LearningEvaluationActivity.this, SollarioResourcesActivity.class);
			intent.putExtra("type", 4);
			startActivity(intent);
		}else if (v == btn_search_dealer) {
			//搜索经销商
			Intent intent = new Intent();
			intent.setClass(LearningEvaluationActivity.this, ProxyUsersActivity.class);
			startActivity(intent);
			// Dealer search closes this screen, whereas the resources button leaves it on the
			// stack to return to.
			finish();
		}
	}


}
