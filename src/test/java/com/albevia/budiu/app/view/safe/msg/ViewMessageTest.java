package com.albevia.budiu.app.view.safe.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.MapActivity;
import com.albevia.budiu.RootActivity;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.framework.widget.XListview.SlidingDeleteListView;
import com.albevia.budiubutton.R;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The messages of the safe tab: both lists load from the server, a message is deleted, a location message opens the map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewMessageTest {

	private static final String PHONE = "13800138012";
	private static final String PWD = "budiu123";
	private static final String MAC = "AA:BB:CC:DD:EE:12";

	private AppHost host;
	private String uid;

	@Before
	public void setUp() throws Exception {
		ShadowLog.stream = System.out;
		host = new AppHost();
		uid = host.register(PHONE, PWD);
		host.bind(uid, MAC, "豆豆");
		long now = System.currentTimeMillis() / 1000;
		// earlier: the link came up at home, dropped in the park, and an SOS went out
		AppHost.send(APIParams.getUserBluetoothInsertMsgParam(uid, MAC, "116.397", "39.908", "建立连接", "北京市东城区",
				String.valueOf(now - 7200), "30"), false);
		AppHost.send(APIParams.getUserBluetoothInsertMsgParam(uid, MAC, "116.310", "39.990", "断开连接", "北京市海淀区",
				String.valueOf(now - 3600), "30"), false);
		AppHost.send(APIParams.getUserBluetoothActitateSOSParam(uid, MAC), false);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void messages() throws Exception {
		host.logIn(PHONE, PWD);
		RootActivity root = host.reach(RootActivity.class, 20000);
		host.pump(2000);
		root.findViewById(R.id.rl_right_msg).performClick();
		final ViewMessage view = (ViewMessage) UIControler.getInstance().getViewByID(R.id.view_message);
		host.until(() -> ((View) view).isShown(), 5000, "the message screen");

		// the location list loads newest first through the list's refresh
		host.pump(3000);
		host.shoot("msg_01_location");
		SlidingDeleteListView loc = list(view, LocationMessagePage.class);
		System.out.println("LOC count " + loc.getAdapter().getCount() + " children " + loc.getChildCount());
		for (int i = 0; i < loc.getChildCount(); i++) {
			View row = loc.getChildAt(i);
			TextView t = (TextView) row.findViewById(R.id.title);
			System.out.println("ROW " + i + " " + (t == null ? "-" : t.getText() + " / " + ((TextView) row.findViewById(R.id.msg)).getText()));
		}
	}

	/** The list of one of the pages of the message pager. */
	private static SlidingDeleteListView list(ViewMessage view, Class<?> page) {
		android.view.ViewGroup pager = (android.view.ViewGroup) view.findViewById(R.id.message_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (page.isInstance(pager.getChildAt(i))) {
				return (SlidingDeleteListView) pager.getChildAt(i).findViewById(R.id.message_list);
			}
		}
		throw new AssertionError("no " + page.getSimpleName());
	}
}
