package com.albevia.budiu.app.view.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.GuideActivity;
import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.RootActivity;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.charting.charts.LineChart;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiubutton.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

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
		ShadowLog.stream = System.out;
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
		RootActivity root = login();
		root.findViewById(R.id.ll_health_ah).performClick();
		final ViewHealth health = (ViewHealth) UIControler.getInstance().getViewByID(R.id.view_health);
		host.until(() -> health.getCurView() != null && "650".equals(text(health.getCurView(), R.id.tv_stepvalue)), 30000,
				"today's steps");
		host.pump(2000);
		host.shoot("health_today");
		View today = health.getCurView();
		assertEquals(2, health.getCurViewIdx());
		assertEquals("比前一天少走550步", text(today, R.id.tv_descript2));
		LineChart chart = (LineChart) today.findViewById(R.id.chart);
		assertEquals(400f, chart.getData().getDataSets().get(0).getYVals().get(1).getVal(), 0f);

		root.findViewById(R.id.re_turnleft).performClick();
		host.until(() -> health.getCurViewIdx() == 1 && "1200".equals(text(health.getCurView(), R.id.tv_stepvalue)), 20000,
				"yesterday's steps");
		host.pump(2000);
		host.shoot("health_yesterday");
		assertEquals(HealthUtils.dateToDate(HealthUtils.dateAdd(HealthUtils.todayDate(), -1)),
				text(health.getCurView(), R.id.tv_health_tittle));
	}

	private RootActivity login() {
		host.launch();
		GuideActivity guide = host.reach(GuideActivity.class, 20000);
		((android.support.v4.view.ViewPager) ((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0)).setCurrentItem(2);
		host.pump(500);
		guide.findViewById(R.id.enter_app).performClick();
		LoginActivity login = host.reach(LoginActivity.class, 5000);
		host.pump(500);
		login.findViewById(R.id.re_login_goto).performClick();
		host.pump(1000);
		((EditText) login.findViewById(R.id.edt_phonenumber_al)).setText(PHONE);
		((EditText) login.findViewById(R.id.edt_password_al)).setText(PWD);
		login.findViewById(R.id.btn_login_al).performClick();
		RootActivity root = host.reach(RootActivity.class, 20000);
		host.pump(2000);
		return root;
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
