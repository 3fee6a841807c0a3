/*
 * Opens a URL stream and saves it through FileUtil under the given name, returning the saved path,
 * or null for an empty path or any URL or I/O error.
 */
package com.sollario.parent.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class Downloader {
	public static final String TAG = Downloader.class.getSimpleName();
	public String download(Context context,String path,String name){
		String filename = null;
		if(path!=null && !"".equals(path)){
			InputStream in = null;
			try {
				URL url = new URL(path);
				in = url.openStream();
				filename = FileUtil.saveFileToExtenalStorage(context,name, in);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(in!=null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			Log.e(TAG, "the url is not correct!");
		}
		return filename;
	}
}
