/*
 * Keeps one BluetoothCommunicate per device address, each built with this handler, so its results
 * return here as messages on the same Looper. Request messages (connect, remove, read RSSI,
 * control operation) go to the matching controller. Result messages are passed to the
 * BluetoothLeService that mContext must be, and control results are also rebroadcast as intents.
 * Every case reads the device address from the message data, and the result cases also use the
 * BluetoothLeDevice in obj.
 */
package com.albevia.budiu.framework.bluetooth.ctrl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.albevia.budiu.framework.bluetooth.BluetoothLeDevice;
import com.albevia.budiu.framework.bluetooth.services.BluetoothLeService;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.bluetooth.MessageWhat;

import java.util.HashMap;
import java.util.Map;

public class BluetoothHandler extends Handler {

	private static final String TAG = BluetoothHandler.class.getSimpleName();

	private Context mContext;

	/**
	 * Keyed by device address. A failed connect keeps its entry, which the next MSG_CONNECT for
	 * that address reuses; only the drop results, clear and close remove entries.
	 */
	private Map<String, BluetoothCommunicate> mConnectedDevices;

	public BluetoothHandler(Context context) {
		mContext = context;
		mConnectedDevices = new HashMap<String, BluetoothCommunicate>();
	}

	/**
	 * After MSG_QUIT the map is null and every later message is ignored.
	 */
	private void close() {
		this.clear();
		mConnectedDevices = null;
		mContext = null;
	}

	private void clear() {
		if (mConnectedDevices != null) {
			// disConnect only posts its result messages to this handler, so the map does not
			// change during the loop; those messages arrive after clear and find no entry left to
			// remove.
			for (Map.Entry<String, BluetoothCommunicate> entry : mConnectedDevices
					.entrySet()) {
				BluetoothCommunicate ctrl = entry.getValue();
				ctrl.disConnect();
			}
			mConnectedDevices.clear();
		}
	}

	private void remove(String mac) {
		if (mConnectedDevices != null) {
			mConnectedDevices.remove(mac);
		}
	}

	private void connectDevice(BluetoothLeDevice device, String mac,
			int rssi_interval) {
		if (mConnectedDevices != null) {
			BluetoothCommunicate ctrl = mConnectedDevices.get(mac);
			// One controller per address. A connecting or connected one gets a reconnect message to
			// the client (the monitor reads it on its Messenger) instead of a second connect; a
			// disconnected one is reused.
			if (ctrl != null) {
				if ((ctrl.getCurStatus() == BluetoothStatus.CONNECTED)
						|| (ctrl.getCurStatus() == BluetoothStatus.CONNECTING)) {
					Bundle bundle = new Bundle();
					bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_WHAT",
							"com.albevia.budiu.button.bluetooth.ACTION_GATT_RECONNECTED");
					bundle.putString(
							"com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS", mac);
					Message message = Message.obtain();
					message.setData(bundle);
					((BluetoothLeService) mContext).sendMessage2Client(message);
					return;
				}
			} else {
				// The controller posts its results back to this handler.
				ctrl = new BluetoothCommunicate(mContext, this, device,
						rssi_interval);
				mConnectedDevices.put(mac, ctrl);
			}
			// A reused controller keeps the device and RSSI interval it was created with; the
			// arguments are used only for a new one.
			ctrl.connect();
		}
	}

	private void closeDevice(String mac) {
		if (mConnectedDevices != null) {
			BluetoothCommunicate ctrl = mConnectedDevices.get(mac);
			if (ctrl != null) {
				// An unknown address is ignored.
				ctrl.disConnect();
			}
		}
	}

	private void readRssi(String mac) {

		if (mConnectedDevices != null) {

			BluetoothCommunicate ctrl = mConnectedDevices.get(mac);
			// Defaults reported when the address has no controller or it is not connected: RSSI 0
			// and distance -1.
			int rssi = 0;
			double distance = -1;
			if (ctrl != null && ctrl.isConnected()) {
				rssi = ctrl.getRssi();
				distance = ctrl.getDistance();
			}

			// 修改 Rssi
			BluetoothLeService service = (BluetoothLeService) mContext;
			// The service is updated and the broadcast sent even when the defaults are reported.
			service.updateRssi(mac, distance);

			Intent rssiIntent = new Intent("com.albevia.budiu.button.bluetooth.ACTION_READ_RSSI");
			rssiIntent.putExtra("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS", mac);
			Bundle bundle = new Bundle();
			bundle.putInt("com.albevia.budiu.button.bluetooth.EXTRA_RSSI", rssi);
			bundle.putDouble("com.albevia.budiu.button.bluetooth.EXTRA_DISTANCE", distance);
			rssiIntent.putExtras(bundle);

			mContext.sendBroadcast(rssiIntent);
		}
	}

	private void ctrlOpt(String mac, Bundle bundle) {
		if (mConnectedDevices != null && bundle != null) {

			BluetoothCommunicate ctrl = mConnectedDevices.get(mac);
			// An unknown address is dropped with no result message, unlike a known but unconnected
			// device, which gets a failed result.
			if (ctrl != null) {
				int type = bundle
						.getInt("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CTRL_OPT");
				String server_uuid = bundle
						.getString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_SERVER_UUID");
				String character_uuid = bundle
						.getString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CHARACTER_UUID");

				// types 2 and 3 toggle notification / indication, the rest are commands
				if (type == BluetoothCallback.TYPE_NOTIFICATION
						|| type == BluetoothCallback.TYPE_INDICATION) {
					String descriptor_uuid = bundle
							.getString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_DESCRIPTOR_UUID");
					boolean enable = bundle
							.getBoolean("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CTRL_OPT_ENABLE");
					ctrl.enableNotification(type, server_uuid, character_uuid,
							descriptor_uuid, enable);
				} else {
					String command = bundle
							.getString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_COMMAND");
					ctrl.sendCommand(type, server_uuid, character_uuid, command);
				}
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg != null && mConnectedDevices != null) {
			// getData never returns null, so reading from all is safe, though address may be null;
			// obj is set by controllers on their result messages.
			BluetoothLeDevice device = (BluetoothLeDevice) msg.obj;
			Bundle all = msg.getData();
			String address = all
					.getString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS");
			switch (msg.what) {
			case MessageWhat.MSG_QUIT:
				this.close();
				Log.d(TAG, "msg: MSG_QUIT");
				break;
			case MessageWhat.MSG_CONNECT:
				int rssi_interval = all.getInt(
						"com.albevia.budiu.button.bluetooth.EXTRA_RSSI_INTERVAL", 3);
				String txt = "SUCCESS";
				if (device != null) {
					this.connectDevice(device, address, rssi_interval);
				} else {
					txt = "FAILED";
				}
				Log.d(TAG, "msg: MSG_CONNECT " + address + " " + txt);
				break;
			// The connect-result cases below need a device in obj.
			case MessageWhat.MSG_CONNECT_SUCCESS:
				// Each result case casts mContext, so the handler must be built with the
				// BluetoothLeService itself.
				BluetoothLeService srvConnectSuccess = (BluetoothLeService) mContext;
				srvConnectSuccess.connected(address, device.getAccuracy());
				Log.d(TAG, "msg: MSG_CONNECT_SUCCESS " + address);
				break;
			case MessageWhat.MSG_CONNECT_FAILED:
				BluetoothLeService srvConnectFailed = (BluetoothLeService) mContext;
				srvConnectFailed
						.connect_failed(address, device.getAccuracy());
				Log.d(TAG, "msg: MSG_CONNECT_FAILED " + address);
				break;
			case MessageWhat.MSG_CONNECTED_INVAILED_DEVICE:
				// Both drop results remove the entry before telling the service, so the next
				// MSG_CONNECT builds a new controller.
				this.remove(address);
				BluetoothLeService srvInvaiedDevice = (BluetoothLeService) mContext;
				srvInvaiedDevice.disconnect(address, device.getAccuracy());
				Log.d(TAG, "msg: MSG_CONNECTED_INVAILED_DEVICE " + address);
				break;
			case MessageWhat.MSG_CONNECT_DISCONNED_DEVICE:
				this.remove(address);
				BluetoothLeService srvDisconnect = (BluetoothLeService) mContext;
				srvDisconnect.disconnect(address, device.getAccuracy());
				Log.d(TAG, "msg: MSG_CONNECT_DISCONNED_DEVICE " + address);
				break;
			case MessageWhat.MSG_REMOVE_DEVICE:
				// Only disconnects; the entry goes only if this yields MSG_CONNECT_DISCONNED_DEVICE or
				// MSG_CONNECTED_INVAILED_DEVICE.
				this.closeDevice(address);
				Log.d(TAG, "msg: MSG_REMOVE_DEVICE " + address);
				break;
			case MessageWhat.MSG_REMOVE_ALL_DEVICES:
				this.clear();
				Log.d(TAG, "msg: MSG_REMOVE_ALL_DEVICES");
				break;
			case MessageWhat.MSG_READ_RSSI:
				this.readRssi(address);
				Log.d(TAG, "msg: MSG_READ_RSSI " + address);
				break;
			case MessageWhat.MSG_CTRL_OPT_OK:
				boolean success = all
						.getBoolean("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CTRL_OPT_RST");
				int ready_type = all
						.getInt("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CTRL_OPT");
				String ready_server_uuid = all
						.getString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_SERVER_UUID",
								"");
				String ready_character_uuid = all
						.getString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CHARACTER_UUID",
								"");
				// a read result on the "0000" service/characteristic pair signals the device is ready
				if (ready_type == 0
						&& "0000".equals(ready_server_uuid)
						&& "0000".equals(ready_character_uuid)) {
					BluetoothLeService srvReady = (BluetoothLeService) mContext;
					srvReady.ready(address, device.getAccuracy());
				}
				Intent ctrlIntent = new Intent(
						"com.albevia.budiu.button.bluetooth.ACTION_CTRL_OPT");
				// The whole result bundle, address included, is copied into the broadcast.
				ctrlIntent.putExtras(all);
				mContext.sendBroadcast(ctrlIntent);
				Log.d(TAG, "msg: MSG_CTRL_OPT_OK " + address + " success: "
						+ success);
				break;
			case MessageWhat.MSG_CTRL_OPT:
				this.ctrlOpt(address, all);
				// ctrlOpt has already run; the fields are read again here, with "" defaults, only
				// for the log line.
				int ctrl_type = all
						.getInt("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CTRL_OPT");
				String ctrl_server_uuid = all
						.getString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_SERVER_UUID",
								"");
				String ctrl_character_uuid = all
						.getString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CHARACTER_UUID",
								"");
				String stype;
				// Anything else is a read, matching the split in ctrlOpt.
				if (ctrl_type == BluetoothCallback.TYPE_WRITE) {
					stype = "write";
				} else if (ctrl_type == BluetoothCallback.TYPE_NOTIFICATION) {
					stype = "notification";
				} else if (ctrl_type == BluetoothCallback.TYPE_INDICATION) {
					stype = "indication";
				} else {
					stype = "read";
				}
				Log.d(TAG, "msg: MSG_CTRL_OPT " + address + " type = " + stype
						+ " server_uuid = " + ctrl_server_uuid
						+ " character_uuid " + ctrl_character_uuid);
				break;
			default:
				break;
			}
		}
	}
}
