package com.albevia.budiu.framework.airmapview.listeners;

import android.graphics.Point;

/**
 * Define an interface to return the density pixels of the translated LatLng.
 * 
 */
public interface OnLatLngScreenLocationCallback {

	/**
	 * Gets the density pixels of the translated LatLng.
	 * 
	 * @param point with density pixels of the translated LatLng.
	 */
	void onLatLngScreenLocationReady(Point point);
}
