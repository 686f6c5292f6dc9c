package com.albevia.budiu.framework.log;

import com.albevia.budiubutton.BuildConfig;

/**
 * Static wrapper around android.util.Log with the same calls. Debug, verbose and info lines are
 * written only when BuildConfig.LOG_DEBUG is on; warnings and errors are always written.
 */
public class Log {

	private static final boolean DEBUG = BuildConfig.LOG_DEBUG;

	public static void v(String tag, String msg) {
		if (DEBUG) android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (DEBUG) android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (DEBUG) android.util.Log.i(tag, String.valueOf(msg));
	}

	/**
	 * Callers pass the caught exception as the second argument.
	 */
	public static void i(String tag, Throwable tr) {
		if (DEBUG) android.util.Log.i(tag, String.valueOf(tr), tr);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, String.valueOf(msg), tr);
	}

	public static void printStackTrace(Throwable tr) {
		if (tr != null) android.util.Log.e("Log", android.util.Log.getStackTraceString(tr));
	}
}
