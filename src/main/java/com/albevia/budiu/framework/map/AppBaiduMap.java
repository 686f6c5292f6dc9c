package com.albevia.budiu.framework.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.albevia.budiu.framework.airmapview.WebViewMapFragment;
import com.albevia.budiu.framework.log.Log;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The BAIDUMAP backend, the one every start picks. The Baidu map SDK is not part of this build, so
 * the map is the web map: a WebViewMapFragment, driven through AppWebMap wherever AppWebMap has
 * the call. Geocoding and suggestions use Android's Geocoder, distances android.location.Location.
 */
public class AppBaiduMap {
	private static final String TAG = AppBaiduMap.class.getSimpleName();

	private static Context sContext;

	/** The extra info bundle of each overlay handle that addOverlay returned. */
	private static final Map<Object, Bundle> sExtraInfo = new WeakHashMap<Object, Bundle>();

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public static void init(Context context) {
		sContext = context.getApplicationContext();
		AppWebMap.init(sContext);
	}

	public static Object getMapMarkerOptions(AppMarkerOptions appMarkerOptions) {
		return AppWebMap.getMapMarkerOptions(appMarkerOptions);
	}

	public static Object getMapCircleOptions(AppCircleOptions appCircleOptions) {
		return AppWebMap.getMapCircleOptions(appCircleOptions);
	}

	public static Object getMapPolylineOptions(AppPolylineOptions appPolylineOptions) {
		return AppWebMap.getMapPolylineOptions(appPolylineOptions);
	}

	/**
	 * A new map fragment looking at target ({lat, lng}; null keeps the map's default centre) at
	 * zoom, which is cut to a whole level.
	 */
	public static Fragment getMapFragment(Double[] target, float zoom) {
		WebViewMapFragment fragment = new WebViewMapFragment();
		fragment.setCenterZoom(toLatLng(target), (int) zoom);
		return fragment;
	}

	public static Object getMapFragment(Fragment map_fragment) {
		return map_fragment instanceof WebViewMapFragment ? map_fragment : null;
	}

	/**
	 * The view the map is drawn in, or null before the fragment has one.
	 */
	public static Object getMapView(Fragment map_fragment) {
		return map_fragment instanceof WebViewMapFragment ? map_fragment.getView() : null;
	}

	public static void setOnAppMapLoadedCallback(Fragment map_fragment, AppMapInterface.OnAppMapLoadedCallback loadedCB) {
		AppWebMap.setOnAppMapLoadedCallback(map_fragment, loadedCB);
	}

	/**
	 * The web map has no points of interest, so onAppMapPoiClick is never called.
	 */
	public static void setOnAppMapClickListener(Fragment map_fragment, AppMapInterface.OnAppMapClickListener listener) {
		AppWebMap.setOnAppMapClickListener(map_fragment, listener);
	}

	/**
	 * Markers of the web map can't be dragged, so the listener has nothing to hear.
	 */
	public static void setOnAppMarkerDragListener(Fragment map_fragment, AppMapInterface.OnAppMarkerDragListener listener) {
	}

	public static void setOnAppMarkerClickListener(Fragment map_fragment, AppMapInterface.OnAppMarkerClickListener listener) {
		AppWebMap.setOnAppMarkerClickListener(map_fragment, listener);
	}

	public static void updateCenter(Fragment map_fragment, Double[] latlng) {
		AppWebMap.setCenter(map_fragment, latlng);
	}

	/**
	 * Shows or hides the phone's location mark set by showPhoneLocation.
	 */
	public static void setAppLocationEnabled(Fragment map_fragment, boolean state) {
		AppWebMap.setAppLocationEnabled(map_fragment, state);
	}

	public static void zoomMap(Fragment map_fragment, Double[] latlng, float zoom) {
		AppWebMap.animateCenterZoom(map_fragment, latlng, zoom);
	}

	/**
	 * Moves to latlng at zoom level style. The page animates the move in its own time, so
	 * durationMs is not used.
	 */
	public static void zoomMap(Fragment map_fragment, Double[] latlng, int style, int durationMs) {
		AppWebMap.animateCenterZoom(map_fragment, latlng, style);
	}

	public static void zoomToSpan(Fragment map_fragment, List<Double[]> lat_lngs) {
		if (lat_lngs == null || lat_lngs.isEmpty()) {
			return;
		}
		AppWebMap.zoomToSpan(map_fragment, lat_lngs);
	}

	/**
	 * Like zoomToSpan, with a box twice as high and wide around the same centre, so the points
	 * take the middle of the map.
	 */
	public static void zoomToDoubleSpan(Fragment map_fragment, List<Double[]> lat_lngs) {
		if (lat_lngs == null || lat_lngs.isEmpty()) {
			return;
		}
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (Double[] point : lat_lngs) {
			minLat = Math.min(minLat, point[0]);
			maxLat = Math.max(maxLat, point[0]);
			minLng = Math.min(minLng, point[1]);
			maxLng = Math.max(maxLng, point[1]);
		}
		double halfLat = (maxLat - minLat) / 2;
		double halfLng = (maxLng - minLng) / 2;
		LatLngBounds bounds = new LatLngBounds(
				new LatLng(Math.max(-85, minLat - halfLat), Math.max(-180, minLng - halfLng)),
				new LatLng(Math.min(85, maxLat + halfLat), Math.min(180, maxLng + halfLng)));
		AppWebMap.setBounds(map_fragment, bounds, 0);
	}

	/**
	 * @param accuracy accuracy ring in meters
	 * @param bearing  direction of the arrow in degrees
	 * @param id_marker drawable of the mark, 0 for the page's dot
	 */
	public static void showPhoneLocation(Fragment map_fragment, Double[] lat_lng, int accuracy, int bearing, int id_marker) {
		LatLng latLng = toLatLng(lat_lng);
		if (latLng == null || !AppWebMap.isInitialized(map_fragment)) {
			return;
		}
		((WebViewMapFragment) map_fragment).showMyLocation(latLng, accuracy, bearing,
				drawableUri(map_fragment.getActivity(), id_marker));
	}

	public static Object addOverlay(Fragment map_fragment, AppOverlayOptions option) {
		Object overlay = AppWebMap.addOverlay(map_fragment, option, null);
		keepExtraInfo(overlay, option);
		return overlay;
	}

	public static void clearOverlay(Fragment map_fragment) {
		AppWebMap.clearOverlay(map_fragment);
	}

	public static Object updateOverlay(Fragment map_fragment, Object oldOverlay, AppOverlayOptions newOption) {
		Object overlay = AppWebMap.updateOverlay(map_fragment, oldOverlay, newOption, null);
		keepExtraInfo(overlay, newOption);
		return overlay;
	}

	public static void removeOverlay(Fragment map_fragment, Object overlay) {
		AppWebMap.removeOverlay(map_fragment, overlay);
	}

	/**
	 * The value under key in the extra info of an overlay handle that addOverlay or updateOverlay
	 * returned.
	 */
	public static Object getInfo(Object obj, String key) {
		Bundle extra = obj != null ? sExtraInfo.get(obj) : null;
		return extra != null ? extra.get(key) : null;
	}

	private static void keepExtraInfo(Object overlay, AppOverlayOptions option) {
		Bundle extra = null;
		if (option instanceof AppMarkerOptions) {
			extra = ((AppMarkerOptions) option).getExtraInfo();
		} else if (option instanceof AppCircleOptions) {
			extra = ((AppCircleOptions) option).getExtraInfo();
		} else if (option instanceof AppPolylineOptions) {
			extra = ((AppPolylineOptions) option).getExtraInfo();
		}
		if (overlay != null && extra != null) {
			sExtraInfo.put(overlay, extra);
		}
	}

	/**
	 * The map's one info window: view with its bottom centre y_offset pixels above latlng. It
	 * replaces the info window shown before.
	 */
	public static void showInfoWindow(Fragment map_fragment, Double[] latlng, int y_offset, View view) {
		LatLng latLng = toLatLng(latlng);
		if (latLng != null && AppWebMap.isInitialized(map_fragment)) {
			((WebViewMapFragment) map_fragment).showInfoWindow(view, latLng, y_offset);
		}
	}

	public static void hideInfoWindow(Fragment map_fragment) {
		if (AppWebMap.isInitialized(map_fragment)) {
			((WebViewMapFragment) map_fragment).hideInfoWindow();
		}
	}

	/**
	 * Puts view over the map, its bottom centre y_offset pixels above latlng; it moves with the
	 * map.
	 */
	public static void addView(Fragment map_fragment, Double[] latlng, int y_offset, View view) {
		LatLng latLng = toLatLng(latlng);
		if (latLng != null && AppWebMap.isInitialized(map_fragment)) {
			((WebViewMapFragment) map_fragment).addView(view, latLng, y_offset);
		}
	}

	/**
	 * addView, then plays the animation anim_res_id on the view.
	 */
	public static void addAnimView(Fragment map_fragment, Double[] latlng, int y_offset, View view, int anim_res_id) {
		addView(map_fragment, latlng, y_offset, view);
		if (view != null && view.getParent() != null) {
			view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), anim_res_id));
		}
	}

	public static void removeView(Fragment map_fragment, View view) {
		if (AppWebMap.isInitialized(map_fragment)) {
			((WebViewMapFragment) map_fragment).removeView(view);
		}
	}

	/**
	 * Reverse geocoding; the listener hears (city, address) and then (city, district, province,
	 * street, streetNumber), or onFailed. Coordinates that are null or short are ignored.
	 */
	public static void getLatLngToAddress(Double[] latlng, AppMapInterface.OnAppGetGeoCoderResultListener listener) {
		if (latlng == null || latlng.length < 2 || latlng[0] == null || latlng[1] == null) {
			return;
		}
		if (sContext == null) {
			if (listener != null) {
				listener.onFailed();
			}
			return;
		}
		WebViewMapFragment.geocode(sContext, latlng[0], latlng[1], new AppWebMap.MyGetGeoCoderResultListener(listener));
	}

	/**
	 * Geocoding of city + address; an empty address is ignored.
	 */
	public static void getAddressToLatLng(String city, String address, AppMapInterface.OnAppGetGeoCoderResultListener listener) {
		if (TextUtils.isEmpty(address)) {
			return;
		}
		if (sContext == null) {
			if (listener != null) {
				listener.onFailed();
			}
			return;
		}
		WebViewMapFragment.geocode(sContext, (city != null ? city : "") + address,
				new AppWebMap.MyGetGeoCoderResultListener(listener));
	}

	/**
	 * Addresses the Geocoder finds for keyWord in city, heard on the main thread.
	 */
	public static void getSuggestionList(final String city, final String keyWord,
			final AppMapInterface.OnAppGetSuggestionResultListener listener) {
		if (TextUtils.isEmpty(keyWord) || listener == null) {
			return;
		}
		final Context context = sContext;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> keys = null;
				if (context != null && Geocoder.isPresent()) {
					try {
						List<Address> found = new Geocoder(context, Locale.getDefault())
								.getFromLocationName((city != null ? city : "") + keyWord, 10);
						keys = new ArrayList<String>();
						if (found != null) {
							for (Address address : found) {
								String key = address.getFeatureName() != null ? address.getFeatureName()
										: address.getAddressLine(0);
								if (key != null && !keys.contains(key)) {
									keys.add(key);
								}
							}
						}
					} catch (Exception e) {
						Log.w(TAG, "getSuggestionList : " + e);
						keys = null;
					}
				}
				final List<String> result = keys;
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							listener.OnAppGetSuggestionResult(result);
						} else {
							listener.onFailed();
						}
					}
				});
			}
		}, "suggestion").start();
	}

	/**
	 * @return the distance between two {lat, lng} in meters, 0 when either is missing
	 */
	public static double getDistance(Double[] lat_lng1, Double[] lat_lng2) {
		if (toLatLng(lat_lng1) == null || toLatLng(lat_lng2) == null) {
			return 0.0;
		}
		float[] results = new float[1];
		Location.distanceBetween(lat_lng1[0], lat_lng1[1], lat_lng2[0], lat_lng2[1], results);
		return results[0];
	}

	/**
	 * @return {lat, lng} in BD-09, null for a missing point
	 */
	public static Double[] ConvertGCJ02toBD09ll(Double[] lat_lng) {
		if (toLatLng(lat_lng) == null) {
			return null;
		}
		return AppMapUtils.Convert_GCJ02_To_BD09(lat_lng[0], lat_lng[1]);
	}

	private static LatLng toLatLng(Double[] latlng) {
		if (latlng == null || latlng.length < 2 || latlng[0] == null || latlng[1] == null) {
			return null;
		}
		return new LatLng(latlng[0], latlng[1]);
	}

	/**
	 * The drawable as a data: uri the page can draw, or null for 0 or a drawable that is no
	 * bitmap.
	 */
	private static String drawableUri(Context context, int id) {
		if (context == null || id == 0) {
			return null;
		}
		try {
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id);
			if (bmp == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.w(TAG, "drawableUri : " + e);
			return null;
		}
	}
}
