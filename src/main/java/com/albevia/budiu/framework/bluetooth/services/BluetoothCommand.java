/*
 * Defines the string keys that Bluetooth components in this package put into and read from Android
 * Intents. The first group names actions and the second names extras. All are public static final
 * Strings with no logic, so a sender and a receiver work together only when they use the same
 * value.
 */
package com.albevia.budiu.framework.bluetooth.services;

/**
 * Has no state and no methods. Each field is a compile-time constant, so Java copies its value
 * into every class that reads it, and a changed value only takes effect in classes rebuilt after
 * the change.
 */
public class BluetoothCommand {
	//INTENT actions
	public static final String ACTION_WHAT = "com.albevia.budiu.button.bluetooth.ACTION_WHAT";
	public static final String ACTION_BIND_CLIENT_MESSAGER = "com.albevia.budiu.button.bluetooth.ACTION_BIND_CLIENT_MESSAGER";
	public static final String ACTION_APP_BOOT = "com.albevia.budiu.button.bluetooth.ACTION_APP_BOOT";
	public static final String ACTION_START_SCAN = "com.albevia.budiu.button.bluetooth.ACTION_START_SCAN";
	public static final String ACTION_STOP_SCAN = "com.albevia.budiu.button.bluetooth.ACTION_STOP_SCAN";
	public static final String ACTION_SCAN_RESULT = "com.albevia.budiu.button.bluetooth.ACTION_SCAN_RESULT";

	public static final String ACTION_FIND_BIND_DEVICE = "com.albevia.budiu.button.bluetooth.ACTION_FIND_BIND_DEVICE";

	public static final String ACTION_CONNECT_DEVICE = "com.albevia.budiu.button.bluetooth.ACTION_CONNECT_DEVICE";
	public static final String ACTION_DISCONNECT_DEVICE = "com.albevia.budiu.button.bluetooth.ACTION_DISCONNECT_DEVICE";

	public static final String ACTION_DISCONNECT_ALL_DEVICES = "com.albevia.budiu.button.bluetooth.ACTION_DISCONNECT_ALL_DEVICES";

	public static final String ACTION_GET_ALL_CONNECTED_DEVICES = "com.albevia.budiu.button.bluetooth.ACTION_GET_ALL_CONNECTED_DEVICES";
	
	public static final String ACTION_READ_RSSI = "com.albevia.budiu.button.bluetooth.ACTION_READ_RSSI";

	public static final String ACTION_SET_CONNECT_MODE = "com.albevia.budiu.button.bluetooth.ACTION_SET_CONNECT_MODE";
	
	public static final String ACTION_SERVICE_EXIST = "com.albevia.budiu.button.bluetooth.ACTION_SERVICE_EXIST";

	/**
	 * The values of the first four constants here end differently from their names:
	 * ACTION_CONNECT_SUCCESS, for example, carries ACTION_GATT_CONNECTED. Receivers see only the
	 * value, so trace a broadcast by its value rather than by the constant name.
	 */
	public static final String ACTION_CONNECT_SUCCESS = "com.albevia.budiu.button.bluetooth.ACTION_GATT_CONNECTED";
	public static final String ACTION_CONNECT_DISCONNECTED = "com.albevia.budiu.button.bluetooth.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_RECONNECT_SUCCESS = "com.albevia.budiu.button.bluetooth.ACTION_GATT_RECONNECTED";
	public static final String ACTION_CONNECT_FAILED = "com.albevia.budiu.button.bluetooth.ACTION_GATT_CONNECT_FAILED";
	public static final String ACTION_CONNECT_RETRY_REMIND = "com.albevia.budiu.button.bluetooth.ACTION_CONNECT_RETRY_REMIND";

	public static final String ACTION_CTRL_OPT = "com.albevia.budiu.button.bluetooth.ACTION_CTRL_OPT";

	//INTENT extras
	public static final String ACTION_EXTRA_COMMAND = "com.albevia.budiu.button.bluetooth.ACTION_EXTRA_COMMAND";

	/**
	 * These extra keys have the ACTION_ prefix in their names, yet several values use an EXTRA_
	 * form, such as EXTRA_DEVICE_ADDRESS here. putExtra and the matching getter must use the
	 * identical key, or the getter returns its default.
	 */
	public static final String ACTION_EXTRA_MAC = "com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS";
	public static final String ACTION_EXTRA_PSW = "com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_PASSWORD";

	public static final String ACTION_EXTRA_RSSI = "com.albevia.budiu.button.bluetooth.EXTRA_RSSI";
	public static final String ACTION_EXTRA_DEVICE = "com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_OBJ";
	public static final String ACTION_EXTRA_SCANRECORD = "com.albevia.budiu.button.bluetooth.EXTRA_SCANRECORD";

	public static final String ACTION_EXTRA_DISTANCE = "com.albevia.budiu.button.bluetooth.EXTRA_DISTANCE";
	public static final String ACTION_EXTRA_RSSI_INTERVAL = "com.albevia.budiu.button.bluetooth.EXTRA_RSSI_INTERVAL";
	
	/**
	 * The three UUID keys are distinct strings, so all three UUIDs can travel in one Intent
	 * without overwriting each other.
	 */
	public static final String ACTION_EXTRA_SERVER_UUID = "com.albevia.budiu.button.bluetooth.ACTION_EXTRA_SERVER_UUID";
	public static final String ACTION_EXTRA_CHARACTER_UUID = "com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CHARACTER_UUID";
	public static final String ACTION_EXTRA_DESCRIPTOR_UUID = "com.albevia.budiu.button.bluetooth.ACTION_EXTRA_DESCRIPTOR_UUID";
	public static final String ACTION_EXTRA_DEVICES = "com.albevia.budiu.button.bluetooth.EXTRA_DEVICES";
	public static final String ACTION_EXTRA_RETURN_DATA = "com.albevia.budiu.button.bluetooth.ACTION_EXTRA_RETURN_DATA";
	public static final String ACTION_EXTRA_CONNECT_MODE = "com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CONNECT_MODE";
	public static final String ACTION_EXTRA_AUTO_CONN_MODE = "com.albevia.budiu.button.bluetooth.ACTION_EXTRA_AUTO_CONN_MODE";
	
	/**
	 * These three keys are distinct, so one Intent can carry all three values side by side.
	 */
	public static final String ACTION_EXTRA_CTRL_OPT = "com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CTRL_OPT";
	public static final String ACTION_EXTRA_CTRL_OPT_ENABLE = "com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CTRL_OPT_ENABLE";
	public static final String ACTION_EXTRA_CTRL_OPT_RST = "com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CTRL_OPT_RST";
}
