package com.albevia.budiu.app.view.login;

import static com.albevia.budiu.AppHost.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.RootActivity;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.stubs.tag.StandInTag;
import com.albevia.budiubutton.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.net.URL;

/**
 * Binding a tag: bind select, the device scan finds the tag and lights its LED, face, name and
 * relation, bind_button, logged in again, the safe tab shows the new baby. A tag another family
 * bound already then takes the has_binded path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewDeviceScanTest {

	private static final String MAC = "AA:BB:CC:DD:EE:03";
	private static final String MAC_OTHER = "AA:BB:CC:DD:EE:04";
	private static final String PHONE = "13700137000";
	private static final String PWD = "budiu123";

	private AppHost host;
	private String uid;
	private String uidOther;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		uidOther = host.register("13800138000", PWD);
		host.bind(uidOther, MAC_OTHER, "豆豆");
		uid = host.register(PHONE, PWD);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Scan, LED lit, confirm, next: returns on the face screen. */
	private void scanAndLight(StandInTag tag) {
		View scan = screen(R.id.view_device_scan);
		scan.findViewById(R.id.img_device_scan).performClick();
		// the tag advertises again and again while the phone scans; the app picks it after 5 s
		// and lights its LED once five RSSI reads are strong enough
		host.until(() -> {
			tag.advertise();
			return tag.getCommands().contains("ffe2:F808FF");
		}, 60000, "LED lit");
		host.pump(500);
		scan.findViewById(R.id.re_confirm_step).performClick();
		host.pump(1000);
		assertEquals("绑定成功！", ((TextView) scan.findViewById(R.id.tv_bind_status)).getText().toString());
		assertTrue(scan.findViewById(R.id.re_next_step).isShown());
		// the tag is set up: its clock, the pedometer and activation
		host.until(() -> tag.getCommands().contains("ffe2:FF4701"), 10000, "tag activated");
		scan.findViewById(R.id.re_next_step).performClick();
		host.until(() -> screen(R.id.view_set_baby_face).isShown(), 5000, "face screen");
		host.pump(500);
	}

	/** A stock face (page 2), or a photo taken by the camera, cropped and uploaded to the server's image store. */
	private void faceNameRelation(String name, boolean photo) throws Exception {
		View face = screen(R.id.view_set_baby_face);
		if (photo) {
			takePhoto(face);
		} else {
			((ViewPager) face.findViewById(R.id.vp_setbaby_face)).setCurrentItem(2, false);
			host.pump(300);
		}
		face.findViewById(R.id.re_set_baby_face).performClick();
		host.until(() -> screen(R.id.view_baby_name_add).isShown(), 5000, "name screen");
		View nameView = screen(R.id.view_baby_name_add);
		((EditText) nameView.findViewById(R.id.edt_name)).setText(name);
		nameView.findViewById(R.id.re_setbabyname_finish).performClick();
		host.until(() -> screen(R.id.view_baby_relation_add).isShown(), 5000, "relation screen");
		View relation = screen(R.id.view_baby_relation_add);
		relation.findViewById(R.id.rl_father).performClick();
		relation.findViewById(R.id.re_bind_finish).performClick();
	}

	private void takePhoto(View face) throws Exception {
		// the camera tile is the one page whose picture answers a click
		ViewPager pager = (ViewPager) face.findViewById(R.id.vp_setbaby_face);
		View tile = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View img = pager.getChildAt(i).findViewById(R.id.img_baby_face_item);
			if (img != null && img.hasOnClickListeners()) {
				tile = img;
			}
		}
		tile.performClick();
		host.pump(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.ly_text1).performClick();
		host.pump(300);
		// the camera writes its picture where it was asked to
		Activity act = host.current;
		Intent capture = shadowOf(act).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap shot = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.rgb(250, 180, 60));
		try (FileOutputStream fos = new FileOutputStream(out.getPath())) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		}
		shadowOf(act).receiveResult(capture, Activity.RESULT_OK, null);
		host.pump(1000);
		face.findViewById(R.id.re_crop_ok).performClick();
		host.until(() -> AppData.getInstance().getString("cur_bind_baby_icon", "").startsWith(host.server.getBaseUrl()),
				10000, "photo uploaded");
		host.pump(500);
	}

	private JsonArray kin(String who, String mac) throws Exception {
		return AppHost.send(APIParams.getGetBindRelationListParam(who, mac), false)
				.getAsJsonObject("data").getAsJsonArray("user");
	}

	@Test
	public void bindScannedTagThenOneBoundAlready() throws Exception {
		StandInTag tag = new StandInTag(RuntimeEnvironment.getApplication(), MAC, "BUDIU-0003");
		StandInTag other = new StandInTag(RuntimeEnvironment.getApplication(), MAC_OTHER, "BUDIU-0004");
		other.setInRange(false);
		host.bindBluetooth();
		LoginActivity login = host.logInToBindSelect(PHONE, PWD);
		login.findViewById(R.id.re_bind_normal).performClick();
		host.until(() -> screen(R.id.view_device_scan).isShown(), 5000, "device scan");

		scanAndLight(tag);
		assertEquals(MAC, AppData.getInstance().getString("cur_bind_baby_mac"));
		faceNameRelation("糖糖", true);

		RootActivity root = host.reach(RootActivity.class, 20000);
		host.pump(2000);
		host.shoot("bind_scan_safe");
		View safe = screen(R.id.view_safe);
		assertTrue(safe.isShown());
		assertEquals("糖糖", ((TextView) safe.findViewById(R.id.bar_tv_title)).getText().toString());
		JsonArray family = kin(uid, MAC);
		assertEquals(1, family.size());
		JsonObject me = family.get(0).getAsJsonObject();
		assertEquals(PHONE, me.get("phone").getAsString());
		assertEquals("爸爸", me.get("role").getAsString());
		assertEquals("1", me.get("status").getAsString());
		assertEquals("糖糖", me.get("baby_nickname").getAsString());
		// the photo is in the server's image store, under the address the baby has
		String icon = me.get("baby_icon").getAsString();
		assertTrue(icon.startsWith(host.server.getBaseUrl()));
		byte[] stored = host.server.image(new URL(icon).getPath());
		assertNotNull(stored);
		assertNotNull(BitmapFactory.decodeByteArray(stored, 0, stored.length));

		// another family's tag: found by the scan, the server answers that it is bound already
		other.setInRange(true);
		root.findViewById(R.id.ll_setting_ah).performClick();
		host.pump(1000);
		root.findViewById(R.id.re_babylist_vst).performClick();
		host.until(() -> screen(R.id.view_baby_list).isShown(), 5000, "baby list");
		screen(R.id.view_baby_list).findViewById(R.id.re_addbaby_vs).performClick();
		host.until(() -> screen(R.id.view_bind_select).isShown(), 5000, "bind select");
		screen(R.id.view_bind_select).findViewById(R.id.re_bind_normal).performClick();
		host.until(() -> screen(R.id.view_device_scan).isShown(), 5000, "device scan");
		scanAndLight(other);
		assertEquals(MAC_OTHER, AppData.getInstance().getString("cur_bind_baby_mac"));
		faceNameRelation("小满", false);
		host.until(() -> screen(R.id.view_safe).isShown(), 20000, "safe tab again");
		host.pump(2000);
		host.shoot("bind_scan_has_binded");
		// the has_binded branch took the refusal for a bind, logged in again and went back to the
		// safe tab (any other refusal stays on the relation screen); nothing was bound: the other
		// family keeps its tag alone, and this user has his one baby
		assertEquals(1, kin(uidOther, MAC_OTHER).size());
		assertEquals(1, AppHost.send(APIParams.getUserBluetoothListParam(uid), false)
				.getAsJsonObject("data").getAsJsonArray("babylist").size());
	}
}
