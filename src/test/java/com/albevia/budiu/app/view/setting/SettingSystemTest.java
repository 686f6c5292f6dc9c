/*
 * Walks system settings after login. It turns message receiving back on and checks that the server
 * got the push registration id. It sends feedback empty and then with text, and checks that a
 * newly published version is offered and that sharing sets the wx_request flag. Last it logs out
 * back to the login screen. Flags are seeded in AppData before the steps that read them, and
 * results are checked in the server's data and in AppData. The shows helpers search a dialog or
 * view tree depth-first for a TextView with exactly the given text.
 */
package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.RootActivity;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiubutton.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * System settings from the settings tab: the message switch (bind_jpush), feedback (set_feedback,
 * an empty text refused), about us with its version check and share, and logout back to login.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingSystemTest {

	private static final String PHONE = "13800138002";
	private static final String PWD = "budiu123";

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.bind(host.register(PHONE, PWD), "11:22:33:44:55:66", "豆豆");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void systemSettingsJobs() {
		RootActivity root = host.loginToSettings(host.openAccountLogin(), PHONE, PWD);
		// the user had switched messages off earlier
		AppData.getInstance().putBoolean("is_message_receive", false);
		((View) UIControler.getInstance().getViewByID(R.id.view_setting)).findViewById(R.id.re_system_settings_vst).performClick();
		host.pump(1000);
		View system = (View) UIControler.getInstance().getViewByID(R.id.view_system_settings);
		assertTrue(system.isShown());

		// message switch on: confirm, bind_jpush with the push registration id
		String pushId = Constants.getString("push_userid");
		// The push id must exist before the click, so the server comparison below checks a real
		// value.
		assertFalse(TextUtils.isEmpty(pushId));
		system.findViewById(R.id.img_receiveMsg_control).performClick();
		host.pump(500);
		// Confirms in the dialog; the server must then hold pushId for this phone and the stored
		// flag be true.
		ShadowDialog.getLatestDialog().findViewById(R.id.re_btn1).performClick();
		host.pump(1500);
		assertEquals(pushId, host.server.data().registrationId(PHONE));
		assertTrue(AppData.getInstance().getBoolean("is_message_receive", false));

		// feedback: an empty text is refused on the screen, a text is sent
		system.findViewById(R.id.re_feedback_st).performClick();
		host.pump(1000);
		View feedback = (View) UIControler.getInstance().getViewByID(R.id.view_feedback_edit);
		feedback.findViewById(R.id.bar_rl_right).performClick();
		host.pump(1000);
		// The refusal is a dialog with this exact text, and no feedback reaches the server.
		assertTrue(shows(ShadowDialog.getLatestDialog(), "信息不能为空！"));
		assertEquals(0, host.server.data().feedback().size());
		host.pump(3000);
		((EditText) feedback.findViewById(R.id.edt_feedback)).setText("蓝牙经常断开");
		feedback.findViewById(R.id.bar_rl_right).performClick();
		host.pump(2000);
		assertEquals(1, host.server.data().feedback().size());
		// Index 3 of the stored feedback row holds the text that was typed.
		assertEquals("蓝牙经常断开", host.server.data().feedback().get(0)[3]);
		// A successful send shows the qsr_back string as a toast.
		assertEquals(root.getString(R.string.qsr_back), ShadowToast.getTextOfLatestToast());
		feedback.findViewById(R.id.bar_rl_left).performClick();
		host.pump(800);

		// about us: a newer version is offered; share goes to WeChat
		host.server.publishVersion("1.2.0", "http://127.0.0.1/budiu.apk", false);
		system.findViewById(R.id.re_aboutus_st).performClick();
		host.pump(1000);
		View about = (View) UIControler.getInstance().getViewByID(R.id.view_about_us);
		assertTrue(about.isShown());
		about.findViewById(R.id.re_check_update).performClick();
		host.pump(2000);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		assertTrue(shows(update, "有新版本啦(1.2.0)，快去升级哦！"));
		update.dismiss();
		// Cleared first so that a true value afterwards can only come from this share.
		AppData.getInstance().putBoolean("wx_request", false);
		about.findViewById(R.id.re_share).performClick();
		host.pump(300);
		// The share choices are a PopupWindow, found through the application's shadow; btn_share2
		// must close it and set wx_request.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(share);
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.btn_share2).performClick();
		host.pump(1000);
		assertFalse(share.isShowing());
		assertTrue(AppData.getInstance().getBoolean("wx_request", false));
		about.findViewById(R.id.bar_rl_left).performClick();
		host.pump(800);

		// logout: user_logout, then the login screen
		assertTrue(host.server.data().online(PHONE));
		system.findViewById(R.id.re_quit_acount_vs).performClick();
		host.reach(LoginActivity.class, 10000);
		assertFalse(host.server.data().online(PHONE));
		// Reaching LoginActivity and root finishing mean logout replaces the main activity.
		assertTrue(root.isFinishing());
	}

	private static boolean shows(Dialog dialog, String text) {
		return shows(dialog.getWindow().getDecorView(), text);
	}

	/**
	 * Checks the view itself first, then children in order, and returns true at the first TextView
	 * whose whole text equals the given one.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
