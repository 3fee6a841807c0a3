/*
 * Shows the nationwide distributor list. onCreate shows a progress bar and calls
 * HelpAndFedBackApi.getProxyUser with mHandler. On message 40008 the handler hides the bar and
 * passes the ProxyUserBean to showProxyUserList, which fills the province grid and the
 * contact-phone text. The back button finishes the activity.
 */
package com.sollario.parent;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.adapter.ProxyUsersAdapter;
import com.sollario.parent.api.HelpAndFedBackApi;
import com.sollario.parent.model.ProxyUserBean;

/**
 * 全国经销商
 */
public class ProxyUsersActivity extends BaseActivity implements View.OnClickListener {
	private Button actionbar_back_btn;
	private TextView actionbar_title,tvPhone;
	private GridView gvProxyUsers;
	private ProgressBar pro;
	private ProxyUsersAdapter proxyUsersAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proxy_users);
		actionbar_back_btn=(Button)findViewById(R.id.btn_come_back);
		actionbar_title=(TextView)findViewById(R.id.text_title);
		actionbar_back_btn.setOnClickListener(this);
		actionbar_title.setText("全国经销商");
		
		pro=(ProgressBar)findViewById(R.id.progress_id);
		gvProxyUsers=(GridView)findViewById(R.id.gv_proxy_users);
		tvPhone=(TextView)findViewById(R.id.tv_phone);
		pro.setVisibility(View.VISIBLE);
		HelpAndFedBackApi.getProxyUser(this, mHandler);
	}
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only code 40008 is handled; any other code is ignored, and the progress bar stays as
			// it is.
			switch (msg.what) {
			case 40008:
				pro.setVisibility(View.GONE);
				ProxyUserBean bean=(ProxyUserBean)msg.obj;
				showProxyUserList(bean);
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * 展示全国经销商
	 * @param bean
	 */
	private void showProxyUserList(ProxyUserBean bean){
		// A null bean or null data only shows a toast and leaves the phone text unchanged. An
		// empty or null province list also shows the toast, but the phone text is still set.
		if(bean!=null&&bean.data!=null){
			if(bean.data.provinces!=null&&bean.data.provinces.size()>=1){
				proxyUsersAdapter=new ProxyUsersAdapter(this);
				proxyUsersAdapter.setProvinces(bean.data.provinces);
			    gvProxyUsers.setAdapter(proxyUsersAdapter);
			}else
				Toast.makeText(ProxyUsersActivity.this, "没有更多的经销商", Toast.LENGTH_SHORT).show();
			// If the bean carries no basePhone, the fixed number in the else branch is shown
			// instead.
			if(bean.data.basePhone!=null)
				tvPhone.setText("加盟V教，代理V教学生端\n请拨打"+bean.data.basePhone);
			else
				tvPhone.setText("加盟V教，代理V教学生端\n请拨打0755-00000000");	
		}else
			Toast.makeText(ProxyUsersActivity.this, "没有更多的经销商", Toast.LENGTH_SHORT).show();	
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so other clicks do nothing.
		if(v==actionbar_back_btn)
			finish();	
	}

}
