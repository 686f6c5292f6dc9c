/*
 * Wraps a WebViewMapFragment behind static helpers that take a plain Fragment, and converts
 * app-level overlay options and Double[] coordinate pairs into Google Maps model types. Most
 * helpers first pass isInitialized, then cast and forward. When that check fails they do nothing,
 * or return false, null or INVALID_ZOOM. Static counters hand out ids to new markers, polylines
 * and circles, and init resets them. Nested adapter classes turn the fragment's geocoder, snapshot
 * and suggestion callbacks (result codes, bitmaps, raw fields) into calls on the app's listener
 * interfaces.
 */
package com.albevia.budiu.framework.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.albevia.budiu.app.bean.FenceInfo;
import com.albevia.budiu.app.bean.IconPara;
import com.albevia.budiu.framework.airmapview.AirMapCircle;
import com.albevia.budiu.framework.airmapview.AirMapInterface;
import com.albevia.budiu.framework.airmapview.AirMapMarker;
import com.albevia.budiu.framework.airmapview.AirMapPolyline;
import com.albevia.budiu.framework.airmapview.MapType;
import com.albevia.budiu.framework.airmapview.WebViewMapFragment;
import com.albevia.budiu.framework.airmapview.listeners.InfoWindowCreator;
import com.albevia.budiu.framework.airmapview.listeners.OnCameraChangeListener;
import com.albevia.budiu.framework.airmapview.listeners.OnCameraMoveListener;
import com.albevia.budiu.framework.airmapview.listeners.OnInfoWindowClickListener;
import com.albevia.budiu.framework.airmapview.listeners.OnLatLngScreenLocationCallback;
import com.albevia.budiu.framework.airmapview.listeners.OnMapBoundsCallback;
import com.albevia.budiu.framework.airmapview.listeners.OnMapClickListener;
import com.albevia.budiu.framework.airmapview.listeners.OnMapInitializedListener;
import com.albevia.budiu.framework.airmapview.listeners.OnMapLoadedListener;
import com.albevia.budiu.framework.airmapview.listeners.OnMapMarkerClickListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AppWebMap
{
    private OnCameraChangeListener onCameraChangeListener;

    private OnCameraMoveListener onCameraMoveListener;

    private boolean mOnCameraMoveTriggered;

    private OnMapInitializedListener onMapInitializedListener;

    private OnMapMarkerClickListener onMapMarkerClickListener;

    private OnInfoWindowClickListener onInfoWindowClickListener;

    private OnMapClickListener onMapClickListener;

    public AppWebMap()
    {
    }

    /**
     * Next id for a marker or polyline. It is static, so it is shared by every fragment in the
     * process, and it only advances after an overlay is actually created.
     */
    private static long mMarkerId;

    /**
     * Next id for circles. This counter is separate from mMarkerId, so a circle and a marker can
     * carry the same number.
     */
    private static long mCircleId;

    /**
     * Returned by getZoom when the fragment is not ready, so callers can tell it apart from a real
     * zoom level.
     */
    private static final int INVALID_ZOOM = -1;

    /**
     * Resets both id counters to zero, so overlays created after this call get ids that start
     * again at 0.
     */
    public static void init(Context app_context)
    {
        mMarkerId = 0;
        mCircleId = 0;
    }

    /**
     * Returns null for null input. Otherwise it returns a new MarkerOptions carrying anchor, drag,
     * flat, title, position and visibility from the app options.
     */
    public static Object getMapMarkerOptions(AppMarkerOptions appMarkerOptions)
    {
        MarkerOptions mapMarkerOptions = null;
        if (appMarkerOptions != null)
        {
            mapMarkerOptions = new MarkerOptions();

            mapMarkerOptions.anchor(appMarkerOptions.getAnchorX(), appMarkerOptions.getAnchorY());
            mapMarkerOptions.draggable(appMarkerOptions.isDraggable());
            mapMarkerOptions.flat(appMarkerOptions.isFlat());
            mapMarkerOptions.title(appMarkerOptions.getTitle());
            // LatLng takes latitude first, so the app options' latitude and longitude keep that
            // order.
            mapMarkerOptions
                    .position(new LatLng(appMarkerOptions.getLatitude(), appMarkerOptions.getLongitude()));
            mapMarkerOptions.visible(appMarkerOptions.isVisible());
        }

        return mapMarkerOptions;
    }

    /**
     * Returns null for null input. The radius is passed through unchanged, and CircleOptions reads
     * it as meters.
     */
    public static Object getMapCircleOptions(AppCircleOptions appCircleOptions)
    {
        CircleOptions mapCircleOptions = null;
        if (appCircleOptions != null)
        {
            mapCircleOptions = new CircleOptions();

            mapCircleOptions.fillColor(appCircleOptions.getFillColor());
            mapCircleOptions.radius(appCircleOptions.getRadius());
            mapCircleOptions.zIndex(appCircleOptions.getZIndex());
            mapCircleOptions
                    .center(new LatLng(appCircleOptions.getLatitude(), appCircleOptions.getLongitude()));
            mapCircleOptions.visible(appCircleOptions.isVisible());

            // Stroke width and color are set as well as fill, so a circle with zero stroke width
            // shows only its fill.
            mapCircleOptions.strokeWidth(appCircleOptions.getStrokeWidth());
            mapCircleOptions.strokeColor(appCircleOptions.getStrokeColor());
        }

        return mapCircleOptions;
    }

    /**
     * Returns null for null input. Color, z-index, visibility and width are copied directly, and
     * the points are rebuilt from Double pairs.
     */
    public static Object getMapPolylineOptions(AppPolylineOptions appPolylineOptions)
    {
        PolylineOptions mapPolylineOptions = null;
        if (appPolylineOptions != null)
        {
            mapPolylineOptions = new PolylineOptions();

            mapPolylineOptions.color(appPolylineOptions.getColor());
            mapPolylineOptions.zIndex(appPolylineOptions.getZIndex());
            mapPolylineOptions.visible(appPolylineOptions.isVisible());

            mapPolylineOptions.width(appPolylineOptions.getWidth());

            // Each point is a {latitude, longitude} pair. Null entries and arrays shorter than two
            // are skipped, and elements past index 1 are ignored. Example: [[30.0,120.0], null,
            // [31.0]] gives the single point (30,120).
            List<LatLng> points = new ArrayList<LatLng>();
            for (Double[] point : appPolylineOptions.getPoints())
            {
                if (point != null && point.length >= 2)
                {
                    points.add(new LatLng(point[0], point[1]));
                }
            }
            mapPolylineOptions.addAll(points);
        }

        return mapPolylineOptions;
    }

    /**
     * The gate used by most wrappers. It is false for null, for any Fragment that is not a
     * WebViewMapFragment, and for one not yet initialized, so the casts that follow it cannot
     * fail.
     */
    public static boolean isInitialized(Fragment map_fragment)
    {
        if (map_fragment != null && map_fragment instanceof WebViewMapFragment)
            return ((WebViewMapFragment) map_fragment).isInitialized();
        return false;
    }

    /**
     * If the map is not ready the request is dropped silently, with no retry.
     */
    public static void setAppLocationEnabled(final Fragment map_fragment, boolean enable)
    {
        if (isInitialized(map_fragment))
            ((WebViewMapFragment) map_fragment).setMyLocationEnabled(enable);
    }

    /**
     * This skips the readiness check so it can be called before loading finishes. The fragment
     * must still be a WebViewMapFragment, or the cast throws.
     */
    public static void setOnAppMapLoadedCallback(final Fragment map_fragment,
                                                 final AppMapInterface.OnAppMapLoadedCallback loadedCB)
    {
        ((WebViewMapFragment) map_fragment).setOnMapLoadedListener(new OnMapLoadedListener()
        {
            @Override
            public void onMapLoaded()
            {
                // A null callback is tolerated and only checked when the map reports loaded.
                if (loadedCB != null)
                {
                    loadedCB.onAppMapLoaded();
                }
            }
        });
    }

    /**
     * Like the loaded callback, this casts without checking readiness, so it can be registered
     * early.
     */
    public static void setOnAppMapClickListener(final Fragment map_fragment,
                                                final AppMapInterface.OnAppMapClickListener listener)
    {
        ((WebViewMapFragment) map_fragment).setOnMapClickListener(new OnMapClickListener()
        {
            @Override
            public void onMapClick(LatLng latLng)
            {
                // Clicks without a position are dropped. Otherwise the LatLng is flattened to
                // {latitude, longitude} for the app listener.
                if(latLng != null)
                {
                    Double[] d_latlng = {latLng.latitude,latLng.longitude};
                    if (listener != null)
                    {
                        listener.onAppMapClick(d_latlng);
                    }
                }
            }
        });
    }

    /**
     * Forwards a marker tap to the fragment, together with the text pulled from the bundle.
     */
    public static void OnAppMarkerClick(final Fragment map_fragment,long markerId,Bundle bundle)
    {
        if (isInitialized(map_fragment))
        {
            if (bundle != null)
            {
                // Keys are read exactly as spelled. Each value must be a String or the cast
                // throws, and a missing key yields null.
                String tittle = (String) bundle.get("tittle");
                String content = (String) bundle.get("content");
                String tips = (String) bundle.get("tips");
                ((WebViewMapFragment) map_fragment).OnMarkerClickListener(markerId,tittle,content,tips);
            }
            else
            {
                ((WebViewMapFragment) map_fragment).OnMarkerClickListener(markerId,null,null,null);
            }
        }
    }

    /**
     * Registers one listener that forwards both the id form and the Marker form of a click. The
     * cast is unchecked, so the fragment must be a WebViewMapFragment.
     */
    public static void setOnAppMarkerClickListener(final Fragment map_fragment,
                                                   final AppMapInterface.OnAppMarkerClickListener listener)
    {
        ((WebViewMapFragment) map_fragment).setOnMarkerClickListener(new OnMapMarkerClickListener()
        {
            @Override
            public void onMapMarkerClick(long id)
            {
                if (listener != null)
                {
                    listener.onAppMarkerClick(id);
                }
            }

            @Override
            public void onMapMarkerClick(Marker marker)
            {
                if (listener != null)
                {
                    listener.onAppMarkerClick(marker);
                }
            }
        });

        ((WebViewMapFragment) map_fragment)
                .setOnInfoWindowClickListener(new OnInfoWindowClickListener()
                {
                    @Override
                    public void onInfoWindowClick(long id)
                    {
                    }

                    @Override
                    public void onInfoWindowClick(Marker marker)
                    {
                    }
                });
    }

    /**
     * Returns the Parcelable stored under name in the options' extra info. It returns null for
     * non-AppMarkerOptions objects, for a missing bundle or for a missing key.
     */
    public static Object getInfo(Object marker, String name)
    {
        if (marker != null && marker instanceof AppMarkerOptions)
        {
            Bundle data = ((AppMarkerOptions) marker).getExtraInfo();
            if (data != null)
            {
                return data.getParcelable(name);
            }
        }
        return null;
    }

    /**
     * Fits the camera to the bounding box of points with zero padding. Each point needs two
     * non-null elements, since they are unboxed.
     */
    public static void zoomToSpan(Fragment map_fragment, List<Double[]> points)
    {
        if (points != null)
        {
            double[] maxlatlng = new double[] { -180.0D, -180.0D };
            double[] minlatlng = new double[] { 180.0D, 180.0D };

            // Keeps a running min and max per axis. Example: (30,120) and (31,118) give southwest
            // (30,118) and northeast (31,120).
            for (Double[] point : points)
            {
                if (maxlatlng[0] <= point[0]) maxlatlng[0] = point[0];
                if (maxlatlng[1] <= point[1]) maxlatlng[1] = point[1];

                if (minlatlng[0] >= point[0]) minlatlng[0] = point[0];
                if (minlatlng[1] >= point[1]) minlatlng[1] = point[1];
            }

            // The bounds are built even when the map is not ready. Only the camera move depends on
            // readiness.
            LatLngBounds latlng_bound = new LatLngBounds(new LatLng(minlatlng[0], minlatlng[1]),
                    new LatLng(maxlatlng[0], maxlatlng[1]));
            if (isInitialized(map_fragment))
                ((WebViewMapFragment) map_fragment).setCenter(latlng_bound, 0);
        }
    }

    /**
     * Truncates zoom to int, so 12.7f becomes 12. It returns true only when the call reached the
     * fragment.
     */
    public static boolean animateCenterZoom(Fragment map_fragment, Double[] center, float zoom)
    {
        LatLng latlng;
        // A null center, or one shorter than two elements, makes the method use the fixed
        // coordinate below instead.
        if (center != null && center.length >= 2)
            latlng = new LatLng(center[0], center[1]);
        else
        {
            // fall back to a fixed default center
            latlng = new LatLng(39.904030D, 116.407525D);
        }

        if (isInitialized(map_fragment))
        {
            ((WebViewMapFragment) map_fragment).animateCenterZoom(latlng, (int) zoom);

            return true;
        }
        return false;
    }

    /**
     * Clears all three overlay kinds, so handles returned earlier by addOverlay no longer refer to
     * anything on the map.
     */
    public static void clearOverlay(Fragment map_fragment)
    {
        if (isInitialized(map_fragment))
        {
            ((WebViewMapFragment) map_fragment).clearMarkers();
            ((WebViewMapFragment) map_fragment).clearCircle();
            ((WebViewMapFragment) map_fragment).removeAllPolylines();
        }
    }

    /**
     * Removes the old overlay first, then adds one from option. The returned object is the new
     * handle to keep, and when the map is not ready nothing changes and null comes back.
     */
    public static Object updateOverlay(Fragment map_fragment, Object marker, AppOverlayOptions option,IconPara para)
    {
        removeOverlay(map_fragment, marker);
        return addOverlay(map_fragment, option,para);
    }

    /**
     * Chooses by the runtime class of the converted options. Any other type, or a map that is not
     * ready, returns null.
     */
    public static Object addOverlay(Fragment map_fragment, AppOverlayOptions option,IconPara para)
    {
        if (isInitialized(map_fragment))
        {
            // option is dereferenced only when the map is ready. On the marker path it must also
            // be an AppMarkerOptions, because addMarker casts it.
            Object o = option.getOverlayOptions();

            if (o instanceof MarkerOptions)
            {
                AirMapMarker marker = (AirMapMarker) addMarker(map_fragment,
                        (MarkerOptions) o,option,para);
                return marker;
            }
            else if (o instanceof CircleOptions)
            {
                AirMapCircle circle = (AirMapCircle) addCircle(map_fragment,
                        (CircleOptions) o);
                return circle;
            }
            else if (o instanceof PolylineOptions)
            {
                AirMapPolyline polyline = (AirMapPolyline) addPolyline(
                        map_fragment, (PolylineOptions) o);
                return polyline;
            }
        }
        return null;
    }

    /**
     * Dispatches on the handle's class. Other objects and null are ignored.
     */
    public static void removeOverlay(Fragment map_fragment, Object marker)
    {
        if (marker != null && isInitialized(map_fragment))
        {
            if (marker instanceof AirMapMarker)
                ((WebViewMapFragment) map_fragment)
                        .removeMarker((AirMapMarker) marker);
            else if (marker instanceof AirMapCircle)
                ((WebViewMapFragment) map_fragment)
                        .removeCircle((AirMapCircle) marker);
            else if (marker instanceof AirMapPolyline)
                ((WebViewMapFragment) map_fragment)
                        .removePolyline((AirMapPolyline) marker);
        }
    }

    /**
     * A null or short center still forwards a null LatLng to the fragment, and the method still
     * returns true when the map is ready.
     */
    public static boolean setCenter(Fragment map_fragment, Double[] center)
    {
        LatLng latlng = null;
        if (center != null && center.length >= 2)
        {
            latlng = new LatLng(center[0], center[1]);
        }

        if (isInitialized(map_fragment))
        {
            ((WebViewMapFragment) map_fragment).setCenter(latlng);
            return true;
        }
        return false;
    }

    /**
     * Location tracking is switched off here, and only if the map is still initialized at this
     * point.
     */
    public static void onDestroyView(Fragment map_fragment)
    {
        if (isInitialized(map_fragment))
            ((WebViewMapFragment) map_fragment).setMyLocationEnabled(false);
    }

    /**
     * Returns INVALID_ZOOM (-1) when the map is not ready.
     */
    public static int getZoom(Fragment map_fragment)
    {
        if (isInitialized(map_fragment)) {
            return ((WebViewMapFragment) map_fragment).getZoom();
        }
        return INVALID_ZOOM;
    }

    /**
     * Returns null when the map is not ready, so callers must check before reading the
     * coordinates.
     */
    public static LatLng getCenter(Fragment map_fragment)
    {
        if (isInitialized(map_fragment)) {
            return ((WebViewMapFragment) map_fragment).getCenter();
        }

        return null;
    }

    public static boolean setCenter(Fragment map_fragment, LatLng latLng)
    {
        if (isInitialized(map_fragment)) {
            ((WebViewMapFragment) map_fragment).setCenter(latLng);
            return true;
        }
        return false;
    }

    public static boolean animateCenter(Fragment map_fragment, LatLng latLng)
    {
        if (isInitialized(map_fragment)) {
            ((WebViewMapFragment) map_fragment).animateCenter(latLng);
            return true;
        }
        return false;
    }

    public static boolean setZoom(Fragment map_fragment, int zoom)
    {
        if (isInitialized(map_fragment)) {
            ((WebViewMapFragment) map_fragment).setZoom(zoom);
            return true;
        }
        return false;
    }

    public static boolean setCenterZoom(Fragment map_fragment, LatLng latLng, int zoom)
    {
        if (isInitialized(map_fragment)) {
            ((WebViewMapFragment) map_fragment).setCenterZoom(latLng, zoom);
            return true;
        }
        return false;
    }

    public static boolean animateCenterZoom(Fragment map_fragment, LatLng latLng, int zoom)
    {
        if (isInitialized(map_fragment)) {
            ((WebViewMapFragment) map_fragment).animateCenterZoom(latLng, zoom);
            return true;
        }
        return false;
    }

    /**
     * Uses the fragment's bounds overload of setCenter. The padding is passed through, unlike
     * zoomToSpan, which always uses 0.
     */
    public static boolean setBounds(Fragment map_fragment, LatLngBounds latLngBounds, int boundsPadding)
    {
        if (isInitialized(map_fragment)) {
            ((WebViewMapFragment) map_fragment).setCenter(latLngBounds, boundsPadding);
            return true;
        }
        return false;
    }

    /**
     * The result arrives through callback. When the map is not ready the callback is never
     * invoked.
     */
    public static void getScreenBounds(Fragment map_fragment, OnMapBoundsCallback callback)
    {
        if (isInitialized(map_fragment)) {
            ((WebViewMapFragment) map_fragment).getMapScreenBounds(callback);
        }
    }

    /**
     * As with getScreenBounds, an unready map means callback is never called, so callers must not
     * wait on it indefinitely.
     */
    public static void getMapMarkerScreenLocation(Fragment map_fragment, LatLng latLng,
    						OnLatLngScreenLocationCallback callback)
    {
        if (isInitialized(map_fragment)) {
            ((WebViewMapFragment) map_fragment).getScreenLocation(latLng, callback);
        }
    }

    /**
     * A center that is null or shorter than two elements forwards a null LatLng to the fragment.
     */
    public static void drawCircle(Fragment map_fragment, Double[] center, int radius) {

		LatLng latlng = null;
		if (center != null && center.length >= 2) {
			latlng = new LatLng(center[0], center[1]);
		}
		
		if (isInitialized(map_fragment)) {
		
			((WebViewMapFragment) map_fragment).drawCircle(latlng, radius);

		}

	}
    
    /**
     * Each of these drawCircle overloads adds one more style argument (stroke color, then width,
     * then fill) and forwards it unchanged.
     */
    public static void drawCircle(Fragment map_fragment, LatLng latLng, int radius, int strokeColor)
    {
        if (isInitialized(map_fragment)) {
            ((WebViewMapFragment) map_fragment).drawCircle(latLng, radius, strokeColor);
        }
    }

    public static void drawCircle(Fragment map_fragment, LatLng latLng, int radius, int strokeColor, int strokeWidth)
    {
        if (isInitialized(map_fragment)) {
            ((WebViewMapFragment) map_fragment).drawCircle(latLng, radius, strokeColor, strokeWidth);
        }
    }

    public static void drawCircle(Fragment map_fragment, LatLng latLng, int radius, int strokeColor, int strokeWidth, int fillColor)
    {
        if (isInitialized(map_fragment)) {
            ((WebViewMapFragment) map_fragment).drawCircle(latLng, radius, strokeColor, strokeWidth, fillColor);
        }
    }
    
    public static void setPadding(Fragment map_fragment, int left, int top, int right, int bottom)
    {
        if (isInitialized(map_fragment)) {
            ((WebViewMapFragment) map_fragment).setPadding(left, top, right, bottom);
        }
    }

    public void setOnMarkerClickListener(OnMapMarkerClickListener listener)
    {
        this.onMapMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener)
    {
        this.onMapClickListener = listener;
    }

    /**
     * Both the adapter and the creator go to the fragment together. The call is dropped if the map
     * is not ready.
     */
    public void setInfoWindowAdapter(Fragment map_fragment, GoogleMap.InfoWindowAdapter adapter,InfoWindowCreator creator)
    {
        if (isInitialized(map_fragment)) {
            ((WebViewMapFragment) map_fragment).setInfoWindowCreator(adapter,creator);
        }
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
    {
        this.onInfoWindowClickListener = listener;
    }

    public void clearMarkers(Fragment map_fragment)
    {
        if (isInitialized(map_fragment)) {
            ((WebViewMapFragment) map_fragment).clearMarkers();
        }
    }

    /**
     * Returns true only when the polyline was handed to the fragment.
     */
    public boolean addPolyline(Fragment map_fragment, AirMapPolyline polyline)
    {
        boolean result = false;
        if (isInitialized(map_fragment)) {
            ((WebViewMapFragment) map_fragment).addPolyline(polyline);
            result = true;
        }

        return result;
    }

    /**
     * There is no readiness check, so the fragment must be a WebViewMapFragment or the cast
     * throws.
     */
    public void setMapType(Fragment map_fragment, MapType mapType)
    {
        ((WebViewMapFragment) map_fragment).setMapType(mapType);
    }

    public boolean removePolyline(Fragment map_fragment, AirMapPolyline polyline)
    {
        boolean result = false;
        if (isInitialized(map_fragment)) {
            ((WebViewMapFragment) map_fragment).removePolyline(polyline);
            result = true;
        }
        return result;
    }

    /**
     * Builds an AirMapMarker from the app options and the converted MarkerOptions, then gives it
     * to the fragment along with the icon parameters.
     */
    public static Object addMarker(Fragment map_fragment, MarkerOptions options,AppOverlayOptions option,IconPara para)
    {
        AirMapMarker airMarker = null;
        if (isInitialized(map_fragment)) {

            String group_name = null;
            Bundle extra_info = ((AppMarkerOptions)option).getExtraInfo();
            if (extra_info != null) {

                // A "fence" extra must be absent or a FenceInfo, otherwise the cast throws before
                // any marker is built.
                FenceInfo fencename = (FenceInfo) (extra_info.get("fence"));
                if (fencename != null && fencename.fence_name != null) {
                    group_name = fencename.fence_name;
                }
            }


            // Title and snippet come from the app options (content becomes the snippet), and
            // position comes from the converted MarkerOptions. The current counter value is the
            // id, so the first marker after init gets 0.
            airMarker = new AirMapMarker.Builder<AirMapMarker>().id(mMarkerId)
                    .title(((AppMarkerOptions) option).getTitle())
                    .snippet(((AppMarkerOptions) option).getContent())
                    .position(options.getPosition())
                    .build();

            ((WebViewMapFragment) map_fragment).addMarker(airMarker,para);
            mMarkerId += 1;
        }

        return airMarker;
    }

    /**
     * The radius is truncated to long, so 150.9 becomes 150. Stroke settings in options are not
     * part of the constructor call.
     */
    public static Object addCircle(Fragment map_fragment, CircleOptions options)
    {
        AirMapCircle circle = null;
        if (isInitialized(map_fragment)) {
            // The circle id is read before the increment, so ids go 0, 1, 2 in creation order.
            circle = new AirMapCircle<>(options.getCenter(), (long) options.getRadius(),
                    options.getFillColor(), mCircleId);
            ((WebViewMapFragment) map_fragment).addCircle(circle);
            mCircleId += 1;
        }

        return circle;
    }

    public static Object addPolyline(Fragment map_fragment, PolylineOptions options)
    {
        AirMapPolyline polyline = null;
        if (isInitialized(map_fragment)) {
            // polylines share the marker id counter
            polyline = new AirMapPolyline<>(options.getPoints(), mMarkerId, (int) options.getWidth(),
                    options.getColor());
            // Because of the shared counter, creating a marker, then a polyline, then a marker
            // gives ids 0, 1, 2.
            mMarkerId += 1;

            ((WebViewMapFragment) map_fragment).addPolyline(polyline);
        }

        return polyline;
    }

    public void setMyLocationEnabled(Fragment map_fragment, boolean trackUserLocation)
    {
        ((WebViewMapFragment) map_fragment).setMyLocationEnabled(trackUserLocation);
    }

    /**
     * Invalid coordinates return without calling listener at all. An unready map calls onFailed,
     * so listener must be non-null in that case.
     */
    public static void getLatLngToAddress(Fragment map_fragment,Double[] lat_lng,final AppMapInterface.OnAppGetGeoCoderResultListener listener)
    {
        if(lat_lng != null && lat_lng.length >= 2 && lat_lng[0] != null && lat_lng[1] != null)
        {
            if (isInitialized(map_fragment))
            {
                // The fragment reports back through this adapter, which maps its result code onto
                // the app listener.
                MyGetGeoCoderResultListener myListener = new MyGetGeoCoderResultListener(listener);
                ((WebViewMapFragment) map_fragment).geocode(lat_lng[0],lat_lng[1],myListener);
            }
            else
            {
                listener.onFailed();
            }
        }
    }

    /**
     * An empty or null address returns with no callback.
     */
    public static void getAddressToLatLng(Fragment map_fragment,String city, String address,final AppMapInterface.OnAppGetGeoCoderResultListener listener)
    {
        if(!TextUtils.isEmpty(address))
        {
            if (isInitialized(map_fragment))
            {
                MyGetGeoCoderResultListener myListener = new MyGetGeoCoderResultListener(listener);
                ((WebViewMapFragment) map_fragment).geocode(city + address, myListener);
            }
            else
            {
                listener.onFailed();
            }
        }
    }

    public static void getSuggestionList(String city, String address,final AppMapInterface.OnAppGetSuggestionResultListener listener)
    {
        if (!TextUtils.isEmpty(city) && TextUtils.isEmpty(address))
        {
        }
    }

    /**
     * Adapts a suggestion search result into a list of key strings for the app listener.
     */
    static class MyGetSuggestionResultListener implements OnGetSuggestionResultListener
    {
        private SuggestionSearch mSuggestion;

        private AppMapInterface.OnAppGetSuggestionResultListener mListener;

        public MyGetSuggestionResultListener(SuggestionSearch suggestion, AppMapInterface.OnAppGetSuggestionResultListener listener)
        {
            this.mSuggestion = suggestion;
            this.mListener = listener;
        }

        @Override
        public void onGetSuggestionResult(SuggestionResult result)
        {
            // The search object is destroyed as soon as the first result arrives, so each instance
            // serves a single query.
            if (this.mSuggestion != null)
            {
                this.mSuggestion.destroy();
            }

            if (result != null && result.getAllSuggestions() != null)
            {
                ArrayList<String> keyList = new ArrayList<String>();
                // Suggestions with a null key are skipped, so the app may receive an empty list. A
                // null result calls onFailed instead.
                for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions())
                {
                    if (info.key != null)
                    {
                        keyList.add(info.key);
                    }
                }
                if (mListener != null)
                {
                    mListener.OnAppGetSuggestionResult(keyList);
                }
            }
            else
            {
                if (mListener != null)
                {
                    mListener.onFailed();
                }
            }
        }
    }

    /**
     * When the map is not ready, listener gets a null bitmap at once, so it must be non-null in
     * that case.
     */
    public static void getMapSnapshot(Fragment map_fragment,
                                      final AppMapInterface.OnAppSnapshotReadyCallback listener)
    {
        if (isInitialized(map_fragment))
        {
            MyOnAppSnapshotReadyCallback myListener = new MyOnAppSnapshotReadyCallback(listener);
            ((WebViewMapFragment) map_fragment).snapshot(myListener);
        }
        else
        {
            listener.onSnapshotReady(null);
        }
    }

    /**
     * Forwards the fragment's bitmap unchanged, and tolerates a null app listener.
     */
    static class MyOnAppSnapshotReadyCallback implements AirMapInterface.OnAirMapSnapshotReadyCallback
    {
        private AppMapInterface.OnAppSnapshotReadyCallback mListener;

        public MyOnAppSnapshotReadyCallback(AppMapInterface.OnAppSnapshotReadyCallback listener)
        {
            this.mListener = listener;
        }

        @Override
        public void onSnapshotReady(Bitmap bmp)
        {
            if (mListener != null)
            {
                mListener.onSnapshotReady(bmp);
            }
        }

    }

    /**
     * Maps the fragment's geocoder result codes onto the app listener: 0 means success and any
     * other value means failure.
     */
    static class MyGetGeoCoderResultListener implements
            AirMapInterface.OnAirMapGetGeoCoderResultListener
    {
        private AppMapInterface.OnAppGetGeoCoderResultListener mListener;

        public MyGetGeoCoderResultListener(AppMapInterface.OnAppGetGeoCoderResultListener listener)
        {
            this.mListener = listener;
        }

        @Override
        public void onGetGeoCodeResult(int result,double lat,double lng) {
            if (result != 0)
            {
                if (mListener != null)
                {
                    mListener.onFailed();
                }
            }
            else
            {
                if (this.mListener != null)
                {
                    // Coordinates are packed as {latitude, longitude}, the same order the rest of
                    // the class uses.
                    this.mListener.onAppGetGeoCodeResult(new Double[]{lat,lng});
                }
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(int result, String address, String city, String district,
                        String province, String street, String streetNumber)
        {
            if (result != 0)
            {
                if (mListener != null)
                {
                    mListener.onFailed();
                }
            }
            else
            {
                // On success two callbacks fire in order: first city and address, then the
                // detailed fields.
                if (mListener != null)
                {
                    mListener.onAppGetReverseGeoCodeResult(city, address);
                }

                if (mListener != null)
                {
                    mListener.onAppGetReverseGeoCodeDetail(city, district, province, street, streetNumber);
                }
            }
        }
    }
}
