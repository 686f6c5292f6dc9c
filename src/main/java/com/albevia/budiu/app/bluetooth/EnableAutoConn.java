/*
 * Tracks an auto-connect state per device address in one HashMap guarded by a single lock object,
 * so several threads can update and query it. enableAutoConn marks an address as activating and
 * enableAutoConnSuccess as activated. cancelAutoConn marks it cancelled, and cancelAutoConnSuccess
 * removes the entry. deviceAutoConnState reports ENABLE_STATE_INVALID for any address not in the
 * map.
 */
package com.albevia.budiu.app.bluetooth;

import java.util.HashMap;

public class EnableAutoConn {
	/**
	 * INVALID is never stored. It only signals that no entry exists for an address.
	 */
	public static final int ENABLE_STATE_INVALID = -1;
	public static final int ENABLE_STATE_CANCEL = 0;
	public static final int ENABLE_STATE_ACTIVATING = 1;
	public static final int ENABLE_STATE_ACTIVATED = 2;
	
	private static final String TAG = EnableAutoConn.class.getSimpleName();

	/**
	 * Every map access synchronizes on this object, because HashMap itself is not thread-safe.
	 */
	private Object mLock;
	private HashMap<String, Integer> mENABLEDevices;
	
	public EnableAutoConn() {
		mLock = new Object();
		mENABLEDevices = new HashMap<String, Integer>();
	}
	
	/**
	 * Each setter overwrites any earlier state for the address without checking it. For example,
	 * calling enableAutoConnSuccess on an unknown address goes straight to ACTIVATED.
	 */
	public void enableAutoConn(String address) {
		synchronized(mLock) {
			mENABLEDevices.put(address, ENABLE_STATE_ACTIVATING); 
		}
	}
	
	public void enableAutoConnSuccess(String address) {
		synchronized(mLock) {
			mENABLEDevices.put(address, ENABLE_STATE_ACTIVATED);
		}
	}
	
	public void cancelAutoConn(String address) {
		synchronized(mLock) {
			mENABLEDevices.put(address, ENABLE_STATE_CANCEL);
		}
	}
	
	public void cancelAutoConnSuccess(String address) {
		synchronized(mLock) {
			// Removing the entry, rather than storing a value, makes the address report INVALID
			// again.
			mENABLEDevices.remove(address);
		}
	}
	
	public int deviceAutoConnState(String address) {
		synchronized(mLock) {
			Integer state = mENABLEDevices.get(address);
			// A missing address gives a null Integer. Unboxing that null without this check would
			// throw NullPointerException.
			if(state == null) {
				return ENABLE_STATE_INVALID;
			}
			else {
				return state.intValue();
			}
		}
	}
}
