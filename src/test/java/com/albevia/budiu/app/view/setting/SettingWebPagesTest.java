/*
 * Drives the signed-in app through the settings entries that open web pages, plus the about page
 * reached from the login screen, and checks each page's WebView. setUp registers and binds one
 * account on an AppHost. Each step clicks an entry, pumps the host so the screen change can run,
 * checks the page with checkPage, then leaves it with back. checkPage compares the loaded URL only
 * where a fixed one is expected, and returns it. That lets pages whose URL carries a changing time
 * and signature be checked by assertSigned, which rebuilds the MD5 from the two query parameters.
 * The walk ends at the disclaimer, which is a text screen rather than a web page.
 */
package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.RootActivity;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiubutton.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The web pages, each opened where the app opens it: its URL (signed where the code signs it) goes
 * into its WebView, and a link followed inside the page stays in that WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingWebPagesTest {

	private static final String PHONE = "13800138001";
	private static final String PWD = "budiu123";
	private static final String MAC = "11:22:33:44:55:66";

	private AppHost host;
	private String uid;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// The uid is kept because the points page URL must carry it as its uid parameter.
		uid = host.register(PHONE, PWD);
		// Binding a tag gives the baby list a row to tap later in the test.
		host.bind(uid, MAC, "豆豆");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void eachPageLoadsItsUrlAndKeepsLinks() throws Exception {
		LoginActivity login = host.openAccountLogin();
		// 了解布丢: from the login screen
		login.findViewById(R.id.re_about_budiubutton).performClick();
		// Pumping after each click gives the screen switch time to happen before the page is
		// looked up.
		host.pump(1000);
		checkPage(R.id.view_know_budiu, "http://bluetooth.vendor.example/m/button");
		// Returns to the login screen, because loginToSettings starts from it.
		login.onBackPressed();
		host.pump(1000);

		RootActivity root = host.loginToSettings(login, PHONE, PWD);
		View setting = (View) UIControler.getInstance().getViewByID(R.id.view_setting);
		// Each pair is an entry id in the settings screen and the page it opens; urls is aligned
		// by index with these pairs.
		int[][] entries = {
				{ R.id.re_budiu_store_vst, R.id.view_budiu_store },
				{ R.id.re_faq_vst, R.id.view_faq },
				{ R.id.re_voice_use_vst, R.id.view_voice_use },
				{ R.id.re_budiu_point_vst, R.id.view_budiu_point } };
		// A null slot marks a page whose URL changes per call, so it is checked by assertSigned
		// instead of by equality.
		String[] urls = { "http://m-mall.vendor.example", "http://bluetooth.vendor.example/m/questions",
				"https://api.guide-host.example/user/guide", null };
		for (int i = 0; i < entries.length; i++) {
			setting.findViewById(entries[i][0]).performClick();
			host.pump(1000);
			String url = checkPage(entries[i][1], urls[i]);
			// Only the points page has a null slot; its URL must be the list address signed over
			// _time and the user's uid.
			if (urls[i] == null) {
				assertSigned(url, "http://api.vendor.example/jifen/jifen_item_list", "uid", uid);
			}
			// Leaving through the page's own back button puts the settings screen back for the
			// next entry.
			back(entries[i][1]);
		}

		// 流量查询: baby list -> the baby -> flow meter
		setting.findViewById(R.id.re_babylist_vst).performClick();
		host.pump(1500);
		View list = (View) UIControler.getInstance().getViewByID(R.id.view_baby_list);
		android.widget.ListView lv = (android.widget.ListView) list.findViewById(R.id.lv_babylist_as);
		// The row view is built fresh from the adapter, so the click does not depend on the list
		// having laid out its children; position 0 is the one bound tag.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		host.pump(1000);
		View monit = (View) UIControler.getInstance().getViewByID(R.id.view_monit_baby);
		monit.findViewById(R.id.re_flowmeter_ly_amb).performClick();
		host.pump(1000);
		// The gsm value is expected to be empty, so the signature is over "_time=<digits>&gsm="
		// with nothing after the equals sign.
		assertSigned(checkPage(R.id.view_flowmeter, null), "http://api.vendor.example/msg/device_gsm.php", "gsm", "");
		// The three screens are closed in reverse order of opening, so the settings screen is
		// shown again for the system settings entry.
		back(R.id.view_flowmeter);
		back(R.id.view_monit_baby);
		back(R.id.view_baby_list);

		// 免责条款: system settings -> about us -> disclaimer (a text page)
		setting.findViewById(R.id.re_system_settings_vst).performClick();
		host.pump(1000);
		((View) UIControler.getInstance().getViewByID(R.id.view_system_settings)).findViewById(R.id.re_aboutus_st).performClick();
		host.pump(1000);
		((View) UIControler.getInstance().getViewByID(R.id.view_about_us)).findViewById(R.id.re_mianze).performClick();
		host.pump(1000);
		// The disclaimer is shown in the view_voice screen, and its text must equal the
		// mianze_content string resource.
		View voice = (View) UIControler.getInstance().getViewByID(R.id.view_voice);
		assertTrue(voice.isShown());
		assertEquals(root.getString(R.string.mianze_content),
				((TextView) voice.findViewById(R.id.tv_content_voice)).getText().toString());
	}

	/** The screen is shown, its WebView loaded url (when given), and a link stays inside; returns the loaded URL. */
	private String checkPage(int viewId, String url) {
		View page = (View) UIControler.getInstance().getViewByID(viewId);
		assertTrue(page.isShown());
		WebView web = findWebView(page);
		assertNotNull(web);
		// Read before the link is followed, because following it overwrites the last loaded URL.
		String loaded = shadowOf(web).getLastLoadedUrl();
		if (url != null) {
			assertEquals(url, loaded);
		}
		String link = "http://bluetooth.vendor.example/m/next";
		// The client must return true and load the link itself, so the link stays in the same
		// WebView instead of going elsewhere.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		return loaded;
	}

	/** The URL carries the value, _time and the MD5 of the sorted params as _sign. */
	private static void assertSigned(String url, String base, String key, String value) throws Exception {
		// Passing url as the message shows the actual URL when the prefix check fails.
		assertTrue(url, url.startsWith(base + "?"));
		Uri u = Uri.parse(url);
		assertEquals(value, u.getQueryParameter(key));
		String time = u.getQueryParameter("_time");
		// The pattern needs at least one digit, so an empty _time fails too.
		assertTrue(time.matches("\\d+"));
		// Sorted by name, "_time" comes before lower-case keys because '_' is below 'a'. For
		// example, _time 123 and uid 5 give the string "_time=123&uid=5".
		byte[] md5 = MessageDigest.getInstance("MD5").digest(("_time=" + time + "&" + key + "=" + value).getBytes("UTF-8"));
		// BigInteger(1, …) reads the digest as positive, and %032x pads to 32 hex digits with
		// leading zeros; the app's sign is lower-cased so upper-case hex also passes.
		assertEquals(String.format("%032x", new BigInteger(1, md5)), u.getQueryParameter("_sign").toLowerCase());
	}

	private void back(int viewId) {
		((View) UIControler.getInstance().getViewByID(viewId)).findViewById(R.id.bar_rl_left).performClick();
		host.pump(800);
	}

	/**
	 * Searches depth-first in child order and returns the first WebView it finds, or null if the
	 * tree has none.
	 */
	private static WebView findWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}
}
