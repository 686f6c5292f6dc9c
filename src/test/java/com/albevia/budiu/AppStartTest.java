/*
 * Runs the app from its launcher entry through splash, guide, login, each main tab, against the
 * loopback server, and saves a screenshot at each stop. setUp registers an account and binds a tag
 * to it before the launch. A wrong password must first bring back the server's error toast; the
 * right one must then reach RootActivity with the safe screen shown and the push id bound. Health
 * and settings tabs are then opened in turn.
 */
package com.albevia.budiu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.albevia.budiubutton.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The start: the app launched as a user launches it, each screen it reaches saved to target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	private static final String PHONE = "13800138000";
	private static final String PWD = "budiu123";

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// The tag is bound here because an account with no tag stops at the bind select screen
		// after login (as logInToBindSelect expects), not at RootActivity.
		host.bind(host.register(PHONE, PWD), "11:22:33:44:55:66", "豆豆");
	}

	@After
	public void tearDown() {
		// Each test builds its own AppHost and server in setUp, so the server is stopped after
		// every test.
		host.stop();
	}

	@Test
	public void start() {
		host.launch();
		host.pump(300);
		host.shoot("01_splash");
		GuideActivity guide = host.reach(GuideActivity.class, 20000);
		host.shoot("02_guide");
		((android.support.v4.view.ViewPager) ((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0)).setCurrentItem(2);
		host.pump(500);
		guide.findViewById(R.id.enter_app).performClick();
		LoginActivity login = host.reach(LoginActivity.class, 5000);
		host.pump(500);
		host.shoot("03_login");

		// Same path as AppHost.submitLogin, done by hand so that a wrong password can be sent
		// before the right one.
		login.findViewById(R.id.re_login_goto).performClick();
		host.pump(1000);
		host.shoot("04_login_account");
		((EditText) login.findViewById(R.id.edt_phonenumber_al)).setText(PHONE);
		((EditText) login.findViewById(R.id.edt_password_al)).setText("wrong");
		login.findViewById(R.id.btn_login_al).performClick();
		// The error answer comes over the network, so the test pumps before reading the toast.
		host.pump(1500);
		// the server's message for a wrong password, through NetAPI and the screen's netHandle
		assertTrue(ShadowToast.getTextOfLatestToast().contains("密码错误"));
		((EditText) login.findViewById(R.id.edt_password_al)).setText(PWD);
		host.pump(600);
		login.findViewById(R.id.btn_login_al).performClick();
		RootActivity root = host.reach(RootActivity.class, 20000);
		host.pump(2000);
		host.shoot("05_main_safe");
		assertTrue(AppHost.screen(R.id.view_safe).isShown());
		// the push registration id is bound to the account (bind_jpush)
		assertNotNull(host.server.data().registrationId(PHONE));
		root.findViewById(R.id.ll_health_ah).performClick();
		host.pump(2000);
		host.shoot("06_main_health");
		assertTrue(AppHost.screen(R.id.view_health).isShown());
		root.findViewById(R.id.ll_setting_ah).performClick();
		host.pump(2000);
		host.shoot("07_main_setting");
		assertTrue(AppHost.screen(R.id.view_setting).isShown());
	}
}
