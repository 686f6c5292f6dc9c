package com.albevia.budiu.app.view.health;

import static com.albevia.budiu.AppHost.text;
import static org.junit.Assert.assertEquals;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.RootActivity;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.charting.charts.LineChart;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.stubs.tag.StandInTag;
import com.albevia.budiubutton.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

/** Steps the child's tag counts reach the health tab and are sent to the server as the hour's steps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HealthTagStepsTest {

	private static final String PHONE = "13800138002";
	private static final String PWD = "budiu123";
	private static final String MAC = "AA:BB:CC:DD:EE:02";

	private AppHost host;
	private String uid;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		uid = host.register(PHONE, PWD);
		host.bind(uid, MAC, "豆豆");
		// the tag's guard was turned on earlier, so the app keeps it connected
		AppHost.send(APIParams.getOpenAutoConnParam(uid, MAC), false);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void tagStepsAreShownAndSent() throws Exception {
		StandInTag tag = new StandInTag(RuntimeEnvironment.getApplication(), MAC, "BUDIU-0002");
		host.bindBluetooth();
		RootActivity root = host.logInToMain(PHONE, PWD);

		// the safe tab's scan hears the tag, which advertises again and again, and connects it
		host.until(() -> {
			tag.advertise();
			return tag.getCommands().contains("ffe2:FF4611");
		}, 90000, "pedometer started");
		host.pump(3000);
		tag.walk(345, 140, 10);
		root.findViewById(R.id.ll_health_ah).performClick();
		final ViewHealth health = (ViewHealth) UIControler.getInstance().getViewByID(R.id.view_health);
		host.until(() -> health.getCurView() != null && "345".equals(text(health.getCurView(), R.id.tv_stepvalue)), 60000,
				"the tag's steps on screen");

		// the hours read from the tag are sent; the server holds this hour's steps (hour keys 01..24)
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		String key = String.format("%02d", hour + 1);
		host.until(() -> stepsOnServer(key) == 345, 60000, "the hour's steps on the server");
		host.pump(2000);
		host.shoot("health_tag");
		LineChart chart = (LineChart) health.getCurView().findViewById(R.id.chart);
		assertEquals(345f, chart.getData().getDataSets().get(0).getYVals().get(hour + 1).getVal(), 0f);
	}

	private int stepsOnServer(String hour) {
		try {
			JsonObject info = AppHost.send(APIParams.getHealthHomeNew(uid, MAC, HealthUtils.todayDate()), false)
					.getAsJsonObject("data");
			for (JsonElement e : info.getAsJsonArray("step_data")) {
				if (hour.equals(e.getAsJsonObject().get("title").getAsString())) {
					return e.getAsJsonObject().get("content").getAsInt();
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return -1;
	}
}
