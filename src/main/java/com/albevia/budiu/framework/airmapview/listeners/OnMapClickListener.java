package com.albevia.budiu.framework.airmapview.listeners;

import com.google.android.gms.maps.model.LatLng;

/**
 * Define an interface to be notified on map clicks.
 * 
 */
public interface OnMapClickListener {

	/**
	 * Callback that is called when the map is clicked.
	 * 
	 * @param point where the map is clicked.
	 */
	void onMapClick(LatLng point);
}
