package com.fentenix.fastpay.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.fentenix.fastpay.util.DisplayUtil;

/**
 * Backgrounds of the SecureKeyboard, built in code: rounded keys that darken when pressed, and a
 * dimmed window behind the keypad. Each call returns a new drawable.
 */
final class ButtonDrawables {

	/** A digit key: light grey. */
	static Drawable keyBackground(Context context) {
		return keyStates(context, "#f4f6f8", "#c9ced3");
	}

	/** Delete, clear and confirm: darker grey. */
	static Drawable functionKeyBackground(Context context) {
		return keyStates(context, "#c9ced3", "#9aa1a8");
	}

	/** Half-transparent black over the screen. */
	static Drawable windowBackground() {
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#80000000"));
		return background;
	}

	private static Drawable keyStates(Context context, String normalColor, String pressedColor) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, key(context, pressedColor));
		states.addState(new int[0], key(context, normalColor));
		return states;
	}

	private static GradientDrawable key(Context context, String color) {
		GradientDrawable key = new GradientDrawable();
		key.setShape(GradientDrawable.RECTANGLE);
		key.setColor(Color.parseColor(color));
		key.setStroke(DisplayUtil.dipToPx(1.0F, context), Color.parseColor("#212a37"));
		key.setCornerRadius(DisplayUtil.dipToPx(4.0F, context));
		return key;
	}
}
