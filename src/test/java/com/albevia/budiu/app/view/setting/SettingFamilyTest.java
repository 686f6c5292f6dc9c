package com.albevia.budiu.app.view.setting;

import static com.albevia.budiu.AppHost.find;
import static com.albevia.budiu.AppHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiubutton.R;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * The baby list (choosing which baby the settings are about), the bind list of a baby (get_kin) with
 * its swipe menu: the admin reports a family member (report_user) and removes one (rm_bind); and
 * the family entry of the settings tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFamilyTest {

	private static final String PHONE = "13800138004";
	private static final String OTHER = "13800138005";
	private static final String PWD = "budiu123";
	private static final String MAC = "11:22:33:44:55:66";

	private AppHost host;
	private String uid, otherUid;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		uid = host.register(PHONE, PWD);
		host.bind(uid, MAC, "豆豆");
		host.bind(uid, "11:22:33:44:55:77", "花花");
		// a family member joined with an invitation code of the admin
		otherUid = host.register(OTHER, PWD);
		AppHost.send(APIParams.getInvitationCode(uid, MAC), false);
		AppHost.send(APIParams.getCheckInvitationCode(host.server.lastInviteCode("665544332211")), false);
		host.bind(otherUid, MAC, "豆豆");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void babyListAndBindList() throws Exception {
		host.loginToSettings(host.openAccountLogin(), PHONE, PWD);

		// 家人管理 opens
		screen(R.id.view_setting).findViewById(R.id.re_familiers_vst).performClick();
		host.pump(800);
		assertTrue(screen(R.id.view_familiers).isShown());
		screen(R.id.view_setting).findViewById(R.id.re_babylist_vst).performClick();
		host.pump(1500);

		// the baby list shows both babies; choosing one opens its settings
		ListView babies = (ListView) screen(R.id.view_baby_list).findViewById(R.id.lv_babylist_as);
		assertEquals(2, babies.getAdapter().getCount());
		ViewBabylist babyList = (ViewBabylist) screen(R.id.view_baby_list);
		int hua = row(babyList.list, "花花");
		babies.performItemClick(babies.getAdapter().getView(hua, null, babies), hua, 0);
		host.pump(1000);
		View monit = screen(R.id.view_monit_baby);
		assertEquals("花花", ((TextView) monit.findViewById(R.id.tv_babyname_value_amb)).getText().toString());
		monit.findViewById(R.id.bar_rl_left).performClick();
		host.pump(800);
		int dou = row(babyList.list, "豆豆");
		babies.performItemClick(babies.getAdapter().getView(dou, null, babies), dou, 0);
		host.pump(1000);
		assertEquals("豆豆", ((TextView) monit.findViewById(R.id.tv_babyname_value_amb)).getText().toString());

		// the bind list: both family members
		monit.findViewById(R.id.re_bindlist_ly_amb).performClick();
		host.pump(2000);
		ListView kin = (ListView) screen(R.id.view_bindlist).findViewById(R.id.lv_bindlist);
		assertEquals(2, kin.getAdapter().getCount());
		int other = -1;
		for (int i = 0; i < kin.getAdapter().getCount(); i++) {
			if (OTHER.equals(((ViewBindlist) screen(R.id.view_bindlist)).list.get(i).get("phone"))) {
				other = i;
			}
		}
		assertTrue(other >= 0);

		// report the other member through the swipe menu
		menuButton(kin, other, "举报").performClick();
		host.pump(1500);
		assertEquals(1, host.server.data().reports().size());
		assertEquals(uid, host.server.data().reports().get(0)[0]);
		assertEquals("豆豆的爸爸" + OTHER, host.server.data().reports().get(0)[1]);

		// the admin removes the other member
		host.pump(3000);
		menuButton(kin, other, "解除绑定").performClick();
		host.pump(2500);
		JsonArray users = AppHost.send(APIParams.getGetBindRelationListParam(uid, MAC), false)
				.getAsJsonObject("data").getAsJsonArray("user");
		assertEquals(1, users.size());
		assertEquals(PHONE, users.get(0).getAsJsonObject().get("phone").getAsString());
		assertEquals(1, kin.getAdapter().getCount());
	}

	private static int row(List<? extends Map<String, Object>> rows, String name) {
		for (int i = 0; i < rows.size(); i++) {
			if (name.equals(rows.get(i).get("name"))) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The button of a row's swipe menu with the given title. */
	private static View menuButton(ListView lv, int position, String title) {
		View row = lv.getAdapter().getView(position, null, lv);
		View b = find(row, TextView.class, title);
		if (b == null) {
			throw new AssertionError("no menu button " + title);
		}
		return b;
	}
}
