package com.fentenix.fastpay.keyboard;

import android.view.View;

/**
 * The SecureKeyboard's clear key: empties the field.
 */
final class ClearListener implements View.OnClickListener {

	private final SecureKeyboard keyboard;

	ClearListener(SecureKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public void onClick(View v) {
		keyboard.editable.clear();
	}
}
