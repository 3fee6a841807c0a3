package com.sollario.parent.net;

import android.os.Looper;

/**
 * A reply handler that gets the body as text: loopj's, under the app's own name. Made on a thread
 * with no Looper (Smack's listener), it answers on loopj's pool thread.
 */
public abstract class TextHttpResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
	public TextHttpResponseHandler() {
		setUsePoolThread(Looper.myLooper() == null);
	}
}
