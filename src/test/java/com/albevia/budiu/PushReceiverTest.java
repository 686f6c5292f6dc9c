package com.albevia.budiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.jpush.android.api.JPushInterface;

import com.albevia.budiu.framework.config.Constants;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushReceiverTest {

	@Test
	public void sosPushReachesTheSafeTab() {
		Context ctx = RuntimeEnvironment.getApplication();
		final int[] received = {0};
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received[0]++;
			}
		}, new IntentFilter("com.albevia.budiubutton.action.PUSH_RECEIVE"), Context.RECEIVER_NOT_EXPORTED);

		JPushInterface.init(ctx);
		JPushInterface.resumePush(ctx);
		assertTrue(JPushInterface.deliverMessage(ctx, "1024", "{\"address\":\"北京市东城区\"}"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("1024", Constants.getString("push_sosid"));
		assertEquals("北京市东城区", Constants.getString("push_address"));
		assertEquals(1, received[0]);
	}
}
