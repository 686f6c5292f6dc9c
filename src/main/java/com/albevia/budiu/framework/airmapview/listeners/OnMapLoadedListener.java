package com.albevia.budiu.framework.airmapview.listeners;

/**
 * Define an interface to be notified when the map is loaded.
 *
 */
public interface OnMapLoadedListener {

	/**
	 * Callback that is called when the map is loaded.
	 */
	void onMapLoaded();
}
