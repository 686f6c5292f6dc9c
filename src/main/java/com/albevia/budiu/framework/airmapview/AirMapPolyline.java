/*
 * Holds a line's points, id, stroke width and stroke color, all fixed by the constructor and only
 * read afterwards. The points list is kept as the reference passed in and is not copied, so the
 * caller's later changes to that list show through getPoints.
 */
package com.albevia.budiu.framework.airmapview;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A line through points, with its id, width in pixels and ARGB color.
 */
public class AirMapPolyline<T> {

    private final List<LatLng> points;
    private final long id;
    private final int strokeWidth;
    private final int strokeColor;

    public AirMapPolyline(List<LatLng> points, long id, int strokeWidth, int strokeColor) {
        this.points = points;
        this.id = id;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public long getId() {
        return id;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
