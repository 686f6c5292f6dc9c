/*
 * Holds the settings for one map circle (center, radius, fill and stroke, an id and an optional
 * attached object of type T) and draws it on a GoogleMap on request. The shorter constructors
 * chain to the full one and use a one-pixel blue stroke when no stroke is given. addToGoogleMap
 * copies the current fields into CircleOptions and keeps the Circle it returns, and
 * removeFromGoogleMap removes that Circle. Setters change only these fields, so a circle already
 * on the map keeps its old look until it is added again.
 */
package com.albevia.budiu.framework.airmapview;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

public class AirMapCircle<T> {

    private static final int STROKE_WIDTH = 1;
    private static final int STROKE_COLOR = Color.BLUE;
    private static final int FILL_COLOR = Color.BLUE;

    private long radius;
    private int fillColor;
    private long id;
    private LatLng center;
    private String title;
    private T object;
    private int strokeWidth;
    private int strokeColor;
    private Circle googleCircle;

    public AirMapCircle(LatLng center, long radius, int fillColor, long id) {
        // No attached object is given, so getObject returns null for circles made this way.
        this(null, center, radius, fillColor, id);
    }

    public AirMapCircle(T object, LatLng center, long radius, int fillColor, long id) {
        this(object, center, radius, fillColor, id, STROKE_WIDTH, STROKE_COLOR);
    }

    public AirMapCircle(T object, LatLng center, long radius, int fillColor, long id, int strokeWidthPixel, int strokeColor) {
        this.object = object;
        this.center = center;
        // The radius goes to CircleOptions.radius, which the Maps API reads in meters.
        this.radius = radius;
        this.fillColor = fillColor;
        this.id = id;
        this.strokeWidth = strokeWidthPixel;
        this.strokeColor = strokeColor;
    }

    public long getRadius() {
        return radius;
    }

    public void setRadius(long radius) {
        this.radius = radius;
    }

    public long getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void addToGoogleMap(GoogleMap googleMap) {
        // A second call adds another Circle and overwrites googleCircle, so only the latest one
        // can be removed later.
        googleCircle = googleMap.addCircle(new CircleOptions()
                .center(center)
                .radius(radius)
                .fillColor(fillColor)
                .strokeColor(strokeColor)
                .strokeWidth(strokeWidth));
    }

    public boolean removeFromGoogleMap() {
        // Returns false if addToGoogleMap was never called; googleCircle is not cleared afterward,
        // so a later call removes it again and returns true.
        boolean ret = false;
        if(googleCircle != null){
            googleCircle.remove();
            ret = true;
        }
        return ret;
    }
}
