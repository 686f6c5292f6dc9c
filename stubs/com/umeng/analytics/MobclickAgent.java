// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): counts the app's sessions and page time, and keeps them to itself.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private static String sPage;
	private static long sResumedAt;

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig: nothing online to read");
	}

	public static synchronized void onResume(Context context) {
		sPage = context.getClass().getSimpleName();
		sResumedAt = SystemClock.elapsedRealtime();
	}

	public static synchronized void onPause(Context context) {
		if (sPage != null) {
			Log.d(TAG, sPage + " shown for " + (SystemClock.elapsedRealtime() - sResumedAt) + " ms");
			sPage = null;
		}
	}
}
