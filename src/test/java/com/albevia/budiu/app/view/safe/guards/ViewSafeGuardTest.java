/*
 * Drives the safe tab of a Robolectric-run app from login to the guard screen and back. It first
 * waits out and dismisses the first-visit grade help dialog, then waits for the guarded-time text
 * that the server supplies. It then shares the guard and checks the share log, opens the grade
 * screen and returns through guard and safe tab. setUp registers and binds a device through
 * AppHost and gives the shadow TelephonyManager a device id before any screen opens, and tearDown
 * stops the host. Both helpers read only the latest AlertDialog Robolectric recorded, so an older
 * dialog is never checked.
 */
package com.albevia.budiu.app.view.safe.guards;

import static com.albevia.budiu.AppHost.screen;
import static com.albevia.budiu.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.RootActivity;
import com.albevia.budiubutton.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** From the safe tab: the safe guard shows the server's guarded time and shares itself; the safe grade opens from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewSafeGuardTest {

	private static final String PHONE = "13800138013";
	private static final String PWD = "budiu123";
	private static final String MAC = "AA:BB:CC:DD:EE:13";

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// register returns the user id that bind takes, so the device is already bound to this
		// account when the test logs in.
		host.bind(host.register(PHONE, PWD), MAC, "豆豆");
		// the phone's IMEI, which the guard sends
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("860000000000013");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void guardAndGrade() {
		RootActivity root = host.logInToMain(PHONE, PWD);
		final View safe = screen(R.id.view_safe);
		// The guard screen is reached from the safe tab's grade row, not from a row of its own.
		safe.findViewById(R.id.re_safe_grade).performClick();
		final View guard = screen(R.id.view_safe_guard);
		host.until(() -> guard.isShown(), 5000, "the safe guard");

		// the first visit explains the grades in a dialog
		host.until(() -> dialogShows(R.id.re_btn_ok), 5000, "the grade help");
		// Presses OK inside the latest dialog's window; dialogShows must then be false, which
		// holds once that dialog stops showing or a newer dialog without this id becomes the
		// latest.
		dialog().getWindow().getDecorView().findViewById(R.id.re_btn_ok).performClick();
		host.pump(500);
		assertTrue(!dialogShows(R.id.re_btn_ok));

		// the guarded time comes from the server (safe_time)
		host.until(() -> text(guard, R.id.tv_info_guard).equals("步丢已守护宝贝08:00-20:00"), 10000, "the guarded time");
		host.shoot("guard_01");

		// share now: a picture of the guard to a WeChat friend
		guard.findViewById(R.id.re_safeguard_share).performClick();
		// btn_share1 is the first share choice; after pressing it the app must log, under the
		// WXApi tag, a line containing "shares to scene 0".
		host.until(() -> dialogShows(R.id.btn_share1), 5000, "the share choices");
		dialog().getWindow().getDecorView().findViewById(R.id.btn_share1).performClick();
		host.pump(1000);
		// Passes if any line logged under that tag contains the phrase, so it checks the log, not
		// which line came from this click.
		assertTrue(ShadowLog.getLogsForTag("WXApi").stream().anyMatch(l -> l.msg.contains("shares to scene 0")));

		// the grade screen and back
		guard.findViewById(R.id.re_goto_grade).performClick();
		final View grade = screen(R.id.view_safe_grade);
		host.until(() -> grade.isShown(), 5000, "the safe grade");
		host.shoot("guard_02_grade");
		grade.findViewById(R.id.re_grade_return).performClick();
		host.until(() -> guard.isShown(), 5000, "back to the guard");
		guard.findViewById(R.id.re_guard_return).performClick();
		host.until(() -> safe.isShown(), 5000, "back to the safe tab");
	}

	/**
	 * Returns null when no AlertDialog has been shown yet, which dialogShows checks before
	 * touching it.
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * True only if the latest AlertDialog exists, is showing and its window holds a view with this
	 * id; a dismissed dialog, or one lacking the id, gives false.
	 */
	private static boolean dialogShows(int id) {
		AlertDialog d = dialog();
		return d != null && d.isShowing() && d.getWindow().getDecorView().findViewById(id) != null;
	}
}
