/*
 * Lets the user change the login password. onClick checks the three fields in order against the
 * password stored in preferences. Only when every check passes does it call
 * UpdatePassWord.updatePassWord, which hands its result back to mHandler as message 40003. On a
 * zero result code, the handler writes the new password into preferences, clears the ischeck flag
 * and closes the screen. The handler reads newPassword from the field set during that same click,
 * so the field must be filled before the request goes out.
 */
package com.sollario.parent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.parent.api.UpdatePassWord;
import com.sollario.parent.model.ResponeBase;
import com.sollario.parent.util.FontUtil;
import com.sollario.parent.util.PreferenceUtils;

public class UpdatePasswordAcitvity extends BaseActivity implements
		View.OnClickListener {

	private static String TAG = UpdatePasswordAcitvity.class.getSimpleName();

	private EditText editOldPassword, editNewPassword, editConfirmPassword;
	private Button btnSumbit, btnBack, btnCancel;
	private RelativeLayout relativeTitle;
	private TextView textTitle;
	/**
	 * These are filled on each submit click. newPassword is read again later by the handler when
	 * the server replies.
	 */
	private String userId, userPassword, oldPassword, newPassword,
			confirmPassword;
	/**
	 * Holds the text size that FontUtil derives from the display width and the base value 18. It
	 * is applied to the three inputs and the submit button.
	 */
	private int fontSize;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 修改密码
			case 40003:
				// A null result is treated the same as a failed update.
				ResponeBase result = (ResponeBase) msg.obj;
				if (result == null) {
					Toast.makeText(
							UpdatePasswordAcitvity.this,
							getResources().getString(
									R.string.update_password_false),
							Toast.LENGTH_SHORT).show();
				} else {
					// Only code 0 counts as success; any other code shows the failure toast and
					// keeps the screen open.
					if (result.code == 0) {
						Toast.makeText(
								UpdatePasswordAcitvity.this,
								getResources().getString(
										R.string.update_password_success),
								Toast.LENGTH_SHORT).show();
						Log.d(TAG, "--newPassword updated--");
						// The password is stored under both login_password and password. The next
						// change on this device is then checked against the new value.
						PreferenceUtils.setPrefString(
								UpdatePasswordAcitvity.this,
								"login_password", newPassword);
						PreferenceUtils.setPrefString(
								UpdatePasswordAcitvity.this, "password", newPassword);
						PreferenceUtils.setPrefBoolean(
								UpdatePasswordAcitvity.this, "ischeck", false);
						finish();
					} else {
						Toast.makeText(
								UpdatePasswordAcitvity.this,
								getResources().getString(
										R.string.update_password_false),
								Toast.LENGTH_SHORT).show();
					}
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
		
		setContentView(R.layout.activity_update_password);
		final Display mDisplay = getWindowManager().getDefaultDisplay();
		fontSize = FontUtil.fontSize(mDisplay.getWidth(), 18);

		relativeTitle = (RelativeLayout) findViewById(R.id.layout_include);
		btnBack = (Button) relativeTitle.findViewById(R.id.btn_come_back);
		textTitle = (TextView) relativeTitle.findViewById(R.id.text_title);

		editOldPassword = (EditText) findViewById(R.id.edit_old_password);
		editNewPassword = (EditText) findViewById(R.id.edit_new_password);
		editConfirmPassword = (EditText) findViewById(R.id.edit_confirm_password);
		btnSumbit = (Button) findViewById(R.id.btn_sumbit);

		// Focus starts on the old-password field so the user can type into it at once.
		editOldPassword.requestFocus();
		editOldPassword.setTextSize(fontSize);
		editNewPassword.setTextSize(fontSize);
		editConfirmPassword.setTextSize(fontSize);
		btnSumbit.setTextSize(fontSize);

		textTitle.setText(getString(R.string.setup_setting_update_password));

		btnSumbit.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSumbit) {
			// The account and stored password are re-read on every click, with an empty string as
			// the default.
			userId = PreferenceUtils.getPrefString(this, "account",
					"");
			userPassword = PreferenceUtils.getPrefString(this,
					"login_password", "");
			Log.d(TAG, "--userId--" + userId);
			// Input is trimmed, so a field holding only spaces counts as empty.
			oldPassword = editOldPassword.getText().toString().trim();
			newPassword = editNewPassword.getText().toString().trim();
			confirmPassword = editConfirmPassword.getText().toString().trim();
			// The checks run top to bottom and only the first failure is reported. For example,
			// with the old field empty and the other two mismatched, only the old_password_null
			// message appears.
			if (oldPassword.equals("")) {
				Toast.makeText(this,
						getResources().getString(R.string.old_password_null),
						Toast.LENGTH_SHORT).show();
			} else if (newPassword.equals("")) {
				Toast.makeText(this,
						getResources().getString(R.string.new_password_null),
						Toast.LENGTH_SHORT).show();
			} else if (confirmPassword.equals("")) {
				Toast.makeText(
						this,
						getResources().getString(R.string.confirm_password_null),
						Toast.LENGTH_SHORT).show();
			} else if (!userPassword.equals(oldPassword)) {
				Toast.makeText(
						this,
						getResources().getString(R.string.old_password_wrong),
						Toast.LENGTH_SHORT).show();
			} else if (userPassword.equals(oldPassword)
					&& !newPassword.equals(confirmPassword)) {
				Toast.makeText(this,
						getResources().getString(R.string.new_password_wrong),
						Toast.LENGTH_SHORT).show();
			} else {
				// The confirm value is sent along with the others.
				UpdatePassWord.updatePassWord(UpdatePasswordAcitvity.this,
						mHandler, userId, oldPassword, newPassword,
						confirmPassword);
			}

		} else if (v == btnCancel) {
			editOldPassword.setText("");
			editNewPassword.setText("");
			editConfirmPassword.setText("");
			editOldPassword.requestFocus();
		} else if (v == btnBack) {
			// Leaving by the back button drops any typed values without sending a request.
			finish();
		}
	}
}
