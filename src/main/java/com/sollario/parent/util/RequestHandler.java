package com.sollario.parent.util;

import android.content.Context;
import android.os.Handler;

import com.sollario.parent.net.RequestParams;
import com.sollario.parent.net.RestClient;
import com.sollario.parent.net.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * One GET to the backend whose reply goes to a handler as the raw body text: okWhat with the
 * body on success, failWhat (with whatever body came back, maybe null) on failure.
 */
public class RequestHandler {

	private final Context context;
	private final Handler handler;
	private final String path;
	private final RequestParams params;
	private final int okWhat;
	private final int failWhat;

	public RequestHandler(Context context, Handler handler, String path, RequestParams params,
			int okWhat, int failWhat) {
		this.context = context;
		this.handler = handler;
		this.path = path;
		this.params = params;
		this.okWhat = okWhat;
		this.failWhat = failWhat;
	}

	public void getRequest() {
		Constants.setHttpHeader(context);
		RestClient.get(path, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				handler.obtainMessage(okWhat, responseString).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				handler.obtainMessage(failWhat, responseString).sendToTarget();
			}
		});
	}
}
