package com.sollario.parent.util;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

/**
 * 图片适配
 */
public class ImageCache {
	public static final String TAG = ImageCache.class.getSimpleName();
	private static ImageCache mImageLoader;

	private LruCache<String, Bitmap> mMemoryCache;

	private ImageCache() {
		// sizeOf counts each entry by its bitmap's byte count, so this limit is 4 MB.
		mMemoryCache = new LruCache<String, Bitmap>(hardCachedSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				// An evicted bitmap may still be shown by an ImageView, so it is left to the GC.
				Log.d(TAG, "clear the lru cache");
			};
		};
	}

	private static final int hardCachedSize = 1024 * 1024 * 4;

	public static ImageCache getInstance() {
		if (mImageLoader == null) {
			mImageLoader = new ImageCache();
		}
		return mImageLoader;
	}

	public void addBitmapToMemoryCache(String key, Bitmap value) {
		if (key != null && value != null) {
			// An existing key is kept and the new value is ignored, so a stored bitmap is never
			// replaced.
			if (getBitmapFromMemCache(key) == null) {
				mMemoryCache.put(key, value);
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {

		return mMemoryCache.get(key);
	}

	public void clear() {
		mMemoryCache.evictAll();
	}

}
