/*
 * Shows one collection's name, description and icon, with a single button that joins or leaves it.
 * onCreate reads the title and id from the intent, binds the views and asks CollectionApi for the
 * collection's details. Replies arrive on mHandler, which sends the details to init and the add
 * and delete results to getBack. The isCollected field is shared by these paths: init sets it from
 * the fetched data, onClick uses it to choose add or delete, and getBack flips it only after a
 * reply whose code is 0.
 */
package com.sollario.parent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.api.CollectionApi;
import com.sollario.parent.model.CollectionManagerBean;
import com.sollario.parent.model.ResponeBase;

public class CollectionManagerActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = CollectionManagerActivity.class.getSimpleName();
	private TextView tvCollectionDetaiName;// 圈子名
	private TextView tvCollectionDetaiVersion;// 圈子版本
	private TextView tvCollectionDetaiDescription;// 圈子描述
	private ImageView ivCollectionDetailIcon;// 显示圈子图标
	private Button btnCollectionDetail;// 关注或取消关注按钮
	/**
	 * Only 0 and 1 are used; setCollectDetail sends no request for any other value.
	 */
	private int isCollected = 0; // 0:未加入, 1:已加入
	private Context mContext;
	private Button actionbar_back_btn;
	private TextView actionbar_title;
	private String collectTitle;
	/**
	 * Read as a string; CollectionMessageListActivity puts its int id in as text so that this
	 * lookup finds it.
	 */
	private String collectId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_collection_detail_layout);
		
		collectTitle = getIntent().getStringExtra("collect_title");
		collectId = getIntent().getStringExtra("collect_id");
		actionbar_back_btn = (Button)findViewById(R.id.btn_come_back);
		actionbar_title = (TextView) findViewById(R.id.text_title);
		actionbar_back_btn.setOnClickListener(this);
		actionbar_title.setText(collectTitle!= null ? collectTitle : "");
		tvCollectionDetaiName = (TextView) findViewById(R.id.tv_collection_detail_name);
		tvCollectionDetaiVersion = (TextView) findViewById(R.id.tv_collection_detail_version);
		tvCollectionDetaiDescription = (TextView) findViewById(R.id.tv_description);
		ivCollectionDetailIcon = (ImageView) findViewById(R.id.iv_collection_detail_icon);
		btnCollectionDetail = (Button) findViewById(R.id.btn_collection_detail);
		btnCollectionDetail.setOnClickListener(this);

		// Until this reply reaches init, isCollected stays 0, so a tap on the button before then
		// sends an add request.
		CollectionApi.getCollectionAttention(mContext, mHandler, collectId);
	}
	// 关注与取消关注属性设置
	private void setCollectDetail(int isCollected) {
		// No state changes here; the field and the button style are updated only when the server
		// reply reaches getBack.
		if (isCollected == 0) {
			CollectionApi.addCollection(mContext,mHandler,collectId);
		} else if (isCollected == 1) {
			CollectionApi.delCollection(mContext,mHandler,collectId);
		}
	}
	
	/**
	 * Routes replies by message code. The add and delete results both go to getBack, which reads
	 * the current isCollected to decide which way to flip.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10035:
				CollectionManagerBean bean = (CollectionManagerBean) msg.obj;
				init(bean);
				break;
			case 10036:
				ResponeBase addBase = (ResponeBase) msg.obj;
				getBack(addBase);
				break;
			case 10037:
				ResponeBase delBase = (ResponeBase) msg.obj;
				getBack(delBase);
				break;
			}
		}
	};
	private void init(CollectionManagerBean bean) {
		if(bean!=null&&bean.data!=null){
			tvCollectionDetaiName.setText(bean.data.name);
			tvCollectionDetaiDescription.setText(bean.data.description);
			mImageLoader.displayImage(bean.data.avatar, ivCollectionDetailIcon, options);
			// Any nonzero new_cnt counts as joined. For example, new_cnt 3 gives isCollected 1 and
			// the leave style, and new_cnt 0 gives 0 and the join style.
			isCollected = bean.data.new_cnt != 0 ? 1 : 0;
			if(isCollected==0){
				setAddAttention();
			} else {
				setDelAttention();
			}
		}else{
			// With no bean or no data, the views keep their layout defaults and isCollected keeps
			// its previous value.
			Toast.makeText(mContext, "获取不到数据", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private void getBack(ResponeBase base){
		if(base==null){
			Toast.makeText(mContext, "添加失败", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(mContext, base.message, Toast.LENGTH_SHORT).show();
			// A nonzero code only shows the server message. With code 0 and isCollected 0, an add
			// succeeded, so the field becomes 1 and the button switches to the leave style.
			if(base.code==0){
				if(isCollected==0){
					isCollected = 1;
					setDelAttention();
				} else {
					isCollected = 0;
					setAddAttention();
				}
			}
		}
	}
	/**
	 * Join style: used while isCollected is 0, when a tap sends an add request.
	 */
	private void setAddAttention(){
		btnCollectionDetail.setBackgroundResource(R.drawable.login_btn_normal);
		btnCollectionDetail.setTextColor(getResources().getColor(
				R.color.color_white));
		btnCollectionDetail.setText(R.string.collect_add_number);
	}
	/**
	 * Leave style: used while isCollected is 1, when a tap sends a delete request.
	 */
	private void setDelAttention(){
		btnCollectionDetail.setBackgroundResource(R.drawable.all_btn_frame_normal);
		btnCollectionDetail.setTextColor(getResources().getColor(
				R.color.color_red));
		btnCollectionDetail.setText(R.string.collect_delete_number);
	}
	@Override
	public void onClick(View v) {
		if(v == actionbar_back_btn){
			finish();
		}else if(v == btnCollectionDetail){
			setCollectDetail(isCollected);
		}
	}
}
