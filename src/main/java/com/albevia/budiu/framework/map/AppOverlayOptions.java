package com.albevia.budiu.framework.map;

import android.os.Parcelable;

/**
 * Base of the map overlay settings (marker, circle, polyline). Each turns itself into the options
 * of the current map backend through getOverlayOptions.
 */
public abstract class AppOverlayOptions implements Parcelable {

	/**
	 * 转换为当前地图SDK的覆盖物选项
	 */
	protected abstract Object getOverlayOptions();
}
