package com.fentenix.mpay.ifmgr;

import android.app.Activity;

/**
 * Stand-in for the fentenix pay SDK's SDKApi (billing, not obtainable): it talks to no payment
 * service and never reports a payment. The app only starts it; nothing in the app pays.
 */
public class SDKApi {

	/** The real SDK registers the app id (and the screen type, 1 = portrait) with its service; nothing to do here. */
	public static void init(Activity activity, int screenType, String appId) {
	}

	/** The real SDK prefetches payment data here; there is none, so nothing happens. */
	public static void preGettingData(Activity activity, String appId) {
	}
}
