package com.sollario.parent.net;

/**
 * A reply handler that gets the body as bytes: loopj's, under the app's own name.
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
