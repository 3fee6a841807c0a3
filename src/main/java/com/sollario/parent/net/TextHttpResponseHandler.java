package com.sollario.parent.net;

/**
 * A reply handler that gets the body as text: loopj's, under the app's own name.
 */
public abstract class TextHttpResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
}
