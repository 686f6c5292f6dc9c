package com.albevia.budiu.app.view.login;

import static com.albevia.budiu.AppHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiubutton.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/** The login screen's other links: know the tag (web page), safe commonweal (guard time); and the questions page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginLinksTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// the phone's IMEI, sent with the guard-time request
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private static WebView webIn(View holder) {
		return (WebView) ((ViewGroup) holder).getChildAt(0);
	}

	/** A page's URL reached its WebView, and a link in it opens inside the same WebView. */
	private static void assertWebPage(WebView web, String url) {
		ShadowWebView sw = shadowOf(web);
		assertEquals(url, sw.getLastLoadedUrl());
		String link = url + "/more";
		assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, sw.getLastLoadedUrl());
	}

	private void back(int screen) {
		screen(screen).findViewById(R.id.bar_rl_left).performClick();
		host.until(() -> screen(R.id.view_login).isShown(), 5000, "login screen again");
	}

	@Test
	public void linksOpenTheirScreens() {
		LoginActivity login = host.openAccountLogin();

		login.findViewById(R.id.re_about_budiubutton).performClick();
		host.until(() -> screen(R.id.view_know_budiu).isShown(), 5000, "know budiu");
		host.shoot("login_link_know_budiu");
		assertWebPage(webIn(screen(R.id.view_know_budiu).findViewById(R.id.web_know_budiu)),
				"http://bluetooth.vendor.example/m/button");
		back(R.id.view_know_budiu);

		login.findViewById(R.id.re_safe_commomweal).performClick();
		TextView info = (TextView) screen(R.id.view_safe_guard).findViewById(R.id.tv_info_guard);
		host.until(() -> screen(R.id.view_safe_guard).isShown() && info.getText().toString().endsWith("08:00-20:00"),
				10000, "safe guard with the guard time");
		host.shoot("login_link_safe_guard");
		screen(R.id.view_safe_guard).findViewById(R.id.re_guard_return).performClick();
		host.until(() -> screen(R.id.view_login).isShown(), 5000, "login screen again");

		// No link of the first commit opens the questions page; it is opened here the way every
		// login screen is, by asking the login activity to show it.
		Request rqt = new Request();
		rqt.putExtra("view_action_type", 0);
		rqt.putExtra("view_action_result", R.id.view_questions);
		login.viewHandle(rqt);
		host.until(() -> screen(R.id.view_questions).isShown(), 5000, "questions");
		host.shoot("login_link_questions");
		assertWebPage(webIn(screen(R.id.view_questions).findViewById(R.id.web_questions)),
				"http://service.example/m/problem");
		// back goes through the page history first, then to the login screen
		screen(R.id.view_questions).findViewById(R.id.bar_rl_left).performClick();
		host.pump(600);
		back(R.id.view_questions);

		// turning the phone rebuilds the activity from its saved state: the login screen comes back
		login.recreate();
		host.pump(1000);
		assertTrue(screen(R.id.view_login).isShown());
	}
}
