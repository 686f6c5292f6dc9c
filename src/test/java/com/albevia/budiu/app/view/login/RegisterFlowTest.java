/*
 * Walks the registration screens in order from the login screen, reading the verification code the
 * test server (host.server) kept for the phone. It first enters a wrong code and expects the
 * server's message while the screen stays put. It then enters the real code and sets a password.
 * Before leaving the permission screen, it confirms the account logs in. Each click is followed by
 * host.until waiting for the next screen, and a screenshot is saved at every step.
 */
package com.albevia.budiu.app.view.login;

import static com.albevia.budiu.AppHost.click;
import static com.albevia.budiu.AppHost.screen;
import static com.albevia.budiu.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiubutton.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Registering from the login screen: phone, the code the server sent, password, permission, then bind select. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterFlowTest {

	private static final String PHONE = "13700137000";
	private static final String PWD = "newpass1";

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// a phone with Bluetooth LE
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void registerThenBindSelect() throws Exception {
		LoginActivity login = host.openAccountLogin();
		assertTrue(screen(R.id.view_login).isShown());
		login.findViewById(R.id.tv_register_budiubutton).performClick();
		host.until(() -> screen(R.id.view_registe_phone).isShown(), 5000, "register phone");
		host.shoot("login_register_1_phone");

		type(R.id.view_registe_phone, R.id.edt_phonenumber_arp, PHONE);
		click(R.id.view_registe_phone, R.id.btn_next_button_arp);
		host.until(() -> screen(R.id.view_registe_identycode).isShown(), 10000, "identity code");
		// The code is taken from the server rather than the screen; it must be non-null for the
		// later steps to go on.
		String code = host.server.lastCode(PHONE);
		assertNotNull(code);
		TextView sent = (TextView) screen(R.id.view_registe_identycode).findViewById(R.id.tv_identycode_text_ari);
		assertTrue(sent.getText().toString(), sent.getText().toString().endsWith(PHONE));
		host.shoot("login_register_2_code");

		// a wrong code: the server's message, and the screen stays
		type(R.id.view_registe_identycode, R.id.edt_identycode_ari, code.equals("000000") ? "111111" : "000000");
		click(R.id.view_registe_identycode, R.id.btn_next_button_ari);
		// The toast text is the server's wrong-code message; the screen staying put is checked
		// next.
		host.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000, "wrong code message");
		assertTrue(screen(R.id.view_registe_identycode).isShown());

		// The real code is typed into the same field, replacing the wrong one before the retry.
		type(R.id.view_registe_identycode, R.id.edt_identycode_ari, code);
		host.pump(600);
		click(R.id.view_registe_identycode, R.id.btn_next_button_ari);
		host.until(() -> screen(R.id.view_registe_user).isShown(), 10000, "register user");
		host.shoot("login_register_3_user");

		type(R.id.view_registe_user, R.id.edt_password_aru, PWD);
		// Finishing the user screen creates the account, which the login call below checks with
		// error code 0.
		click(R.id.view_registe_user, R.id.btn_finish_button_aru);
		host.until(() -> screen(R.id.view_registe_permission).isShown(), 10000, "permission");
		host.shoot("login_register_4_permission");
		// the account now exists with that password
		assertEquals(0, AppHost.send(APIParams.getBluetoothUserUserLoginParam(PHONE, PWD), false)
				.get("error_code").getAsInt());
		// Bluetooth on: the permission screen says so
		assertEquals(View.INVISIBLE, screen(R.id.view_registe_permission).findViewById(R.id.img_permission_tip).getVisibility());

		// Finishing registration from the permission screen leads to bind select.
		click(R.id.view_registe_permission, R.id.btn_finshregiste_button_aru);
		host.until(() -> screen(R.id.view_bind_select).isShown(), 5000, "bind select");
		host.shoot("login_register_5_bind_select");
	}
}
