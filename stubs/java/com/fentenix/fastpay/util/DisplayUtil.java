package com.fentenix.fastpay.util;

import android.content.Context;

/**
 * Stand-in for the fentenix pay SDK's DisplayUtil (not obtainable), a working replacement: dip to
 * pixel conversion for the SecureKeyboard.
 */
public class DisplayUtil {

	/** Pixels for the given dips on this screen, rounded. */
	public static int dipToPx(float dip, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5F);
	}
}
