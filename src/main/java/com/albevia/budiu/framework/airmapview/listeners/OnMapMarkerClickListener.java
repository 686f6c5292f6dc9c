package com.albevia.budiu.framework.airmapview.listeners;

import com.google.android.gms.maps.model.Marker;

/**
 * Define an interface to know when a marker has been clicked.
 *
 */
public interface OnMapMarkerClickListener {

	/**
	 * Callback that is called when the marker is clicked.
	 * 
	 * @param marker that is clicked.
	 */
	void onMapMarkerClick(Marker marker);

	/**
	 * Callback that is called when the marker is clicked.
	 * 
	 * @param id of the marker that is clicked.
	 */
	void onMapMarkerClick(long id);
}
