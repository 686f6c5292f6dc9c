package com.albevia.budiu.app.view.health;

import static com.albevia.budiu.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.RootActivity;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.io.Request;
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
		AppHost.send(APIParams.getHealthUpdateSteps(uid, MAC, "{\"" + today + "01\":400,\"" + today + "02\":250}"), true);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void sharesThePictureOfTheDay() {
		host.bindBluetooth();
		RootActivity root = host.logInToMain(PHONE, PWD);
		final ViewHealth health = host.openHealth(root, "650");

		// the health screen opens the PK share with the shown day's figures (no entry in the first commit does)
		Request open = new Request();
		open.putExtra("view_action_type", 0);
		open.putExtra("view_action_result", R.id.view_health_pkshare);
		health.updateView(R.id.activity_main, open);
		Bundle day = new Bundle();
		day.putString(ViewHealthPkShare.SELECT_DATE, HealthUtils.todayDate());
		day.putString(ViewHealthPkShare.SELECT_PACE, text(health.getCurView(), R.id.tv_stepvalue));
		day.putString(ViewHealthPkShare.SELECT_CAL, text(health.getCurView(), R.id.tv_btn_expend_value));
		day.putString(ViewHealthPkShare.SELECT_KM, text(health.getCurView(), R.id.tv_btn_kilometre_value));
		day.putString(ViewHealthPkShare.SELECT_TIPS, text(health.getCurView(), R.id.tv_descript2));
		day.putString(ViewHealthPkShare.BIND_DAYS, "1");
		Request figures = new Request();
		figures.putExtra("view_action_type", 2);
		figures.putExtra("view_action_result", day);
		health.updateView(R.id.view_health_pkshare, figures);
		host.pump(2000);
		ViewHealthPkShare share = (ViewHealthPkShare) UIControler.getInstance().getViewByID(R.id.view_health_pkshare);
		assertTrue(share.isShown());
		assertEquals("豆豆@" + HealthUtils.todayDate(), text(share, R.id.tv_share_name));
		assertEquals("650", text(share, R.id.tv_steps_value));
		host.shoot("health_pkshare");

		// WeChat timeline and friends: WeChat takes the picture and answers
		share.findViewById(R.id.re_share1).performClick();
		host.pump(500);
		share.findViewById(R.id.re_share2).performClick();
		host.pump(500);
		assertTrue(logged("WXApi", "shares to scene 1"));
		assertTrue(logged("WXApi", "shares to scene 0"));
		assertTrue(AppData.getInstance().getBoolean("wx_request"));

		// Weibo posts it and answers the activity
		share.findViewById(R.id.re_share3).performClick();
		host.pump(500);
		assertTrue(logged("WeiboShareAPI", ": posted"));
		Intent answer = shadowOf(root).getNextStartedActivity();
		assertEquals(RootActivity.class.getName(), answer.getComponent().getClassName());

		// Qzone gets the picture saved as a file, as big as the screen
		share.findViewById(R.id.re_share4).performClick();
		host.pump(500);
		String path = userFile("budiu_share.jpg");
		assertTrue(logged("Tencent", "shareToQzone: 步丢, images [" + path + "]"));
		Bitmap pic = BitmapFactory.decodeFile(path);
		assertEquals(share.getWidth(), pic.getWidth());
		assertEquals(share.getHeight(), pic.getHeight());

		// closing it goes back to the health tab
		share.findViewById(R.id.re_share_del).performClick();
		host.pump(1000);
		assertTrue(health.isShown());
	}

	private static String userFile(String name) {
		return AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER) + File.separator
				+ MD5Utils.getMD5(AppData.getInstance().getString("user_phone"))
				+ File.separator + name;
	}

	private static boolean logged(String tag, String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(part)) {
				return true;
			}
		}
		return false;
	}
}
