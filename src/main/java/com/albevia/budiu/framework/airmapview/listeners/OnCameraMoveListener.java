package com.albevia.budiu.framework.airmapview.listeners;

/**
 * Define an interface to be notified when the camera start its move.
 * 
 */
public interface OnCameraMoveListener {
	
	/**
     * Callback that is called when the camera starts to change position.
     */
	void onCameraMove();
}
