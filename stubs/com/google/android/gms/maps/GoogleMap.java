// Stand-in for the Google Maps SDK (com.google.android.gms.maps.GoogleMap): a map that keeps the circles drawn on it (no real GoogleMap is ever shown here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	/** Makes the views of a marker's info window. */
	public interface InfoWindowAdapter {
	}

	private final List<Circle> mCircles = new ArrayList<Circle>();

	GoogleMap() {
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, mCircles);
		mCircles.add(circle);
		return circle;
	}
}
