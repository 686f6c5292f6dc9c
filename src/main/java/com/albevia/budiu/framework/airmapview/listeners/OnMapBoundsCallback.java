package com.albevia.budiu.framework.airmapview.listeners;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Define an interface to return the bounds of the current viewport.
 * 
 */
public interface OnMapBoundsCallback {

	/**
	 * Get the bounds of the map current viewport.
	 * 
	 * @param bounds the bounds of the map current viewport.
	 */
	void onMapBoundsReady(LatLngBounds bounds);
}
