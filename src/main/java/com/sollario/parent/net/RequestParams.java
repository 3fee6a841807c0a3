package com.sollario.parent.net;

/**
 * The request parameters of {@link RestClient}: loopj's, under the app's own name.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
