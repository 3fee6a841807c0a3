/*
 * Watchdog broadcast receiver: on any broadcast it asks ServiceWorked whether XXService is
 * running, looking it up by fully qualified class name, and if not, starts XXService with the
 * BOOT_COMPLETED_ACTION action.
 */
package com.sollario.parent.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sollario.parent.util.ServiceWorked;

public class AlarmReceiver extends BroadcastReceiver {

	public static final String ALARM_ACTION = "com.sollario.parent.ALARM_CHECK_SERVICE";
	public static final String BOOT_COMPLETED_ACTION = "com.sollario.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The class name string must match XXService's package and name exactly, or the check
		// never reports it as running.
		boolean  isRunning  = ServiceWorked.isWorked(context,"com.sollario.parent.service.XXService");
		Log.d(AlarmReceiver.class.getSimpleName(), "service is running? " + isRunning);
		if(!isRunning) {
			Intent service_intent= new Intent(context,XXService.class);  
			 service_intent.setAction(BOOT_COMPLETED_ACTION);
	         context.startService(service_intent);  
		}
	}
}
