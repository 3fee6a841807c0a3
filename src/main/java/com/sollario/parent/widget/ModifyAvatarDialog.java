package com.sollario.parent.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sollario.parent.R;

/**
 * Avatar source dialog with two choices, gallery and camera. The owner subclasses it and says
 * what each choice does in doGoToImg and doGoToPhone.
 */
public class ModifyAvatarDialog extends Dialog implements View.OnClickListener {

	public ModifyAvatarDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modify_avatar);
		findViewById(R.id.btn_avatar_img).setOnClickListener(this);
		findViewById(R.id.btn_avatar_phone).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_avatar_img) {
			doGoToImg();
		} else if (v.getId() == R.id.btn_avatar_phone) {
			doGoToPhone();
		}
	}

	/**
	 * Gallery chosen; the default only closes the dialog.
	 */
	public void doGoToImg() {
		dismiss();
	}

	/**
	 * Camera chosen; the default only closes the dialog.
	 */
	public void doGoToPhone() {
		dismiss();
	}
}
