package com.albevia.budiu.share;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.albevia.budiu.framework.config.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppShareTest {

	/** WeChat's answer to the invitation code share sets "wx_request", which refreshes the code. */
	@Test
	public void weChatAnswerMarksTheShare() {
		AppData.getInstance().init(RuntimeEnvironment.getApplication());
		AppData.getInstance().putBoolean("wx_request", false);
		Activity act = Robolectric.buildActivity(Activity.class).create().get();
		AppShare share = new AppShare();
		share.initShareInstance(act);

		assertTrue(share.sendTextToWeiXin(0, "邀请码", "您的步丢智能扣绑定邀请码为:123456"));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(AppData.getInstance().getBoolean("wx_request"));
	}
}
