package com.albevia.budiu.framework.airmapview.listeners;

import com.google.android.gms.maps.model.Marker;

/**
 * Define an interface to be notified when someone clicks on a marker info
 * window.
 * 
 */
public interface OnInfoWindowClickListener {

	/**
	 * Callback that is called when the info window of a marker is tapped.
	 * 
	 * @param marker that is the info window is tapped.
	 */
	void onInfoWindowClick(Marker marker);

	/**
	 * Callback that is called when the info window of a marker is tapped.
	 * 
	 * @param id of the marker that is the info window is tapped.
	 */
	void onInfoWindowClick(long id);
}
