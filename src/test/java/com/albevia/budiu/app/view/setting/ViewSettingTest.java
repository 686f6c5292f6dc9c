package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.ComponentControler;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.framework.ui.UIObservableHandler;
import com.albevia.budiubutton.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** An entry of the settings tab asks the main activity to show its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewSettingTest {

	@After
	public void tearDown() {
		ComponentControler.getInstance().delUIObservable(R.id.activity_main);
	}

	@Test
	public void personalEntryOpensPersonalSettings() {
		final List<Request> sent = new ArrayList<Request>();
		ComponentControler.getInstance().addUIObservable(R.id.activity_main, new UIObservableHandler() {
			@Override
			public void updateView(int target, Request data) {
			}

			@Override
			public void viewHandle(Request data) {
				sent.add(data);
			}

			@Override
			public void netHandle(Request data) {
			}
		});
		UIControler.getInstance().init(RuntimeEnvironment.getApplication(), new Object[][] {
				{ R.id.view_setting, ViewSetting.class, null, R.layout.view_setting } });
		ViewSetting view = (ViewSetting) UIControler.getInstance().getViewByID(R.id.view_setting);

		view.findViewById(R.id.re_personal_vst).performClick();

		assertEquals(1, sent.size());
		assertEquals(0, sent.get(0).getIntExtra("view_action_type", -1));
		assertEquals(R.id.view_personal_settings, sent.get(0).getIntExtra("view_action_result", -1));
	}
}
