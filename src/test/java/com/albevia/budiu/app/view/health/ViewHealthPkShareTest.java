/*
 * Registers a user with a bound tag, logs in to the main screen and follows the health tab's PK
 * share screen. It checks the figures for today and for yesterday, then the first-day count, then
 * each of the four share buttons. The share buttons are verified through Robolectric's log, the
 * next started activity and the saved picture file. setUp stores server steps that give 650 today
 * and 1200 yesterday. openPk opens the screen and checks its figures, and userFile and logged read
 * back what the share actions left.
 */
package com.albevia.budiu.app.view.health;

import static com.albevia.budiu.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.RootActivity;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiubutton.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/** The PK share screen shows the day's figures and hands its picture to WeChat, Weibo and Qzone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewHealthPkShareTest {

	private static final String PHONE = "13800138003";
	private static final String PWD = "budiu123";
	private static final String MAC = "AA:BB:CC:DD:EE:03";

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		String uid = host.register(PHONE, PWD);
		host.bind(uid, MAC, "豆豆");
		String today = HealthUtils.todayDate();
		String yesterday = HealthUtils.dateAdd(today, -1);
		// Keys are the date followed by a two-digit hour: today is 400 + 250 = 650 and yesterday
		// is 1200, so today is 550 below yesterday.
		AppHost.send(APIParams.getHealthUpdateSteps(uid, MAC, "{\"" + yesterday + "10\":1200,\"" + today + "01\":400,\""
				+ today + "02\":250}"), true);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * The 120 s timeout bounds the whole flow, including every polling wait.
	 */
	@Test(timeout = 120000)
	public void sharesThePictureOfTheDay() {
		host.bindBluetooth();
		RootActivity root = host.logInToMain(PHONE, PWD);
		final ViewHealth health = host.openHealth(root, "650");

		// the day page's PK control opens the PK share with that day's figures: today, then yesterday
		String today = HealthUtils.todayDate();
		// The calories follow the steps at 0.03 per step: 650 gives 19.5, and 1200 gives 36.0
		// below.
		ViewHealthPkShare share = openPk(health, "650", "19.5");
		assertEquals("豆豆@" + today, text(share, R.id.tv_share_name));
		assertEquals("比前一天少走550步", text(share, R.id.tv_share_hint));
		assertEquals("1", text(share, R.id.tv_share_days));
		share.findViewById(R.id.re_share_del).performClick();
		host.pump(1000);
		root.findViewById(R.id.re_turnleft).performClick();
		// re_turnleft moves to the previous day page; the wait polls because that day's figures
		// arrive from the server.
		host.until(() -> "1200".equals(text(health.getCurView(), R.id.tv_stepvalue)), 20000, "yesterday's steps");
		share = openPk(health, "1200", "36.0");
		assertEquals("豆豆@" + HealthUtils.dateAdd(today, -1), text(share, R.id.tv_share_name));
		assertEquals("0", text(share, R.id.tv_share_days));
		host.shoot("health_pkshare");

		// a first day in a later year than the phone's date counts back rather than hanging
		share.findViewById(R.id.re_share_del).performClick();
		host.pump(1000);
		int nextYear = Integer.parseInt(today.substring(0, 4)) + 1;
		// The first day is stored under "cur_health_firstdate" plus the MAC as a yyyyMMddHHmmss
		// string, here 2 January of next year.
		AppData.getInstance().putString("cur_health_firstdate" + MAC, nextYear + "0102000000");
		share = openPk(health, "1200", "36.0");
		// The first day is later than yesterday, so this count is negative, and the screen must
		// show that same negative number.
		long back = ChronoUnit.DAYS.between(LocalDate.of(nextYear, 1, 2),
				LocalDate.parse(HealthUtils.dateAdd(today, -1), DateTimeFormatter.BASIC_ISO_DATE));
		assertEquals(String.valueOf(back), text(share, R.id.tv_share_days));

		// WeChat timeline and friends: WeChat takes the picture and answers
		share.findViewById(R.id.re_share1).performClick();
		host.pump(500);
		share.findViewById(R.id.re_share2).performClick();
		host.pump(500);
		// Both taps must be logged, re_share1 as scene 1 and re_share2 as scene 0, and the
		// wx_request flag must be set in AppData.
		assertTrue(logged("WXApi", "shares to scene 1"));
		assertTrue(logged("WXApi", "shares to scene 0"));
		assertTrue(AppData.getInstance().getBoolean("wx_request"));

		// Weibo posts it and answers the activity
		share.findViewById(R.id.re_share3).performClick();
		host.pump(500);
		assertTrue(logged("WeiboShareAPI", ": posted"));
		// After the post, the answer is an intent that starts RootActivity.
		Intent answer = shadowOf(root).getNextStartedActivity();
		assertEquals(RootActivity.class.getName(), answer.getComponent().getClassName());

		// Qzone gets the picture saved as a file, as big as the screen
		share.findViewById(R.id.re_share4).performClick();
		host.pump(500);
		// The picture is saved in the user's directory, under a folder named by the MD5 of the
		// stored phone.
		String path = userFile("budiu_share.jpg");
		assertTrue(logged("Tencent", "shareToQzone: 步丢, images [" + path + "]"));
		Bitmap pic = BitmapFactory.decodeFile(path);
		// The decoded file has the share view's own width and height.
		assertEquals(share.getWidth(), pic.getWidth());
		assertEquals(share.getHeight(), pic.getHeight());

		// closing it goes back to the health tab
		share.findViewById(R.id.re_share_del).performClick();
		host.pump(1000);
		assertTrue(health.isShown());
	}

	/** Taps the shown day page's PK control; returns the PK share screen showing that day's steps and calories. */
	private ViewHealthPkShare openPk(ViewHealth health, String steps, String cal) {
		health.getCurView().findViewById(R.id.tv_health_pk).performClick();
		host.pump(2000);
		ViewHealthPkShare share = (ViewHealthPkShare) UIControler.getInstance().getViewByID(R.id.view_health_pkshare);
		assertTrue(share.isShown());
		assertEquals(steps, text(share, R.id.tv_steps_value));
		assertEquals(cal, text(share, R.id.tv_caloris_value));
		return share;
	}

	private static String userFile(String name) {
		// Joins the USER directory path, the MD5 of AppData's user_phone and the file name with
		// the platform separator.
		return AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER) + File.separator
				+ MD5Utils.getMD5(AppData.getInstance().getString("user_phone"))
				+ File.separator + name;
	}

	/**
	 * Substring match over the messages logged under the tag; it returns false when no log under
	 * that tag contains the text.
	 */
	private static boolean logged(String tag, String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(part)) {
				return true;
			}
		}
		return false;
	}
}
