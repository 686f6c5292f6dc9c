/*
 * Methods BluetoothCommunicate implements to receive connection status, RSSI readings and the
 * results of notification changes and commands; init starts RSSI polling.
 */
package com.albevia.budiu.framework.bluetooth.ctrl;

public interface BluetoothCommunicateCallback  {
	

	public void init() ;
	public boolean isConnected();
	public void curRssi(int rssi) ;
	public void setStatus(int status);
	public void callback(String server_uuid, String character_uuid,
			String descriptor_uuid, boolean enable, boolean success);
	public void callback(int type, String server_uuid,
			String character_uuid, byte[] ret, boolean success);
}
