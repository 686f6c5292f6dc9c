package com.albevia.budiu.app.view.safe.msg;

import static com.albevia.budiu.AppHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
import org.robolectric.shadows.ShadowChoreographer;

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
		// frames come as on a phone, one a vsync: the message rows set their size again on every layout
		ShadowChoreographer.setPaused(true);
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
		RootActivity root = host.logInToMain(PHONE, PWD);
		root.findViewById(R.id.rl_right_msg).performClick();
		final ViewMessage view = (ViewMessage) UIControler.getInstance().getViewByID(R.id.view_message);
		host.until(() -> view.isShown(), 5000, "the message screen");

		// the location list loads newest first through the list's refresh
		final SlidingDeleteListView loc = list(view, LocationMessagePage.class);
		host.until(() -> rows(loc) == 2, 10000, "two location messages");
		assertEquals("爸爸在北京市海淀区", text(loc.getChildAt(1), R.id.msg));
		assertEquals("建立连接", text(loc.getChildAt(2), R.id.title));
		host.shoot("msg_01_location");

		// the newest is deleted from its row's delete button; the list reloads without it
		loc.getChildAt(1).findViewById(R.id.rl_btn_delete).performClick();
		host.until(() -> rows(loc) == 1, 10000, "the message deleted");
		assertEquals("建立连接", text(loc.getChildAt(1), R.id.title));
		JsonArray left = AppHost.send(APIParams.getUserBluetoothGetMsgParam(uid, MAC, "0", "20", "2"), false)
				.getAsJsonArray("data");
		assertEquals(1, left.size());
		assertEquals("建立连接", left.get(0).getAsJsonObject().get("title").getAsString());

		// the remaining location message opens the map where it was sent
		loc.performItemClick(loc.getChildAt(1), 1, 1);
		Intent map = shadowOf(root).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertArrayEquals(new double[] { 39.908, 116.397 }, map.getDoubleArrayExtra("cur_baby_location"), 1e-6);
		assertEquals("北京市东城区", map.getStringExtra("cur_baby_address"));

		// the system list loads when its tab is chosen
		view.findViewById(R.id.btn_system_msg).performClick();
		final SlidingDeleteListView sys = list(view, SystemMessagePage.class);
		host.until(() -> rows(sys) == 1, 10000, "the system message");
		assertEquals("豆豆发出了SOS求救", text(sys.getChildAt(1), R.id.msg));
		host.shoot("msg_02_system");
	}

	/** Message rows shown, without the list's header and footer. */
	private static int rows(SlidingDeleteListView list) {
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.title) != null) {
				n++;
			}
		}
		return n;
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
