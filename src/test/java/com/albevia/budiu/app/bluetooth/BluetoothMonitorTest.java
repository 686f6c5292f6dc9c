/*
 * Runs the app's BluetoothMonitor and the BluetoothLeService it binds against a StandInTag on
 * Robolectric's Bluetooth shadows, covering discovery, the connect set-up commands, step and
 * battery reports, and a dropped link. setUp builds and binds the service, then fetches the
 * monitor from AppContext and attaches two callbacks. Both callbacks write plain text lines into
 * mEvents, and the tests assert on exact strings in that list. A test must scan before it
 * connects, because connect needs the tag to have been heard. tearDown closes the monitor before
 * it destroys the service.
 */
package com.albevia.budiu.app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.albevia.budiu.BudiuApplication;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.bluetooth.services.BluetoothLeService;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.albevia.budiu.stubs.server.ButtonServer;
import com.albevia.budiu.stubs.tag.StandInTag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's monitor and the service it binds, with the stand-in tag on Robolectric's Bluetooth
 * shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothMonitorTest {

	/**
	 * The tag and every asserted event string use this MAC, so the two must match.
	 */
	private static final String MAC = "AA:BB:CC:DD:EE:01";

	/**
	 * Created in setUp and destroyed in tearDown; the binder from its onBind is what the app's own
	 * bind receives.
	 */
	private ServiceController<BluetoothLeService> mService;
	private BluetoothMonitor mMonitor;
	private StandInTag mTag;
	/**
	 * Filled by Events and Reports, and read by the assertions and by the waitFor conditions.
	 */
	private final List<String> mEvents = new ArrayList<String>();

	@Before
	public void setUp() {
		BudiuApplication app = (BudiuApplication) RuntimeEnvironment.getApplication();
		// The LE feature and an enabled adapter are set before the tag, the service and the app's
		// binding are made, so all of them start with Bluetooth available.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		mTag = new StandInTag(app, MAC, "BUDIU-0001");

		// Only create() runs here; onBind is called directly below to obtain the binder that
		// Robolectric hands to the app's connection.
		mService = Robolectric.buildService(BluetoothLeService.class).create();
		// no location upload is due
		AppData.getInstance().putLong("last_upload_time", System.currentTimeMillis());
		// the app binds the service itself; Robolectric hands its connection this binder
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BluetoothLeService.class), mService.get().onBind(new Intent()));
		// The binding connects through the main looper, so it is idled for 5 s before AppContext
		// is initialised and the monitor is read from it.
		app.restartBTService();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		AppContext.init(app);
		mMonitor = AppContext.getInstance().getBluetoothMonitor();
		mMonitor.setCallback(new Events());
		mMonitor.addOptCallback(new Reports());
	}

	@After
	public void tearDown() {
		// stops the scan and upload timers; the app releases AppContext itself on terminate
		mMonitor.close();
		// Idling after close lets work posted by close run first; the idle after destroy drains
		// what destroy posts.
		idle();
		mService.destroy();
		idle();
	}

	@Test
	public void connectUnlocksTheTagThenSetsItUp() throws Exception {
		BabyInfo baby = new BabyInfo();
		baby.mac = MAC;
		UserInfo user = new UserInfo();
		user.uid = "1";
		user.babylist = new BabyInfo[] {baby};
		Context app = RuntimeEnvironment.getApplication();
		UserInfoUtil.saveUserInfo(app, user);
		UserInfoUtil.setUserLogined(app, true);
		// a tag bound to the user also makes the set-up ask the server for its time
		ButtonServer server = new ButtonServer();
		server.start();
		server.pointApp();
		try {
			connect();
		} finally {
			server.stop();
		}
		// the scan found it
		assertTrue(mEvents.toString(), mEvents.contains("discovery " + MAC + " v2"));
		assertTrue(mEvents.toString(), mEvents.contains("ready " + MAC));
		assertTrue(mEvents.toString(), mEvents.contains("connected " + MAC));
		assertTrue(mTag.isUnlocked());
		List<String> commands = mTag.getCommands();
		// the clock write carries the minute: FA + one byte per digit of yyyyMMddHHmm
		assertTrue(commands.get(2), commands.get(2).matches("ffe2:FA(0[0-9]){12}"));
		// The third command holds the current minute, so it is checked by regex and then cut to
		// its fixed prefix, which lets the whole list be compared exactly.
		commands.set(2, "ffe2:FA");
		// password first; step counting, clock, activation, report interval 300 s, activation and
		// time read back, connect intensity 3 (mode 1), link parameters; both 1 s checks resend
		assertEquals(Arrays.asList("ffe1:FD363636363636", "ffe2:FF4611", "ffe2:FA", "ffe2:FF4701",
				"ffe2:FF462801", "ffe2:FF48", "ffe2:F955", "ffe2:FB6103", "ffe2:F401", "ffe2:FF4611",
				"ffe2:FB6103"), commands);
		// the tag's F2 answer to FF48: activated by FF4701
		assertTrue(mEvents.toString(), mEvents.contains("flag 1"));
	}

	@Test
	public void stepsAndBatteryReachTheReportCallbacks() {
		connect();
		mTag.walk(1234, 800, 56);
		mTag.setBattery(42);
		idle();
		assertTrue(mEvents.toString(), mEvents.contains("steps " + MAC + " 1234 800 56"));
		assertTrue(mEvents.toString(), mEvents.contains("power " + MAC + " 42"));
	}

	@Test
	public void droppedLinkIsReportedAsDisconnect() {
		connect();
		mTag.dropLink();
		idle();
		assertTrue(mEvents.toString(), mEvents.contains("disconnect " + MAC));
	}

	/**
	 * start() launches the scanner from its own timer thread, so the tag advertises only after a
	 * scan callback is registered; an earlier advert would go unheard.
	 */
	private void scan() {
		mMonitor.start();
		// the scanner starts from its own timer thread
		waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		mTag.advertise();
		idle();
	}

	private void connect() {
		scan();
		// 3 is the connect intensity that the set-up test expects to see in the tag's commands.
		mMonitor.connect(MAC, 3);
		idle();
		waitFor(() -> mEvents.contains("connected " + MAC));
		// commands go out 300 ms apart, 2 s after F401
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	/**
	 * Runs only the main-looper tasks that are already due; it does not move the clock forward.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls for up to 5000 ms of wall time, idling the main looper and sleeping 10 ms between
	 * tries. An interrupt ends the loop early. The final assert fails with "timed out" if the
	 * condition is still false. For example, a condition that becomes true on the third try
	 * returns after about 20 ms.
	 */
	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Records only discovery, connected, disconnect, ready and failed; the other callbacks are
	 * ignored.
	 */
	private class Events implements BluetoothMonitor.BluetoothInfoCallback {
		public boolean discovery(String mac, int version, int rssi) {
			mEvents.add("discovery " + mac + " v" + version);
			return false;
		}

		public void connected(String mac) {
			mEvents.add("connected " + mac);
		}

		public void connectedDevices(ArrayList devices) {
		}

		public void disconnect(String mac) {
			mEvents.add("disconnect " + mac);
		}

		public void disconnectAll() {
		}

		public void rssiInfo(String mac, int rssi, double distance) {
		}

		public void bluetoothON() {
		}

		public void bluetoothOFF() {
		}

		public void ready(String mac) {
			mEvents.add("ready " + mac);
		}

		public void connectFailed(String mac) {
			mEvents.add("failed " + mac);
		}

		public void connectRetryRemind(String mac) {
		}
	}

	/**
	 * Records power, real-time steps and the flag; flag lines carry no MAC, so they read "flag 1".
	 */
	private class Reports implements BluetoothMonitor.BluetoothOptCallback {
		public void readCallback(String mac, String uuid, boolean rst) {
		}

		public void writeCallback(String mac, String flag, boolean rst) {
		}

		public void notifCallback(String mac, String uuid, boolean rst) {
		}

		public void powerCallback(String mac, int power) {
			mEvents.add("power " + mac + " " + power);
		}

		public void realStepCallback(String mac, int totalStep, int totalDistance, int totalCalorie) {
			mEvents.add("steps " + mac + " " + totalStep + " " + totalDistance + " " + totalCalorie);
		}

		public void totalStepCallback(String mac, int stepCount) {
		}

		public void dividedStepCallback(String mac, int[] stepCount) {
		}

		public void timeCallback(String mac, long time) {
		}

		public void flagCallback(String mac, int flag) {
			mEvents.add("flag " + flag);
		}
	}
}
