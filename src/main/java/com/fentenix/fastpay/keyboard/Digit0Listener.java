package com.fentenix.fastpay.keyboard;

import android.widget.Button;

/**
 * The SecureKeyboard's key in slot 0 (button digit0).
 */
final class Digit0Listener extends DigitListener {

	Digit0Listener(SecureKeyboard keyboard) {
		super(keyboard);
	}

	@Override
	Button key() {
		return keyboard.digit0;
	}
}
