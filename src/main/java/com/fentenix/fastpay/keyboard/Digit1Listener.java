package com.fentenix.fastpay.keyboard;

import android.widget.Button;

/**
 * The SecureKeyboard's key in slot 1 (button digit1).
 */
final class Digit1Listener extends DigitListener {

	Digit1Listener(SecureKeyboard keyboard) {
		super(keyboard);
	}

	@Override
	Button key() {
		return keyboard.digit1;
	}
}
