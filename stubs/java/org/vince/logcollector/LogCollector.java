package org.vince.logcollector;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for org.vince.logcollector's LogCollector (not obtainable), a working replacement that
 * uploads nothing: it appends the stack trace of every uncaught exception to
 * &lt;filesDir&gt;/&lt;mid&gt;.log (mid from LogCollectorUtility.getMid), then lets the previous
 * handler run.
 */
public class LogCollector {

	private static final String TAG = "LogCollector";

	private static boolean debugMode;

	private static boolean installed;

	/** In debug mode each crash is also written to logcat. */
	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * Starts collecting. uploadUrl and params are where the real library would send the log; there
	 * is no such service here, so they are unused and may be null.
	 */
	public static synchronized void init(Context context, String uploadUrl, Map<String, String> params) {
		if (installed) {
			return;
		}
		installed = true;
		final Context appContext = context.getApplicationContext() != null
				? context.getApplicationContext() : context;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				write(appContext, thread, ex);
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	private static void write(Context context, Thread thread, Throwable ex) {
		if (debugMode) {
			Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		}
		PrintWriter writer = null;
		try {
			File dir = context.getFilesDir();
			dir.mkdirs();
			File file = new File(dir, LogCollectorUtility.getMid(context) + ".log");
			writer = new PrintWriter(new FileWriter(file, true));
			writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
					+ " thread " + thread.getName());
			ex.printStackTrace(writer);
			writer.println();
		} catch (IOException e) {
			Log.e(TAG, "cannot write the log", e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
