package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's ShareSDK (the sharing service, not obtainable): there is no service to
 * start or stop, so both calls do nothing. Sharing goes through OnekeyShare.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
