/*
 * Every check here is derived from getNetworkType, which reads the ConnectivityManager's active
 * network; a null context or a missing manager counts as no network.
 */
package com.albevia.budiu.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks. getNetworkType gives 0 when no network is connected, 1 for Wi-Fi and
 * 2 for any other connected network (mobile data and the rest).
 */
public class NetworkUtil {

	private static final int NETWORK_NONE = 0;
	private static final int NETWORK_WIFI = 1;
	private static final int NETWORK_MOBILE = 2;

	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A network that is reported but not yet connected counts as none, so the checks below
		// stay false until it is up.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
	}

	/**
	 * Takes a code from getNetworkType: for example 2 gives true and 0 gives false.
	 */
	public static boolean isNetAvailable(int type) {
		return type != NETWORK_NONE;
	}

	public static boolean checkNetworkAvalible(Context context) {
		return isNetAvailable(getNetworkType(context));
	}

	public static boolean isWifi(Context context) {
		return getNetworkType(context) == NETWORK_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
