// Stands in for the child's Bluetooth tag (BUDIU- button); lives in src/test/java because it is played on Robolectric's test-scope Bluetooth shadows.
package com.albevia.budiu.stubs.tag;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The tag as the app meets it: it advertises as "BUDIU-xxxx" with the Tencent service UUID 0xFEE7
 * (AD bytes E7 FE), accepts every GATT connection, offers service fee7 with ffe1 (password), ffe2
 * (commands), ffe3 (replies and step reports), fe24 (battery) and fea1 (real-time steps), unlocks
 * on "FD" + its password "666666", answers the commands the app sends and, once subscribed, sends
 * its reports. Times and weekdays are the tag's own clock, set by the "FA" command.
 * The phone side needs FEATURE_BLUETOOTH_LE and an enabled adapter; call advertise() while the app
 * scans; a connectGatt to the tag brings the link up on the main looper.
 */
public class StandInTag {

	private static final String UUID_COMMON = "0000xxxx-0000-1000-8000-00805f9b34fb";
	private static final byte[] PASSWORD = "666666".getBytes(StandardCharsets.US_ASCII);

	private final Handler mAir = new Handler(Looper.getMainLooper());
	private final BluetoothAdapter mAdapter;
	private final BluetoothDevice mDevice;
	private final String mName;

	private final BluetoothGattService mService;
	private final BluetoothGattCharacteristic mReportChar;
	private final BluetoothGattCharacteristic mPowerChar;
	private final BluetoothGattCharacteristic mStepChar;

	private BluetoothGatt mGatt;
	private BluetoothGattCallback mApp;
	private int mRssi = -55;
	private boolean mInRange = true;
	private boolean mUnlocked;
	private final Set<UUID> mSubscribed = new HashSet<UUID>();
	private final List<String> mCommands = new ArrayList<String>();

	private int mBattery = 90;
	private boolean mCounting;
	private int mSteps;
	private int mDistance;
	private int mCalorie;
	/** Steps per hour of the week, index weekday (Sunday 0) * 24 + hour. */
	private final int[] mHistory = new int[7 * 24];
	private int mActivated;
	private long mClockOffset;

	public StandInTag(Context context, String mac, String name) {
		mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		mDevice = mAdapter.getRemoteDevice(mac);
		mName = name;
		shadowOf(mDevice).setName(name);

		mService = new BluetoothGattService(uuid("fee7"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		characteristic("ffe1", BluetoothGattCharacteristic.PROPERTY_WRITE, false);
		characteristic("ffe2", BluetoothGattCharacteristic.PROPERTY_WRITE, false);
		mReportChar = characteristic("ffe3", BluetoothGattCharacteristic.PROPERTY_READ
				| BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
		mPowerChar = characteristic("fe24", BluetoothGattCharacteristic.PROPERTY_READ
				| BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
		mStepChar = characteristic("fea1", BluetoothGattCharacteristic.PROPERTY_READ
				| BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE, true);
		characteristic("fea2", BluetoothGattCharacteristic.PROPERTY_READ
				| BluetoothGattCharacteristic.PROPERTY_INDICATE, true);
		updateValues();

		shadowOf(mDevice).setGattConnectionInterceptor(this::accept);
	}

	/** Flags, the 16-bit service UUID list (E7 FE = 0xFEE7) and the complete name, zero-padded to 31 bytes. */
	private byte[] scanRecord() {
		byte[] name = mName.getBytes(StandardCharsets.US_ASCII);
		byte[] record = new byte[Math.max(31, 7 + 2 + name.length)];
		byte[] head = {0x02, 0x01, 0x06, 0x03, 0x02, (byte) 0xE7, (byte) 0xFE, (byte) (name.length + 1), 0x09};
		System.arraycopy(head, 0, record, 0, head.length);
		System.arraycopy(name, 0, record, head.length, name.length);
		return record;
	}

	/** One advertisement heard by every LE scan now running on the phone; nothing while out of range. */
	public void advertise() {
		if (!mInRange) {
			return;
		}
		for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(mAdapter).getLeScanCallbacks())) {
			cb.onLeScan(mDevice, mRssi, scanRecord());
		}
	}

	/** The signal the phone measures, for advertisements and for RSSI reads on the link. */
	public void setRssi(int rssi) {
		mRssi = rssi;
		if (mGatt != null) {
			shadowOf(mGatt).setRssi(rssi);
		}
	}

	private boolean isLinked() {
		return mGatt != null && !shadowOf(mGatt).isClosed();
	}

	public boolean isUnlocked() {
		return mUnlocked;
	}

	/** Hex of every write the tag received, in order, prefixed by the characteristic: "ffe2:FF4611". */
	public List<String> getCommands() {
		return new ArrayList<String>(mCommands);
	}

	/** The child walks: counted only while the pedometer runs, then reported on fea1 (07 + three uint24 LE). */
	public void walk(int steps, int distance, int calorie) {
		if (!mCounting) {
			return;
		}
		mSteps += steps;
		mDistance += distance;
		mCalorie += calorie;
		Calendar now = clock();
		mHistory[(now.get(Calendar.DAY_OF_WEEK) - 1) * 24 + now.get(Calendar.HOUR_OF_DAY)] += steps;
		updateValues();
		send(mStepChar, mStepChar.getValue());
	}

	/** Sends the total steps on ffe3 (F3 + uint32 LE), as the tag does every report interval. */
	public void reportTotalSteps() {
		send(mReportChar, totalStepReport());
	}

	public void setBattery(int level) {
		mBattery = level;
		updateValues();
		send(mPowerChar, mPowerChar.getValue());
	}

	/** Out of range the tag is neither heard nor reached, and its link drops; back in range it answers again. */
	public void setInRange(boolean inRange) {
		mInRange = inRange;
		if (!inRange) {
			dropLink();
		}
	}

	/** The link drops. */
	public void dropLink() {
		if (isLinked()) {
			shadowOf(mDevice).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
					BluetoothProfile.STATE_DISCONNECTED);
			mGatt = null;
			mUnlocked = false;
			mSubscribed.clear();
		}
	}

	private void accept(BluetoothGatt gatt) {
		mGatt = gatt;
		mUnlocked = false;
		mSubscribed.clear();
		shadowOf(gatt).addDiscoverableService(mService);
		for (BluetoothGattCharacteristic ch : mService.getCharacteristics()) {
			if ((ch.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
					| BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
				shadowOf(gatt).allowCharacteristicNotification(ch);
			}
		}
		shadowOf(gatt).setRssi(mRssi);
		mApp = shadowOf(gatt).getGattCallback();
		shadowOf(gatt).setGattCallback(new Link(mApp));
		// the link comes up a moment after the phone asks, as on the air
		mAir.post(() -> {
			if (mInRange && mGatt == gatt && !shadowOf(gatt).isClosed()) {
				shadowOf(mDevice).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
						BluetoothProfile.STATE_CONNECTED);
			}
		});
	}

	private void onWrite(BluetoothGattCharacteristic ch, byte[] value) {
		String hex = hex(value);
		String shortId = ch.getUuid().toString().substring(4, 8);
		mCommands.add(shortId + ":" + hex);
		if ("ffe1".equals(shortId)) {
			// FD + password; FE (set password) is not used by the app
			if (value.length == 7 && value[0] == (byte) 0xFD
					&& Arrays.equals(Arrays.copyOfRange(value, 1, 7), PASSWORD)) {
				mUnlocked = true;
			}
			return;
		}
		if (!mUnlocked || !"ffe2".equals(shortId)) {
			return;
		}
		if (hex.equals("FF4611")) {
			mCounting = true;
		} else if (hex.equals("FF4612")) {
			mCounting = false;
		} else if (hex.equals("FF4615")) {
			mSteps = 0;
			mDistance = 0;
			mCalorie = 0;
			Arrays.fill(mHistory, 0);
			updateValues();
		} else if (hex.startsWith("FF4614") && value.length >= 4) {
			// six hourly counts from the asked slot, each uint16 LE
			int slot = value[3] & 0xFF;
			byte[] report = new byte[13];
			report[0] = (byte) 0xF4;
			for (int i = 0; i < 6; i++) {
				int steps = mHistory[(slot + i) % mHistory.length];
				report[i * 2 + 1] = (byte) steps;
				report[i * 2 + 2] = (byte) (steps >> 8);
			}
			send(mReportChar, report);
		} else if (hex.equals("FF4701")) {
			mActivated = 1;
		} else if (hex.equals("FF48")) {
			send(mReportChar, new byte[] {(byte) 0xF2, (byte) mActivated});
		} else if (hex.equals("F955")) {
			Calendar now = clock();
			int year = now.get(Calendar.YEAR);
			send(mReportChar, new byte[] {(byte) 0xF9, (byte) now.get(Calendar.HOUR_OF_DAY),
					(byte) now.get(Calendar.MINUTE), (byte) (now.get(Calendar.MONTH) + 1),
					(byte) now.get(Calendar.DAY_OF_MONTH), (byte) year, (byte) (year >> 8)});
		} else if (hex.startsWith("FA") && value.length == 13) {
			// one byte per digit of yyyyMMddHHmm
			Calendar set = Calendar.getInstance();
			set.set(digits(value, 1, 4), digits(value, 5, 2) - 1, digits(value, 7, 2),
					digits(value, 9, 2), digits(value, 11, 2), 0);
			mClockOffset = set.getTimeInMillis() - System.currentTimeMillis();
		} else if (hex.equals("FB53")) {
			// the phone asks the tag to close the link
			mAir.post(this::dropLink);
		} else if (hex.equals("FB88")) {
			mCounting = false;
			mActivated = 0;
			mSteps = 0;
			mDistance = 0;
			mCalorie = 0;
			Arrays.fill(mHistory, 0);
			updateValues();
		}
		// FF4628 (report interval), F8 (LED), FB50/FB51 (sleep), FB60-FB63 (advertising and link
		// strength) and F4xx (link parameters) change nothing the app reads
	}

	private void onSubscribe(BluetoothGattDescriptor descriptor) {
		byte[] value = descriptor.getValue();
		UUID ch = descriptor.getCharacteristic().getUuid();
		if (value != null && !Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
			mSubscribed.add(ch);
		} else {
			mSubscribed.remove(ch);
		}
	}

	private void send(final BluetoothGattCharacteristic ch, final byte[] value) {
		final BluetoothGatt gatt = mGatt;
		if (gatt == null || !mSubscribed.contains(ch.getUuid())) {
			return;
		}
		mAir.post(() -> {
			if (mGatt == gatt && !shadowOf(gatt).isClosed()) {
				ch.setValue(value);
				mApp.onCharacteristicChanged(gatt, ch, value);
			}
		});
	}

	private byte[] totalStepReport() {
		return new byte[] {(byte) 0xF3, (byte) mSteps, (byte) (mSteps >> 8), (byte) (mSteps >> 16),
				(byte) (mSteps >> 24)};
	}

	private void updateValues() {
		mPowerChar.setValue(new byte[] {(byte) mBattery});
		mStepChar.setValue(new byte[] {0x07, (byte) mSteps, (byte) (mSteps >> 8), (byte) (mSteps >> 16),
				(byte) mDistance, (byte) (mDistance >> 8), (byte) (mDistance >> 16),
				(byte) mCalorie, (byte) (mCalorie >> 8), (byte) (mCalorie >> 16)});
		mReportChar.setValue(totalStepReport());
	}

	private Calendar clock() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis() + mClockOffset);
		return c;
	}

	private BluetoothGattCharacteristic characteristic(String id, int properties, boolean cccd) {
		BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid(id), properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		if (cccd) {
			ch.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
					BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		}
		mService.addCharacteristic(ch);
		return ch;
	}

	private static UUID uuid(String id) {
		return UUID.fromString(UUID_COMMON.replace("xxxx", id));
	}

	private static int digits(byte[] value, int from, int count) {
		int n = 0;
		for (int i = from; i < from + count; i++) {
			n = n * 10 + value[i];
		}
		return n;
	}

	private static String hex(byte[] value) {
		StringBuilder sb = new StringBuilder();
		for (byte b : value) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/** Passes the link's events to the app and lets the tag hear what the app writes. */
	private class Link extends BluetoothGattCallback {
		private final BluetoothGattCallback mAppCallback;

		Link(BluetoothGattCallback app) {
			mAppCallback = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			mAppCallback.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			mAppCallback.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			mAppCallback.onReadRemoteRssi(gatt, rssi, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
			byte[] value = ch.getValue();
			mAppCallback.onCharacteristicWrite(gatt, ch, status);
			if (value != null) {
				onWrite(ch, value);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
			mAppCallback.onCharacteristicRead(gatt, ch, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value, int status) {
			mAppCallback.onCharacteristicRead(gatt, ch, value, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
			mAppCallback.onCharacteristicChanged(gatt, ch);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value) {
			mAppCallback.onCharacteristicChanged(gatt, ch, value);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				onSubscribe(descriptor);
			}
			mAppCallback.onDescriptorWrite(gatt, descriptor, status);
		}
	}
}
