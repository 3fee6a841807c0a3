/*
 * Bridges Java to native upload libraries: a static initializer loads four shared libraries when
 * the class is first used, and three native methods set up, run and release an upload. Progress
 * and result strings come back through two static methods that forward to one static callback,
 * shared by every caller; a message is dropped while no callback is set.
 */
package com.android.education.jni;

import android.util.Log;

public class UploadFileJNI {
	
	protected static final String TAG = UploadFileJNI.class.getSimpleName();
	
	static {
		Log.d(TAG,"loading libs...");
		
		// Libraries load in this order before any native method can be bound; if one cannot be
		// found, System.loadLibrary throws UnsatisfiedLinkError and the class fails to initialize.
		System.loadLibrary("fastDFSclient");
		System.loadLibrary("iconv");
		System.loadLibrary("logic_android");
		System.loadLibrary("logic_sendfile");
		
		Log.d(TAG,"init upload parameters...");
	}
	
	public static native void uploadInit(int logType,int keepAliveInterval,String serverList,String defaultGroup,
			int thread_num,int speed_kbps);
	
	public static native void uploadFile(String mode,int enterpriseId, String category, String headUrl,
			String className,int classId, String userId,String userName,String userRole,String filePath);
	
	public static native void uploadRelease(); 
	
	/**
	 * Forwards to whichever callback is set at the moment of the call, so replacing the callback
	 * mid-upload redirects later messages.
	 */
	public static void onProcessMsg(String processMsg){
		if(onUploadCallback != null) onUploadCallback.onProcess(processMsg);
	}
	
	public static void onResultMsg(String resultMsg){
		if(onUploadCallback != null) onUploadCallback.onResult(resultMsg);
	}
	
	public static OnUploadCallback onUploadCallback;
	
	public static interface OnUploadCallback{
		void onProcess(String processMsg);
		void onResult(String resultMsg);
	}

	public static OnUploadCallback getOnUploadCallback() {
		return onUploadCallback;
	}

	public static void setOnUploadCallback(OnUploadCallback onUploadCallback) {
		UploadFileJNI.onUploadCallback = onUploadCallback;
	}
	
}
