package com.albevia.budiu.framework.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.albevia.budiu.framework.log.Log;

/**
 * Persistent key/value store of the application, kept in SharedPreferences. Each process calls
 * init once; a process that must not share the main store (the bluetooth service) first sets its
 * own store name with setAppdataname.
 */
public class AppData {

	private static final String TAG = AppData.class.getSimpleName();

	private static final String DEFAULT_NAME = "appdata";

	private static AppData mInstance;

	private String mName = DEFAULT_NAME;
	private SharedPreferences mPrefs;

	AppData() {
	}

	public static synchronized AppData getInstance() {
		if (mInstance == null) {
			mInstance = new AppData();
		}
		return mInstance;
	}

	/**
	 * Names the store; takes effect at the next init.
	 */
	public void setAppdataname(String name) {
		if (name != null && name.length() > 0) {
			mName = name;
		}
	}

	public void init(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(mName, Context.MODE_PRIVATE);
	}

	private SharedPreferences prefs() {
		if (mPrefs == null) {
			Log.w(TAG, "AppData used before init");
		}
		return mPrefs;
	}

	/**
	 * @return the value, or null when the key is absent
	 */
	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String defValue) {
		SharedPreferences sp = prefs();
		return sp == null ? defValue : sp.getString(key, defValue);
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		SharedPreferences sp = prefs();
		return sp == null ? defValue : sp.getBoolean(key, defValue);
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defValue) {
		SharedPreferences sp = prefs();
		return sp == null ? defValue : sp.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		SharedPreferences sp = prefs();
		return sp == null ? defValue : sp.getLong(key, defValue);
	}

	public void putString(String key, String value) {
		SharedPreferences sp = prefs();
		if (sp != null) sp.edit().putString(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences sp = prefs();
		if (sp != null) sp.edit().putBoolean(key, value).commit();
	}

	public void putInt(String key, int value) {
		SharedPreferences sp = prefs();
		if (sp != null) sp.edit().putInt(key, value).commit();
	}

	public void putLong(String key, long value) {
		SharedPreferences sp = prefs();
		if (sp != null) sp.edit().putLong(key, value).commit();
	}
}
