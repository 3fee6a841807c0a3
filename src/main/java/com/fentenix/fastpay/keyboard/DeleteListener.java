/*
 * Each click of the SecureKeyboard's delete key trims one character from the end of the keyboard's
 * shared editable.
 */
package com.fentenix.fastpay.keyboard;

import android.text.Editable;
import android.view.View;

/**
 * The SecureKeyboard's delete key: removes the last typed character.
 */
final class DeleteListener implements View.OnClickListener {

	private final SecureKeyboard keyboard;

	DeleteListener(SecureKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public void onClick(View v) {
		Editable editable = keyboard.editable;
		int length = editable.length();
		// An empty field is left alone, since delete(-1, 0) would be out of range.
		if (length > 0) {
			editable.delete(length - 1, length);
		}
	}
}
