/*
 * Shows a training organisation, with one tab for its description and one for its class list.
 * onCreate reads "orgId" and "classId", binds views and an empty list adapter, then asks
 * TrainingCenterApi for the organisation. mHandler stores the bean, calls initData when the bean
 * is not null, and always hides the spinner. initData fills the header, gives the class list to
 * the adapter and reveals the top and bottom areas. Tapping a row opens that class's details
 * screen, which can open this screen again.
 */
package com.sollario.parent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.parent.api.TrainingCenterApi;
import com.sollario.parent.model.TrainingOrgBean;
import com.sollario.parent.model.TrainingOrgBean.TrainingClzs;
import com.sollario.parent.util.TimeUtil;

import java.util.List;

public class TrainingOrgDetailsActivity extends BaseActivity implements OnClickListener {
	
	private Context mContext;
	private int id;
	private TrainingOrgBean bean;
	private Button btn_come_back;
	private TextView text_title;
	private	ImageView iv_image;
	private TextView tv_name;
	private TextView tv_tel;
	private TextView tv_phone;
	private TextView tv_address;
	private TextView tv_description1;
	private TextView tv_description;
	private TextView tv_class;
	private ListView class_List;
	private LinearLayout description_layout;
	private LinearLayout class_layout;
	private listAdapter adapter;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_trainingorg_layout);
		mContext = this;
		int classId = 0;
		Intent intent = this.getIntent();
		if (intent != null) {
			// getIntExtra falls back to 0 for either id when the extra is absent.
			id = intent.getIntExtra("orgId", 0);
			classId = intent.getIntExtra("classId", 0);
		}
		findViews();
		// Both ids go to the API; classId comes from the class details screen that opened this
		// one.
		TrainingCenterApi.getOrgInfoById(mContext, mHandler, id, classId);
	}

	private void findViews() {
		
		btn_come_back = (Button) findViewById(R.id.btn_come_back);
		btn_come_back.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progress_id);
		progressBar.setVisibility(View.VISIBLE);
		
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(R.string.trainingOrgDetails);
		
		iv_image = (ImageView) findViewById(R.id.iv_image);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		description_layout = (LinearLayout) findViewById(R.id.description_layout);
		class_layout = (LinearLayout) findViewById(R.id.class_layout);
		tv_description1 = (TextView) findViewById(R.id.tv_description1);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_class = (TextView) findViewById(R.id.tv_class);
		class_List = (ListView) findViewById(R.id.class_list);
		// The adapter starts with no list, so getCount is 0 and the ListView stays empty until
		// initData supplies classes.
		adapter = new listAdapter();
		class_List.setAdapter(adapter);
		
		tv_description1.setOnClickListener(this);
		tv_class.setOnClickListener(this);
	}
	
	private void initData() {
		// The handler only calls this with a non-null bean. When bean.data is null, nothing is
		// filled and the top and bottom areas keep their layout visibility.
		if (bean.data != null) {
			mImageLoader.displayImage(bean.data.logo, iv_image, options);
			tv_name.setText(bean.data.name);
			tv_tel.setText(bean.data.linkPhoneNo);
			tv_phone.setText(bean.data.linkMobileNo);
			tv_address.setText("地       址：" + bean.data.street);
			tv_description.setText(bean.data.description);
			
			// setList keeps the given reference, and notifyDataSetChanged makes the ListView ask
			// for counts and rows again.
			adapter.setList(bean.data.trainingClzs);
			adapter.notifyDataSetChanged();
			((RelativeLayout) findViewById(R.id.layout_top)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.layout_bottom)).setVisibility(View.VISIBLE);
			findViewById(R.id.view).setVisibility(View.VISIBLE);
		}
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 10042:	// organisation info loaded
				bean = (TrainingOrgBean) msg.obj;
				if (bean != null) {
					initData();
				}
				// Unlike the class details screen, the spinner is hidden whether or not data
				// arrived.
				progressBar.setVisibility(View.GONE);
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
		case R.id.btn_come_back:
			finish();
			break;
		// Two-tab switch: the chosen tab gets background bg01 and its section shown, and the other
		// gets bg02 and its section hidden.
		case R.id.tv_description1:
			description_layout.setVisibility(View.VISIBLE);
			class_layout.setVisibility(View.GONE);
			tv_description1.setBackgroundResource(R.drawable.trainingorg_bg01);
			tv_class.setBackgroundResource(R.drawable.trainingorg_bg02);
			break;
		case R.id.tv_class:
			description_layout.setVisibility(View.GONE);
			class_layout.setVisibility(View.VISIBLE);
			tv_description1.setBackgroundResource(R.drawable.trainingorg_bg02);
			tv_class.setBackgroundResource(R.drawable.trainingorg_bg01);
			break;
			default:
				break;
		}
	}
	
	private class listAdapter extends BaseAdapter {

		/**
		 * Null until setList; getCount and getItem treat null as an empty list.
		 */
		List<TrainingClzs> list = null;

		public void setList(List<TrainingClzs> List) {
			this.list = List;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list == null ? null : list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// getView reads list without a null check; the ListView only asks for positions below
			// getCount, which is 0 while list is null.
			final TrainingClzs info = list.get(position);
			ViewHolder holder = null;
			// Standard row recycling: a new row is inflated once and its child views are kept in a
			// ViewHolder tag, so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.training_listitem_layout, null); 
				holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.btn_studentsNum = (TextView) convertView.findViewById(R.id.btn_studentNum);
				holder.btn_endDate = (TextView) convertView.findViewById(R.id.btn_endDate);
				holder.btn_orgName = (TextView) convertView.findViewById(R.id.btn_orgName);
				holder.tv_isRecommend = (TextView) convertView.findViewById(R.id.tv_isRecommend);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(info.name);
			mImageLoader.displayImage(info.picturePath, holder.iv_image, options);
			// Shows sign-ups against capacity; for example, applyCount 3 and studentNum 20 give
			// "3人/20人".
			holder.btn_studentsNum.setText(info.applyCount + "人/" + info.studentNum + "人");
			if (info.endDate != null) {
				holder.btn_endDate.setText(TimeUtil.getDateTime(info.endDate) + "截止报名日期");
			} else {
				holder.btn_endDate.setText("暂无截止报名日期");
			}
			// Every row shows the organisation's own name from bean rather than a per-class field.
			holder.btn_orgName.setText(bean.data.name);
			// Each branch sets visibility explicitly because a recycled row may still show the
			// previous row's recommendation. Only the first teacher is named, then the count; for
			// example, A with 3 teachers gives "A等3位老师推荐。".
			if (info.isRecommend != null && info.isRecommend.length() > 0) {
				if (!"N".equals(info.isRecommend)) {
					holder.tv_isRecommend.setVisibility(View.VISIBLE);
					holder.tv_isRecommend.setText(info.teacherList.get(0).name + "等" + info.teacherList.size() + "位老师推荐。");
				} else {
					holder.tv_isRecommend.setVisibility(View.GONE);
				}
			} else {
				holder.tv_isRecommend.setVisibility(View.GONE);
			}
			// A new listener is set on every bind and captures the final info, so a recycled row
			// opens the class it currently shows.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// No "clzType" extra is sent, so the details screen starts in the physical
					// layout until its data sets the type.
					mContext.startActivity(new Intent(mContext, TrainingClassDetailsActivity.class).putExtra("classId", info.id).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
				}
			});
			return convertView;
		}

		class ViewHolder {
			private ImageView iv_image;
			private TextView tv_name;
			private TextView btn_studentsNum;
			private TextView btn_endDate;
			private TextView btn_orgName;
			private TextView tv_isRecommend;
			
		}
	}
}
