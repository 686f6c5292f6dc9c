// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.Circle): a circle drawn on a map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

	private final CircleOptions mOptions;
	private final List<Circle> mMapCircles;

	/**
	 * @param mapCircles the circles of the map it is drawn on
	 */
	public Circle(CircleOptions options, List<Circle> mapCircles) {
		mOptions = options;
		mMapCircles = mapCircles;
	}

	/** Takes the circle off its map. */
	public void remove() {
		mMapCircles.remove(this);
	}
}
