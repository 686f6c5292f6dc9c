// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.Marker): a marker on a map (type only).
package com.google.android.gms.maps.model;

public final class Marker {

	Marker() {
	}
}
