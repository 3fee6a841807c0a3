/*
 * Keeps one process-wide LRU memory cache of 200-pixel thumbnails keyed by file path, and builds
 * missing ones on demand. getBitmap checks the cache first. On a miss it decodes an image through
 * BitmapHelper.getScaleBitmap or makes a video thumbnail, then stores the result under the path.
 * addBitmapToMemoryCache never replaces an existing entry for a key.
 */
package com.sollario.parent.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Images;
import android.util.LruCache;

public class ImageCacheLoader {

	public static final String TAG = ImageCacheLoader.class.getSimpleName();

	private static ImageCacheLoader mLoader;

	private LruCache<String, Bitmap> mMemoryCache;

	private ImageCacheLoader() {
		// Each entry counts as its bitmap's byte size, so the limit is 32 MB; evicted bitmaps are not
		// recycled here.
		mMemoryCache = new LruCache<String, Bitmap>(hardCachedSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	private static final int hardCachedSize = 1024 * 1024 * 32;

	public static ImageCacheLoader getInstance() {
		if (mLoader == null) {
			mLoader = new ImageCacheLoader();
		}
		return mLoader;
	}

	public void addBitmapToMemoryCache(String key, Bitmap value) {
		if (key != null && value != null) {
			if (getBitmapFromMemCache(key) == null) {
				mMemoryCache.put(key, value);
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * isImageBmp chooses between decoding an image and taking a video frame. Null comes back when
	 * neither produces a bitmap, and null is never cached.
	 */
	public Bitmap getBitmap(String path, boolean isImageBmp) {
		Bitmap bmp = null;
		if (getBitmapFromMemCache(path) != null) {
			bmp = getBitmapFromMemCache(path);
			if (bmp != null) {
				return bmp;
			} else {
				return null;
			}
		} else {
			if (isImageBmp) {
				bmp = BitmapHelper.getScaleBitmap(path, 200, 200, 200);
				if (bmp != null) {
					addBitmapToMemoryCache(path, bmp);
				}
				return bmp;
			} else {
				Bitmap bmp_temp = ThumbnailUtils.createVideoThumbnail(path,
						Images.Thumbnails.MICRO_KIND);
				if (bmp_temp != null) {
					// extractThumbnail scales and centre-crops the micro thumbnail to exactly
					// 200x200 before it is cached.
					bmp = ThumbnailUtils.extractThumbnail(bmp_temp, 200, 200);
					System.gc();
					addBitmapToMemoryCache(path, bmp);
					return bmp;
				}
			}
		}
		return null;
	}

}
