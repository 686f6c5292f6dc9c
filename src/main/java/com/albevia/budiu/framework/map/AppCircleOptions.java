/*
 * Holds the settings for one map circle: its center, radius, fill and stroke colors, stroke width,
 * z-order, visibility and an optional Bundle. Each setter returns this, so calls can be chained
 * before the object is used. getOverlayOptions passes the whole object to
 * AppMapUtils.getMapCircleOptions to build the map's own circle options. The Parcel constructor
 * must read fields in the same order that writeToParcel writes them.
 */
package com.albevia.budiu.framework.map;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class AppCircleOptions extends AppOverlayOptions {
	public static final String TAG = AppCircleOptions.class.getSimpleName();
	/**
	 * All four bytes set, which is opaque white in Android's ARGB color ints; stroke_color uses
	 * the same default.
	 */
	private int color             = 0xFFFFFFFF;
	private Bundle extraInfo      = null;
	private int radius            = 1;
	private int zIndex            = 1;
	private double latitude       = 0;
	private double longitude      = 0;
	private boolean visible       = true;
	private int stroke_color      = 0xFFFFFFFF;
	private int stroke_width      = 1;

	/**
	 * Takes the coordinates as given, with no range check.
	 */
	public AppCircleOptions center(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		return this;
	}
	public AppCircleOptions extraInfo(Bundle extraInfo){
		this.extraInfo = extraInfo;
		return this;
	}
	public AppCircleOptions fillColor(int color){
		this.color = color;
		return this;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public Bundle getExtraInfo() {
		return extraInfo;
	}
	public int getFillColor() {
		return color;
	}
	public int getRadius() {
		return radius;
	}
	public int getStrokeColor() {
		return stroke_color;
	}
	public int getStrokeWidth() {
		return stroke_width;
	}
	public int getZIndex() {
		return zIndex;
	}
	public boolean isVisible() {
		return visible;
	}
	public AppCircleOptions radius(int radius) {
		this.radius = radius;
		return this;
	}
	public AppCircleOptions strokeColor(int color){
		this.stroke_color = color;
		return this;
	}
	public AppCircleOptions strokeWidth(int width) {
		this.stroke_width = width;
		return this;
	}
	public AppCircleOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}
	public AppCircleOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	@Override
	protected Object getOverlayOptions() {
		// The result type depends on AppMapUtils, which is why it is returned as Object.
		return AppMapUtils.getMapCircleOptions(this);
	}
	
	public AppCircleOptions() {
		
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing the order in only one
	 * of the two methods would mix up the values.
	 */
	private AppCircleOptions(Parcel in) {
		color       = in.readInt();
		extraInfo   = (Bundle) ParcelableUtils.readParcelable(in);
		radius      = in.readInt();
		zIndex      = in.readInt();
		latitude    = in.readDouble();
		longitude   = in.readDouble();
		visible     = ParcelableUtils.readBoolean(in);
		stroke_color= in.readInt();
		stroke_width= in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(color);
		// Passes -1 when there is no Bundle, because calling describeContents on null would throw.
		ParcelableUtils.write(dest, extraInfo, extraInfo == null ? -1 : extraInfo.describeContents());
		dest.writeInt(radius);
		dest.writeInt(zIndex);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		// The boolean goes through ParcelableUtils and is read back with
		// ParcelableUtils.readBoolean in the Parcel constructor.
		ParcelableUtils.write(dest, visible);
		dest.writeInt(stroke_color);
		dest.writeInt(stroke_width);
	}
	
    /**
     * The Parcelable contract needs this CREATOR to rebuild instances through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AppCircleOptions> CREATOR = new Parcelable.Creator<AppCircleOptions>() {
        public AppCircleOptions createFromParcel(Parcel source) {
            return new AppCircleOptions(source);
        }

        public AppCircleOptions[] newArray(int size) {
            return new AppCircleOptions[size];
        }
    };

}
