/*
 * Checks that a string put through one AppData instance is read back by a fresh instance set up on
 * the same application. This shows the value is not held only in the object.
 */
package com.albevia.budiu.framework.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDataTest {

	@Test
	public void valueKeptAcrossNewInstance() {
		AppData first = new AppData();
		first.init(RuntimeEnvironment.getApplication());
		first.putString("user_phone", "13800000000");

		AppData second = new AppData();
		// init must be called before reading, so the new instance reaches the same stored data.
		second.init(RuntimeEnvironment.getApplication());
		assertEquals("13800000000", second.getString("user_phone"));
	}
}
