package com.sollario.parent.util;

import android.content.Context;

import com.sollario.parent.net.RestClient;

/**
 * Values shared by the backend calls.
 */
public class Constants {

	/**
	 * Readies the client for a backend call: points it at the backend of the
	 * "rest_base_url" setting. The user and child headers come from
	 * RestClient.sUserId and RestClient.childrenId on each request.
	 */
	public static void setHttpHeader(Context context) {
		RestClient.baseUrl = PreferenceUtils.getPrefString(context, "rest_base_url",
				RestClient.DEFAULT_BASE_URL);
	}

	/** The logged-in user's id, stored at login. */
	public static String getUserId(Context context) {
		return PreferenceUtils.getPrefString(context, "userID", "");
	}
}
