/*
 * Checks RssiFilter's averaging on two samples, and that a filter rebuilt from its parcel gives
 * the same next reading as the original.
 */
package com.albevia.budiu.framework.bluetooth.util;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RssiFilterTest {

	@Test
	public void smoothsAndSurvivesParcel() {
		RssiFilter filter = new RssiFilter();
		filter.getRssi(-61);
		// a plain mean, truncated, until the window is full
		assertEquals(-62, filter.getRssi(-64));
		Parcel parcel = Parcel.obtain();
		filter.writeToParcel(parcel, 0);
		// Rewinds the parcel so the constructor reads from the start.
		parcel.setDataPosition(0);
		RssiFilter restored = new RssiFilter(parcel);
		assertEquals(filter.getRssi(-70), restored.getRssi(-70));
	}
}
