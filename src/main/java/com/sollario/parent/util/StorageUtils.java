package com.sollario.parent.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's cache folders: on external storage when it is mounted, else in internal storage.
 */
public class StorageUtils {

	/** The app's cache folder; never null. */
	public static File getCacheDirectory(Context context) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return cacheDir;
	}

	/** The named folder inside the cache folder, created if missing; the cache folder itself if it can't be. */
	public static File getIndividualCacheDirectory(Context context, String name) {
		File cacheDir = getCacheDirectory(context);
		File individualDir = new File(cacheDir, name);
		if (!individualDir.exists() && !individualDir.mkdirs()) {
			return cacheDir;
		}
		return individualDir;
	}
}
