package com.albevia.budiu.app.view.login;

import static com.albevia.budiu.AppHost.click;
import static com.albevia.budiu.AppHost.screen;
import static com.albevia.budiu.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.RootActivity;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiubutton.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** A forgotten password: phone, the code the server sent, a new password, and the app logs in with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForgetPasswordFlowTest {

	private static final String PHONE = "13800138000";
	private static final String OLD = "budiu123";
	private static final String NEW = "reset456";

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.bind(host.register(PHONE, OLD), "11:22:33:44:55:66", "豆豆");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void resetThenLoginWithNewPassword() throws Exception {
		LoginActivity login = host.openAccountLogin();
		login.findViewById(R.id.re_login_goto).performClick();
		host.until(() -> screen(R.id.view_login_acount).isShown(), 5000, "account login");
		click(R.id.view_login_acount, R.id.tv_forgetpassword_login_al);
		host.until(() -> screen(R.id.view_forget_password_phone).isShown(), 5000, "forget phone");
		host.shoot("login_forget_1_phone");

		type(R.id.view_forget_password_phone, R.id.edt_phonenumber_afpp, PHONE);
		click(R.id.view_forget_password_phone, R.id.btn_next_button_afpp);
		host.until(() -> screen(R.id.view_forget_password_cdkey).isShown(), 10000, "forget code");
		String code = host.server.lastCode(PHONE);
		assertNotNull(code);
		TextView sent = (TextView) screen(R.id.view_forget_password_cdkey).findViewById(R.id.tv_identycode_text_ari);
		assertTrue(sent.getText().toString(), sent.getText().toString().endsWith(PHONE));
		host.shoot("login_forget_2_code");

		type(R.id.view_forget_password_cdkey, R.id.edt_identycode_ari, code);
		click(R.id.view_forget_password_cdkey, R.id.btn_next_button_ari);
		host.until(() -> screen(R.id.view_forget_password_reset).isShown(), 10000, "reset");
		host.shoot("login_forget_3_reset");

		type(R.id.view_forget_password_reset, R.id.edt_pwd_arp, NEW);
		click(R.id.view_forget_password_reset, R.id.btn_finish_button_arp);
		// The app shows its progress dialog 10 ms after the click and drops the result dialog while
		// one shows; a loopback answer can come sooner than a phone's, so app time moves past it first.
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		// the server took the new password; the old one no longer logs in
		host.until(() -> {
			try {
				return AppHost.send(APIParams.getBluetoothUserUserLoginParam(PHONE, NEW), false)
						.get("error_code").getAsInt() == 0;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 10000, "new password set");
		assertEquals(1010, AppHost.send(APIParams.getBluetoothUserUserLoginParam(PHONE, OLD), false)
				.get("error_code").getAsInt());
		// "password set" dialog; its button logs in with the new password
		host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.re_btn1) != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.re_btn1).getVisibility() == View.VISIBLE, 5000, "dialog");
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.re_btn1).performClick();
		RootActivity root = host.reach(RootActivity.class, 20000);
		host.pump(1000);
		assertTrue(screen(R.id.view_safe).isShown());
		assertNotNull(root);
	}
}
