package com.sollario.parent.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * The backend's HTTP client. Paths are relative to {@link #baseUrl}, which
 * Constants.setHttpHeader takes from the "rest_base_url" setting. Every request
 * carries the current user and child in headers.
 */
public class RestClient {

	public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8181";

	public static String baseUrl = DEFAULT_BASE_URL;

	/** The logged-in parent's mobile number; "" before login. */
	public static String sUserId = "";

	/** The current child's id. */
	public static long childrenId;

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String path, RequestParams params, ResponseHandlerInterface handler) {
		client.get(url(path), params, handler);
	}

	public static void post(String path, RequestParams params, ResponseHandlerInterface handler) {
		client.post(url(path), params, handler);
	}

	public static void put(String path, RequestParams params, ResponseHandlerInterface handler) {
		client.put(url(path), params, handler);
	}

	private static String url(String path) {
		client.addHeader("X-User-Id", sUserId == null ? "" : sUserId);
		client.addHeader("X-Children-Id", String.valueOf(childrenId));
		return baseUrl + (path.startsWith("/") ? "" : "/") + path;
	}
}
