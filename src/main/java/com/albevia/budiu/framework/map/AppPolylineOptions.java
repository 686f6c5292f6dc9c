/*
 * Describes a polyline overlay: fluent setters store each value and return this for chaining,
 * getters read them back, and getOverlayOptions hands the whole object to AppMapUtils for
 * conversion into map-SDK options. The object is Parcelable: writeToParcel and the private Parcel
 * constructor must keep exactly the same field order. Points are flattened as a count followed,
 * for each point, by its length and values, with -1 standing for a null list or a null point.
 */
package com.albevia.budiu.framework.map;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用于定义一个线段覆盖物
 */
public class AppPolylineOptions extends AppOverlayOptions {
	public static final String TAG = AppPolylineOptions.class.getSimpleName();

	private boolean dottedLine = false;
	private int color = 0;
	private Bundle extraInfo = null;
	private int zIndex = 1;
	private boolean visible = true;
	private Bitmap customTexture = null;
	/**
	 * Holds the list passed to points() as given, so later changes the caller makes to that list
	 * or its arrays show up here and in what gets parceled.
	 */
	private List<Double[]> latlngs = null;
	private int width = 5;

	public AppPolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public AppPolylineOptions customTexture(Bitmap customTexture) {
		this.customTexture = customTexture;
		return this;
	}

	public AppPolylineOptions dottedLine(boolean dottedLine) {
		this.dottedLine = dottedLine;
		return this;
	}

	public AppPolylineOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	public int getColor() {
		return color;
	}

	public Bitmap getCustomTexture() {
		return customTexture;
	}

	public Bundle getExtraInfo() {
		return (this.extraInfo);
	}

	/**
	 * 获取折线对象的点坐标数据
	 * 
	 * @return 折线对象的点坐标数据
	 */
	public List<Double[]> getPoints() {
		return latlngs;
	}

	/**
	 * 获取 width
	 * 
	 * @return width 折线宽度
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * 获取 zIndex
	 * 
	 * @return zIndex
	 */
	public int getZIndex() {
		return zIndex;
	}

	/**
	 * 是否是虚线
	 * 
	 * @return 是否是虚线
	 */
	public boolean isDottedLine() {
		return dottedLine;
	}

	/**
	 * 获取 visibility 折线是否可见
	 * 
	 * @return 折线是否可见
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * 设置折线点坐标数据
	 * 
	 * @param points
	 *            折线点坐标数据
	 */
	public AppPolylineOptions points(List<Double[]> points) {
		this.latlngs = points;
		return this;
	}

	public AppPolylineOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public AppPolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public AppPolylineOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	/**
	 * Delegates to AppMapUtils, which builds the SDK-specific polyline options from this object's
	 * getters.
	 */
	protected Object getOverlayOptions() {
		return AppMapUtils.getMapPolylineOptions(this);
	}

	/**
	 * Reassigns the same defaults as the field initializers, so new instances start with width 5,
	 * zIndex 1, visible and no points.
	 */
	public AppPolylineOptions() {
		dottedLine = false;
		color = 0;
		extraInfo = null;
		zIndex = 1;
		visible = true;
		customTexture = null;
		latlngs = null;
		width = 5;
	}

	/**
	 * Reads in the same order writeToParcel writes: dotted flag, color, extra info, zIndex,
	 * visibility, texture, width, points. Any field added to one side must go at the same position in the other.
	 */
	private AppPolylineOptions(Parcel in) {
		dottedLine = ParcelableUtils.readBoolean(in);
		color = in.readInt();
		extraInfo = ParcelableUtils.readParcelable(in);
		zIndex = in.readInt();
		visible = ParcelableUtils.readBoolean(in);
		customTexture = ParcelableUtils.readParcelable(in);
		width = in.readInt();
		// A count of -1 leaves latlngs null, while 0 gives an empty list; for example, two points
		// of two values each arrive as 2, then 2, v, v, then 2, v, v.
		int count = in.readInt();
		if (count >= 0) {
			latlngs = new ArrayList<Double[]>(count);
			for (int i = 0; i < count; i++) {
				int len = in.readInt();
				Double[] point = null;
				// A length of -1 adds a null entry, so null points keep their position in the
				// list.
				if (len >= 0) {
					point = new Double[len];
					for (int j = 0; j < len; j++) {
						// Matches writeValue on the writer side, so a null Double inside a point
						// comes back as null.
						point[j] = (Double) in.readValue(Double.class.getClassLoader());
					}
				}
				latlngs.add(point);
			}
		}
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AppPolylineOptions> CREATOR = new Parcelable.Creator<AppPolylineOptions>() {
		public AppPolylineOptions createFromParcel(Parcel in) {
			return new AppPolylineOptions(in);
		}

		public AppPolylineOptions[] newArray(int size) {
			return new AppPolylineOptions[size];
		}
	};

	public void writeToParcel(Parcel dest, int flags) {
		ParcelableUtils.write(dest, dottedLine);
		dest.writeInt(color);
		ParcelableUtils.write(dest, this.extraInfo,
				this.extraInfo == null ? -1 : this.extraInfo
						.describeContents());
		dest.writeInt(zIndex);
		ParcelableUtils.write(dest, visible);
		ParcelableUtils.write(dest, customTexture,
				(customTexture != null ? customTexture.describeContents() : -1));
		dest.writeInt(width);
		// Writing -1 rather than 0 lets the reader tell a null list from an empty one.
		if (latlngs == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(latlngs.size());
			for (Double[] point : latlngs) {
				if (point == null) {
					dest.writeInt(-1);
					continue;
				}
				dest.writeInt(point.length);
				for (Double d : point) {
					dest.writeValue(d);
				}
			}
		}
	}
}
