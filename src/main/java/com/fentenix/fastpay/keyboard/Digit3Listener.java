package com.fentenix.fastpay.keyboard;

import android.widget.Button;

/**
 * The SecureKeyboard's key in slot 3 (button digit3).
 */
final class Digit3Listener extends DigitListener {

	Digit3Listener(SecureKeyboard keyboard) {
		super(keyboard);
	}

	@Override
	Button key() {
		return keyboard.digit3;
	}
}
