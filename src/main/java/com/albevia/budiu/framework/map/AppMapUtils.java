/*
 * Routes map operations to one of several map backends chosen by a single static integer,
 * map_state, which init sets and every other method reads. Each public method switches on
 * map_state and forwards to AppBaiduMap or AppWebMap. The GOOGLEMAP and BOXMAP branches do
 * nothing, so methods return null, 0.0 or leave the map unchanged. Results such as options,
 * fragments and overlays come back as plain Object values in the backend's own types. The caller
 * keeps them and hands them back to this class, which forwards them to the same backend. The
 * coordinate conversion methods compute their results inline for the Baidu backend.
 */
package com.albevia.budiu.framework.map;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.albevia.budiu.app.bean.IconPara;

import java.util.List;

/**
 * Holds only static state, so the backend choice applies to the whole process and every caller
 * sees the same value of map_state.
 */
public class AppMapUtils {

	/**
	 * These four values are the only ones init accepts into map_state; each switch below keys on
	 * them.
	 */
	public static final int BAIDUMAP = 0;
	public static final int GOOGLEMAP = 1;
	public static final int WEBMAP = 2;
	public static final int BOXMAP = 3;

	/**
	 * Starts as BAIDUMAP, so calls made before init, or after init with an unknown state, take the
	 * Baidu branch.
	 */
	private static int map_state = BAIDUMAP;

	/**
	 * Call this before the other methods so that the backend matching map_state is initialised
	 * with the application context. Only the Baidu and web backends have a setup step here.
	 */
	public static void init(final Context app_context, int state) {

		// An unrecognised state is ignored and the previous map_state is kept. For example,
		// init(ctx, 7) after init(ctx, WEBMAP) initialises the web backend again.
		if (state == BAIDUMAP || state == GOOGLEMAP || state == WEBMAP || state==BOXMAP) {
			map_state = state;
		}

		// This switches on map_state, not on the argument, so a rejected state still initialises
		// whichever backend was already selected.
		switch (map_state) {
		case BAIDUMAP:
			AppBaiduMap.init(app_context);
			break;
		case GOOGLEMAP:
			break;
		case WEBMAP:
			AppWebMap.init(app_context);
			break;
		case BOXMAP:
			break;
		default:
			break;
		}
	}

	private static boolean ismap_style()
	{
		return  map_state == BAIDUMAP||map_state == GOOGLEMAP||map_state == WEBMAP||map_state==BOXMAP;
	}
	public static int getCurMapType() {
		return map_state;
	}
	
	/**
	 * The returned Object is in the backend's own marker-options type, so the caller must use it
	 * with the same backend. It is null under GOOGLEMAP and BOXMAP.
	 */
	public static Object getMapMarkerOptions(final AppMarkerOptions appMarkerOptions)
	{
		Object obj = null;
		switch(map_state)
		{
		case BAIDUMAP:
			obj = AppBaiduMap.getMapMarkerOptions(appMarkerOptions);
			break;
		case GOOGLEMAP:
			break;
		case BOXMAP:
			break;
		case WEBMAP:
            obj = AppWebMap.getMapMarkerOptions(appMarkerOptions);
            break;
		default:
			obj = AppBaiduMap.getMapMarkerOptions(appMarkerOptions);
			break;
		}
		return obj;
	}
	
	public static Object getMapCircleOptions(final AppCircleOptions appCircleOptions)
	{
		Object obj = null;
		
		switch(map_state)
		{
		case BAIDUMAP:
			obj = AppBaiduMap.getMapCircleOptions(appCircleOptions);
			break;
		case GOOGLEMAP:
			break;
		case BOXMAP:
			break;
		case WEBMAP:
		    obj = AppWebMap.getMapCircleOptions(appCircleOptions);
		    break;
		default:
			obj = AppBaiduMap.getMapCircleOptions(appCircleOptions);
			break;
		}
		
		return obj;
	}

	/**
	 * This works like getMapMarkerOptions: the backend converts the neutral polyline description
	 * into its own options object.
	 */
	public static Object getMapPolylineOptions(final AppPolylineOptions appPolylineOptions)
	{
		Object obj = null;

		switch (map_state) {
			case BAIDUMAP:
				obj = AppBaiduMap.getMapPolylineOptions(appPolylineOptions);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
				obj = AppWebMap.getMapPolylineOptions(appPolylineOptions);
				break;
			default:
				obj = AppBaiduMap.getMapPolylineOptions(appPolylineOptions);
				break;
		}

		return obj;
	}
	
	/**
	 * target holds a coordinate pair and zoom is passed through unchanged. Only the Baidu branch
	 * creates a fragment; every other state returns null, so callers must check for null before
	 * attaching it.
	 */
	public static Fragment getMapFragment(Double[] target, float zoom)
	{
		Fragment obj = null;

		switch (map_state) {
			case BAIDUMAP:
				obj = AppBaiduMap.getMapFragment(target, zoom);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
				break;
			default:
				obj = AppBaiduMap.getMapFragment(target, zoom);
				break;
		}

		return obj;
	}
	
	/**
	 * This hands the Baidu backend's map object for the given fragment back as an Object. It is
	 * null outside the Baidu branch.
	 */
	private static Object getMapFragment(Fragment map_fragment) {
		Object obj = null;

		switch (map_state) {
			case BAIDUMAP:
				obj = AppBaiduMap.getMapFragment(map_fragment);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
				break;
			default:
				obj = AppBaiduMap.getMapFragment(map_fragment);
				break;
		}

		return obj;
	}

	/**
	 * This works like the private getMapFragment above, but asks the Baidu backend for the view
	 * held by the fragment.
	 */
	private static Object getMapView(Fragment map_fragment) {
		Object obj = null;

		switch (map_state) {
			case BAIDUMAP:
				obj = AppBaiduMap.getMapView(map_fragment);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
				break;
			default:
				obj = AppBaiduMap.getMapView(map_fragment);
				break;
		}

		return obj;
	}
	
	public static void updateCenter(Fragment map_fragment, Double[] latlng) {
		switch (map_state) {
			case BAIDUMAP:
				AppBaiduMap.updateCenter(map_fragment, latlng);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
				break;
			default:
				AppBaiduMap.updateCenter(map_fragment, latlng);
				break;
		}

	}

	/**
	 * The web backend also receives this call, unlike the other view-related methods below it,
	 * which act only under BAIDUMAP.
	 */
	public static void setAppLocationEnabled(Fragment map_fragment, boolean state) {
		
		switch (map_state) {
			case BAIDUMAP:
				AppBaiduMap.setAppLocationEnabled(map_fragment, state);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:

				break;
			case WEBMAP:
				AppWebMap.setAppLocationEnabled(map_fragment, state);
			    break;
			default:
				AppBaiduMap.setAppLocationEnabled(map_fragment, state);
				break;
		}

	}
	
	public static void setOnAppMapLoadedCallback(Fragment map_fragment,AppMapInterface.OnAppMapLoadedCallback loadedCB)
	{
		switch (map_state) {
			case BAIDUMAP:
				AppBaiduMap.setOnAppMapLoadedCallback(map_fragment, loadedCB);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
				AppWebMap.setOnAppMapLoadedCallback(map_fragment, loadedCB);
			    break;
			default:
				AppBaiduMap.setOnAppMapLoadedCallback(map_fragment, loadedCB);
				break;
		}
	}
	
	public static void setOnAppMapClickListener(Fragment map_fragment, AppMapInterface.OnAppMapClickListener listener)
	{
		switch (map_state) {
		case BAIDUMAP:
			AppBaiduMap.setOnAppMapClickListener(map_fragment, listener);
			break;
		case GOOGLEMAP:
			break;
		case BOXMAP:
			break;
		case WEBMAP:
		    AppWebMap.setOnAppMapClickListener(map_fragment, listener);
		    break;
		default:
			AppBaiduMap.setOnAppMapClickListener(map_fragment, listener);
			break;
		}
	}
	
	public static void setOnAppMarkerDragListener(Fragment map_fragment, AppMapInterface.OnAppMarkerDragListener listener)
	{
		switch (map_state) {
			case BAIDUMAP:
				AppBaiduMap.setOnAppMarkerDragListener(map_fragment, listener);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
			    break;
			default:
				AppBaiduMap.setOnAppMarkerDragListener(map_fragment, listener);
				break;
		}
	}
	
	public static void setOnAppMarkerClickListener(Fragment map_fragment, AppMapInterface.OnAppMarkerClickListener listener)
	{
		switch (map_state) {
			case BAIDUMAP:
				AppBaiduMap.setOnAppMarkerClickListener(map_fragment, listener);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
			    AppWebMap.setOnAppMarkerClickListener(map_fragment, listener);
			    break;
			default:
				AppBaiduMap.setOnAppMarkerClickListener(map_fragment, listener);
				break;
		}
	}

	/**
	 * This forwards a marker click together with its id and bundle, and only under WEBMAP. Every
	 * other state falls to the empty default branch.
	 */
	public static void OnAppMarkerClick(Fragment map_fragment, long markerId, final Bundle bundle)
	{
		switch (map_state) {
			case WEBMAP:
				AppWebMap.OnAppMarkerClick(map_fragment, markerId, bundle);
				break;
			default:
				break;
		}
	}
	
    /**
     * para is used only by the web backend; the Baidu branch ignores it. The returned overlay
     * object is what updateOverlay and removeOverlay later take back.
     */
    public static Object addOverlay(Fragment map_fragment, AppOverlayOptions option, final IconPara para) {
    	Object obj = null;

		switch (map_state) {
			case BAIDUMAP:
				obj = AppBaiduMap.addOverlay(map_fragment, option);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
				obj = AppWebMap.addOverlay(map_fragment, option, para);
			    break;
			default:
				obj = AppBaiduMap.addOverlay(map_fragment, option);
				break;
		}

		return obj;
    }
	
	public static void clearOverlay(Fragment map_fragment) {
		switch (map_state) {
			case BAIDUMAP:
				AppBaiduMap.clearOverlay(map_fragment);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
			    AppWebMap.clearOverlay(map_fragment);
			    break;
			default:
				AppBaiduMap.clearOverlay(map_fragment);
				break;
		}
	}

	/**
	 * oldOverlay must have been produced by the same backend that map_state selects now. If init
	 * switched map_state after addOverlay, the old object would be routed to another backend. The
	 * returned Object replaces oldOverlay for later calls.
	 */
	public static Object updateOverlay(Fragment map_fragment,Object oldOverlay, AppOverlayOptions newOption, final IconPara para) {
		Object obj = null;

		switch (map_state) {
			case BAIDUMAP:
				obj = AppBaiduMap.updateOverlay(map_fragment,oldOverlay, newOption);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
				obj = AppWebMap.updateOverlay(map_fragment,oldOverlay, newOption,para);
			    break;
			default:
				obj = AppBaiduMap.updateOverlay(map_fragment,oldOverlay, newOption);
				break;
		}

		return obj;
	}

	/**
	 * This forwards the opaque overlay unchanged to the backend that map_state selects. It returns
	 * nothing, so the caller is expected to drop its own reference to the overlay.
	 */
	public static void removeOverlay(Fragment map_fragment, Object overlay) {
		switch (map_state) {
			case BAIDUMAP:
				AppBaiduMap.removeOverlay(map_fragment, overlay);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
			    AppWebMap.removeOverlay(map_fragment, overlay);
			    break;
			default:
				AppBaiduMap.removeOverlay(map_fragment, overlay);
				break;
		}
	}
	
	/**
	 * y_offset is passed through with the coordinates and the view to position the window. This
	 * and the view methods below act only under BAIDUMAP.
	 */
	public static void showInfoWindow(Fragment map_fragment, Double[] latlng, int y_offset, View view)
	{
		switch (map_state) {
			case BAIDUMAP:
				AppBaiduMap.showInfoWindow(map_fragment, latlng, y_offset, view);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
			    break;
			default:
				AppBaiduMap.showInfoWindow(map_fragment, latlng, y_offset, view);
				break;
		}
	}
	
	public static void removeView(Fragment map_fragment, View view)
	{
		switch (map_state) {
			case BAIDUMAP:
				AppBaiduMap.removeView(map_fragment, view);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
			    break;
			default:
				AppBaiduMap.removeView(map_fragment, view);
				break;
		}
	}
	
	public static void addView(Fragment map_fragment, Double[] latlng, int y_offset, View view)
	{
		switch (map_state) {
			case BAIDUMAP:
				AppBaiduMap.addView(map_fragment, latlng, y_offset, view);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
			    break;
			default:
				AppBaiduMap.addView(map_fragment, latlng, y_offset, view);
				break;
		}
	}
	
	public static void addAnimView(Fragment map_fragment,Double[] latlng, int y_offset, View view, int anim_res_id)
	{
		switch (map_state) {
			case BAIDUMAP:
				AppBaiduMap.addAnimView(map_fragment, latlng, y_offset, view, anim_res_id);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
				break;
			default:
				AppBaiduMap.addAnimView(map_fragment, latlng, y_offset, view, anim_res_id);
				break;
		}
	}
	
	/**
	 * Under WEBMAP this is served by animateCenterZoom, so the web map animates to the centre and
	 * zoom instead of using the Baidu zoom call.
	 */
	public static void zoomMap(Fragment map_fragment, Double[] latlng, float zoom)
	{
		switch (map_state) {
			case BAIDUMAP:
				AppBaiduMap.zoomMap(map_fragment, latlng, zoom);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
				AppWebMap.animateCenterZoom(map_fragment, latlng, zoom);
			    break;
			default:
				AppBaiduMap.zoomMap(map_fragment, latlng, zoom);
				break;
		}
	}
	
	/**
	 * style and durationMs reach only the Baidu backend. Under WEBMAP this overload does nothing,
	 * unlike the float-zoom overload above.
	 */
	public static void zoomMap(Fragment map_fragment, Double[] latlng, int style, int durationMs)
	{
		switch (map_state) {
			case BAIDUMAP:
				AppBaiduMap.zoomMap(map_fragment, latlng, style, durationMs);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:

			    break;
			default:
				AppBaiduMap.zoomMap(map_fragment, latlng, style, durationMs);
				break;
		}
	}
	
	/**
	 * lat_lngs is a list of coordinate pairs that the backend fits into view; both the Baidu and
	 * web backends handle it.
	 */
	public static void zoomToSpan(Fragment map_fragment, List<Double[]> lat_lngs)
	{
		switch (map_state) {
			case BAIDUMAP:
				AppBaiduMap.zoomToSpan(map_fragment, lat_lngs);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
				AppWebMap.zoomToSpan(map_fragment, lat_lngs);
			    break;
			default:
				AppBaiduMap.zoomToSpan(map_fragment, lat_lngs);
				break;
		}
	}
	
	public static void zoomToDoubleSpan(Fragment map_fragment, List<Double[]> lat_lngs)
	{
		switch (map_state) {
			case BAIDUMAP:
				AppBaiduMap.zoomToDoubleSpan(map_fragment, lat_lngs);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:

			    break;
			default:
				AppBaiduMap.zoomToDoubleSpan(map_fragment, lat_lngs);
				break;
		}
	}

	public static void hideInfoWindow(Fragment map_fragment)
	{
		switch (map_state) {
			case BAIDUMAP:
				AppBaiduMap.hideInfoWindow(map_fragment);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
			    break;
			default:
				AppBaiduMap.hideInfoWindow(map_fragment);
				break;
		}
	}
	
	/**
	 * Baidu geocoding does not take the fragment, so under BAIDUMAP map_fragment may be null.
	 * Results arrive through the listener, not as a return value.
	 */
	public static void getLatLngToAddress(Fragment map_fragment, Double[] latlng, AppMapInterface.OnAppGetGeoCoderResultListener listener)
	{
		switch (map_state) {
			case BAIDUMAP:
				AppBaiduMap.getLatLngToAddress(latlng, listener);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
				// The web geocoder needs a fragment. When none is given, the lookup falls back to
				// the Baidu geocoder even though WEBMAP is selected.
				if(map_fragment != null) {
					AppWebMap.getLatLngToAddress(map_fragment, latlng, listener);
				} else {
					AppBaiduMap.getLatLngToAddress(latlng, listener);
				}
			    break;
			default:
				AppBaiduMap.getLatLngToAddress(latlng, listener);
				break;
		}
	}
	
	/**
	 * Under WEBMAP map_fragment is forwarded without a null check, unlike getLatLngToAddress
	 * above.
	 */
	public static void getAddressToLatLng(Fragment map_fragment, String city, String address, AppMapInterface.OnAppGetGeoCoderResultListener listener)
	{
		switch (map_state) {
			case BAIDUMAP:
				AppBaiduMap.getAddressToLatLng(city, address, listener);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
				AppWebMap.getAddressToLatLng(map_fragment, city, address, listener);
			    break;
			default:
				AppBaiduMap.getAddressToLatLng(city, address, listener);
				break;
		}
	}
	
	/**
	 * Suggestions are delivered through the listener, and only under BAIDUMAP.
	 */
	public static void getSuggestionList(Fragment map_fragment, String city, String keyWord, AppMapInterface.OnAppGetSuggestionResultListener listener)
	{
		switch (map_state) {
			case BAIDUMAP:
				AppBaiduMap.getSuggestionList(city, keyWord, listener);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
			    break;
			default:
				AppBaiduMap.getSuggestionList(city, keyWord, listener);
				break;
		}
	}
	
	/**
	 * This returns 0.0 whenever map_state is not BAIDUMAP, so under WEBMAP two distinct points
	 * also give 0.0.
	 */
	public static double getDistance(Double[] lat_lng1, Double[] lat_lng2)
	{
		double result = 0.0;
		
		switch(map_state)
		{
		case BAIDUMAP:
			result = AppBaiduMap.getDistance(lat_lng1, lat_lng2);
			break;
		case GOOGLEMAP:
			break;
		case BOXMAP:
			break;
		case WEBMAP:
		    break;
		default:
			result = AppBaiduMap.getDistance(lat_lng1, lat_lng2);
			break;
		}
		
		return result;
	}
	
	/**
	 * This looks up a value by key on a backend object, such as an overlay returned by addOverlay,
	 * using the backend that map_state selects.
	 */
	public static Object getInfo(Object obj, String key)
	{
		Object result = null;
		switch(map_state)
		{
		case BAIDUMAP:
			result = AppBaiduMap.getInfo(obj,key);
			break;
		case GOOGLEMAP:
			break;
		case BOXMAP:
			break;
		case WEBMAP:
			result = AppWebMap.getInfo(obj, key);
		    break;
		default:
			result = AppBaiduMap.getInfo(obj,key);
			break;
		}
		
		return result;
	}

	/**
	 * This uses the Baidu backend's converter and returns null in every other state; the
	 * Convert_GCJ02_To_BD09 methods below compute the shift inline.
	 */
	public static Double[] ConvertGCJ02toBD09ll(Double[] lat_lng)
	{
		Double[] latlng = null;
		switch(map_state)
		{
			case BAIDUMAP:
				latlng = AppBaiduMap.ConvertGCJ02toBD09ll(lat_lng);
				break;
			case GOOGLEMAP:
				break;
			case BOXMAP:
				break;
			case WEBMAP:
				break;
			default:
				latlng = AppBaiduMap.ConvertGCJ02toBD09ll(lat_lng);
				break;
		}
		return latlng;
	}



	/**
	 * The conversion formulas below use this constant as the scale for their small sine and cosine
	 * corrections.
	 */
	private static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
	/**
	 * Takes latitude first but returns {lat, lon}. Outside BAIDUMAP no case matches and the method
	 * returns null.
	 */
	public static Double[] Convert_GCJ02_To_BD09(double gg_lat, double gg_lon) {
		switch(map_state)
		{
			case BAIDUMAP:
				// x is the longitude and y the latitude, so the work is done in polar form: z is
				// the radius and theta the angle, each nudged by a small periodic term. Worked
				// case: (0, 0) gives z = 0 and theta = 0.000003, so the result is {0.006, 0.0065}.
				double x = gg_lon, y = gg_lat;
				double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
				double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
				double bd_lon = z * Math.cos(theta) + 0.0065;
				double bd_lat = z * Math.sin(theta) + 0.006;
				return new Double[]{bd_lat,bd_lon};
		}
		return null;
	}

	/**
	 * This is the same arithmetic as Convert_GCJ02_To_BD09 but returns only the latitude. It gives
	 * 0.0 when map_state is not BAIDUMAP, which callers cannot tell apart from a real zero.
	 */
	public static double Convert_GCJ02_To_BD09_Lat(double gg_lat, double gg_lon) {
		switch(map_state)
		{
			case BAIDUMAP:
				double x = gg_lon, y = gg_lat;
				double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
				double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
				double bd_lon = z * Math.cos(theta) + 0.0065;
				double bd_lat = z * Math.sin(theta) + 0.006;
				return bd_lat;
		}
		return 0.0;
	}

	/**
	 * This is the same arithmetic again but returns only the longitude, with the same 0.0 result
	 * outside BAIDUMAP.
	 */
	public static double Convert_GCJ02_To_BD09_Lng(double gg_lat, double gg_lon) {
		switch(map_state)
		{
			case BAIDUMAP:
				double x = gg_lon, y = gg_lat;
				double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
				double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
				double bd_lon = z * Math.cos(theta) + 0.0065;
				double bd_lat = z * Math.sin(theta) + 0.006;
				return bd_lon;
		}
		return 0.0;
	}


	/**
	 * 百度坐标系 (BD-09) 与 火星坐标系 (GCJ-02)的转换
	 * 即 百度 转 谷歌、高德
	 */
	public static Double[] Convert_BD09_To_GCJ02(double bd_lat, double bd_lon){
		// Only BAIDUMAP applies the inverse shift, and WEBMAP returns the input unchanged.
		// GOOGLEMAP and BOXMAP return null.
		switch(map_state)
		{
			case BAIDUMAP:
				// This removes the fixed offsets first, then reverses the radius and angle
				// corrections by subtracting them. For example, {0.006, 0.0065} becomes x = 0, y =
				// 0, z = 0, giving {0.0, 0.0}, which reverses the worked case above.
				double x = bd_lon - 0.0065;
				double y = bd_lat - 0.006;
				double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
				double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
				double gg_lon = z * Math.cos(theta);
				double gg_lat = z * Math.sin(theta);
				return new Double[]{gg_lat, gg_lon};
			case WEBMAP:
				return new Double[]{bd_lat, bd_lon};
		}
		return null;
	}

	/**
	 * This returns only the latitude of the Baidu inverse. Unlike the array version, WEBMAP gives
	 * 0.0 here rather than the input.
	 */
	public static double Convert_BD09_To_GCJ02_Lat(double bd_lat, double bd_lon){
		switch(map_state)
		{
			case BAIDUMAP:
				double x = bd_lon - 0.0065;
				double y = bd_lat - 0.006;
				double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
				double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
				double gg_lon = z * Math.cos(theta);
				double gg_lat = z * Math.sin(theta);
				return gg_lat;
		}
		return 0.0;
	}

	/**
	 * This returns only the longitude of the Baidu inverse, and 0.0 in every other state,
	 * including WEBMAP.
	 */
	public static double Convert_BD09_To_GCJ02_Lng(double bd_lat, double bd_lon){
		switch(map_state)
		{
			case BAIDUMAP:
				double x = bd_lon - 0.0065;
				double y = bd_lat - 0.006;
				double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
				double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
				double gg_lon = z * Math.cos(theta);
				double gg_lat = z * Math.sin(theta);
				return gg_lon;
		}
		return 0.0;
	}

	/**
	 * accuracy, bearing and the marker resource id are passed through to draw the device position.
	 * This happens only under BAIDUMAP.
	 */
	public static void showPhoneLocation(Fragment map_fragment, Double[] lat_lng, int accuracy, int bearing, int id_marker)
	{
		switch(map_state)
		{
		case BAIDUMAP:
			AppBaiduMap.showPhoneLocation(map_fragment, lat_lng, accuracy, bearing, id_marker);
			break;
		case GOOGLEMAP:
			break;
		case BOXMAP:
			break;
		case WEBMAP:
		    break;
		default:
			AppBaiduMap.showPhoneLocation(map_fragment, lat_lng, accuracy, bearing, id_marker);
			break;
		}
	}

	/**
	 * The snapshot is delivered through the callback and only under WEBMAP. In any other state the
	 * callback is never invoked.
	 */
	public static void getMapSnapshot(Fragment map_fragment, AppMapInterface.OnAppSnapshotReadyCallback listener) {
		switch (map_state) {
			case WEBMAP:
				AppWebMap.getMapSnapshot(map_fragment, listener);
				break;
			default:
				break;
		}
	}


}
