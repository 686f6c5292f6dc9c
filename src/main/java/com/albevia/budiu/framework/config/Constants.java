package com.albevia.budiu.framework.config;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory values shared by the components of one process, plus fixed constants. Nothing here
 * survives the process; persistent values go to AppData.
 */
public class Constants {

	/** Intent action of the start from EntryActivity. */
	public static final String APP_BOOT = "com.albevia.budiubutton.action.APP_BOOT";

	/** Key of the Intent MapActivity was started with. */
	public static final String OBJ_CUR_MAP_INTENT = "obj_cur_map_intent";

	// Keys of the share SDKs
	public static final String WX_APP_ID = "wx0000000000000000";
	public static final String QQ_APP_ID = "1100000000";
	public static final String SINAWB_APP_KEY = "1000000000";
	public static final String SINAWB_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	public static final String SINAWB_SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog,invitation_write";

	private static final ConcurrentHashMap<String, Object> sValues = new ConcurrentHashMap<String, Object>();

	/**
	 * Stores the display metrics: "screenwidth", "screenheight" and "bottombarheight" (height of the
	 * system navigation bar, 0 when the device has none).
	 */
	public static void init(Context context) {
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		putInt("screenwidth", dm.widthPixels);
		putInt("screenheight", dm.heightPixels);
		int bar_height = 0;
		int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
		int show_id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0 && (show_id <= 0 || res.getBoolean(show_id))) {
			bar_height = res.getDimensionPixelSize(id);
		}
		putInt("bottombarheight", bar_height);
	}

	/**
	 * @return the value, or null when the key is absent
	 */
	public static Object getObject(String key) {
		return key == null ? null : sValues.get(key);
	}

	/**
	 * A null value removes the key.
	 */
	public static void putObject(String key, Object value) {
		if (key == null) return;
		if (value == null) {
			sValues.remove(key);
		} else {
			sValues.put(key, value);
		}
	}

	/**
	 * @return the value, or 0 when the key is absent
	 */
	public static int getInt(String key) {
		Object value = getObject(key);
		return value instanceof Integer ? (Integer) value : 0;
	}

	public static void putInt(String key, int value) {
		putObject(key, value);
	}

	public static String getString(String key) {
		return getString(key, null);
	}

	public static String getString(String key, String defValue) {
		Object value = getObject(key);
		return value instanceof String ? (String) value : defValue;
	}

	public static void putString(String key, String value) {
		putObject(key, value);
	}
}
