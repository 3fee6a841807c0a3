/*
 * Shows one training class that is fetched by id. onCreate reads "classId" and "clzType" from the
 * launching intent. findViews binds the views and shows the physical or web section based on the
 * extra. TrainingCenterApi is then asked to load the class and report through mHandler, which
 * stores the bean and calls initData. initData fills both sections and chooses visibility again
 * from the server's clzType. The organisation and sign-up taps need the loaded bean; the web-class
 * tap needs only the id.
 */
package com.sollario.parent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollario.parent.api.TrainingCenterApi;
import com.sollario.parent.model.TrainingClassBean;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.util.TimeUtil;

public class TrainingClassDetailsActivity extends BaseActivity implements OnClickListener {
	
	private Context mContext;
	/**
	 * Class id from the "classId" extra; it is sent to the API, to the organisation screen and to
	 * the class-time screen.
	 */
	private int id;
	private TrainingClassBean bean;
	private Button btn_come_back;
	private Button btn_release;
	private Button btn_webClass;
	private Button btn_commit;
	private TextView text_title;
	private	ImageView iv_image;
	private int clzType; 			//课程类型：0实体课程（默认）1网络课程
	private LinearLayout classType_layout;
	private LinearLayout webClassType_layout;
	private TextView tv_name;
	private TextView tv_orgName;
	private TextView tv_originPrice;
	private TextView tv_vjiaoPrice;
	private TextView tv_isRecommend;
	private TextView tv_attentionCount;
	private TextView tv_subjectDsid;
	private TextView tv_gradeDsid;
	private TextView tv_studentNum;
	private TextView tv_endDate;
	private TextView tv_teachTime;
	private TextView tv_teachAddr;
	private TextView tv_description;
	private TextView tv_applyCount;
	private TextView tv_webSubjectDsid;
	private TextView tv_webGradeDsid;
	private TextView tv_webClassTime;
	private TextView tv_webDescription;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_trainingclassdetails_layout);
		mContext = this;
		Intent intent = this.getIntent();
		if (intent != null) {
			// Bundle.getInt returns 0 for a missing key, so a launch without extras requests class
			// 0 and starts in the physical layout.
			id = intent.getExtras().getInt("classId");
			clzType = intent.getExtras().getInt("clzType");
		}
		findViews();
		// The views are bound before the request, so they exist when the handler's callback
		// touches progressBar and the text fields.
		TrainingCenterApi.getClassInfoById(mContext, mHandler, id);
	}
	
	private void findViews() {
		
		btn_come_back = (Button) findViewById(R.id.btn_come_back);
		btn_come_back.setOnClickListener(this);
		btn_release = (Button) findViewById(R.id.btn_release);
		btn_release.setCompoundDrawables(null, null, null, null);
		btn_release.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progress_id);
		// The spinner stays up until the handler receives a non-null bean.
		progressBar.setVisibility(View.VISIBLE);
		
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(R.string.trainingClassDetails);
		
		iv_image = (ImageView) findViewById(R.id.iv_image);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_orgName = (TextView) findViewById(R.id.tv_orgName);
		tv_originPrice = (TextView) findViewById(R.id.tv_originPrice);
		tv_originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG ); //中间横线
		tv_vjiaoPrice = (TextView) findViewById(R.id.tv_vjiaoPrice);
		tv_isRecommend = (TextView) findViewById(R.id.tv_isRecommend);
		tv_attentionCount = (TextView) findViewById(R.id.tv_attentionCount);
		classType_layout = (LinearLayout) findViewById(R.id.classType_layout);
		tv_subjectDsid = (TextView) findViewById(R.id.tv_subjectDsid);
		tv_gradeDsid = (TextView) findViewById(R.id.tv_gradeDsid);
		tv_studentNum = (TextView) findViewById(R.id.tv_studentNum);
		tv_endDate = (TextView) findViewById(R.id.tv_endDate);
		tv_teachTime = (TextView) findViewById(R.id.tv_teachTime);
		tv_teachAddr = (TextView) findViewById(R.id.tv_teachAddr);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_applyCount = (TextView) findViewById(R.id.tv_applyCount);
		webClassType_layout = (LinearLayout) findViewById(R.id.webClassType_layout);
		tv_webSubjectDsid = (TextView) findViewById(R.id.tv_webSubjectDsid);
		tv_webGradeDsid = (TextView) findViewById(R.id.tv_webGradeDsid);
		tv_webClassTime = (TextView) findViewById(R.id.tv_webClassTime);
		tv_webDescription = (TextView) findViewById(R.id.tv_webDescription);
		btn_webClass = (Button) findViewById(R.id.btn_webClass);
		btn_webClass.setOnClickListener(this);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
		tv_orgName.setOnClickListener(this);
		
		// The initial visibility comes from the intent extra, so the right section shows before
		// the data arrives; initData may change it later.
		if (clzType == 0) {
			classType_layout.setVisibility(View.VISIBLE);
			webClassType_layout.setVisibility(View.GONE);
		} else {
			classType_layout.setVisibility(View.GONE);
			webClassType_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Both sections are filled whatever the type, and only visibility decides what the user sees.
	 * The scroll view and bottom bar are shown even when bean or its data is null.
	 */
	private void initData() {
		// Both sections are filled whatever the class type, so switching visibility later never
		// shows empty text.
		if (bean != null && bean.data != null) {
			mImageLoader.displayImage(bean.data.picturePath, iv_image, options);
			tv_name.setText(bean.data.name);
			tv_orgName.setText(bean.data.orgName);
			tv_originPrice.setText(String.valueOf(bean.data.originPrice));
			// The original price is drawn struck through (flag set in findViews), and the current
			// price gets a currency sign.
			tv_vjiaoPrice.setText("￥" + String.valueOf(bean.data.vjiaoPrice));
			tv_isRecommend.setText("暂无老师推荐");
			// The default "no teacher recommendation" text stays when isRecommend is null, empty
			// or "N". Any other value joins teacher names with "、", leaving no separator after the
			// last, then adds the count. For example, teachers A and B give "A、B等2位老师推荐。".
			if (bean.data.isRecommend != null && bean.data.isRecommend.length() > 0) {
				if (!"N".equals(bean.data.isRecommend)) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < bean.data.teacherList.size(); i++) {
						if (i == bean.data.teacherList.size() -1) {
							sb.append(bean.data.teacherList.get(i).name);
						} else {
							sb.append(bean.data.teacherList.get(i).name + "、");
						}
					}
					sb.append("等").append(bean.data.teacherList.size()).append("位老师推荐。");
					tv_isRecommend.setText(sb.toString());
				}
			}
			tv_attentionCount.setText("已有" + bean.data.attentionCount + "个您孩子的校友关注过。");
			tv_subjectDsid.setText(bean.data.subject);
			tv_gradeDsid.setText(bean.data.grade);
			tv_studentNum.setText(bean.data.studentNum + "人");
			// When endDate is null the label keeps its layout text instead of a formatted date.
			if (bean.data.endDate != null) {
				tv_endDate.setText(TimeUtil.getDateTime(bean.data.endDate));
			}
			tv_teachTime.setText(bean.data.teachTime);
			tv_teachAddr.setText(bean.data.teachAddr);
			tv_description.setText(bean.data.description);
			tv_applyCount.setText("已有" + bean.data.applyCount + "人报名");
			// Only "Y" marks the class as signed up. The label changes and the listener is
			// removed, so the payment page can't be opened again; any other value leaves the
			// button active.
			if (bean.data.signStatus != null && bean.data.signStatus.length() > 0) {
				if ("Y".equals(bean.data.signStatus)) {
					btn_commit.setText("已报名");
					btn_commit.setOnClickListener(null);
				}
			}
			
			tv_webSubjectDsid.setText(bean.data.subject);
			tv_webGradeDsid.setText(bean.data.grade);
			tv_webClassTime.setText(bean.data.clzHour + "课时");
			tv_webDescription.setText(bean.data.description);
			
			// The server's clzType overrides the section chosen from the intent extra in
			// findViews.
			if (bean.data.clzType == 0) {	//实体课程
				classType_layout.setVisibility(View.VISIBLE);
				webClassType_layout.setVisibility(View.GONE);
			} else {	//网络课程
				classType_layout.setVisibility(View.GONE);
				webClassType_layout.setVisibility(View.VISIBLE);
			}
		}
		((ScrollView) findViewById(R.id.scrollView1)).setVisibility(View.VISIBLE);
		((RelativeLayout) findViewById(R.id.layout_bottom)).setVisibility(View.VISIBLE);
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
	 * thread, so handleMessage may touch views directly.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Only this message code is handled; any other message falls to default and is
			// ignored.
			case 10041:	// class info loaded
				bean = (TrainingClassBean) msg.obj;
				// The spinner is hidden only for a non-null bean. initData still runs on null,
				// revealing the empty scroll view and bottom bar while the spinner keeps turning.
				if (bean != null) {
					progressBar.setVisibility(View.GONE);
				}
				initData();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_orgName:	//跳转到机构详情
			if (bean == null || bean.data == null) break;
			// Passes the organisation id plus this class id; the organisation screen forwards the
			// class id to its own API request.
			mContext.startActivity(new Intent(mContext, TrainingOrgDetailsActivity.class).putExtra("orgId", bean.data.orgId).putExtra("classId", id).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
			break;
		case R.id.btn_come_back:
			finish();
			break;
			
		case R.id.btn_webClass:
			// Uses only the intent's class id, so this works even before the class info has
			// loaded.
			mContext.startActivity(new Intent(mContext, ClassTimeActivity.class).putExtra("classId", id).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
			break;
		case R.id.btn_commit:	//报名
			if (bean == null || bean.data == null) break;
			// The URL uses the loaded bean's id, not the intent id. For example, user 7 and class
			// 42 give baseUrl + "/payment/enterPayment.action?userId=7&trainingClzId=42".
			String url = RestClient.baseUrl + "/payment/enterPayment.action?userId="
					+ RestClient.sUserId + "&trainingClzId=" + bean.data.id;
			Intent intent = new Intent(this, WebPageActivity.class);
			intent.putExtra("title", "在线报名");
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
