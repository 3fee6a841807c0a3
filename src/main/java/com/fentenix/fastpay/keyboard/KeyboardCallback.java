package com.fentenix.fastpay.keyboard;

/**
 * Told what was typed on the SecureKeyboard when its confirm key is pressed.
 */
public interface KeyboardCallback {

	/** The typed text; the keypad has already been closed. */
	void onConfirm(String text);
}
