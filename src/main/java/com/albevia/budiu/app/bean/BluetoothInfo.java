/*
 * Builds a JSON-like string for one device: its MAC, rewritten by getValidMac, followed by a
 * lnglat array where each LocInfo renders itself through its own toString.
 */
package com.albevia.budiu.app.bean;

import android.text.TextUtils;

import java.util.ArrayList;

public class BluetoothInfo {
	public String mac ;
	public ArrayList<LocInfo> bluetooths = new ArrayList<LocInfo>();
	
	/**
	 * Copies only mac. The bluetooths list in dest is left exactly as it was.
	 */
	public void copy(BluetoothInfo dest) {
		dest.mac = mac;
	}
	
	// Reverses the byte order of a colon-separated MAC address and drops the separators
	public static String getValidMac(String mac) {
		String new_mac = "";
		// A null or empty mac returns two quote characters rather than an address.
		if (TextUtils.isEmpty(mac))
			new_mac = "\"\"";
		else {
			// Expects six two-character groups spaced three apart, at least 17 characters. For
			// example, AA:BB:CC:DD:EE:FF reads groups 5 down to 0 and gives FFEEDDCCBBAA. A
			// shorter string throws StringIndexOutOfBoundsException.
			for (int i = 5; i >= 0; i--) {
				new_mac += mac.substring(i * 3, i * 3 + 2);
			}
		}
		return new_mac;
	}

	@Override
	public String toString() {
		// The empty check here means getValidMac's quoted fallback never reaches this output. An
		// empty mac gives "mac":"".
		String rst = "{\"mac\":\"" + (TextUtils.isEmpty(mac) ? "" : getValidMac(mac)) + "\",\"lnglat\":[";
		// A comma goes before every entry except the first, so a null or empty list gives
		// "lnglat":[].
		if (bluetooths != null && bluetooths.size() > 0) {
			for (int i = 0; i < bluetooths.size(); i++) {
				LocInfo info = bluetooths.get(i);
				if (0 != i)
					rst += ",";
				rst += info.toString();
			}
		}
		rst += "]}";
		return rst;
	}
}
