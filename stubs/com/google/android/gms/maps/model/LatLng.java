// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.LatLng): a point in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	/**
	 * The latitude is clamped to [-90, 90] and the longitude wrapped into [-180, 180).
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90.0D, Math.min(90.0D, latitude));
		if (-180.0D <= longitude && longitude < 180.0D) {
			this.longitude = longitude;
		} else {
			this.longitude = ((longitude - 180.0D) % 360.0D + 360.0D) % 360.0D - 180.0D;
		}
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
