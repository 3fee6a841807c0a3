package com.fentenix.fastpay.keyboard;

import android.view.View;

/**
 * The SecureKeyboard's confirm key: closes the keypad and hands the typed text to its callback.
 */
final class ConfirmListener implements View.OnClickListener {

	private final SecureKeyboard keyboard;

	ConfirmListener(SecureKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public void onClick(View v) {
		String text = keyboard.editable.toString();
		keyboard.popupWindow.dismiss();
		if (keyboard.callback != null) {
			keyboard.callback.onConfirm(text);
		}
	}
}
