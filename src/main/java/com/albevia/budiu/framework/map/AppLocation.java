package com.albevia.budiu.framework.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.albevia.budiu.framework.airmapview.WebViewMapFragment;
import com.albevia.budiu.framework.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The phone's location, from Android's LocationManager (GPS and network providers), with the
 * address from Geocoder. startLocation() starts the providers, requestLocation() asks for the
 * next fix, stopLocation() stops them; the last fix stays readable through getLatLng(),
 * getRadius() and getAddress(). Fixes and listeners run on the "AppLocation" thread.
 */
public class AppLocation {
	private static final String TAG = AppLocation.class.getSimpleName();

	/** requestLocation: the request is taken. */
	private static final int REQUEST_OK = 0;
	/** requestLocation: startLocation has not run (or init has not). */
	private static final int REQUEST_NOT_STARTED = 1;
	/** requestLocation: no listener was given. */
	private static final int REQUEST_NO_LISTENER = 2;

	/** Shortest time between two fixes of one provider, in ms. */
	private static final long MIN_TIME = 5000;

	public interface OnAppLocationListener {
		/**
		 * @param latlng {lat, lng}
		 * @param radius accuracy in meters
		 * @param address the address of the fix, "" when the geocoder has none
		 */
		void onAppLocation(Double[] latlng, double radius, String address);
	}

	private static final AppLocation mInstance = new AppLocation();

	private Context mContext;
	private LocationManager mLocationManager;
	private Handler mHandler;
	private boolean mStarted = false;
	/** Whether a fix came in since startLocation. */
	private boolean mFixed = false;
	private final List<OnAppLocationListener> mListeners = new ArrayList<OnAppLocationListener>();

	private volatile Double[] mLatLng = new Double[] { 0.0, 0.0 };
	private volatile double mRadius = 0;
	private volatile String mAddress = "";

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			onLocation(location, true);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private AppLocation() {
	}

	public static AppLocation getInstance() {
		return mInstance;
	}

	public synchronized void init(Context context) {
		if (mContext != null) {
			return;
		}
		mContext = context.getApplicationContext();
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		HandlerThread thread = new HandlerThread("AppLocation");
		thread.start();
		mHandler = new Handler(thread.getLooper());
	}

	/**
	 * Starts the enabled providers. The best last known location is taken at once as the current
	 * one, without telling listeners.
	 */
	public synchronized void startLocation() {
		if (mLocationManager == null || mStarted) {
			return;
		}
		mFixed = false;
		Location best = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				if (mLocationManager.getProvider(provider) == null || !mLocationManager.isProviderEnabled(provider)) {
					continue;
				}
				mLocationManager.requestLocationUpdates(provider, MIN_TIME, 0, mLocationListener, mHandler.getLooper());
				mStarted = true;
				Location last = mLocationManager.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
			} catch (SecurityException e) {
				Log.w(TAG, "no location permission for " + provider);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "no location provider " + provider);
			}
		}
		Log.i(TAG, "startLocation : " + mStarted);
		if (best != null) {
			final Location last = best;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onLocation(last, false);
				}
			});
		}
	}

	public synchronized void stopLocation() {
		if (!mStarted) {
			return;
		}
		mStarted = false;
		try {
			mLocationManager.removeUpdates(mLocationListener);
		} catch (SecurityException e) {
			Log.w(TAG, "stopLocation : " + e);
		}
	}

	/**
	 * Asks for one fix: listener is called once, with the fix got since startLocation if there is
	 * one, else with the next.
	 *
	 * @return REQUEST_OK, REQUEST_NOT_STARTED or REQUEST_NO_LISTENER
	 */
	public synchronized int requestLocation(final OnAppLocationListener listener) {
		if (listener == null) {
			return REQUEST_NO_LISTENER;
		}
		if (!mStarted) {
			return REQUEST_NOT_STARTED;
		}
		if (mFixed) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onAppLocation(getLatLng(), mRadius, mAddress);
				}
			});
		} else {
			mListeners.add(listener);
		}
		return REQUEST_OK;
	}

	/**
	 * @return {lat, lng} of the last fix, {0.0, 0.0} before the first; never null
	 */
	public Double[] getLatLng() {
		Double[] latlng = mLatLng;
		return new Double[] { latlng[0], latlng[1] };
	}

	/**
	 * @return the accuracy of the last fix in meters
	 */
	public double getRadius() {
		return mRadius;
	}

	public String getAddress() {
		return mAddress;
	}

	/**
	 * On the AppLocation thread: keeps the fix with its address and, for a new fix, hands it to
	 * the waiting listeners.
	 */
	private void onLocation(Location location, boolean fresh) {
		String address = findAddress(location.getLatitude(), location.getLongitude());
		mLatLng = new Double[] { location.getLatitude(), location.getLongitude() };
		mRadius = location.hasAccuracy() ? location.getAccuracy() : 0;
		mAddress = address != null ? address : "";
		if (!fresh) {
			return;
		}
		List<OnAppLocationListener> listeners;
		synchronized (this) {
			mFixed = true;
			listeners = new ArrayList<OnAppLocationListener>(mListeners);
			mListeners.clear();
		}
		for (OnAppLocationListener listener : listeners) {
			listener.onAppLocation(getLatLng(), mRadius, mAddress);
		}
	}

	private String findAddress(double lat, double lng) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> list = new Geocoder(mContext, Locale.getDefault()).getFromLocation(lat, lng, 1);
			if (list == null || list.isEmpty()) {
				return null;
			}
			return WebViewMapFragment.addressLine(list.get(0));
		} catch (Exception e) {
			Log.w(TAG, "findAddress : " + e);
			return null;
		}
	}
}
