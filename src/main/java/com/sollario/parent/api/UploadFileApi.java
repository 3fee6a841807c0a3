/*
 * Starts native file uploads through UploadFileJNI and looks up file details by id over REST.
 * uploadFile re-initialises the native uploader on every call, then uploads using fixed host, port
 * and endpoint values along with the current RestClient.sUserId. It takes no Handler and returns
 * nothing to the caller.
 */
package com.sollario.parent.api;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.android.education.jni.UploadFileJNI;
import com.sollario.parent.model.UploadFileInfo;
import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;
import com.sollario.parent.util.Constants;
import com.sollario.parent.util.JsonParser;

import org.apache.http.Header;

public class UploadFileApi {
	private static final String tag = UploadFileApi.class.getName();
	private static final String UPLOAD_FILE_INFO_URI_SUFFIX = "/api/app/common/get_url_by_file_id.json";

	public static void uploadFile(String filePath, int fileType) {

		// Initialisation is repeated before every upload, with the external storage root path as
		// its directory argument.
		UploadFileJNI.uploadInit(30, 60, Environment
				.getExternalStorageDirectory().getPath(), "203.0.113.10:22122",
				3600, 88);
		// RestClient.sUserId is read at call time, so whatever value it holds at that moment is
		// sent with the upload.
		UploadFileJNI.uploadFile(
				"http://upload.example", 80,
				RestClient.sUserId, "000", filePath, fileType,
				"/api/app/file_upload/up_file_url.json",
				"/api/app/file_upload/upload_file_req.json", "test", "test");
	}

	/**
	 * Looks up file info by file_id and replies what 2. getShareApp uses the same what value, so a
	 * Handler serving both must tell them apart by obj type. A failure replies what 2 with no object.
	 */
	public static void uploadFileInfo(final Context context,
			final Handler handler, String fileId) {
		Constants.setHttpHeader(context);
		RequestParams rqParams = new RequestParams();
		rqParams.add("file_id", fileId);

		RestClient.get(UPLOAD_FILE_INFO_URI_SUFFIX, rqParams,
				new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.i(tag, responseString);
				UploadFileInfo uploadFileInfo = JsonParser.fromJsonObject(responseString,
						UploadFileInfo.class);
				handler.obtainMessage(
						2,
						uploadFileInfo).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.i(tag, responseString);
				handler.obtainMessage(2, null).sendToTarget();
			}
		});
	}

}
