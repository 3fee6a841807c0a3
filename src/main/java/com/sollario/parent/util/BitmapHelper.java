package com.sollario.parent.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: scaled-down decoding of a picture file, video thumbnails, and saving a bitmap
 * to a cache file.
 */
public class BitmapHelper {

	/**
	 * Decodes the picture at path sampled down to about reqWidth x reqHeight, then scales it so
	 * its longer side is at most maxSide. Null when the file cannot be decoded.
	 */
	public static Bitmap getScaleBitmap(String path, int reqWidth, int reqHeight, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= reqWidth
				&& options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			System.gc();
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longer = Math.max(width, height);
		if (longer > maxSide) {
			float scale = (float) maxSide / longer;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
					Math.max(1, Math.round(height * scale)), true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * Thumbnail of the video at path, cut to width x height. kind is a MediaStore thumbnail kind
	 * (1 MINI_KIND, 3 MICRO_KIND). Null when no frame can be read.
	 */
	public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * Writes the bitmap as PNG to dir/fileName, creating dir if needed.
	 */
	public static void saveBitmapToSDCard(String dir, String fileName, Bitmap bitmap) throws IOException {
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File file = new File(folder, fileName);
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				throw new IOException("cannot encode " + file);
			}
			out.flush();
		} finally {
			out.close();
		}
	}
}
