/*
 * Saves an incoming stream as a file in a "chatfiles" cache directory, and finds the per-device
 * log file in the app's files directory. saveFileToExtenalStorage reuses an existing file of the
 * same name without reading the stream; otherwise it copies the stream in 512-byte chunks and
 * returns the path. LogFileIsExists and getLogFile build the same path: the value from
 * LogCollectorUtility.getMid followed by ".log". The first reports whether that file exists and
 * the second returns the File.
 */
package com.sollario.parent.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.vince.logcollector.LogCollectorUtility;

public class FileUtil {

	public static String saveFileToExtenalStorage(Context context,
			String fileName, InputStream is) {
		File fileDir = StorageUtils.getIndividualCacheDirectory(context,
				"chatfiles");
		String paths = fileDir.getPath();
		File file = new File(paths, fileName);
		// The stream is never closed in this method, on either path, so the caller still owns it.
		if (file.exists()) {
			return file.getPath();
		}
		// file不存在
		FileOutputStream fos = null;
		boolean saved = false;
		try {
			file.createNewFile();
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[512];
			// read returns -1 at end of stream, and a return of 0 also ends the copy.
			for (int len = 0; (len = is.read(buffer)) > 0;) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
			saved = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// After an IOException the empty or partial file is removed and null is returned.
		if (!saved) {
			file.delete();
			return null;
		}
		return file.getPath();
	}
	
	public static boolean LogFileIsExists(Context context){
		try{
			File fileDir = context.getFilesDir();
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			File file = new File(fileDir,
					new StringBuilder().append(LogCollectorUtility.getMid(context)).append(".log").toString());
			return file.exists();
		}catch (Exception e) {
			return false;
		}
	}
	
	public static File getLogFile(Context context){
		try{
			File fileDir = context.getFilesDir();
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			File file = new File(fileDir,
					new StringBuilder().append(LogCollectorUtility.getMid(context)).append(".log").toString());
			return file;
		}catch (Exception e) {
			return null;
		}
	}
}
