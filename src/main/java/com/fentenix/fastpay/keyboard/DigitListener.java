package com.fentenix.fastpay.keyboard;

import android.view.View;
import android.widget.Button;

/**
 * A digit key of the SecureKeyboard: types the label its button shows now (labels are reshuffled
 * on every show, so it is not the key's fixed digit).
 */
abstract class DigitListener implements View.OnClickListener {

	final SecureKeyboard keyboard;

	DigitListener(SecureKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	/** The listener's button in the keyboard's current view tree. */
	abstract Button key();

	@Override
	public void onClick(View v) {
		// The field's length filter applies to the editable, so input stops at the maximum.
		keyboard.editable.append(key().getText());
	}
}
