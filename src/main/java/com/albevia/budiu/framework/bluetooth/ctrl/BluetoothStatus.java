/*
 * Plain int connection states, compared by value in the controller and the handler.
 */
package com.albevia.budiu.framework.bluetooth.ctrl;

public class BluetoothStatus {

	public static int CONNECTING = 0;
	public static int CONNECTED = 1;
	public static int DISCONNECTED = -1;

}
