package com.albevia.budiu.app.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserInfoTest {

	/** An unbind drops the baby of that MAC from the saved list, and keeps every baby when none has it. */
	@Test
	public void deleteDropsOnlyTheMatchingBaby() {
		UserInfo user = new UserInfo();
		user.babylist = new BabyInfo[] { baby("11:22:33:44:55:66"), baby("66:55:44:33:22:11") };
		UserInfo dest = new UserInfo();
		user.delete(dest, "11:22:33:44:55:66");
		assertEquals(1, dest.babylist.length);
		assertEquals("66:55:44:33:22:11", dest.babylist[0].mac);

		user.delete(dest, "AA:BB:CC:DD:EE:FF");
		assertEquals(2, dest.babylist.length);
	}

	private static BabyInfo baby(String mac) {
		BabyInfo b = new BabyInfo();
		b.mac = mac;
		return b;
	}
}
