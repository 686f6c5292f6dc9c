// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.MarkerOptions): how a marker is drawn.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng mPosition;
	private String mTitle;
	private float mAnchorU = 0.5f;
	private float mAnchorV = 1.0f;
	private boolean mDraggable;
	private boolean mFlat;
	private boolean mVisible = true;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	/** Point of the image put on the position, as fractions of its width and height. */
	public MarkerOptions anchor(float u, float v) {
		mAnchorU = u;
		mAnchorV = v;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		mDraggable = draggable;
		return this;
	}

	public MarkerOptions flat(boolean flat) {
		mFlat = flat;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		mVisible = visible;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
