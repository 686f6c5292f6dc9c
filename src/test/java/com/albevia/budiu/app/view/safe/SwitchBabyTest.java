/*
 * Logs in a user with two bound tags and reads the safe tab's title to learn which baby the app
 * made current, so the test does not depend on that choice. From the title it derives the other
 * baby's name and address. It opens the list from the title and clicks the row carrying the other
 * name. Then it checks the title, the stored current address, the cached baby object and that the
 * list has closed.
 */
package com.albevia.budiu.app.view.safe;

import static com.albevia.budiu.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.RootActivity;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiubutton.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Two bound tags: the safe tab's title opens the baby list, and choosing the other baby makes it the current one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwitchBabyTest {

	private static final String PHONE = "13800138061";
	private static final String PWD = "budiu123";

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		String uid = host.register(PHONE, PWD);
		host.bind(uid, "AA:BB:CC:DD:EE:61", "豆豆");
		host.bind(uid, "AA:BB:CC:DD:EE:62", "乐乐");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void switchBaby() {
		RootActivity root = host.logInToMain(PHONE, PWD);
		View safe = AppHost.screen(R.id.view_safe);
		String first = text(safe, R.id.bar_tv_title);
		String mac = AppData.getInstance().getString("cur_baby_mac");
		// For example, a title of "豆豆" makes the other baby "乐乐", with the address ending in 62.
		String other = "豆豆".equals(first) ? "乐乐" : "豆豆";
		String otherMac = "豆豆".equals(first) ? "AA:BB:CC:DD:EE:62" : "AA:BB:CC:DD:EE:61";
		// The stored current address must belong to the baby named in the title.
		assertEquals("豆豆".equals(first) ? "AA:BB:CC:DD:EE:61" : "AA:BB:CC:DD:EE:62", mac);

		// the title opens the list: both babies and the add entry
		safe.findViewById(R.id.bar_ll_title).performClick();
		host.pump(1000);
		View list = root.findViewById(R.id.ll_baby_list);
		ListView lv = (ListView) list.findViewById(R.id.id_horizontalListView);
		// Three rows are expected: the two babies plus the add entry.
		host.until(() -> list.isShown() && lv.getChildCount() == 3, 5000, "the baby list");
		host.shoot("switch_01_list");
		// Row 0 is used if it holds a text view showing the other name, otherwise row 1; the add
		// entry is never a candidate, so it is taken to be the third row.
		View row = lv.getChildAt(AppHost.find(lv.getChildAt(0), android.widget.TextView.class, other) != null ? 0 : 1);
		assertEquals(other, text(row, R.id.baby_item_text));

		// choosing the other baby: it becomes current, the title shows it, the list closes
		lv.performItemClick(row, lv.getPositionForView(row), lv.getItemIdAtPosition(lv.getPositionForView(row)));
		host.until(() -> other.equals(text(safe, R.id.bar_tv_title)), 5000, "the other baby's name in the title");
		host.pump(1000);
		// Both the saved preference and the object cached under obj_cur_baby_info must now point
		// at the other tag.
		assertEquals(otherMac, AppData.getInstance().getString("cur_baby_mac"));
		assertEquals(otherMac, ((BabyInfo) Constants.getObject("obj_cur_baby_info")).mac);
		assertFalse(list.isShown());
		host.shoot("switch_02_switched");
	}
}
