/*
 * Shows one resource in an SWF player: the grade_id from the starting intent (0 if it is missing)
 * is sent with a detail request, and a 10027 reply's message text becomes the player's video path
 * at 1280 by 720.
 */
package com.sollario.parent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.sollario.parent.api.ResourceDetailApi;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.widget.SWFPlayer;

/***
 * 资源观看界面
 */
public class ResourceDetailActivity extends Activity implements View.OnClickListener{
	private SWFPlayer mSWFPlayer;
	private static final String TAG = ResourceDetailActivity.class.getSimpleName();
	private int grade_id;
	private Context mContext;
	private  ResponeBase mResponeBase;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);  
		mContext = this;
		setContentView(R.layout.activity_resource_detail);
		mSWFPlayer = (SWFPlayer) findViewById(R.id.resource_detail_webview);
		grade_id = getIntent().getIntExtra("grade_id", 0);
        ResourceDetailApi.getResourceDetail(mContext,mHandler,grade_id);
	}
	
	@Override
	public void onClick(View v) {
	
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10027: // 资源详情获取成功
				mResponeBase = (ResponeBase) msg.obj;
				// A reply without a message leaves the player untouched.
				if (mResponeBase != null && mResponeBase.message != null) {
					mSWFPlayer.setPlayerLayoutParams(1280, 720);
					mSWFPlayer.setVideoPath(mResponeBase.message);
				}
				break;

			default:
				break;
			}
		}
	};
}
