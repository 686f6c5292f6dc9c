package com.albevia.budiu.framework.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

	/**
	 * The holo blue of the Android 4 themes.
	 */
	public static int getHoloBlue() {
		return Color.rgb(51, 181, 229);
	}
}
