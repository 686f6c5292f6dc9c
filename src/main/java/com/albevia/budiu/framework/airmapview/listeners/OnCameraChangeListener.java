package com.albevia.budiu.framework.airmapview.listeners;

import com.google.android.gms.maps.model.LatLng;

/**
 * Define an interface to be notified when the camera end its move.
 *
 */
public interface OnCameraChangeListener {

	/**
     * Callback that is called when the camera changes position.
     * @param position at the end of the camera motion.
     * @param reason reason of the camera change.
     */
	void onCameraChanged(LatLng position, int reason);
}
