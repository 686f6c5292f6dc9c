package com.albevia.budiu.framework.airmapview.listeners;

import android.view.View;

/**
 * Define an interface to create a "custom" info window on top of a marker.
 * 
 */
public interface InfoWindowCreator {

	/**
	 * Create a view that is used on top of a marker as a "custom" info window.
	 * 
	 * @param id of the marker
	 * @return a view that is used on top of a marker as a "custom" info window.
	 */
	View createInfoWindow(long id);
}
