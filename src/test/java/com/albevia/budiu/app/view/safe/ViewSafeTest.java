/*
 * Seeds the server with one bound tag and one drop message, timestamped an hour back, then logs in
 * and checks how the safe tab reacts. The checks cover the location line and the unread badge, the
 * map intent built from that message, anti-loss on and off, and SOS on and off with a push in
 * between. After each switch the baby record is read back from the server to confirm its safe or
 * sos_id field. press waits for the app's dialog to show a given button, clicks it and pumps
 * briefly.
 */
package com.albevia.budiu.app.view.safe;

import static com.albevia.budiu.AppHost.dialogText;
import static com.albevia.budiu.AppHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.MapActivity;
import com.albevia.budiu.RootActivity;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiubutton.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.jpush.android.api.JPushInterface;

/** The safe tab against the server: last location line, unread badge, anti-loss and SOS switches, an SOS push. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewSafeTest {

	private static final String PHONE = "13800138011";
	private static final String PWD = "budiu123";
	private static final String MAC = "AA:BB:CC:DD:EE:11";

	private AppHost host;
	private String uid;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		uid = host.register(PHONE, PWD);
		host.bind(uid, MAC, "豆豆");
		// the link dropped earlier, where this phone then was
		AppHost.send(APIParams.getUserBluetoothInsertMsgParam(uid, MAC, "116.397", "39.908", "断开连接", "北京市东城区",
				String.valueOf(System.currentTimeMillis() / 1000 - 3600), "30"), false);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void safeTab() throws Exception {
		host.logIn(PHONE, PWD);
		RootActivity root = host.reach(RootActivity.class, 20000);
		final ViewSafe safe = (ViewSafe) UIControler.getInstance().getViewByID(R.id.view_safe);
		final TextView loc = (TextView) safe.findViewById(R.id.tv_now_loc);
		host.until(() -> loc.getText().toString().startsWith("北京市东城区"), 20000, "the last location line");
		host.until(() -> safe.findViewById(R.id.re_msg_num).isShown(), 10000, "the unread badge");
		// The badge counts the single seeded message.
		assertEquals("1", text(safe, R.id.tv_msg_num));
		host.shoot("safe_01_tab");

		// the location line opens the map at the last place
		safe.findViewById(R.id.rl_now_loc).performClick();
		Intent map = shadowOf(root).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// The extra puts latitude first, while the seeded message gave longitude first; the seeded
		// radius "30" comes back as an int.
		assertArrayEquals(new double[] { 39.908, 116.397 }, map.getDoubleArrayExtra("cur_baby_location"), 1e-6);
		assertEquals("北京市东城区", map.getStringExtra("cur_baby_address"));
		assertEquals(30, map.getIntExtra("cur_baby_radius", -1));

		// anti-loss on: the baby's ring and the SOS button appear
		safe.findViewById(R.id.iv_open_autoconn_device).performClick();
		host.until(() -> safe.findViewById(R.id.rl_sos).isShown(), 10000, "the SOS button");
		// With anti-loss on, the server's safe field becomes "1".
		assertEquals("1", baby().get("safe").getAsString());
		host.shoot("safe_02_antiloss_on");

		// SOS on, confirmed in its dialog
		safe.findViewById(R.id.rl_sos).performClick();
		press(R.id.re_btn1);
		host.until(() -> text(safe, R.id.tv_sos).equals(root.getString(R.string.txt_sos_search)), 10000, "SOS searching");
		// A nonzero sos_id marks SOS as on, and the push below is delivered under that id.
		String sosId = baby().get("sos_id").getAsString();
		assertTrue(!"0".equals(sosId));
		host.shoot("safe_03_sos_on");

		// a push of that SOS, with where the baby was seen, is shown on the safe tab
		assertTrue(JPushInterface.deliverMessage(root, sosId, "{\"address\":\"北京市西城区\"}"));
		host.until(() -> dialogText().contains("北京市西城区"), 10000, "the SOS push dialog");
		host.shoot("safe_04_sos_push");
		// Closes the push dialog before SOS is switched off.
		press(R.id.re_btn1);

		// SOS off
		safe.findViewById(R.id.rl_sos).performClick();
		press(R.id.re_btn1);
		host.until(() -> text(safe, R.id.tv_sos).equals(root.getString(R.string.txt_sos)), 10000, "SOS off");
		// Switching SOS off resets the server's sos_id to "0".
		assertEquals("0", baby().get("sos_id").getAsString());

		// anti-loss off, confirmed in its dialog
		safe.findViewById(R.id.iv_device).performClick();
		press(R.id.re_btn1);
		// The anti-loss info panel reappears once anti-loss is off.
		host.until(() -> safe.findViewById(R.id.ll_open_autoconn_info).isShown(), 10000, "anti-loss off");
		assertEquals("0", baby().get("safe").getAsString());
		host.shoot("safe_05_antiloss_off");
	}

	private JsonObject baby() throws Exception {
		return AppHost.send(APIParams.getUserBluetoothListParam(uid), false).getAsJsonObject("data")
				.getAsJsonArray("babylist").get(0).getAsJsonObject();
	}

	/** Presses a button of the app's dialog once it shows. */
	private void press(int button) {
		host.until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog must exist, be showing and have the button visible, so the click never
			// lands on a dialog that has been dismissed.
			return d != null && d.isShowing() && d.getWindow().getDecorView().findViewById(button).isShown();
		}, 5000, "the dialog");
		// The latest dialog is fetched again rather than keeping the one seen inside the wait.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(button).performClick();
		host.pump(500);
	}
}
