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
		// With sizeOf not overridden, LruCache counts each entry as 1, so this limit is 4,194,304
		// entries.
		mMemoryCache = new LruCache<String, Bitmap>(hardCachedSize) {

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				// Any bitmap that leaves the cache is recycled, so it must not be drawn after
				// eviction or clear().
				oldValue.recycle();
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
