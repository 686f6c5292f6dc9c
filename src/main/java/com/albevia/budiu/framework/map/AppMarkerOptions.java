package com.albevia.budiu.framework.map;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Chainable marker settings. Every setter returns this, and the object crosses a Parcel with the
 * field order fixed by writeToParcel.
 */
public class AppMarkerOptions extends AppOverlayOptions {
	public static final String TAG = AppMarkerOptions.class.getSimpleName();

	private float anchorX = 0.5f;
	private float anchorY = 1.0f;
	private boolean draggable = false;
	private boolean flat = true;
	private Bundle extraInfo = null;
	private int period = 1;
	private int zIndex = 1;
	private float rotate = 0;
	private String title = null;
	private String content = null;
	private double latitude = 0.0;
	private double longitude = 0.0;
	private boolean perspective = false;
	private boolean visible = true;

	private Bitmap icon = null;
	private List<Bitmap> icons = null;

	public void destroy() {
	}

	/**
	 * 设置 anchor，取值须在 (0, 1) 之间，否则忽略
	 * 
	 * @param anchorX
	 *            标注 anchor.x
	 * @param anchorY
	 *            标注 anchor.y
	 * @return
	 */
	public AppMarkerOptions anchor(float anchorX, float anchorY) {
		// Both values must lie strictly inside (0, 1). If either fails, neither is stored. The
		// bounds are exclusive, so anchor(0.5f, 1.0f) leaves the current anchor unchanged even
		// though 1.0 is the default y.
		if ((anchorX <= 0.0f) || (anchorX >= 1.0f) || (anchorY <= 0.0f)
				|| (anchorY >= 1.0f)) {
			return this;
		}

		this.anchorX = anchorX;
		this.anchorY = anchorY;

		return this;
	}

	/**
	 * 设置标注是否可拖动，默认为不可拖动
	 * 
	 * @param draggable
	 *            标注是否可拖动
	 * @return
	 */
	public AppMarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;

		return this;
	}

	/**
	 * 设置 extraInfo
	 * 
	 * @param extraInfo
	 *            附加信息
	 * @return
	 */
	public AppMarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;

		return this;
	}

	/**
	 * 设置是否平贴地图，默认为true
	 * 
	 * @param flat
	 *            是否平贴地图
	 * @return
	 */
	public AppMarkerOptions flat(boolean flat) {
		this.flat = flat;

		return this;
	}

	/**
	 * 获取 anchor.x
	 * 
	 * @return anchor.x
	 */
	public float getAnchorX() {
		return anchorX;
	}

	/**
	 * 获取 anchor.y
	 * 
	 * @return anchor.y
	 */
	public float getAnchorY() {
		return anchorY;
	}

	/**
	 * 获取 ExtraInfo
	 * 
	 * @return ExtraInfo
	 */
	public Bundle getExtraInfo() {
		return (this.extraInfo);
	}

	/**
	 * 循环图片时间间隔
	 * 
	 * @return
	 */
	public int getPeriod() {
		return period;
	}

	/**
	 * 获取 latitude
	 * 
	 * @return latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * 获取 longitude
	 * 
	 * @return longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * 获取 rotate 标注的旋转角度
	 * 
	 * @return rotate 旋转角度
	 */
	public float getRotate() {
		return rotate;
	}

	/**
	 * 获取海报标题
	 * 
	 * @return title 海报标题
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 获取海报内容
	 * 
	 * @return 海报内容
	 */
	public String getContent() {
		return content;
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
	 * 设置Marker覆盖物图标、用于一般标注
	 * 
	 * @param icon
	 *            : 具体图片
	 * @return
	 */
	public AppMarkerOptions icon(Bitmap icon) {
		this.icon = icon;
		return this;
	}

	/**
	 * 设置Marker的覆盖物图标
	 * 
	 * @param icons
	 *            图片数组
	 * @return
	 */

	public AppMarkerOptions icons(ArrayList<Bitmap> icons) {
		// Keeps the caller's list itself, so later changes to that list show through here.
		this.icons = icons;
		return this;
	}

	/**
	 * 标注是否可拖动
	 * 
	 * @return
	 */
	public boolean isDraggable() {
		return draggable;
	}

	/**
	 * 标注是否平贴地图
	 * 
	 * @return
	 */
	public boolean isFlat() {
		return flat;
	}

	/**
	 * 混合图层是否近大远小
	 * 
	 * @return
	 */
	public boolean isPerspective() {
		return perspective;
	}

	/**
	 * 图层是否可见
	 * 
	 * @return
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * :设置循环图片时间间隔
	 * 
	 * @param period
	 * 
	 * @return
	 */
	public AppMarkerOptions period(int period) {
		this.period = period;
		return this;
	}

	/**
	 * 混合图层是否近大远小
	 * 
	 * @param perspective
	 * 
	 * @return
	 */
	public AppMarkerOptions perspective(boolean perspective) {
		this.perspective = perspective;
		return this;
	}

	/**
	 * 设置 position
	 * 
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 * @return
	 */
	public AppMarkerOptions position(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;

		return this;
	}

	/**
	 * 设置标注的旋转角度
	 * 
	 * @param rotate
	 *            标注的旋转角度
	 * @return
	 */
	public AppMarkerOptions rotate(float rotate) {
		this.rotate = rotate;

		return this;
	}

	/**
	 * 设置海报标题
	 * 
	 * @param title
	 *            标题
	 * @return
	 */
	public AppMarkerOptions title(String title) {
		this.title = title;

		return this;
	}

	/**
	 * 设置海报内容
	 * 
	 * @param content
	 *            内容
	 * @return
	 */
	public AppMarkerOptions content(String content) {
		this.content = content;

		return this;
	}

	/**
	 * 设置图层是否可见
	 * 
	 * @param visible
	 * 
	 * @return
	 */
	public AppMarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	/**
	 * 设置 zIndex
	 * 
	 * @param zIndex
	 * @return
	 */
	public AppMarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;

		return this;
	}

	/**
	 * 获取Bitmap icon
	 * 
	 * @return Bitmap icon
	 */
	public Bitmap getIcon() {
		return icon;
	}

	/**
	 * 获取 icons数组
	 * 
	 * @return List<Bitmap> icons
	 */

	public List<Bitmap> getIcons() {
		return icons;
	}

	/**
	 * 转换为当前地图SDK的标注选项
	 * 
	 * @return
	 */
	protected Object getOverlayOptions() {
		// Conversion to the map SDK's own marker options is left to AppMapUtils.
		return AppMapUtils.getMapMarkerOptions(this);
	}

	/**
	 * Repeats the field defaults: anchor (0.5, 1.0), flat, not draggable, period and zIndex of 1,
	 * no icons.
	 */
	public AppMarkerOptions() {
		anchorX = 0.5f;
		anchorY = 1.0f;
		draggable = false;
		flat = true;
		extraInfo = null;
		period = 1;
		zIndex = 1;
		rotate = 0;
		icon = null;
		icons = null;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
	 * a field needs the same change in both places, or every later value is read from the wrong
	 * position.
	 */
	private AppMarkerOptions(Parcel in) {
		anchorX = in.readFloat();
		anchorY = in.readFloat();
		draggable = ParcelableUtils.readBoolean(in);
		flat = ParcelableUtils.readBoolean(in);
		extraInfo = ParcelableUtils.readParcelable(in);
		period = in.readInt();
		zIndex = in.readInt();
		rotate = in.readFloat();
		title = ParcelableUtils.readString(in);
		content = ParcelableUtils.readString(in);
		latitude = in.readDouble();
		longitude = in.readDouble();
		perspective = ParcelableUtils.readBoolean(in);
		visible = ParcelableUtils.readBoolean(in);
		icon = ParcelableUtils.readParcelable(in);
		icons = ParcelableUtils.readParcelableList(in);
	}

	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AppMarkerOptions> CREATOR = new Parcelable.Creator<AppMarkerOptions>() {
		public AppMarkerOptions createFromParcel(Parcel in) {
			return new AppMarkerOptions(in);
		}

		public AppMarkerOptions[] newArray(int size) {
			return new AppMarkerOptions[size];
		}
	};

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(this.anchorX);
		dest.writeFloat(this.anchorY);
		ParcelableUtils.write(dest, draggable);
		ParcelableUtils.write(dest, flat);
		// -1 is passed as the contents flag when there is no extra info.
		ParcelableUtils.write(dest, this.extraInfo,
				this.extraInfo == null ? -1 : this.extraInfo
						.describeContents());
		dest.writeInt(period);
		dest.writeInt(zIndex);
		dest.writeFloat(this.rotate);

		ParcelableUtils.write(dest, title);
		ParcelableUtils.write(dest, content);

		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		ParcelableUtils.write(dest, perspective);
		ParcelableUtils.write(dest, visible);

		ParcelableUtils
				.write(dest, icon, icon == null ? -1 : icon.describeContents());
		// The first bitmap's contents flags stand for the whole list. -1 is passed when the list
		// is null or empty, so get(0) is never reached on an empty list.
		ParcelableUtils.write(dest, icons,
				(icons == null) || (icons.size() <= 0) ? -1 : icons.get(0)
						.describeContents());

	}
}
