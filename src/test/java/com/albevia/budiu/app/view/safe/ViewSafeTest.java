package com.albevia.budiu.app.view.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.RootActivity;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiubutton.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The safe tab against the server: last location line, unread badge, SOS and anti-loss switches. */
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
		ShadowLog.stream = System.out;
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
	public void safeTab() {
		host.logIn(PHONE, PWD);
		RootActivity root = host.reach(RootActivity.class, 20000);
		final ViewSafe safe = (ViewSafe) UIControler.getInstance().getViewByID(R.id.view_safe);
		host.pump(5000);
		host.shoot("safe_tab");
		System.out.println("LOC: " + ((TextView) safe.findViewById(R.id.tv_now_loc)).getText() + " / "
				+ ((TextView) safe.findViewById(R.id.tv_now_loc_title)).getText());
		System.out.println("BADGE: " + safe.findViewById(R.id.re_msg_num).getVisibility() + " "
				+ ((TextView) safe.findViewById(R.id.tv_msg_num)).getText());
	}
}
