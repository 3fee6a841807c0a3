/*
 * Runs a password reset in three stages: phone number, then SMS code, then the new password twice.
 * Each stage is a layout made visible in turn. Each stage calls UpdatePassWord with mHandler, and
 * the reply comes back as a ResponeBase under the code that handleMessage switches on. The spinner
 * is shown before each call and hidden on any reply. userPhone is set once the number passes the
 * check and is reused by resend, the code check and the reset. The resend countdown runs on the
 * same handler through timeRunnable.
 */
package com.sollario.parent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.api.UpdatePassWord;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.util.NetUtil;
import com.sollario.parent.util.StringUtil;

/**
 * Forgotten password (LoginActivity "forget", action FORGETPASSWORD, extra userNumber): phone
 * number → SMS code → new password twice. On success it goes back to LoginActivity.
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

	/** Seconds before another code can be asked for, as in RegisterActivity. */
	private static final int RESEND_WAIT = 300;

	private Button btnBack;
	private ProgressBar pro;
	private View layoutPhone;
	private EditText editPhone;
	private Button btnNext;
	private View layoutCode;
	private TextView textUserPhone;
	private EditText editCode;
	private Button btnResend;
	private Button btnNextSecond;
	private View layoutPassword;
	private EditText editPassword;
	private EditText editConfirmPassword;
	private Button btnConfirm;

	/**
	 * Set only after the number passes validation; every later request depends on it.
	 */
	private String userPhone;
	/**
	 * Seconds left before resend is allowed again.
	 */
	private int waitTime;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinner is hidden for every message, unknown codes included.
			pro.setVisibility(View.GONE);
			ResponeBase base = (ResponeBase) msg.obj;
			switch (msg.what) {
			case 50001:// 发送验证码的结果
				if (base != null && base.code == 0) {
					layoutPhone.setVisibility(View.GONE);
					layoutCode.setVisibility(View.VISIBLE);
					textUserPhone.setText(getString(R.string.user_phone) + "\n" + userPhone);
					// Every successful send, including a resend, restarts the countdown, and that
					// countdown is what re-enables the resend button.
					startCountdown();
				} else {
					// The resend click disabled the button, so a failed send enables it again.
					btnResend.setEnabled(true);
					toast(base == null ? getString(R.string.fail_to_get) : base.message);
				}
				break;
			case 50002:// 验证码校验的结果
				if (base != null && base.code == 0) {
					layoutCode.setVisibility(View.GONE);
					layoutPassword.setVisibility(View.VISIBLE);
					// The countdown stops once the code is accepted, since its button is no longer
					// shown.
					mHandler.removeCallbacks(timeRunnable);
				} else {
					// Any failure shows the same code-error text; the server's message is not used
					// here.
					toast(getString(R.string.forget_code_error));
				}
				break;
			case 50003:// 重置密码的结果
				if (base != null && base.code == 0) {
					toast(getString(R.string.update_password_success));
					// Back to the login screen below, or a new one if there is none.
					Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				} else {
					// The button is enabled again only on failure; success leaves the screen.
					btnConfirm.setEnabled(true);
					toast(base == null || base.message == null ? getString(R.string.update_password_false) : base.message);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget_password);
		btnBack = (Button) findViewById(R.id.btn_come_back);
		pro = (ProgressBar) findViewById(R.id.progress_id);
		layoutPhone = findViewById(R.id.relative_user_phone);
		editPhone = (EditText) findViewById(R.id.edit_user_phone);
		btnNext = (Button) findViewById(R.id.btn_next);
		layoutCode = findViewById(R.id.relative_verify_code);
		textUserPhone = (TextView) findViewById(R.id.text_user_phone);
		editCode = (EditText) findViewById(R.id.edit_verify_code);
		btnResend = (Button) findViewById(R.id.btn_show_down_time);
		btnNextSecond = (Button) findViewById(R.id.btn_next_second);
		layoutPassword = findViewById(R.id.layout_new_password);
		editPassword = (EditText) findViewById(R.id.edit_new_password);
		editConfirmPassword = (EditText) findViewById(R.id.edit_confirm_password);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);

		btnBack.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnResend.setOnClickListener(this);
		btnNextSecond.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);

		// The account typed on the login screen.
		String userNumber = getIntent().getStringExtra("userNumber");
		if (userNumber != null) {
			editPhone.setText(userNumber);
			// The cursor goes after the prefilled number.
			editPhone.setSelection(editPhone.getText().length());
		}
	}

	@Override
	public void onClick(View v) {
		// Back is handled before the network check, so it always works.
		if (v == btnBack) {
			finish();
			return;
		}
		// A network state of 0 is treated as offline and blocks every other button.
		if (NetUtil.getNetworkState(this) == 0) {
			toast("请查看您的网络连接！");
			return;
		}
		if (v == btnNext) {
			String phone = editPhone.getText().toString().trim();
			// The number must be exactly 11 characters and also pass checkMobileNo.
			if (phone.length() != 11 || !StringUtil.checkMobileNo(phone)) {
				toast(getString(R.string.forget_phone_error));
				return;
			}
			userPhone = phone;
			sendCode();
		} else if (v == btnResend) {
			// The button stays disabled until the reply; success restarts the countdown and
			// failure re-enables it.
			btnResend.setEnabled(false);
			sendCode();
		} else if (v == btnNextSecond) {
			String code = editCode.getText().toString().trim();
			// An empty code is rejected locally; any other code goes to the server to be checked.
			if ("".equals(code)) {
				toast(getString(R.string.activation_prompt));
				return;
			}
			pro.setVisibility(View.VISIBLE);
			UpdatePassWord.obtainAuthCodeCheck(this, mHandler, userPhone, code);
		} else if (v == btnConfirm) {
			String password = editPassword.getText().toString().trim();
			// Both entries are trimmed, so surrounding spaces are ignored in the empty checks and
			// in the comparison.
			String confirm = editConfirmPassword.getText().toString().trim();
			if ("".equals(password)) {
				toast(getString(R.string.new_password_null));
			} else if ("".equals(confirm)) {
				toast(getString(R.string.confirm_password_null));
			} else if (!password.equals(confirm)) {
				toast(getString(R.string.new_password_wrong));
			} else {
				// Disabled so a second tap can't send a second reset while the first is pending.
				btnConfirm.setEnabled(false);
				pro.setVisibility(View.VISIBLE);
				// The parent's login name is the number with "j" appended, as LoginActivity sends it.
				UpdatePassWord.activationOrForgetPassword(this, mHandler, password, confirm, userPhone + "j");
			}
		}
	}

	private void sendCode() {
		pro.setVisibility(View.VISIBLE);
		UpdatePassWord.obtainAuthCodeForActivationByForgot(this, mHandler, userPhone);
	}

	private void startCountdown() {
		// Removing any pending tick first keeps a resend from running two countdowns that would
		// both decrement waitTime.
		mHandler.removeCallbacks(timeRunnable);
		waitTime = RESEND_WAIT;
		btnResend.setEnabled(false);
		btnResend.setText(waitTime + getString(R.string.forget_resend_wait));
		// The first tick comes after one second, so the label goes 300, 299 and so on; about 300 s
		// later it reaches 0.
		mHandler.postDelayed(timeRunnable, 1000);
	}

	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			waitTime--;
			// When waitTime reaches 0 the runnable stops reposting and the button returns to its
			// resend label.
			if (waitTime > 0) {
				btnResend.setText(waitTime + getString(R.string.forget_resend_wait));
				mHandler.postDelayed(this, 1000);
			} else {
				btnResend.setEnabled(true);
				btnResend.setText(R.string.activity_register_resend);
			}
		}
	};

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// This drops countdown ticks and any reply that arrives after the screen is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
