/*
 * Drives the GATT connection of one BLE device and reports each outcome as a Message on the
 * supplied Handler, with the device in obj and its address in the data bundle. connect() arms a 10
 * s timeout, enters CONNECTING and opens GATT; status changes, RSSI readings and operation results
 * then come back through the BluetoothCommunicateCallback methods. setStatus is the state machine:
 * it cancels the timeout, starts or stops the periodic RSSI timer, closes GATT and picks the
 * result message from the old and new status. RSSI polling runs on a java.util.Timer thread, which
 * is why the connected flag is atomic. Notification and command requests reach the GATT callback
 * only while connected; otherwise a failed result is reported at once.
 */
package com.albevia.budiu.framework.bluetooth.ctrl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.albevia.budiu.framework.bluetooth.BluetoothLeDevice;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.bluetooth.MessageWhat;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothCommunicate implements BluetoothCommunicateCallback {

	private final static String TAG = BluetoothCommunicate.class.getSimpleName();
	/**
	 * Milliseconds the posted TimeOutRunnable waits before it turns an unfinished connect into a
	 * DISCONNECTED status and so a MSG_CONNECT_FAILED.
	 */
	private final static int BLUETOOTH_CONNECT_TIMEOUT = 10000;

	private Context mContext;
	private BluetoothLeDevice mDevice;
	/**
	 * Last status passed to setStatus; setStatus compares it with the new one to choose the result
	 * message, and connect starts nothing while it is CONNECTING or CONNECTED.
	 */
	private int mCurStatus = BluetoothStatus.DISCONNECTED;
	
	private Timer mReadRssiTimer;
	private DefaultTimerTask mReadRssiTask;

	private Handler mHandle;
	private Runnable mConnectTimeOut = new TimeOutRunnable();

	private BluetoothGatt mBluetoothGatt;
	private BluetoothCallback mGattCallback;

	/**
	 * Seconds between RSSI reads; it becomes a Timer period, so it must be positive.
	 */
	private int mRssiInterval;

	/**
	 * Written by setStatus and cleanGaat and read on the Timer thread by internalReadRssi; it
	 * becomes true only when CONNECTED arrives.
	 */
	private AtomicBoolean mConnected = new AtomicBoolean(false);
	private long mConnectedTime = 0;

	public BluetoothCommunicate(Context context, Handler handle, BluetoothLeDevice device, int rssi_interval) {
		mContext = context.getApplicationContext();
		mHandle = handle;
		mDevice = device;
		mRssiInterval = rssi_interval;
	}

	@Override
	public void init() {
		// Polling starts even before a connection; each tick is skipped until mConnected is true.
		this.startMonitoringRssiValue();
	}

	@Override
	public boolean isConnected() {
		return mConnected.get();
	}

	@Override
	public void curRssi(int rssi) {
		// The reading is stored on the device with the current wall-clock time; getRssi and
		// getDistance read it back from there.
		mDevice.updateRssiReading(System.currentTimeMillis(), rssi);
	}

	@Override
	public void callback(String server_uuid, String character_uuid,
			String descriptor_uuid, boolean enable, boolean success) {
		if (mHandle != null) {
			String address = mDevice.getAddress();
			Bundle bundle = new Bundle();
			bundle.putString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS", address);
			bundle.putInt("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CTRL_OPT",
					2);
			bundle.putBoolean("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CTRL_OPT_ENABLE",
					enable);
			bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_SERVER_UUID",
					server_uuid);
			bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CHARACTER_UUID",
					character_uuid);
			bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_DESCRIPTOR_UUID",
					descriptor_uuid);
			bundle.putBoolean("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CTRL_OPT_RST",
					success);
			// MSG_CTRL_OPT_OK is the handler's control-result message, which broadcasts the whole bundle.
			Message msg = mHandle.obtainMessage(MessageWhat.MSG_CTRL_OPT_OK);
			msg.obj = mDevice;
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}

	@Override
	public void callback(int type, String server_uuid, String character_uuid,
			byte[] ret, boolean success) {
		if (mHandle != null) {
			String address = mDevice.getAddress();
			Bundle bundle = new Bundle();
			bundle.putString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS", address);
			bundle.putInt("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CTRL_OPT", type);
			bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_SERVER_UUID",
					server_uuid);
			bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CHARACTER_UUID",
					character_uuid);
			// Return data is optional: when ret is null the key is absent, so receivers must
			// handle a missing array.
			if (ret != null) {
				bundle.putByteArray("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_RETURN_DATA",
						ret);
			}
			bundle.putBoolean("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CTRL_OPT_RST",
					success);

			Message msg = mHandle.obtainMessage(MessageWhat.MSG_CTRL_OPT_OK);
			msg.obj = mDevice;
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}

	private void internalReadRssi() {
		// Skips the read while not connected, so ticks before a connection or after a drop do
		// nothing.
		if (mConnected.get()) {
			mBluetoothGatt.readRemoteRssi();
		}
	}

	public BluetoothDevice getDevice() {
		// Returns null when there is no device; getRssi and getDistance assume one.
		return mDevice != null ? mDevice.getDevice() : null;
	}

	public int getRssi() {
		return mDevice.getRssi();
	}

	public double getDistance() {
		return mDevice.getAccuracy();
	}

	public int getCurStatus() {
		return mCurStatus;
	}

	public void enableNotification(int type, String server_uuid,
			String character_uuid, String descriptor_uuid, boolean enable) {
		// Requests go to the GATT callback only while connected and when the device reports a
		// version above 1; otherwise a failed result is sent straight back through callback, so
		// the caller still gets an answer.
		if (mConnected.get() && mDevice.getVersion() > 1) {
			mGattCallback.enableNotification(type, server_uuid, character_uuid,
					descriptor_uuid, enable);
		} else {
			callback(server_uuid, character_uuid, descriptor_uuid, enable,
					false);
		}
	}

	public void sendCommand(int type, String server_uuid,
			String character_uuid, String command) {
		if (mConnected.get() && mDevice.getVersion() > 1) {
			mGattCallback.sendCommand(type, server_uuid, character_uuid,
					command);
		} else {
			// The command's bytes, in the platform default charset, are echoed back as the return
			// data of the failed result.
			callback(type, server_uuid, character_uuid, command.getBytes(),
					false);
		}
	}

	@Override
	public void setStatus(int status) {
		String address = mDevice.getAddress();
		if (status == BluetoothStatus.CONNECTED) {
			// CONNECTED is handled whatever the previous status. The timeout is cancelled first
			// because, if it fired later, it would find CONNECTED and report a dropped link.
			this.removeTimeoutRunable();
			mConnectedTime = System.currentTimeMillis();
			mConnected.set(true);
			this.startMonitoringRssiValue();
			this.sendMsg(MessageWhat.MSG_CONNECT_SUCCESS, address);
			Log.d(TAG, "ConnectSuccess " + address);
		} else if (mCurStatus == BluetoothStatus.CONNECTED
				&& status == BluetoothStatus.DISCONNECTED) {
			this.stopMonitoringRssiValue();
			this.cleanGaat();
			// a link that drops within 5 s of connecting marks the device as invalid
			if ((System.currentTimeMillis() - mConnectedTime) <= 5000) {
				// Example: connected at t and dropped at t+3000 ms lands here; dropped at t+6000
				// ms takes the else branch and reports MSG_CONNECT_DISCONNED_DEVICE.
				this.sendMsg(
						MessageWhat.MSG_CONNECTED_INVAILED_DEVICE,
						address);
				Log.d(TAG, "DisConnect : INVAILED Device " + address);
			} else {
				this.sendMsg(MessageWhat.MSG_CONNECT_DISCONNED_DEVICE,
						address);
				Log.d(TAG, "DisConnect " + address);
			}
		} else if (mCurStatus == BluetoothStatus.CONNECTING
				&& status == BluetoothStatus.DISCONNECTED) {
			// A connect attempt ending before CONNECTED, by timeout or failure, reports MSG_CONNECT_FAILED.
			this.stopMonitoringRssiValue();
			this.removeTimeoutRunable();
			this.cleanGaat();
			this.sendMsg(MessageWhat.MSG_CONNECT_FAILED, address);
			Log.d(TAG, "DisConnect : CONNECT FAILED " + address);
		}
		// Any other transition, such as CONNECTING from connect() or DISCONNECTED while already
		// DISCONNECTED, only records the status and sends nothing, so disConnect on an idle
		// controller is silent.
		mCurStatus = status;
	}

	/**
	 * Periodic RSSI poll; it runs on the Timer's own thread, not the Handler's.
	 */
	class ReadRSSITimerTask extends DefaultTimerTask {

		public ReadRSSITimerTask(BluetoothCommunicate info) {
			super(info);
		}

		@Override
		public void run() {
			BluetoothCommunicate info = mHolder;
			if (info != null) {
				internalReadRssi();
			}
		}
	}

	/**
	 * TimerTask that holds its controller until cancelled, so run can tell whether it was stopped.
	 */
	abstract class DefaultTimerTask extends TimerTask {
		protected BluetoothCommunicate mHolder;

		public DefaultTimerTask(BluetoothCommunicate info) {
			mHolder = info;
		}

		@Override
		public boolean cancel() {
			mHolder = null;
			return super.cancel();
		}
	}

	private void startMonitoringRssiValue() {
		// A timer is created only when none is running, so the calls from init and from CONNECTED
		// do not start two pollers; the stop first discards a half-set pair.
		if ((mReadRssiTimer == null) || (mReadRssiTask == null)) {
			this.stopMonitoringRssiValue();
			mReadRssiTimer = new Timer();
			mReadRssiTask = new ReadRSSITimerTask(this);
			// First read after 100 ms, then every mRssiInterval seconds; 3 gives a 3000 ms period.
			// The long multiply keeps large intervals from overflowing int.
			mReadRssiTimer.schedule(mReadRssiTask, 100, mRssiInterval * 1000L);
		}
	}

	private void stopMonitoringRssiValue() {
		if (mReadRssiTimer != null) {
			mReadRssiTimer.cancel();
			mReadRssiTimer = null;
		}
		if (mReadRssiTask != null) {
			mReadRssiTask.cancel();
			mReadRssiTask = null;
		}
	}

	public boolean connect() {
		boolean bool = false;
		if (mDevice != null) {
			// A call while CONNECTING or CONNECTED starts nothing but still returns true; false
			// comes only when there is no device.
			if ((mCurStatus != BluetoothStatus.CONNECTING)
					&& (mCurStatus != BluetoothStatus.CONNECTED)) {
				// Clears what an earlier attempt left behind: a pending timeout, the poller and
				// any old GATT.
				this.removeTimeoutRunable();
				this.stopMonitoringRssiValue();
				this.cleanGaat();
				Log.d(TAG, "Connect : " + mDevice.getAddress());
				// The timeout is armed before the status changes and before connectGatt, so a
				// connect that never calls back still ends as MSG_CONNECT_FAILED.
				mHandle.postDelayed(mConnectTimeOut, BLUETOOTH_CONNECT_TIMEOUT);
				setStatus(BluetoothStatus.CONNECTING);
				// Each attempt gets a new callback, so the isDisConnect flag that cleanGaat set on
				// the old one does not carry over.
				mGattCallback = new BluetoothCallback(this);
				mBluetoothGatt = mDevice.getDevice().connectGatt(mContext,
						false, mGattCallback);
			}
			bool = true;
		}
		return bool;
	}

	public void disConnect() {
		// Goes through setStatus so the same branches choose the result: a live link reports a
		// drop, a pending one a failure.
		setStatus(BluetoothStatus.DISCONNECTED);
	}

	private void cleanGaat() {
		// Cleared before the GATT check, so timer reads stop even when no GATT exists.
		mConnected.set(false);
		if (mBluetoothGatt != null) {
			// The flag is set before disconnect and close, so it is already true when the callback
			// learns of them.
			mGattCallback.isDisConnect.set(true);
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
		}
	}

	class TimeOutRunnable implements Runnable {
		/**
		 * Runs on the Handler's thread 10 s after connect(); if the status is still CONNECTING it
		 * ends as MSG_CONNECT_FAILED.
		 */
		public void run() {
			setStatus(BluetoothStatus.DISCONNECTED);
			Log.d(TAG, "ConnectTimeOut");
		}
	}

	public void removeTimeoutRunable() {
		mHandle.removeCallbacks(mConnectTimeOut);
	}

	/**
	 * The handler dereferences obj for the connect-result messages, so mDevice must be set.
	 */
	public void sendMsg(int what, String address) {
		if (mHandle != null) {
			Bundle bundle = new Bundle();
			bundle.putString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS", address);
			Message msg = mHandle.obtainMessage(what);
			msg.obj = mDevice;
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}
}
