/*
 * Checks that baby details edited in settings reach the backend and are shown again after logout
 * and a new login, and that a picture set for the baby on the backend appears once the settings
 * tab is pulled down. Both tests log in to the settings tab through AppHost. openBaby walks
 * settings, baby list, first baby and returns the baby screen. edit fills one edit screen's field
 * and presses its right bar button. Each click is followed by pump before the screen, found by id
 * through screen, is read. Results are checked twice: on screen, and in the babylist of a fresh
 * login reply.
 */
package com.albevia.budiu.app.view.setting;

import static com.albevia.budiu.AppHost.find;
import static com.albevia.budiu.AppHost.screen;
import static com.albevia.budiu.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiubutton.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Baby settings from the settings tab (baby list, then the baby): name, height, weight, birthday and face
 * each sent with set_button_info, and shown again after a new login.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingBabyTest {

	private static final String PHONE = "13800138003";
	private static final String PWD = "budiu123";

	private AppHost host;
	private String uid;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		uid = host.register(PHONE, PWD);
		// A single baby is bound, so row 0 in openBaby and get(0) of the reply's babylist both
		// mean this baby.
		host.bind(uid, "11:22:33:44:55:66", "豆豆");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void babyChangesAreSentAndShownAfterNewLogin() throws Exception {
		LoginActivity login = host.openAccountLogin();
		host.loginToSettings(login, PHONE, PWD);
		View monit = openBaby();
		// The name shown on the baby screen is the one passed to bind.
		assertEquals("豆豆", text(monit, R.id.tv_babyname_value_amb));

		// name
		monit.findViewById(R.id.re_babyname_ly_amb).performClick();
		host.pump(1000);
		View name = screen(R.id.view_baby_name);
		((EditText) name.findViewById(R.id.edt_name)).setText("小豆");
		name.findViewById(R.id.bar_rl_right).performClick();
		host.pump(2000);
		assertEquals("小豆", text(monit, R.id.tv_babyname_value_amb));

		// height and weight: an empty height is refused and keeps its screen up; a saved value shows at once
		View height = edit(monit, R.id.re_height_ly_amb, R.id.view_baby_height, R.id.edt_babyheight, "");
		assertTrue(height.isShown());
		// Leaves the refused height screen by its left bar button, so the next edit starts from
		// the baby screen again.
		height.findViewById(R.id.bar_rl_left).performClick();
		host.pump(800);
		edit(monit, R.id.re_height_ly_amb, R.id.view_baby_height, R.id.edt_babyheight, "95");
		assertTrue(monit.isShown());
		// Plain numbers come back with units: "95" shows as "95cm" and "15" as "15kg", and the
		// backend stores the same text.
		assertEquals("95cm", text(monit, R.id.tv_height_value_amb));
		edit(monit, R.id.re_weight_ly_amb, R.id.view_baby_weight, R.id.edt_babyweight, "15");
		assertTrue(monit.isShown());
		assertEquals("15kg", text(monit, R.id.tv_weight_value_amb));

		// birthday, through the date picker
		monit.findViewById(R.id.re_birthday_ly_amb).performClick();
		host.pump(500);
		Dialog picker = ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so updateDate(2020, 2, 5) is 5 March 2020, which the
		// row shows unpadded as "2020-3-5".
		find(picker.getWindow().getDecorView(), DatePicker.class, null).updateDate(2020, 2, 5);
		// Confirms through the TextView labelled 确认 inside the picker dialog's window.
		find(picker.getWindow().getDecorView(), TextView.class, "确认").performClick();
		host.pump(2000);
		assertEquals("2020-3-5", text(monit, R.id.tv_birthday_value_amb));

		// face: a stock picture chosen on the face screen
		monit.findViewById(R.id.re_baby_icon_ly_amb).performClick();
		host.pump(1000);
		View face = screen(R.id.view_set_baby_face);
		((ViewPager) face.findViewById(R.id.vp_setbaby_face)).setCurrentItem(4);
		host.pump(500);
		face.findViewById(R.id.re_set_baby_face).performClick();
		host.pump(2000);
		assertTrue(monit.isShown());

		// the backend holds every change
		JsonObject baby = AppHost.send(APIParams.getBluetoothUserUserLoginParam(PHONE, PWD), false)
				.getAsJsonObject("data").getAsJsonArray("babylist").get(0).getAsJsonObject();
		assertEquals("小豆", baby.get("baby_nickname").getAsString());
		assertEquals("95cm", baby.get("baby_height").getAsString());
		assertEquals("15kg", baby.get("baby_weight").getAsString());
		assertEquals("2020-3-5", baby.get("baby_birthday").getAsString());
		assertEquals("3", baby.get("baby_icon").getAsString());

		// a new login shows them
		monit.findViewById(R.id.bar_rl_left).performClick();
		host.pump(800);
		screen(R.id.view_baby_list).findViewById(R.id.bar_rl_left).performClick();
		host.pump(800);
		screen(R.id.view_setting).findViewById(R.id.re_system_settings_vst).performClick();
		host.pump(1000);
		screen(R.id.view_system_settings).findViewById(R.id.re_quit_acount_vs).performClick();
		login = host.reach(LoginActivity.class, 10000);
		host.pump(1000);
		host.loginToSettings(login, PHONE, PWD);
		// After the new login the same four values must show; the face is checked only on the
		// backend.
		monit = openBaby();
		assertEquals("小豆", text(monit, R.id.tv_babyname_value_amb));
		assertEquals("95cm", text(monit, R.id.tv_height_value_amb));
		assertEquals("15kg", text(monit, R.id.tv_weight_value_amb));
		assertEquals("2020-3-5", text(monit, R.id.tv_birthday_value_amb));
	}

	/** A picture that another family member gave the baby is fetched by pulling the settings tab down, and shown. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pulledDownSettingsShowFetchedBabyPicture() throws Exception {
		host.loginToSettings(host.openAccountLogin(), PHONE, PWD);
		ImageView avatar = (ImageView) screen(R.id.view_setting).findViewById(R.id.img_baby_avatar_vst);
		// A solid red 120×120 JPEG; the final wait looks for width 120 and little green at the
		// centre, which this picture gives.
		Bitmap bmp = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		// setDoOutput makes the request a POST that uploads the JPEG to the test server as
		// /face.jpg; reading the input stream completes it. The URL then goes into the edit-baby
		// call as the baby's picture.
		String url = host.server.getBaseUrl() + "/face.jpg";
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(jpg.toByteArray());
		c.getInputStream().close();
		AppHost.send(APIParams.getGetEditBabyParam(uid, "11:22:33:44:55:66", "豆豆", "1", "爸爸", url, "1", "", "", ""), false);

		View scroll = screen(R.id.view_setting).findViewById(R.id.sv_setting);
		// Drags on the settings scroll view from y=10 to y=600 in 40-pixel steps, fifteen move
		// events from 40 to 600, to pull the tab down.
		AppHost.touch(scroll, MotionEvent.ACTION_DOWN, 100, 10);
		for (int y = 40; y <= 600; y += 40) {
			AppHost.touch(scroll, MotionEvent.ACTION_MOVE, 100, y);
		}
		AppHost.touch(scroll, MotionEvent.ACTION_UP, 100, 600);
		host.until(() -> {
			Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
			// JPEG decoding shifts colours slightly, so the check asks only for green below 60 at
			// pixel (60, 60) rather than an exact red.
			return shown.getWidth() == 120 && Color.green(shown.getPixel(60, 60)) < 60;
		}, 10000, "the fetched picture");
	}

	/** Settings tab -> baby list -> the first baby; returns the baby settings screen. */
	private View openBaby() {
		screen(R.id.view_setting).findViewById(R.id.re_babylist_vst).performClick();
		host.pump(1500);
		ListView lv = (ListView) screen(R.id.view_baby_list).findViewById(R.id.lv_babylist_as);
		// getView(0, null, lv) builds a fresh row view for the first baby to hand to
		// performItemClick.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		host.pump(1000);
		View monit = screen(R.id.view_monit_baby);
		assertTrue(monit.isShown());
		return monit;
	}

	/** Opens an edit screen from its row, saves the value and returns that screen. */
	private View edit(View monit, int row, int viewId, int field, String value) {
		// edit asserts nothing itself; callers check which screen is shown afterwards.
		monit.findViewById(row).performClick();
		host.pump(1000);
		View v = screen(viewId);
		((EditText) v.findViewById(field)).setText(value);
		v.findViewById(R.id.bar_rl_right).performClick();
		host.pump(2000);
		return v;
	}
}
