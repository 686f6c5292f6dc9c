package com.albevia.budiu.framework.airmapview;

import android.graphics.Bitmap;

import com.albevia.budiu.app.bean.IconPara;
import com.albevia.budiu.framework.airmapview.listeners.OnMapClickListener;
import com.albevia.budiu.framework.airmapview.listeners.OnMapLoadedListener;
import com.albevia.budiu.framework.airmapview.listeners.OnMapMarkerClickListener;
import com.google.android.gms.maps.model.LatLng;

/**
 * What a map view offers: camera, overlays, click listeners, geocoding and snapshots.
 */
public interface AirMapInterface {

    /**
     * Receives the map drawn into a bitmap, or null when it could not be drawn.
     */
    interface OnAirMapSnapshotReadyCallback {
        void onSnapshotReady(Bitmap bmp);
    }

    /**
     * Geocoder results. result is 0 on success; any other value is a failure and the other
     * arguments are then empty.
     */
    interface OnAirMapGetGeoCoderResultListener {
        void onGetGeoCodeResult(int result, double lat, double lng);

        void onGetReverseGeoCodeResult(int result, String address, String city, String district,
                                       String province, String street, String streetNumber);
    }

    /**
     * @return true once the map view exists and takes calls
     */
    boolean isInitialized();

    void setOnMapLoadedListener(OnMapLoadedListener listener);

    void setOnMapClickListener(OnMapClickListener listener);

    void setOnMarkerClickListener(OnMapMarkerClickListener listener);

    void setCenter(LatLng latLng);

    void setZoom(int zoom);

    void setCenterZoom(LatLng latLng, int zoom);

    int getZoom();

    LatLng getCenter();

    void addMarker(AirMapMarker marker, IconPara para);

    void removeMarker(AirMapMarker marker);

    void clearMarkers();

    void addCircle(AirMapCircle circle);

    void removeCircle(AirMapCircle circle);

    void addPolyline(AirMapPolyline polyline);

    void removePolyline(AirMapPolyline polyline);

    void setMyLocationEnabled(boolean enabled);

    void geocode(double lat, double lng, OnAirMapGetGeoCoderResultListener listener);

    void geocode(String address, OnAirMapGetGeoCoderResultListener listener);

    void snapshot(OnAirMapSnapshotReadyCallback callback);
}
