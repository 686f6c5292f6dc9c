/*
 * Builds a FenceInfo from a parcel of ten strings written with ParcelableUtils.write, some of them
 * null. It puts the fence in a marker's extra Bundle and sends the marker through its own parcel,
 * then checks that the nulls and values come back.
 */
package com.albevia.budiu.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;

import com.albevia.budiu.app.bean.FenceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParcelableUtilsTest {

	/** A fence with null fields, in a marker's extra info, survives the marker's parcel. */
	@Test
	public void fenceWithNullFieldsCrossesParcelInMarker() {
		Parcel in = Parcel.obtain();
		// The order follows how FenceInfo reads its parcel. The asserts show that the first string
		// is fence_id, the third fence_name, the fifth r and the last lat.
		for (String field : new String[] { null, "13800000000", "家", null, "200", null, null, null, "121.4737", "31.2304" }) {
			ParcelableUtils.write(in, field);
		}
		// Rewinds before FenceInfo reads its fields.
		in.setDataPosition(0);
		FenceInfo fence = FenceInfo.CREATOR.createFromParcel(in);
		Bundle extra = new Bundle();
		extra.putParcelable("fence", fence);
		AppMarkerOptions marker = new AppMarkerOptions().position(31.2304, 121.4737).extraInfo(extra);

		Parcel parcel = Parcel.obtain();
		// Writing the marker writes the Bundle and the fence nested inside it.
		marker.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		AppMarkerOptions copy = AppMarkerOptions.CREATOR.createFromParcel(parcel);

		FenceInfo back = (FenceInfo) copy.getExtraInfo().get("fence");
		assertNull(back.fence_id);
		assertEquals("家", back.fence_name);
		assertNull(back.mac);
		assertEquals("200", back.r);
		assertNull(back.update_time);
		assertEquals("31.2304", back.lat);
		// No title or icon was set, and both must stay null after the round trip.
		assertNull(copy.getTitle());
		assertNull(copy.getIcon());
		assertEquals(121.4737, copy.getLongitude(), 0);
	}
}
