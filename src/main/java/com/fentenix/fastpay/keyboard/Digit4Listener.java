package com.fentenix.fastpay.keyboard;

import android.widget.Button;

/**
 * The SecureKeyboard's key in slot 4 (button digit4).
 */
final class Digit4Listener extends DigitListener {

	Digit4Listener(SecureKeyboard keyboard) {
		super(keyboard);
	}

	@Override
	Button key() {
		return keyboard.digit4;
	}
}
