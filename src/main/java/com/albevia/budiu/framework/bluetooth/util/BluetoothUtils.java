/*
 * Static helpers that get the BluetoothAdapter from the BLUETOOTH_SERVICE system service, report
 * whether the device declares Bluetooth LE and whether the adapter is enabled, and open the system
 * prompt to turn Bluetooth on. BluetoothLeScanner uses getBluetoothAdapter both to check the
 * enabled state and to get the adapter it scans with.
 */
package com.albevia.budiu.framework.bluetooth.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class BluetoothUtils {
    /**
     * 获得蓝牙BluetoothAdapter
     * 
     * @param context
     * @return
     */
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        // A null context yields null without touching any system service.
        BluetoothAdapter adapter = null;
        if (context != null) {
            BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = btManager.getAdapter();
        }
        return adapter;
    }

    /**
     * 是否支持蓝牙4.0
     * 
     * @param context
     * @return
     */
    public static boolean isBluetoothLeSupported(Context context) {
        boolean isSupport = false;
        if (context != null) {
            isSupport = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }
        return isSupport;
    }

    /**
     * 蓝牙是否开启
     * 
     * @param context
     * @return
     */
    public static boolean isBluetoothOn(Context context) {
        // Unlike the helpers around it, this one uses the context without a null check; a missing
        // adapter counts as off.
        BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = btManager.getAdapter();
        boolean isOpen = false;
        if (adapter == null) {
            isOpen = false;
        } else if (adapter.isEnabled()) {
            isOpen = true;
        }
        return isOpen;
    }

    /**
     * 检查蓝牙是否支持，如果未开启蓝牙则提示用户打开
     * 
     * @param activity
     * @return true 如果当前手机验证用户是否打开了bluetooth，否则返回false
     */
    public static boolean askUserToEnableBluetoothIfNeeded(Activity activity) {
        // The result is true only when the enable request was launched, meaning LE is supported
        // and the adapter is missing or disabled; it is false when Bluetooth is already on, LE is
        // unsupported, or the activity is null.
        boolean isOn = false;
        if (activity != null) {
            BluetoothManager btManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = btManager.getAdapter();
            if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                if (adapter == null || !adapter.isEnabled()) {
                    isOn = true;
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The user's answer comes back to the activity's onActivityResult under
                    // request code 1002.
                    activity.startActivityForResult(enableBtIntent, 1002);
                }
            }
        }
        return isOn;
    }

    /**
     * 检查蓝牙是否支持，如果未开启蓝牙则提示用户打开
     * 
     * @param activity
     * @return true 如果当前手机验证用户是否打开了bluetooth，否则返回false
     */
    public static boolean askUserToEnableBluetoothIfNeeded(Activity activity, int mViewId) {
        boolean isOn = false;
        if (activity != null) {
            BluetoothManager btManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = btManager.getAdapter();
            if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                if (adapter == null || !adapter.isEnabled()) {
                    isOn = true;
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // This is the only difference from the one-argument overload: mViewId travels
                    // in the request intent as the "from_view" extra.
                    enableBtIntent.putExtra("from_view", mViewId);
                    activity.startActivityForResult(enableBtIntent, 1002);
                }
            }
        }
        return isOn;
    }
}
