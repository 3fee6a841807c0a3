package com.sollario.parent.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Clears the app's cache: the contents of its internal and external cache folders. Settings and
 * databases are kept.
 */
public class DataCleanManager {

	public static void cleanApplicationData(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	/** Deletes everything inside the folder, keeping the folder itself. */
	private static void deleteContents(File dir) {
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}
}
