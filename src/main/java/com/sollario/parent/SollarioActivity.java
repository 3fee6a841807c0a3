/*
 * Settings screen that shows the stored box name in its title and two labels, and sends taps on
 * six views to other screens. onCreate binds the views and registers this activity as the listener
 * for each of them. onClick then finds the tapped view by comparing it with those fields. Every
 * tap except Back first checks NetUtil and stops with a toast when the state is 0. Otherwise the
 * view picks an Intent, some by action string and some by class, and a few carry an int "type"
 * extra.
 */
package com.sollario.parent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.util.NetUtil;
import com.sollario.parent.util.PreferenceUtils;

/**
 * 
 * 宝盒设置
 * 
 */
public class SollarioActivity extends BaseActivity implements OnClickListener {
	
	private RelativeLayout relativeTitle;
	private RelativeLayout relativeShowData;
	private RelativeLayout relativeShareApp;
	private RelativeLayout relativeUseTime;
	private RelativeLayout relativeSollarioBox;
	private RelativeLayout relativeSollario;
	private Button btnBack;
	private TextView textTitle;
	private TextView buyRZB;
	private TextView aboutRZB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unsiouth);
		relativeTitle = (RelativeLayout) findViewById(R.id.layout_include);
		relativeShowData = (RelativeLayout) findViewById(R.id.main_tab_setting_information);
		relativeShareApp = (RelativeLayout) findViewById(R.id.relative_share_app);
		relativeUseTime = (RelativeLayout) findViewById(R.id.relative_use_time);
		relativeSollarioBox = (RelativeLayout) findViewById(R.id.buy_sollario_box);
		relativeSollario = (RelativeLayout) findViewById(R.id.relative_sollario);
		// Back and the title are looked up inside the included title layout, not the whole window,
		// so the ids only need to be unique within that include.
		btnBack = (Button) relativeTitle.findViewById(R.id.btn_come_back);
		textTitle = (TextView) relativeTitle.findViewById(R.id.text_title);
		// The "box_name" preference is read three times with the same default, so the title and
		// both labels always show the same name; changing the key or default means changing all
		// three calls.
		textTitle.setText(PreferenceUtils.getPrefString(this, "box_name", "学生端"));
		buyRZB = (TextView) findViewById(R.id.buy_rzb_btn);
		buyRZB.setText("购买" + PreferenceUtils.getPrefString(this, "box_name", "学生端"));
		aboutRZB = (TextView) findViewById(R.id.about_rzb_btn);
		aboutRZB.setText("关于" + PreferenceUtils.getPrefString(this, "box_name", "学生端"));
		
		btnBack.setOnClickListener(this);
		relativeShowData.setOnClickListener(this);
		relativeShareApp.setOnClickListener(this);
		relativeUseTime.setOnClickListener(this);
		// relativeSollario opens AboutStudentActivity, and relativeSollarioBox opens the purchase
		// action.
		relativeSollario.setOnClickListener(this);
		relativeSollarioBox.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 0: no network connection
		if (v != btnBack && NetUtil.getNetworkState(this) == 0) {
			Toast.makeText(this, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		// The network check runs before every click except Back, so Back still works while
		// offline.
		if(v == btnBack){
			finish();
		}else if(v == relativeShowData){
			// An implicit intent that is resolved by its action string, carrying type 1. The
			// use-time entry below passes type 3 to SollarioResourcesActivity by class.
			Intent intent = new Intent("com.sollario.parent.action.intent.SollarioResources");
			intent.putExtra("type", 1);
			startActivity(intent);
		}else if(v == relativeShareApp){
			Intent intent = new Intent(this,ShareResourceActivity.class);
			startActivity(intent);
		}else if(v == relativeUseTime){
			Intent intent = new Intent(this,SollarioResourcesActivity.class);
			intent.putExtra("type", 3);
			startActivity(intent);
		}else if(v == relativeSollario){
			Intent intent = new Intent(this,AboutStudentActivity.class);
			startActivity(intent);
		}else if(v == relativeSollarioBox){
			// An implicit intent with no extras, resolved only by the action string.
			Intent intent = new Intent("com.sollario.parent.action.intent.BUYRZB");
			startActivity(intent);
		}
	}
}
