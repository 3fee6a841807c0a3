/*
 * Reads the active network from ConnectivityManager and maps it to a small int code. It also shows
 * a settings dialog; both public prompt methods go through one builder that differs only in what
 * cancelling does.
 */
package com.sollario.parent.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * The network state, and the prompt that leads to the network settings.
 */
public class NetUtil {

	/** 0 = no network, 1 = Wi-Fi, 2 = another network. */
	public static int getNetworkState(Context context) {
		// getSystemService can return null; the next line handles that case.
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A network that is present but only connecting counts as none.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than Wi-Fi, such as mobile data, gives 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** Offers the network settings. */
	public static void setNetworkMethod(Context context) {
		prompt(context, false);
	}

	/** Offers the network settings; cancelling leaves the screen. */
	public static void setNetworkMethodSecond(Context context) {
		prompt(context, true);
	}

	/**
	 * leaveOnCancel is false for setNetworkMethod and true for setNetworkMethodSecond.
	 */
	private static void prompt(final Context context, final boolean leaveOnCancel) {
		new AlertDialog.Builder(context).setTitle("网络设置提示")
				.setMessage("网络连接不可用,是否进行设置?")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system wireless settings; the dialog itself does not change
						// any network state.
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// finish runs only when the context really is an Activity; otherwise
						// cancel just closes the dialog.
						if (leaveOnCancel && context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				}).show();
	}
}
