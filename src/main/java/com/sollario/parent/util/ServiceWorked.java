package com.sollario.parent.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Tells whether one of the app's services is running.
 */
public class ServiceWorked {

	/** True if a service with this full class name is running. */
	public static boolean isWorked(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service != null && className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
