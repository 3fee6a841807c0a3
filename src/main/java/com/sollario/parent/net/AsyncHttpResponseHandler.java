package com.sollario.parent.net;

import android.os.Looper;

/**
 * A reply handler that gets the body as bytes: loopj's, under the app's own name. Made on a thread
 * with no Looper, it answers on loopj's pool thread.
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	public AsyncHttpResponseHandler() {
		super(Looper.myLooper() == null);
	}
}
