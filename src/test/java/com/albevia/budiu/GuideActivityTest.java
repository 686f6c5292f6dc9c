package com.albevia.budiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiubutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The guide scene: its last page's enter button leads to the login scene. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuideActivityTest {

	@Test
	public void enterOnLastPageStartsLogin() {
		AppData.getInstance().init(RuntimeEnvironment.getApplication());
		GuideActivity act = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertEquals("app_scene_guide", AppData.getInstance().getString("app_run_scene"));

		ViewPager pager = (ViewPager) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		View enter = act.findViewById(R.id.enter_app);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();

		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(act.isFinishing());
	}
}
