package com.albevia.budiu.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.albevia.budiu.framework.io.Request;
import com.albevia.budiubutton.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** updateView reaches the screen of its target, even one that was never shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UIObservableTest {

	/** A screen that keeps what it was sent. */
	public static class Screen extends LVCBase {
		int action = -1;
		boolean came;

		public Screen(Context context) {
			super(context);
		}

		@Override
		public void onCome() {
			came = true;
		}

		@Override
		public void viewHandle(Request data) {
			action = data.getIntExtra("view_action_type", -1);
		}
	}

	@After
	public void tearDown() {
		ComponentControler.getInstance().delUIObservable(R.id.view_monit_baby);
		ComponentControler.getInstance().delUIObservable(R.id.view_baby_name);
	}

	@Test
	public void updateViewReachesScreenNotYetShown() {
		UIControler.getInstance().init(RuntimeEnvironment.getApplication(), new Object[][] {
				{ R.id.view_baby_name, Screen.class, null, -1 },
				{ R.id.view_monit_baby, Screen.class, null, -1 } });
		LVCBase sender = (LVCBase) UIControler.getInstance().getViewByID(R.id.view_baby_name);

		Request rqt = new Request();
		rqt.putExtra("view_action_type", 2);
		sender.updateView(R.id.view_monit_baby, rqt);

		Screen target = (Screen) UIControler.getInstance().getViewByID(R.id.view_monit_baby);
		assertEquals(2, target.action);
		assertEquals(R.id.view_monit_baby, target.getIdentity());
		assertFalse(target.came);
		assertNull(target.getParent());
	}
}
