/*
 * Seeds the server with steps for three days, logs in with no tag in range, and checks the health
 * tab's page for today. It checks the step text, the comparison line and a chart point, then moves
 * left to yesterday and right back. The day pages are indexed with today at 2 and yesterday at 1.
 * Each move is awaited with host.until, because a day's steps come from the server.
 */
package com.albevia.budiu.app.view.health;

import static com.albevia.budiu.AppHost.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.RootActivity;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.charting.charts.LineChart;
import com.albevia.budiubutton.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The health tab shows the day's steps the server holds, and moves between days. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewHealthTest {

	private static final String PHONE = "13800138001";
	private static final String PWD = "budiu123";
	private static final String MAC = "AA:BB:CC:DD:EE:01";

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		String uid = host.register(PHONE, PWD);
		host.bind(uid, MAC, "豆豆");
		String today = HealthUtils.todayDate();
		String yesterday = HealthUtils.dateAdd(today, -1);
		String before = HealthUtils.dateAdd(today, -2);
		// the tag's hours sent earlier (hour keys 01..24)
		AppHost.send(APIParams.getHealthUpdateSteps(uid, MAC, "{\"" + before + "09\":300,\"" + before + "10\":500,\""
				+ yesterday + "10\":1200,\"" + today + "01\":400,\"" + today + "02\":250}"), true);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void showsTheDaysStepsAndMovesBetweenDays() {
		// no tag in range: the health tab's connect times out, then it asks the server
		host.bindBluetooth();
		RootActivity root = host.logInToMain(PHONE, PWD);
		final ViewHealth health = host.openHealth(root, "650");
		host.pump(2000);
		host.shoot("health_today");
		View today = health.getCurView();
		assertEquals(2, health.getCurViewIdx());
		// 650 - 1200 = -550, shown as "550 fewer than the day before".
		assertEquals("比前一天少走550步", text(today, R.id.tv_descript2));
		LineChart chart = (LineChart) today.findViewById(R.id.chart);
		// Chart index 1 holds hour key 01, which is 400; index 10 below holds yesterday's hour 10,
		// which is 1200.
		assertEquals(400f, chart.getData().getDataSets().get(0).getYVals().get(1).getVal(), 0f);

		root.findViewById(R.id.re_turnleft).performClick();
		host.until(() -> health.getCurViewIdx() == 1 && "1200".equals(text(health.getCurView(), R.id.tv_stepvalue)), 20000,
				"yesterday's steps");
		host.pump(2000);
		host.shoot("health_yesterday");
		assertEquals(HealthUtils.dateToDate(HealthUtils.dateAdd(HealthUtils.todayDate(), -1)),
				text(health.getCurView(), R.id.tv_health_tittle));
		chart = (LineChart) health.getCurView().findViewById(R.id.chart);
		assertEquals(1200f, chart.getData().getDataSets().get(0).getYVals().get(10).getVal(), 0f);

		root.findViewById(R.id.re_turnright).performClick();
		// Moving right again returns to page 2 with the total of 650.
		host.until(() -> health.getCurViewIdx() == 2 && "650".equals(text(health.getCurView(), R.id.tv_stepvalue)), 20000,
				"today's steps again");
	}
}
