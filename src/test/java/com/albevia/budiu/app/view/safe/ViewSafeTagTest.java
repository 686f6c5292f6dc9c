/*
 * Runs the safe tab against a simulated tag, with anti-loss already switched on at the server.
 * After login the app is expected to reach the tag by itself. The geocoder is shadowed so every
 * fix resolves to one address line. The test feeds a GPS fix and keeps the tag advertising until
 * the app marks it connected. It then follows the server's connect message, the RSSI rings as the
 * signal weakens, and a distance-mode change in device settings that is written to the tag. Last
 * comes the dropped link, with its server message, dialog and alarm. Media players are captured
 * through a create listener so the alarm's source and state can be checked.
 */
package com.albevia.budiu.app.view.safe;

import static com.albevia.budiu.AppHost.dialogText;
import static com.albevia.budiu.AppHost.screen;
import static com.albevia.budiu.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.RootActivity;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.ui.UIControler;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The safe tab with the child's tag: connected with its ring, the connect and drop messages, the lost-link alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewSafeTagTest.HereGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewSafeTagTest {

	private static final String PHONE = "13800138014";
	private static final String PWD = "budiu123";
	/**
	 * The address also serves as the suffix of the baby_connect_status_ and baby_distance_mode_
	 * keys read below.
	 */
	private static final String MAC = "AA:BB:CC:DD:EE:14";

	/** The phone's geocoder, which knows where the phone is. */
	@Implements(Geocoder.class)
	public static class HereGeocoder {
		@Implementation
		protected static boolean isPresent() {
			// Reports a geocoder as present on this runtime.
			return true;
		}

		/**
		 * Ignores the coordinates and the limit and always returns one address, whose line then
		 * shows up in the connect message and under the location on the safe tab.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "北京市东城区东长安街");
			return Collections.singletonList(address);
		}
	}

	private AppHost host;
	private String uid;
	/**
	 * Filled by the create listener in order of creation, so the newest player is the last
	 * element.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		uid = host.register(PHONE, PWD);
		host.bind(uid, MAC, "豆豆");
		// anti-loss was turned on earlier, so the app keeps the tag connected
		AppHost.send(APIParams.getOpenAutoConnParam(uid, MAC), false);
		// Registered before login so that every player the app creates is recorded.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void tagOnTheSafeTab() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Each sound is keyed by the files directory path with the file name appended directly,
		// and given a 3000 ms duration with no preparation delay; the alarm check later builds the
		// same string.
		for (String sound : new String[] { "alarm3.mp3", "connected.mp3" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.getFilesDir().getAbsolutePath() + sound),
					new ShadowMediaPlayer.MediaInfo(3000, 0));
		}
		StandInTag tag = new StandInTag(app, MAC, "BUDIU-0014");
		host.bindBluetooth();
		host.logIn(PHONE, PWD);
		RootActivity root = host.reach(RootActivity.class, 20000);
		// The safe view is taken from the UI controller so its images and text can be read
		// throughout the test.
		final ViewSafe safe = (ViewSafe) UIControler.getInstance().getViewByID(R.id.view_safe);
		host.pump(2000);
		// the phone gets a fix where it is
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// The server stores this point as "longitude,latitude", which gives "116.397,39.908"
		// below.
		here.setLatitude(39.908);
		here.setLongitude(116.397);
		here.setAccuracy(25);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		host.pump(2000);
		// The tag advertises on each check so that it keeps announcing itself until the app
		// records "1" as its connect status.
		host.until(() -> {
			tag.advertise();
			return "1".equals(Constants.getString("baby_connect_status_" + MAC));
		}, 90000, "the tag connected");

		// connected: the ring lit, the line shows where this phone is, the server has the connect message
		host.until(() -> msgs().size() == 1, 20000, "the connect message");
		// Messages come newest first, so index 0 is the latest one.
		JsonObject conn = msgs().get(0).getAsJsonObject();
		assertEquals("建立连接", conn.get("title").getAsString());
		// The content is the relation word followed by the shadow geocoder's address line.
		assertEquals("爸爸在北京市东城区东长安街", conn.get("content").getAsString());
		assertEquals("116.397,39.908", conn.get("point").getAsString());
		host.until(() -> text(safe, R.id.tv_now_loc).startsWith("北京市东城区东长安街"), 10000, "this phone's place");
		assertEquals("img_avatar_bg1_con", res(safe, R.id.img_avatar_bg1));

		// the RSSI ring: near, then the child walks off (distance mode 1: beyond 7 m is the second ring)
		host.until(() -> "safe_bg1_on".equals(res(safe, R.id.img_bg1)), 60000, "the near ring");
		host.shoot("tag_01_near");
		// A weaker signal, used from here until the link is cut.
		tag.setRssi(-90);
		host.until(() -> "safe_bg2_on".equals(res(safe, R.id.img_bg2)), 200000, "the middle ring");
		host.shoot("tag_02_far");

		// device settings: the near mode is written to the tag and kept; the far child is now on the outer ring
		root.findViewById(R.id.ll_setting_ah).performClick();
		host.pump(1000);
		screen(R.id.view_setting).findViewById(R.id.re_babylist_vst).performClick();
		host.pump(1500);
		ListView babies = (ListView) screen(R.id.view_baby_list).findViewById(R.id.lv_babylist_as);
		// The only baby is at position 0; a fresh row view is built for the click.
		babies.performItemClick(babies.getAdapter().getView(0, null, babies), 0, 0);
		host.pump(1000);
		screen(R.id.view_monit_baby).findViewById(R.id.re_safe_setting).performClick();
		host.pump(1000);
		View setting = screen(R.id.view_device_setting);
		assertTrue(setting.isShown());
		SeekBar bar = (SeekBar) setting.findViewById(R.id.device_seekbar);
		// The bar starts at 45.
		assertEquals(45, bar.getProgress());
		bar.setProgress(80);
		// setProgress does not call onStopTrackingTouch, so the handler is called by hand; it
		// moves 80 to 90 and stores distance mode 2.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(90, bar.getProgress());
		assertEquals(2, AppData.getInstance().getInt("baby_distance_mode_" + MAC));
		// Waits until the tag has received the command for the new mode.
		host.until(() -> tag.getCommands().contains("ffe2:FB6107"), 20000, "the near mode on the tag");
		// Three back presses leave settings, the baby page and the list, before the safe tab is
		// selected again.
		setting.findViewById(R.id.bar_rl_left).performClick();
		host.pump(1000);
		screen(R.id.view_monit_baby).findViewById(R.id.bar_rl_left).performClick();
		host.pump(1000);
		screen(R.id.view_baby_list).findViewById(R.id.bar_rl_left).performClick();
		host.pump(1000);
		root.findViewById(R.id.ll_safe_ah).performClick();
		// With the same -90 signal under the new mode, the child now shows on the outer ring.
		host.until(() -> "safe_bg3_on".equals(res(safe, R.id.img_bg3)), 200000, "the outer ring");
		host.shoot("tag_03_outer");

		// the link drops: after its grace time the drop message, the lost-link dialog and the alarm
		tag.setInRange(false);
		// Two messages means the connect message plus the drop, and newest first puts the drop at
		// index 0.
		host.until(() -> msgs().size() == 2, 200000, "the drop message");
		JsonObject cut = msgs().get(0).getAsJsonObject();
		assertEquals("断开连接", cut.get("title").getAsString());
		assertEquals("cut", cut.get("icon").getAsString());
		host.until(() -> dialogText().equals("宝贝豆豆已断开连接，请注意！"), 10000, "the lost-link dialog");
		// The alarm is the most recently created player.
		ShadowMediaPlayer alarm = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(app.getFilesDir().getAbsolutePath() + "alarm3.mp3"), alarm.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, alarm.getState());
		assertEquals("img_avatar_bg1_discon", res(safe, R.id.img_avatar_bg1));
		host.shoot("tag_04_lost");
	}

	/** The name of the drawable an image shows. */
	private static String res(View root, int id) {
		Drawable d = ((ImageView) root.findViewById(id)).getDrawable();
		int r = d == null ? 0 : shadowOf(d).getCreatedFromResId();
		// A missing drawable or a missing resource id gives null; otherwise the entry name is
		// returned, for example "safe_bg1_on".
		return r <= 0 ? null : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(r);
	}

	/** The location messages the server holds for the tag, newest first. */
	private JsonArray msgs() {
		try {
			return AppHost.send(APIParams.getUserBluetoothGetMsgParam(uid, MAC, "0", "20", "2"), false).getAsJsonArray("data");
		} catch (Exception e) {
			// Checked exceptions are rethrown as errors so msgs needs no throws clause and can be
			// called inside the wait conditions.
			throw new AssertionError(e);
		}
	}
}
