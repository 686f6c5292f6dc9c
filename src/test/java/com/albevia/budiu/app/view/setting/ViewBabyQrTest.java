/*
 * Checks the baby QR screen on an AppHost with one account bound to one tag. It walks from
 * settings through the baby list to the QR screen, checks the caption, and decodes the shown
 * bitmap with ZXing to compare it with the tag's MAC. It then backs out to the safe tab, feeds a
 * faked scanner result through scanned, and waits until the app stores the scanned MAC as the
 * current bound tag. NATIVE graphics mode gives the bitmap real pixels for ZXing to read.
 */
package com.albevia.budiu.app.view.setting;

import static com.albevia.budiu.AppHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.RootActivity;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiubutton.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The baby's QR screen shows the tag's code as a QR, and a scanned tag code goes through
 * button_exists to the baby-info path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewBabyQrTest {

	private static final String MAC = "11:22:33:44:55:66";
	private static final String PHONE = "13800138000";
	private static final String PWD = "budiu123";

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.bind(host.register(PHONE, PWD), MAC, "豆豆");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Copies the bitmap into an ARGB int array and builds a luminance source from it.
	 * HybridBinarizer turns that into black and white for QRCodeReader, which throws if it finds
	 * no code, failing the test.
	 */
	private static String decode(Bitmap bmp) throws Exception {
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		RGBLuminanceSource src = new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText();
	}

	/** The scanner hands its result back to the main activity as request 1000, for the safe view. */
	private void scanned(RootActivity root, String code) {
		Intent scan = new Intent("com.google.zxing.client.android.SCAN");
		// Starting the activity records the intent in the shadow, so getNextStartedActivity can
		// hand it back to receiveResult with request code 1000.
		root.startActivityForResult(scan, 1000);
		// The result carries the scanned text and a view action aimed at view_safe, as the scanner
		// would return them.
		Intent result = new Intent()
				.putExtra("zxing_scan_result_type", 0)
				.putExtra("zxing_scan_result_data", code)
				.putExtra("view_action_type", 7)
				.putExtra("view_action_result", R.id.view_safe);
		// receiveResult delivers the result to the root activity's onActivityResult, matched to
		// the recorded intent.
		shadowOf(root).receiveResult(shadowOf(root).getNextStartedActivity(), Activity.RESULT_OK, result);
	}

	@Test
	public void qrShowsTagAndScannedCodeIsChecked() throws Exception {
		RootActivity root = host.logInToMain(PHONE, PWD);
		root.findViewById(R.id.ll_setting_ah).performClick();
		host.pump(1000);
		root.findViewById(R.id.re_babylist_vst).performClick();
		// Waits for the baby list to show, up to 5000 ms; the label names the step if it times
		// out.
		host.until(() -> screen(R.id.view_baby_list).isShown(), 5000, "baby list");
		host.pump(500);
		ListView list = (ListView) screen(R.id.view_baby_list).findViewById(R.id.lv_babylist_as);
		// getChildAt needs the list laid out, which the pump after the wait allows; row 0 is the
		// bound tag.
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.until(() -> screen(R.id.view_monit_baby).isShown(), 5000, "baby screen");
		host.pump(500);
		screen(R.id.view_monit_baby).findViewById(R.id.re_baby_ly_qrcode).performClick();
		host.until(() -> screen(R.id.view_baby_qr).isShown(), 5000, "QR screen");
		host.pump(500);
		host.shoot("baby_qr");
		View qr = screen(R.id.view_baby_qr);
		// The caption is the fixed prefix followed by the MAC passed to bind.
		assertEquals("芯片编号：" + MAC, ((TextView) qr.findViewById(R.id.tv_baby_qr_text)).getText().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
		// The decoded text must be exactly the MAC, so the QR encodes the tag id alone.
		assertEquals(MAC, decode(shown));

		// back on the safe tab a scanned code is checked with the server
		qr.findViewById(R.id.bar_rl_left).performClick();
		host.pump(500);
		screen(R.id.view_monit_baby).findViewById(R.id.bar_rl_left).performClick();
		host.pump(500);
		screen(R.id.view_baby_list).findViewById(R.id.bar_rl_left).performClick();
		host.pump(500);
		root.findViewById(R.id.ll_safe_ah).performClick();
		host.until(() -> screen(R.id.view_safe).isShown(), 5000, "safe tab");

		scanned(root, MAC);
		// The stored cur_bind_baby_mac is the sign that the scan result was taken up.
		host.until(() -> MAC.equals(AppData.getInstance().getString("cur_bind_baby_mac")), 5000, "scanned tag kept");
		host.pump(1000);
		// the main activity is sent on to view_baby_info, a screen this tree lacks: the safe tab is left
		assertFalse(screen(R.id.view_safe).isShown());
	}
}
