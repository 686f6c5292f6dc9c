/*
 * Bridges Android's BLE GATT callbacks and a BluetoothCommunicateCallback listener. Outgoing
 * requests (turn notifications or indications on or off, write or read a characteristic) go
 * through the BluetoothGatt captured from connection-state events, and each asynchronous GATT
 * result becomes a listener call keyed by four-character short UUIDs. A request that cannot be
 * started reports failure to the listener at once; a started one is reported later from the
 * matching onDescriptorWrite, onCharacteristicWrite or onCharacteristicRead. The shared
 * isDisConnect flag gates both directions: once set, requests fail straight away and incoming
 * callbacks are dropped. In this class, CONNECTED status is set only after a successful RSSI read
 * that follows the connect event.
 */
package com.albevia.budiu.framework.bluetooth.ctrl;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.albevia.budiu.framework.bluetooth.util.ByteUtils;
import com.albevia.budiu.framework.bluetooth.util.CHexConver;
import com.albevia.budiu.framework.log.Log;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothCallback extends BluetoothGattCallback {
	
	private static final String TAG = BluetoothCallback.class.getSimpleName();
	/**
	 * Bluetooth base UUID template. A short id such as "abcd" replaces "xxxx", giving
	 * "0000abcd-0000-1000-8000-00805f9b34fb". The reverse step, substring(4, 8) on a UUID string,
	 * takes the same four characters back out.
	 */
	private static final String UUID_COMMON = "0000xxxx-0000-1000-8000-00805f9b34fb";
	
	/**
	 * Type codes used both for requests and for listener results. onCharacteristicChanged also
	 * reports under TYPE_READ, and onServicesDiscovered passes a literal 0, which equals
	 * TYPE_READ.
	 */
	public static final int TYPE_READ = 0;
	public static final int TYPE_WRITE = 1;
	public static final int TYPE_NOTIFICATION = 2;
	public static final int TYPE_INDICATION = 3;

	/**
	 * Receives every result and status change; it is set once in the constructor.
	 */
	private BluetoothCommunicateCallback callback;
	/**
	 * Assigned only in onConnectionStateChange while not disconnected. enableNotification and
	 * sendCommand dereference it, so they must not be called before the first connection-state
	 * callback.
	 */
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Public so the owner can set it. Once true, requests report failure without touching GATT,
	 * and every callback below returns without acting; nothing in this class sets it back.
	 */
	public AtomicBoolean isDisConnect = new AtomicBoolean(false);
	
	public BluetoothCallback(BluetoothCommunicateCallback info) {
		this.callback = info;
	}
	
	/**
	 * Turns notification or indication on or off for a characteristic named by short UUIDs, in two
	 * steps. setCharacteristicNotification enables delivery locally, then a write of the
	 * descriptor named by descriptor_uuid tells the remote device. Only a failed start is reported
	 * here; a started descriptor write is reported from onDescriptorWrite. Any type other than
	 * TYPE_NOTIFICATION or TYPE_INDICATION always fails.
	 */
	public void enableNotification(int type, String server_uuid, String character_uuid, String descriptor_uuid, boolean enable){
		
		if (isDisConnect.get()) {
			callback.callback(server_uuid, character_uuid, descriptor_uuid, enable, false);
		} else {

			// Stays false unless writeDescriptor accepts the request. A missing service,
			// characteristic or descriptor, a missing property, or a refused local enable all
			// leave it false.
			boolean success = false;
			String server_u = UUID_COMMON.replace("xxxx", server_uuid);
			BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(server_u));
			if (service != null) {
				String character_u = UUID_COMMON.replace("xxxx", character_uuid);
				BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(character_u));
				if (characteristic != null) {
					
					if (type == TYPE_NOTIFICATION) {
						// The characteristic must advertise NOTIFY; otherwise nothing is sent and
						// the request fails.
						if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
							boolean notification = mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
							Log.d(TAG, "notification for updates " + (notification ? "successfully" : "unsuccessfully") 
									+ " Server UUID : " + server_uuid + " Characteristic UUID : " + character_uuid 
									+ " Enable : " + enable);
							if (notification) {
								Log.d(TAG, "writing " + (enable ? "enable" : "disable") + " descriptor notification");
								String descriptor_u = UUID_COMMON.replace("xxxx", descriptor_uuid);
								BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(descriptor_u));
								if (descriptor != null) {
									descriptor
											.setValue(enable ? 
													BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
													: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
									success = mBluetoothGatt.writeDescriptor(descriptor);
									Log.d(TAG, "writing " + (enable ? "enable" : "disable") + " descriptor notification :" + success);
								}
								
								// Logs every descriptor UUID of the characteristic, whether or not
								// the wanted descriptor was found.
								List<BluetoothGattDescriptor> bgds = characteristic.getDescriptors();
								for (BluetoothGattDescriptor dp : bgds) {
									Log.d(TAG, "Descriptor UUID : " + dp.getUuid().toString());
								}
							}
						}
					} else if (type == TYPE_INDICATION) {
						// Follows the notification branch, but requires the INDICATE property and
						// writes ENABLE_INDICATION_VALUE when enabling.
						if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
							boolean indication = mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
							Log.d(TAG, "indication for updates " + (indication ? "successfully" : "unsuccessfully") 
										+ " Server UUID : " + server_uuid + " Characteristic UUID : " + character_uuid
										+ " Enable : " + enable);
							if (indication) {
								Log.d(TAG, "writing " + (enable ? "enable" : "disable") + " descriptor indication");
								String descriptor_u = UUID_COMMON.replace("xxxx", descriptor_uuid);
								BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(descriptor_u));
								if (descriptor != null) {
									descriptor
											.setValue(enable ? 
													BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
													: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
									success = mBluetoothGatt.writeDescriptor(descriptor);
									Log.d(TAG, "writing " + (enable ? "enable" : "disable") + " descriptor indication :" + success);
								}
								
								List<BluetoothGattDescriptor> bgds = characteristic.getDescriptors();
								for (BluetoothGattDescriptor dp : bgds) {
									Log.d(TAG, "Descriptor UUID : " + dp.getUuid().toString());
								}
							}
						}
					}
				}
			}
			
			// Reports failure only; on success the listener hears from onDescriptorWrite instead.
			if (!success) {
				callback.callback(server_uuid, character_uuid, descriptor_uuid, enable, success);	
			}
		}
	}
	
	/**
	 * Starts a write or read of a characteristic named by short UUIDs. For TYPE_WRITE,
	 * CHexConver.hexStr2Bytes turns the command string into the bytes written. For TYPE_READ the
	 * command is used only in a failure report, and any other type fails.
	 */
	public void sendCommand(int type, String server_uuid, String character_uuid, String command) {
		
		if (isDisConnect.get()) {
			// The failure report carries command.getBytes(), the characters of the command string
			// rather than the converted bytes.
			callback.callback(type, server_uuid, character_uuid, command.getBytes(), false);
		} else {
			boolean success = false;
			String server_u = UUID_COMMON.replace("xxxx", server_uuid);
			BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(server_u));
			if (service != null) {
				String character_u = UUID_COMMON.replace("xxxx", character_uuid);
				BluetoothGattCharacteristic characteristic = service
						.getCharacteristic(UUID.fromString(character_u));
				if (characteristic != null) {
					if (type == TYPE_WRITE) {
						Log.d(TAG, "sendCommand write Server UUID : " + server_uuid + " Characteristic UUID : " + character_uuid + " Command : " + command);
						characteristic.setValue(CHexConver.hexStr2Bytes(command));
						// writeCharacteristic only starts the request; the result arrives in
						// onCharacteristicWrite.
						success = mBluetoothGatt.writeCharacteristic(characteristic);
						Log.d(TAG, "writing " + character_uuid + " characteristic :" + success);
					} else if (type == TYPE_READ) {
						Log.d(TAG, "sendCommand read Server UUID : " + server_uuid + " Characteristic UUID : " + character_uuid);
						// The value read arrives later in onCharacteristicRead.
						success = mBluetoothGatt.readCharacteristic(characteristic);
						Log.d(TAG, "reading " + character_uuid + " characteristic :" + success);
					}
				}
			}
			
			if (!success) {
				callback.callback(type, server_uuid, character_uuid, command.getBytes(), success);
			}
		}
	}
	
	/**
	 * On connect, logs any cached services, starts service discovery and an RSSI read, then calls
	 * callback.init(). On disconnect it sets DISCONNECTED. The gatt is stored for later requests
	 * on each event that arrives while not disconnected.
	 */
	@Override
	public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
		
		if (!isDisConnect.get()) {
		
			this.mBluetoothGatt = gatt;
			switch (newState) {
			// The status argument is ignored.
			case BluetoothProfile.STATE_CONNECTED:
				
				// If a GATT call throws, the exception is only printed, and callback.init() still
				// runs.
				try {
					List<BluetoothGattService> bgss = gatt.getServices();
					if (bgss != null && bgss.size() > 0) {
						Log.d(TAG, "onConnectionStateChange services size : " + bgss.size());
						for (BluetoothGattService bgs : bgss) {
							if (bgs != null) {
								Log.d(TAG, "onConnectionStateChange service uuid ===> : " + bgs.getUuid().toString());
							}
						}
					} else {
						Log.d(TAG, "onConnectionStateChange services is null");
					}
					
					gatt.discoverServices();
					// A successful result in onReadRemoteRssi is what sets CONNECTED status.
					gatt.readRemoteRssi();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.d(TAG, "onConnectionStateChange STATE_CONNECTED");
				callback.init();
				break;
			case BluetoothProfile.STATE_DISCONNECTED:
				callback.setStatus(BluetoothStatus.DISCONNECTED);
				Log.d(TAG, "onConnectionStateChange DISCONNECTED");
				break;
			default:
				break;
			}
		}
	}
	

	/**
	 * Reports the discovery outcome through the type-based listener with type 0, placeholder ids
	 * "0000" and null data. The listener has to tell it apart from a real read by those values.
	 */
	@Override
	public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
		
		if (!isDisConnect.get()) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				callback.callback(0, "0000", "0000", null, true);
				Log.d(TAG, "onServicesDiscovered : success");
			} else {
				callback.callback(0, "0000", "0000", null, false);
				Log.d(TAG, "onServicesDiscovered : failed");
			}
		}
	}

	/**
	 * Sets CONNECTED when a read succeeds while the listener reports not connected, then passes
	 * each successful RSSI value on. Failed reads are ignored.
	 */
	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		if (!isDisConnect.get()) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (!callback.isConnected()) {
					callback.setStatus(BluetoothStatus.CONNECTED);
					Log.d(TAG, "onReadRemoteRssi STATE_CONNECTED");
				}
				
				callback.curRssi(rssi);
				Log.d(TAG, "onReadRemoteRssi rssi " + rssi);
			}
		}
	}

	/**
	 * Reports a finished write as TYPE_WRITE, with the characteristic's current value and whether
	 * status was GATT_SUCCESS.
	 */
	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			                          BluetoothGattCharacteristic characteristic,
			                          int status) {
		
		if (!isDisConnect.get()) {
		
			// The ids stay empty strings when the service or characteristic is missing.
			// substring(4, 8) returns the short id, so "0000abcd-0000-1000-8000-00805f9b34fb"
			// gives "abcd".
			String server_uuid = "";
			String character_uuid = "";
			if (characteristic != null) {
				BluetoothGattService bgs = characteristic.getService();
				if (bgs != null) {
					server_uuid = bgs.getUuid().toString().substring(4, 8);
				}
				
				character_uuid = characteristic.getUuid().toString().substring(4, 8);
			}
			
			byte[] data = characteristic.getValue();
			
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.w(TAG, "onCharacteristicWrite received: success write Server UUID : " + server_uuid  
						+ " Characteristic UUID : " + character_uuid
						+ " data : " + (data == null ? "" : " value : " + ByteUtils.byteArrayToHexString(data)));
				callback.callback(TYPE_WRITE, server_uuid, character_uuid, data, true);
			} else {
				Log.w(TAG, "onCharacteristicWrite received: failed write Server UUID : " + server_uuid  
						+ " Characteristic UUID : " + character_uuid
						+ " data : " + (data == null ? "" : " value : " + ByteUtils.byteArrayToHexString(data)));
				callback.callback(TYPE_WRITE, server_uuid, character_uuid, data, false);
			}
		}
	}

	/**
	 * Incoming notifications and indications are reported as TYPE_READ with success true, so the
	 * listener sees them as successful reads.
	 */
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {

		if (!isDisConnect.get()) {
			String server_uuid = "";
			String character_uuid = "";
			if (characteristic != null) {
				BluetoothGattService bgs = characteristic.getService();
				if (bgs != null) {
					server_uuid = bgs.getUuid().toString().substring(4, 8);
				}
				
				character_uuid = characteristic.getUuid().toString().substring(4, 8);
			}
			
			byte[] data = characteristic.getValue();
			
			Log.w(TAG, "onCharacteristicChanged received: success Server UUID : " + server_uuid  
					+ " Characteristic UUID : " + character_uuid
					+ " data : " + (data == null ? "" : " value : " + ByteUtils.byteArrayToHexString(data)));
			callback.callback(TYPE_READ, server_uuid, character_uuid, data, true);
		}
	}
	
	/**
	 * Completes a read started by sendCommand, reporting the value and success according to
	 * status.
	 */
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		if (!isDisConnect.get()) {
			String server_uuid = "";
			String character_uuid = "";
			if (characteristic != null) {
				BluetoothGattService bgs = characteristic.getService();
				if (bgs != null) {
					server_uuid = bgs.getUuid().toString().substring(4, 8);
				}
				
				character_uuid = characteristic.getUuid().toString().substring(4, 8);
			}
			
			byte[] data = characteristic.getValue();
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.w(TAG, "onCharacteristicRead received: success read Server UUID : " + server_uuid  
						+ " Characteristic UUID : " + character_uuid
						+ " data : " + (data == null ? "" : " value : " + ByteUtils.byteArrayToHexString(data)));
				callback.callback(TYPE_READ, server_uuid, character_uuid, data, true);
				
			} else {
				Log.w(TAG, "onCharacteristicRead received: failed read Server UUID : " + server_uuid  
						+ " Characteristic UUID : " + character_uuid
						+ " data : " + (data == null ? "" : " value : " + ByteUtils.byteArrayToHexString(data)));
				callback.callback(TYPE_READ, server_uuid, character_uuid, data, false);
			}
		}
	}

	/**
	 * Completes a descriptor write started by enableNotification. It recovers the service,
	 * characteristic and descriptor short ids by walking up from the descriptor.
	 */
	@Override
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		if (!isDisConnect.get()) {
			String server_uuid = "";
			String character_uuid = "";
			String descriptor_uuid = "";
			byte[] data = null;
			if (descriptor != null) {
				descriptor_uuid = descriptor.getUuid().toString().substring(4, 8);
				data = descriptor.getValue();
				
				BluetoothGattCharacteristic bgc = descriptor.getCharacteristic();
				if (bgc != null) {
					BluetoothGattService bgs = bgc.getService();
					if (bgs != null) {
						server_uuid = bgs.getUuid().toString().substring(4, 8);
					}
					
					character_uuid = bgc.getUuid().toString().substring(4, 8);
				}
			}
			
			// enable is true when the written value is present and differs from
			// DISABLE_NOTIFICATION_VALUE. An enable-indication value therefore also counts as
			// enabled, and a null value counts as disabled. Both arrays are compared as new String
			// values.
			boolean enable = false;
			if (data != null && !new String(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE).equals(new String(data))) {
				enable = true;
			}
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.w(TAG, "onDescriptorWrite received: success descriptor Server UUID : " + server_uuid  
						+ " Characteristic UUID : " + character_uuid
						+ " Descriptor UUID : " + descriptor_uuid
						+ " data : " + (data == null ? "" : " value : " + ByteUtils.byteArrayToHexString(data)));
				// Uses the same five-argument listener form as the immediate failure report in
				// enableNotification.
				callback.callback(server_uuid, character_uuid, descriptor_uuid, enable, true);
				
			} else {
				Log.w(TAG, "onDescriptorWrite received: failed descriptor Server UUID : " + server_uuid  
						+ " Characteristic UUID : " + character_uuid
						+ " Descriptor UUID : " + descriptor_uuid
						+ " data : " + (data == null ? "" : " value : " + ByteUtils.byteArrayToHexString(data)));
				callback.callback(server_uuid, character_uuid, descriptor_uuid, enable, false);
			}
		}
	}
}
