package com.sollario.parent.photoselect.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for a post, shared by the compose screen and the photo screens: their
 * file paths, the thumbnails shown for them and how many of the paths have a thumbnail yet.
 */
public class Bimp {

	/** File paths of the picked pictures (at most 9, checked by the callers). */
	public static List<String> drr = new ArrayList<String>();
	/** Thumbnails, index-aligned with the first {@link #max} entries of drr. */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** Number of drr entries already decoded into bmp. */
	public static int max = 0;

	/**
	 * Decodes the image at path scaled down (by powers of two) until its longer side is at most
	 * maxSide. Null when the file can't be decoded.
	 */
	public static Bitmap decodeScaled(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		if (longer <= 0) {
			return null;
		}
		int sample = 1;
		while (longer / sample > maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
