/*
 * Checks that updateView sent from one screen reaches a target screen that was never attached. The
 * current user with two babies is stored in Constants before UIControler builds its screens from
 * ViewConfig. The user-name screen then sends the height screen a request naming the second baby's
 * MAC. When the height screen is brought in with onCome, its field must show that baby's height
 * without its unit.
 */
package com.albevia.budiu.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;
import android.widget.EditText;

import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.ViewConfig;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiubutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** updateView reaches the screen of its target, even one that was never shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UIObservableTest {

	private static BabyInfo baby(String mac, String height) {
		BabyInfo b = new BabyInfo();
		b.mac = mac;
		b.baby_height = height;
		return b;
	}

	@Test
	public void updateViewReachesScreenNotYetShown() {
		UserInfo user = new UserInfo();
		user.babylist = new BabyInfo[] { baby("11:22:33:44:55:66", "80cm"), baby("AA:BB:CC:DD:EE:FF", "95cm") };
		// Stored before the screens are built, so the height screen can find the baby by MAC.
		Constants.putObject("obj_cur_user_info", user);
		UIControler.getInstance().init(RuntimeEnvironment.getApplication(), ViewConfig.view_configs);
		// Any registered screen can send; the user-name screen is used here.
		LVCBase sender = (LVCBase) UIControler.getInstance().getViewByID(R.id.view_user_name);

		// as ViewMonitBaby does before asking the activity to show the height screen
		Bundle bind = new Bundle();
		bind.putString("user_baby_mac", "AA:BB:CC:DD:EE:FF");
		Request rqt = new Request();
		rqt.putExtra("view_action_type", 2);
		rqt.putExtra("view_action_result", bind);
		sender.updateView(R.id.view_baby_height, rqt);

		LVCBase target = (LVCBase) UIControler.getInstance().getViewByID(R.id.view_baby_height);
		// A null parent shows the target was never put on screen when the request reached it.
		assertNull(target.getParent());
		target.onCome();
		// "95cm" from the second baby appears as "95", so the baby was chosen by the MAC sent, not
		// the first in the list.
		assertEquals("95", ((EditText) target.findViewById(R.id.edt_babyheight)).getText().toString());
	}
}
