/*
 * Serializes a uid and a list of BluetoothInfo entries into one JSON-like object, delegating each
 * entry to BluetoothInfo.toString.
 */
package com.albevia.budiu.app.bean;

import android.text.TextUtils;

import java.util.ArrayList;

public class DeviceLocInfos {
	public ArrayList<BluetoothInfo> track = new ArrayList<BluetoothInfo>();
	public String uid;
	
	@Override
	public String toString() {
		String rst = "{\"track\":[";
		if (track != null && track.size() > 0) {
			for (int i = 0; i < track.size(); i++) {
				BluetoothInfo info = track.get(i);
				if (0 != i)
					rst += ",";
				rst += info.toString();
			}
		}
		// A null or empty uid becomes "", so the key is always present. An empty instance gives
		// {"track":[],"uid":""}.
		rst += "]," + "\"uid\":\"" + (TextUtils.isEmpty(uid) ? "" : uid) + "\"}"; 
		return rst;
	}
}
