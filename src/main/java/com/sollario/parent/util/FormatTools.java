package com.sollario.parent.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Turns image bytes (e.g. a VCard avatar) into a drawable.
 */
public class FormatTools {

	private static final FormatTools INSTANCE = new FormatTools();

	public static FormatTools getInstance() {
		return INSTANCE;
	}

	/** The decoded image; null if the bytes are empty or not an image. */
	@SuppressWarnings("deprecation")
	public Drawable Bytes2Drawable(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}
}
