/*
 * Holds one location reading as strings and renders it as a JSON object for BluetoothInfo's lnglat
 * array.
 */
package com.albevia.budiu.app.bean;

import android.text.TextUtils;

public class LocInfo {

	/**
	 * Copies all six fields into dest, which must not be null.
	 */
	public void copy(LocInfo dest) {
		dest.lng = lng;
		dest.lat = lat;
		dest.radius = radius;
		dest.ctime = ctime;
		dest.distance = distance;
		dest.floor = floor;
	}

	@Override
	public String toString() {
		// Values are written without quotes, so each must already be a valid JSON number or
		// literal. A null or empty value becomes "". The distance field is emitted under the key
		// rssi.
		return "{\"lng\":" + (TextUtils.isEmpty(lng) ? "\"\"" : lng) + ",\"lat\":"
				+ (TextUtils.isEmpty(lat) ? "\"\"" : lat) + ",\"radius\":"
				+ (TextUtils.isEmpty(radius) ? "\"\"" : radius) + ",\"ctime\":"
				+ (TextUtils.isEmpty(ctime) ? "\"\"" : ctime) + ",\"rssi\":"
				+ (TextUtils.isEmpty(distance) ? "\"\"" : distance) + ",\"floor\":"
				+ (TextUtils.isEmpty(floor) ? "\"\"" : floor) + "}";
	}

	public String lng;
	public String lat;
	public String radius;
	public String ctime;
	public String distance;
	public String floor;
}
