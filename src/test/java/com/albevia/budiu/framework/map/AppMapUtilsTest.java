/*
 * Replaces the platform Geocoder with ShanghaiGeocoder, which reports itself present and returns
 * one fixed address for any coordinates. The test then asks AppMapUtils to reverse-geocode a point
 * and records what its listener hears. The expected order is city, full address line, then
 * district plus street plus number. So onAppGetReverseGeoCodeResult must come before
 * onAppGetReverseGeoCodeDetail, and onFailed must not be called.
 */
package com.albevia.budiu.framework.map;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = AppMapUtilsTest.ShanghaiGeocoder.class)
public class AppMapUtilsTest {

	/** A geocoder that knows one place. */
	@Implements(Geocoder.class)
	public static class ShanghaiGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// The coordinates and max are ignored; every call returns this one address.
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "上海市黄浦区人民大道200号");
			address.setAdminArea("上海市");
			address.setLocality("上海市");
			address.setSubLocality("黄浦区");
			address.setThoroughfare("人民大道");
			address.setSubThoroughfare("200号");
			return Collections.singletonList(address);
		}
	}

	/** As SafeLogicCtrl asks for the phone's address: no map fragment, state 0. */
	@Test
	public void reverseGeocodeReachesListener() throws Exception {
		// init chooses the map kind before any lookup is made.
		AppMapUtils.init(RuntimeEnvironment.getApplication(), AppMapUtils.BAIDUMAP);
		final List<String> heard = new ArrayList<String>();
		AppMapUtils.getLatLngToAddress(null, new Double[] { 31.2304, 121.4737 },
				new AppMapInterface.OnAppGetGeoCoderResultListener() {
					public void onFailed() {
						heard.add("failed");
					}

					public void onAppGetGeoCodeResult(Double[] location) {
					}

					public void onAppGetReverseGeoCodeResult(String city, String address) {
						heard.add(city);
						heard.add(address);
					}

					public void onAppGetReverseGeoCodeDetail(String city, String district, String province,
							String street, String streetNumber) {
						heard.add(district + street + streetNumber);
					}
				});
		// the geocoder runs off the main thread and answers on it
		for (int i = 0; i < 200 && heard.isEmpty(); i++) {
			// The sleep gives the background lookup time to run, and idle delivers the callbacks
			// it posted; the loop gives up after about 2 seconds.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertArrayEquals(new String[] { "上海市", "上海市黄浦区人民大道200号", "黄浦区人民大道200号" }, heard.toArray());
	}
}
