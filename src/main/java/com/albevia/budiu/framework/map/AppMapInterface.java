/*
 * Groups the callback interfaces that map code calls for load, click, marker drag, geocoding,
 * search suggestion and snapshot events.
 */
package com.albevia.budiu.framework.map;

import android.graphics.Bitmap;

import java.util.List;

public class AppMapInterface {
	/*============================================================*\
	 *  interface
	\*============================================================*/
	public interface OnAppMapLoadedCallback {
		public void onAppMapLoaded();
	}
	public interface OnAppMapClickListener {
		/**
		 * The clicked location comes as a Double array.
		 */
		void onAppMapClick(Double[] loc);
		boolean onAppMapPoiClick(AppMapPoi param);
	}
	public interface OnAppMarkerClickListener {
		boolean onAppMarkerClick(Object param);
		/**
		 * Overloads marker click so a listener can receive either an object or a long id.
		 */
		boolean onAppMarkerClick(long id);
	}
	public interface OnAppMarkerDragListener {
		public void onAppMarkerDrag(Object param);
		public void onAppMarkerDragEnd(Object param);
		public void onAppMarkerDragStart(Object param);
	}
	public interface OnAppGetGeoCoderResultListener {
		/**
		 * Called instead of the result methods below when a lookup gives no result.
		 */
		public void onFailed();
		public void onAppGetGeoCodeResult(Double[] location);
		public void onAppGetReverseGeoCodeResult(String address, String business);
		/**
		 * Passes the reverse-geocoded address split into separate strings.
		 */
		public void onAppGetReverseGeoCodeDetail(String province, String city, String district, String street,String streetNumber);
	}
	public interface OnAppGetSuggestionResultListener {
		public void onFailed();
		public void OnAppGetSuggestionResult(List<String> list);
	}
	public interface OnAppSnapshotReadyCallback {
		public void onSnapshotReady(Bitmap bitmap);
	}
}
