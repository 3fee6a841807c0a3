package com.fentenix.fastpay.keyboard;

import android.widget.Button;

/**
 * The SecureKeyboard's key in slot 2 (button digit2).
 */
final class Digit2Listener extends DigitListener {

	Digit2Listener(SecureKeyboard keyboard) {
		super(keyboard);
	}

	@Override
	Button key() {
		return keyboard.digit2;
	}
}
