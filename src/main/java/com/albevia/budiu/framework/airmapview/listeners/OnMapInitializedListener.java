package com.albevia.budiu.framework.airmapview.listeners;

/**
 * Define an interface to be notified when the map is initialized.
 *
 */
public interface OnMapInitializedListener {

	/**
	 * Callback that is called when the map is initialized.
	 */
	void onMapInitialized();
}
