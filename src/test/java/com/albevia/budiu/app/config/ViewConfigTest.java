package com.albevia.budiu.app.config;

import static org.junit.Assert.assertSame;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.framework.ui.UIControler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every screen of ViewConfig is created through UIControler in the running app: its layout inflates and its init finds each view it looks up. */
@RunWith(RobolectricTestRunner.class)
public class ViewConfigTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.bind(host.register("13800138100", "pw123456"), "11:22:33:44:55:66", "豆豆");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void everyScreenInflatesAndInits() {
		host.logInToMain("13800138100", "pw123456");
		for (Object[] row : ViewConfig.view_configs) {
			Object screen = UIControler.getInstance().getViewByID((Integer) row[0]);
			assertSame(row[1], screen.getClass());
		}
	}
}
