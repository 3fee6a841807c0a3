/*
 * Shows the outcome of a registration passed in through intent extras and sends the user onward.
 * onCreate reads the result flag, phone number, password and avatar path, then picks the message
 * and button labels. onClick uses the same flag: on success it saves the credentials and opens the
 * login screen with them, and on failure it reopens registration. Both button paths finish this
 * activity, so it does not stay on the back stack.
 */
package com.sollario.parent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sollario.parent.util.PreferenceUtils;

/**
 * 是否注册成功
 */
public class IsRegisterSuccessActivity extends Activity implements
		View.OnClickListener {

	private Button btnSubmit,btnBack;// 提交提交注册信息
	private TextView registerMessage, title ;// 是否注册成功 
	private Context context;

	private boolean isOk;
	private String password;// 本地密码
	private String phoneNo;
	private String pathString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.is_register_finished_layout);

		context = getApplicationContext();
		title = (TextView) findViewById(R.id.text_title);
		btnBack = (Button) findViewById(R.id.btn_come_back);
		btnSubmit = (Button) findViewById(R.id.is_register_sucess_submit);
		registerMessage = (TextView) findViewById(R.id.is_register_sucess_text);
		
		title.setText("注册");
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		// 注册事件
		btnSubmit.setOnClickListener(this);

		password = getIntent().getStringExtra("password");
		phoneNo = getIntent().getStringExtra("user_phone");

		// A missing "is_ok" extra reads as false, so the screen then shows the failure state.
		isOk = getIntent().getBooleanExtra("is_ok", false);

		pathString = getIntent().getStringExtra("avatar_path");

		// 注册成功
		if (isOk) {

			registerMessage.setText(context.getString(R.string.register_success));
			btnSubmit.setText(context.getString(R.string.please_login));

		} else {

			registerMessage.setText(context.getString(R.string.register_error));
			btnSubmit.setText(context.getString(R.string.back_to_register));
		}
	}

	@Override
	public void onClick(View v) {
		
		if (v == btnBack) {
			finish();
		}else if (v == btnSubmit) {

			// 注册成功
			if (isOk) {
				Log.e("............", "isOk");
				// The credentials are saved under "account" and "password" before the login screen
				// starts. They are also passed to it as extras, along with the avatar path.
				PreferenceUtils.setPrefString(this, "account", phoneNo);
				PreferenceUtils.setPrefString(this, "password", password);

				// 登录界面
				Intent intent = new Intent("com.sollario.action.LOGIN");
				// Limiting the implicit intent to this app's package means only this app's own
				// login activity can receive the phone number and password.
				intent.setPackage(getPackageName());
				intent.putExtra("user_phone", phoneNo);
				intent.putExtra("password", password);
				intent.putExtra("avatar_path", pathString);

				startActivity(intent);
				finish();

			} else {
				Log.e("............", "noOk");
				// 注册失败 再次注册
				Intent intent = new Intent("com.sollario.parent.action.intent.REGISTER");
				startActivity(intent);
				finish();
			}
		}
	}
}
