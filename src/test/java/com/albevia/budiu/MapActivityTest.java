/*
 * Opens MapActivity with a baby's location, address and radius in its extras, as ViewSafe does. It
 * finds the WebViewMapFragment by its tag and the WebView inside it. Robolectric runs no page, so
 * the test calls onPageFinished itself. It then checks the marker, the circle, the center, the
 * JavaScript URL and the address line. It ends by recreating the activity to check that only one
 * map is attached. The two helpers at the end walk the view tree depth first.
 */
package com.albevia.budiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.albevia.budiu.app.view.map.ViewMap;
import com.albevia.budiu.framework.airmapview.AirMapCircle;
import com.albevia.budiu.framework.airmapview.AirMapMarker;
import com.albevia.budiu.framework.airmapview.WebViewMapFragment;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiubutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MapActivityTest {

	/** Opened as ViewSafe opens it: the baby's place gets a marker, a circle of its radius and the address. */
	@Test
	public void showsBabyPlaceWithRadius() {
		// The test runs on a plain Application (see @Config), so the map screen is registered with
		// UIControler here by hand.
		UIControler.getInstance().init(RuntimeEnvironment.getApplication(),
				new Object[][] { { R.id.view_map, ViewMap.class, null, -1 } });
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
				.putExtra("cur_baby_location", new double[] { 31.2304, 121.4737 })
				.putExtra("cur_baby_address", "上海市黄浦区人民大道200号")
				.putExtra("cur_baby_time", "5分钟前")
				.putExtra("cur_baby_tiptxt", "豆豆 的位置")
				.putExtra("cur_baby_radius", 120);
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
		MapActivity activity = controller.get();
		WebViewMapFragment map = (WebViewMapFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("FenceMapFragment");
		WebView webView = findWebView(map.getView());
		ShadowWebView page = shadowOf(webView);
		// Before the page has finished, the last loaded URL is still the asset page.
		assertEquals("file:///android_asset/airmap.html", page.getLastLoadedUrl());

		// the page has loaded (a WebView under Robolectric runs no page)
		page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
		// Runs what onPageFinished posted to the main looper, so markers and script exist before
		// the asserts.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, map.getMarkers().size());
		AirMapMarker marker = map.getMarkers().iterator().next();
		assertEquals(31.2304, marker.getLatLng().latitude, 0);
		assertEquals(121.4737, marker.getLatLng().longitude, 0);
		assertEquals(1, map.getCircles().size());
		AirMapCircle circle = map.getCircles().iterator().next();
		// The circle keeps the 120 from the cur_baby_radius extra as it is.
		assertEquals(120, circle.getRadius());
		assertEquals(31.2304, circle.getCenter().latitude, 0);
		assertEquals(121.4737, circle.getCenter().longitude, 0);
		// Only the latitude of the center is checked.
		assertEquals(31.2304, map.getCenter().latitude, 0);

		// the loaded page was handed the kept state in one call
		String js = page.getLastLoadedUrl();
		// After load, the last loaded URL is the script and no longer the asset page. So the
		// marker, circle and center calls must all sit in this one string. Their ids come from the
		// fragment's own objects. The trailing commas leave the remaining arguments unchecked.
		assertTrue(js, js.startsWith("javascript:"));
		assertTrue(js, js.contains("addMarkerWithId(31.2304,121.4737," + marker.getId() + ","));
		assertTrue(js, js.contains("addCircle(" + circle.getId() + ",31.2304,121.4737,120,"));
		// The map is centered on the location at zoom 16.
		assertTrue(js, js.contains("setCenterZoom(31.2304,121.4737,16,"));

		// the address line is shown over the map
		assertTrue(hasText(map.getView(), "上海市黄浦区人民大道200号"));

		// turning the phone rebuilds the activity from its saved state: still one map
		controller.recreate();
		// One child under R.id.map means the fragment was not added a second time when the saved
		// state was restored.
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.map)).getChildCount());
	}

	/**
	 * Returns the first WebView in depth-first child order, or null when there is none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * A TextView counts only while shown, and its text must match exactly. A hidden or
	 * non-matching TextView gives false, and the search moves on to the next sibling.
	 */
	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && view.isShown()) {
			return text.contentEquals(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
