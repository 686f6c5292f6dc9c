/*
 * Carries one geofence record as strings and can be passed between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor, reached through CREATOR, must
 * handle the ten fields in the same order, because a Parcel is read back by position. Moving or
 * adding a field on one side only shifts every later value into the wrong field. Each string is
 * written and read through ParcelableUtils.
 */
package com.albevia.budiu.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.albevia.budiu.framework.map.ParcelableUtils;

public class FenceInfo implements Parcelable{

	public String fence_id;
	public String phone;
	public String fence_name;
	public String mac;
	public String r;
	public String status;
	public String create_time;
	public String update_time;
	public String lng;
	public String lat;
	
	@Override
	public String toString() {
		// Gives key=value text for logging, not JSON. Null fields print as null.
		return "{" + "fence_id=" + fence_id + ";" + 
	"phone=" + phone + ";" + "fence_name=" + fence_name + ";" + "mac=" + mac + ";" + "r=" + r + ";" + "status=" + status + ";" + "create_time=" + create_time + ";" + "update_time=" + update_time + ";" + "lng=" + lng + ";" + "lat=" + lat + "}";
	}

	/**
	 * Android calls this creator when unparcelling. createFromParcel rebuilds a single fence, and
	 * newArray returns an array whose slots are all null.
	 */
	public static final Creator<FenceInfo> CREATOR = new Creator<FenceInfo>() {

		@Override
		public FenceInfo createFromParcel(Parcel source) {
			return new FenceInfo(source);
		}

		@Override
		public FenceInfo[] newArray(int size) {
			return new FenceInfo[size];
		}
	};
	
	/**
	 * This is the only constructor, so code outside the class can obtain a FenceInfo only from a
	 * Parcel through CREATOR. Fields are read in exactly the order writeToParcel writes them.
	 */
	private FenceInfo(Parcel in) {
		fence_id = ParcelableUtils.readString(in);
		phone = ParcelableUtils.readString(in);
		fence_name = ParcelableUtils.readString(in);
		mac = ParcelableUtils.readString(in);
		r = ParcelableUtils.readString(in);
		status = ParcelableUtils.readString(in);
		create_time = ParcelableUtils.readString(in);
		update_time = ParcelableUtils.readString(in);
		lng = ParcelableUtils.readString(in);
		lat = ParcelableUtils.readString(in);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelableUtils.write(dest, fence_id);
		ParcelableUtils.write(dest, phone);
		ParcelableUtils.write(dest, fence_name);
		ParcelableUtils.write(dest, mac);
		ParcelableUtils.write(dest, r);
		ParcelableUtils.write(dest, status);
		ParcelableUtils.write(dest, create_time);
		ParcelableUtils.write(dest, update_time);
		ParcelableUtils.write(dest, lng);
		ParcelableUtils.write(dest, lat);
	}
}
