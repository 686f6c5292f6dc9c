/*
 * Runs a long-lived Android service that scans for Bluetooth LE devices whose advertised name
 * starts with a fixed prefix, tracks which addresses are connecting or connected, and passes
 * connect, disconnect, RSSI and control requests on to a BluetoothHandler. A bound client talks to
 * it through a Messenger: IncomingHandler dispatches on an action string in each message's bundle,
 * and replies go back through the client Messenger stored by the bind action. Scan hits arrive in
 * mLeScanCallback, which broadcasts them, caches them in mDeviceMap and tells the client when a
 * device bound to the logged-in user appears. A connect request can only use a device still in
 * that cache. The public methods connected, ready, disconnect and connect_failed move addresses
 * between mConnecting and mConnected under mConnectLock and forward the new state to the client
 * and to BluetoothInfoReport. Control commands are paced per device and delivered only once ready
 * has put the address in mConnected.
 */
package com.albevia.budiu.framework.bluetooth.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.framework.bluetooth.BluetoothLeDevice;
import com.albevia.budiu.framework.bluetooth.adrecord.AdRecord;
import com.albevia.budiu.framework.bluetooth.ctrl.BluetoothHandler;
import com.albevia.budiu.framework.bluetooth.util.BluetoothLeScanner;
import com.albevia.budiu.framework.bluetooth.util.BluetoothUtils;
import com.albevia.budiu.framework.bluetooth.util.ByteUtils;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.albevia.budiu.framework.bluetooth.MessageWhat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
public class BluetoothLeService extends Service {

    private final static String TAG = BluetoothLeService.class
            .getSimpleName();

    /**
     * Gates the scan auto-start in onStartCommand: it starts true, and the first ACTION_APP_BOOT
     * or ACTION_SERVICE_EXIST intent clears it, so at most one auto-start happens per service
     * instance.
     */
    private boolean isExistDetect;

    /**
     * Name prefix a scanned device must have before it is broadcast, cached or offered to the
     * client.
     */
    private static final String RELEASE_VENDOR_ID = "BUDIU-";
    private static final String DEBUG_VENDOR_ID = "BUDIU-";

    /**
     * Compared with the service value read from a scan record to set the device version to 1 or 2.
     */
    private static final int BUDIU_SERVER = 0xe0ff;
    private static final int TENCENT_SERVER = 0xe7fe;

    private PowerManager.WakeLock mWakelock;
    private BluetoothLeScanner mScanner;

    private static final int CONNECT_MODE_UNKNOW = -1;
    private static final int CONNECT_MODE_AUTO = CONNECT_MODE_UNKNOW + 1;
    private static final int CONNECT_MODE_MANUAL = CONNECT_MODE_AUTO + 1;

    /**
     * Gap in milliseconds kept between queued commands to one device; connect resets each device
     * to this value.
     */
    private static final int DEFAULT_COMMAND_SEND_INTERVAL = 300;
    /**
     * Larger gap used for a device after a command matching the F401/F400 prefix test in
     * ACTION_CTRL_OPT.
     */
    private static final int MAX_COMMAND_SEND_INTERVAL = 2000;

    /**
     * Minimum milliseconds between two ACTION_FIND_BIND_DEVICE reports for the same address.
     */
    private static final int BIND_DEVICES_SEND_INTERVAL = 500;
    /**
     * Once a device's manual-connect count reaches this, a disconnect or failure while it is not
     * connected sends a retry reminder and resets the count.
     */
    private static final int MAX_TRY_CONNECT_NUM = 5;

    /**
     * Lock held by the paths that change mConnecting, mConnected, mDeviceMap, mTryConnectNum and
     * mLastFindTime together.
     */
    private Object mConnectLock;
    private List<String> mConnecting;
    private List<String> mConnected;
    /**
     * Recent scan results keyed by address; addDevice replaces it with a pruned copy, so read it
     * only under mConnectLock.
     */
    private Map<String, BluetoothLeDevice> mDeviceMap;
    private BluetoothHandler mHandler;

    /**
     * Per-address time, on the SystemClock.elapsedRealtime scale, at which the latest queued
     * command is due to run.
     */
    private HashMap<String, Long> mLastSendTime;
    private HashMap<String, Integer> mCommandSendIntervals;
    private HashMap<String, Integer> mTryConnectNum;
    private Handler mCommHandler;
    private HashMap<String, Long> mLastFindTime;

    private Object mMessagerLock;
    private Handler mIncomingHandler;
    private Messenger mMessenger;
    private BluetoothInfoReport mBluetoothInfoReport;

    private Messenger mClientMessenger;
    
    /**
     * Queues a control command so that commands to one device run at least the device's interval
     * apart. With a 300 ms interval and the last command due at 1000, a call at 1100 moves the due
     * time to 1300, posts with a 200 ms delay and stores 1300. A call at 2000 posts with no delay
     * and stores 2000. With no history the due time is now plus the interval, so even the first
     * command waits a full interval.
     */
    private void sendCommand(final String mac, final Bundle data) {
        Long cur_time = SystemClock.elapsedRealtime();
        Long last_time = mLastSendTime.get(mac);
        int send_interval = DEFAULT_COMMAND_SEND_INTERVAL;
        if (mCommandSendIntervals.containsKey(mac)) {
            send_interval = mCommandSendIntervals.get(mac);
        }
        // No history yields last_time greater than cur_time, so the else branch below always sets
        // a delay for a first command.
        if (last_time == null) {
            last_time = cur_time + send_interval;
        } else {
            last_time += send_interval;
        }
        long delay;
        if (cur_time > last_time) {
            delay = 0;
        } else {
            delay = last_time - cur_time;
            // The stored time becomes the due time, not the call time, so a burst of calls keeps
            // stacking one interval apart.
            cur_time = last_time;
        }
        mLastSendTime.put(mac, cur_time);
        mCommHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Connection is checked when the command runs, not when it is queued, so a device
                // that drops while waiting gets only a log line.
                boolean connected = mConnected.contains(mac);
                if (connected) {
                    if (mHandler != null) {
                        if (!TextUtils.isEmpty(mac)) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MessageWhat.MSG_CTRL_OPT;
                            msg.setData(data);
                            msg.sendToTarget();
                        }
                    }
                } else {
                    Log.e(TAG, "device disconnected!!! ===> " + mac);
                }
            }
        }, delay);
    }
    

    class ManualConnectInfo {
        public String mac;
        public int interval;

        public ManualConnectInfo(String mac, int interval) {
            this.mac = mac;
            this.interval = interval;
        }
    }


    /**
     * Delivers a message to the client Messenger if one is bound. Returns false when no client is
     * bound or the send throws RemoteException, so callers can tell the message was dropped.
     */
    public boolean sendMessage2Client(Message message) {
        synchronized (mMessagerLock) {
            if (mClientMessenger != null) {
                try {
                    mClientMessenger.send(message);
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Runs on the thread that created it in onCreate and handles each client request in turn. The
     * request type is the string under the ACTION_WHAT key, and unknown or absent actions do
     * nothing.
     */
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (message != null) {
                boolean scanning;
                Bundle data = message.getData();
                String action = data.getString("com.albevia.budiu.button.bluetooth.ACTION_WHAT");
                Log.i(TAG, "handleMessage >>> action == " + action);
                if ("com.albevia.budiu.button.bluetooth.ACTION_START_SCAN".equals(action)) {
                    // Starting a scan forgets every cached device, so a connect must wait until
                    // the device is seen again.
                    synchronized (mConnectLock) {
                        mDeviceMap.clear();
                    }
                    mBluetoothInfoReport.startUploadTimer();
                    if (mScanner != null) {
                        scanning = mScanner.isScanning();
                        if (!scanning) {
                            mScanner.scanLeDevice(-1, true);
                        }
                    }
                } else if ("com.albevia.budiu.button.bluetooth.ACTION_CONNECT_DEVICE".equals(action)) {
                    String mac = data.getString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS");
                    // The RSSI interval defaults to 3 when the client leaves it out and is passed
                    // unchanged to connect.
                    int rssi_interval = data.getInt("com.albevia.budiu.button.bluetooth.EXTRA_RSSI_INTERVAL", 3);
                    boolean is_manual_connect = data.getBoolean(
                            "com.albevia.budiu.button.bluetooth.ACTION_EXTRA_AUTO_CONN_MODE", false);
                    synchronized (mConnectLock) {
                        // Skips empty addresses and addresses already in mConnecting, so a
                        // repeated manual request does not send a second MSG_CONNECT.
                        if (!TextUtils.isEmpty(mac) && !mConnecting.contains(mac)) {
                            // The device must be in mDeviceMap; if it is unseen, expired or being
                            // connected, the lookup gives null, connect returns false and the
                            // client receives ACTION_GATT_CONNECT_FAILED.
                            boolean success = connect(mDeviceMap.get(mac), rssi_interval);
                            if (success) {
                                // Only when this boolean extra is true does the address enter
                                // mConnecting and the attempt count grow, so only these requests
                                // can reach the retry reminder.
                                if(is_manual_connect){
                                    mConnecting.add(mac);
                                    // The first counted attempt stores 0 and each later one adds
                                    // 1. Six requests with no ready call in between leave 5, which
                                    // meets MAX_TRY_CONNECT_NUM at the next disconnect or failure.
                                    int num = 0;
                                    if (mTryConnectNum.containsKey(mac)) {
                                        num = mTryConnectNum.get(mac);
                                        num++;
                                    }
                                    mTryConnectNum.put(mac, num);
                                }
                            } else {
                                connect_failed(mac, 0);
                            }
                        }
                    }
                } else if ("com.albevia.budiu.button.bluetooth.ACTION_DISCONNECT_DEVICE".equals(action)) {
                    String mac = data.getString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS");
                    // Forgets the pacing history so commands after a reconnect are timed afresh,
                    // not from a due time left over from this session.
                    if (mLastSendTime != null) {
                        mLastSendTime.remove(mac);
                    }
                    if (mHandler != null) {
                        if (!TextUtils.isEmpty(mac)) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MessageWhat.MSG_REMOVE_DEVICE;
                            msg.setData(data);
                            msg.sendToTarget();
                        }
                    }
                } else if ("com.albevia.budiu.button.bluetooth.ACTION_DISCONNECT_ALL_DEVICES".equals(action)) {
                    if (mLastSendTime != null) {
                        mLastSendTime.clear();
                    }
                    if (mCommHandler != null) {
                        // Cancels every queued command for every device before the handler is told
                        // to drop all devices.
                        mCommHandler.removeCallbacksAndMessages(null);
                    }
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MessageWhat.MSG_REMOVE_ALL_DEVICES;
                        msg.sendToTarget();
                    }
                } else if ("com.albevia.budiu.button.bluetooth.ACTION_READ_RSSI".equals(action)) {
                    String mac = data.getString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS");
                    if (mHandler != null) {
                        if (!TextUtils.isEmpty(mac)) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MessageWhat.MSG_READ_RSSI;
                            msg.setData(data);
                            msg.sendToTarget();
                        }
                    }
                } else if ("com.albevia.budiu.button.bluetooth.ACTION_STOP_SCAN".equals(action)) {
                    mBluetoothInfoReport.stopUploadTimer();
                    if (mScanner != null) {
                        mScanner.scanLeDevice(-1, false);
                    }
                } else if ("com.albevia.budiu.button.bluetooth.ACTION_GET_ALL_CONNECTED_DEVICES".equals(action)) {
                    // Copies the connected addresses under the lock so the reply is built from a
                    // snapshot.
                    ArrayList connectedDevices = new ArrayList();
                    synchronized (mConnectLock) {
                        connectedDevices.addAll(mConnected);
                    }
                    Bundle result = new Bundle();
                    result.putParcelableArrayList("com.albevia.budiu.button.bluetooth.EXTRA_DEVICES",
                            connectedDevices);
                    result.putString("com.albevia.budiu.button.bluetooth.ACTION_WHAT",
                            "com.albevia.budiu.button.bluetooth.ACTION_GET_ALL_CONNECTED_DEVICES");
                    Message msg = Message.obtain();
                    msg.setData(result);
                    sendMessage2Client(msg);
                } else if ("com.albevia.budiu.button.bluetooth.ACTION_SET_CONNECT_MODE".equals(action)) {
                    // connect mode requests are ignored
                } else if ("com.albevia.budiu.button.bluetooth.ACTION_CTRL_OPT".equals(action)) {
                    String mac = data.getString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS");
                    sendCommand(mac, data);
                    String command = data.getString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_COMMAND");
                    // The test passes when the command is a prefix of either string, for example
                    // F40 or F401. The slower interval is stored after sendCommand has already
                    // queued this command, so it applies only to later commands.
                    if (!TextUtils.isEmpty(command)
                            && ("F401".startsWith(command) || "F400"
                                    .startsWith(command))) {
                        mCommandSendIntervals.put(mac, MAX_COMMAND_SEND_INTERVAL);
                    }
                } else if ("com.albevia.budiu.button.bluetooth.ACTION_BIND_CLIENT_MESSAGER".equals(action)) {
                    // Replaces any earlier client; every later reply and event goes to this
                    // Messenger.
                    mClientMessenger = message.replyTo;
                }
            }
        };
    }

    /**
     * Returns true only when the saved user info has a baby entry whose non-empty mac equals the
     * given address. It returns false when there is no user, no list or an empty list, and it
     * skips null entries.
     */
    private boolean isUserBindDevice(String mac) {
        boolean isExist = false;
        UserInfo userInfo = UserInfoUtil.getUserInfo(this);
        if (userInfo != null && userInfo.babylist != null && userInfo.babylist.length > 0) {
            BabyInfo[] list = userInfo.babylist;
            Log.i(TAG, "isUserBindDevice >>> len == " + list.length);
            for (int i = 0; i < list.length; i++) {
                Log.i(TAG, "isUserBindDevice >>> mac == " + (list[i] != null ? list[i].mac : null)
                        + " cur mac == " + mac);
                if (list[i] != null && !TextUtils.isEmpty(list[i].mac) && list[i].mac.equals(mac)) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * Runs for each advertisement seen while scanning. It wraps the hit in a BluetoothLeDevice
     * with the wall-clock time, reads the service value and version, and for devices with the
     * vendor prefix broadcasts the result, caches it, and may notify the client.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             final byte[] scanRecord) {
            BluetoothLeDevice deviceLe = new BluetoothLeDevice(device, rssi, scanRecord,
                    System.currentTimeMillis());

            // Stays 0 when no record has type 2; when several do, the last one wins.
            int uuid = 0;
            Collection<AdRecord> arList = deviceLe.getAdRecordStore().getRecordsAsCollection();
            if (arList.size() > 0) {
                Iterator<AdRecord> it = arList.iterator();
                while (it.hasNext()) {
                    AdRecord ar = it.next();
                    int type = ar.getType();
                    if (type == 2) {
                        byte[] arData = ar.getData();
                        uuid = ByteUtils.getIntFrom2ByteArray(arData);
                    }
                }
            }
            String device_name = deviceLe.getName();

            if (!TextUtils.isEmpty(device_name) && device_name.startsWith(RELEASE_VENDOR_ID)) {
                Log.i(TAG, "onLeScan >>> name == " + device_name);
                if (uuid == BUDIU_SERVER) {
                    deviceLe.setVersion(1);
                }

                if (uuid == TENCENT_SERVER) {
                    deviceLe.setVersion(2);
                }

                boolean login = UserInfoUtil.isUserLogined(BluetoothLeService.this);
                String mac = deviceLe.getAddress();
                boolean bind = isUserBindDevice(mac);
                String vendor_id = BluetoothLeService.RELEASE_VENDOR_ID;
                // Only devices not bound to the user are passed to the info report here.
                if (!bind) {
                    mBluetoothInfoReport.updateDeviceInfo(deviceLe.getAddress(),
                            deviceLe.getAccuracy());
                }
                if (device_name.startsWith(vendor_id)) {
                    // The broadcast goes out for every prefixed device, bound or not, and before
                    // any throttling.
                    Intent intent = new Intent("com.albevia.budiu.button.bluetooth.ACTION_SCAN_RESULT");
                    intent.putExtra("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS", deviceLe.getAddress());
                    Bundle data = new Bundle();
                    data.putInt("com.albevia.budiu.button.bluetooth.EXTRA_RSSI", rssi);
                    data.putByteArray("com.albevia.budiu.button.bluetooth.EXTRA_SCANRECORD", scanRecord);
                    data.putParcelable("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_OBJ", deviceLe);
                    intent.putExtras(data);
                    sendBroadcast(intent);

                    addDevice(deviceLe);
                        synchronized (mConnectLock) {
                            boolean find = false;
                            // Throttles per address. A device first seen at 1000 is reported and
                            // 1000 is stored. Seen again at 1300, the 300 ms gap is under 500, so
                            // it is not reported and 1000 stays. Seen at 1600, it is reported and
                            // 1600 is stored. The time is kept even for unbound devices.
                            Long cur_time = SystemClock.elapsedRealtime();
                            Long last_time = mLastFindTime.get(mac);
                            if (last_time == null) {
                                mLastFindTime.put(mac, cur_time);
                                find = true;
                            } else {
                                if (cur_time - last_time < BIND_DEVICES_SEND_INTERVAL) {
                                    find = false;
                                } else {
                                    mLastFindTime.put(mac, cur_time);
                                    find = true;
                                }
                            }

                            // The client is told about a device only if it is bound to the user,
                            // the user is logged in, it is not already connecting, and the
                            // throttle allows it.
                            if (!mConnecting.contains(mac) && bind && login && find) {
                                Bundle result1 = new Bundle();
                                result1.putString("com.albevia.budiu.button.bluetooth.ACTION_WHAT",
                                        "com.albevia.budiu.button.bluetooth.ACTION_FIND_BIND_DEVICE");
                                result1.putString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS", mac);
                                Message message = Message.obtain();
                                message.setData(result1);
                                sendMessage2Client(message);
                            }
                        }

                }
            }
        }
    };

    /**
     * Asks the handler to connect by sending MSG_CONNECT with the device as the message object and
     * the address, RSSI interval and a fixed password string in its bundle. True means only that
     * the message was queued; the outcome arrives later through connected, ready or
     * connect_failed.
     */
    private boolean connect(BluetoothLeDevice device, int rssi_interval) {
        boolean result = false;
        if (mHandler == null || device == null) {
            result = false;
        } else {
            // Each connect attempt resets the device to the default command gap, undoing any
            // slower interval set earlier.
            mCommandSendIntervals.put(device.getAddress(), DEFAULT_COMMAND_SEND_INTERVAL);
            Bundle data = new Bundle();
            data.putString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS", device.getAddress());
            data.putInt("com.albevia.budiu.button.bluetooth.EXTRA_RSSI_INTERVAL", rssi_interval);
            data.putString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_PASSWORD",
                    "FD363636363636");
            Message msg = mHandler.obtainMessage();
            msg.what = MessageWhat.MSG_CONNECT;
            msg.obj = device;
            msg.setData(data);
            msg.sendToTarget();
            result = true;
        }
        return result;
    }

    /**
     * Merges a scan hit into the cache and then rebuilds the cache. An existing entry gets the new
     * RSSI and timestamp through updateRssiReading, and a new address is inserted.
     */
    public void addDevice(BluetoothLeDevice device) {
        synchronized (mConnectLock) {
            if (mDeviceMap.containsKey(device.getAddress())) {
                BluetoothLeDevice deviceLe = mDeviceMap.get(device.getAddress());
                deviceLe.updateRssiReading(device.getTimestamp(), device.getRssi());
            } else {
                mDeviceMap.put(device.getAddress(), device);
            }

            // clear dead devices
            long cur_time = System.currentTimeMillis();
            // The pruned copy keeps only entries scanned within the last 60 seconds whose address
            // is not in mConnecting, so a device being connected cannot be connected again from
            // the cache.
            Map<String, BluetoothLeDevice> deviceMap = new HashMap<String, BluetoothLeDevice>();
            Iterator<Map.Entry<String, BluetoothLeDevice>> iterator = mDeviceMap.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, BluetoothLeDevice> entry = iterator.next();
                BluetoothLeDevice deviceLe = entry.getValue();
                if (deviceLe != null) {
                    long scan_time = deviceLe.getTimestamp();
                    // Both timestamps come from System.currentTimeMillis. An entry stamped 10000
                    // survives while the current time is below 70000.
                    if (scan_time + 60 * 1000 > cur_time) {
                        if (!mConnecting.contains(deviceLe.getAddress())) {
                            deviceMap.put(entry.getKey(), deviceLe);
                        }
                    }
                }
            }
            // Swapping in the new map under the lock means readers holding the lock never see a
            // half-pruned map.
            mDeviceMap = deviceMap;
        }

    }

    public void clear() {
        synchronized (mConnectLock) {
            mDeviceMap.clear();
        }
    }

    public void updateRssi(String mac, double accuracy) {
        mBluetoothInfoReport.updateConnectedDeviceInfo(mac, accuracy);
    }

    /**
     * Reports the address to the info report and tells the client the GATT link is up. mConnected
     * is not changed here, so commands stay blocked until ready.
     */
    public void connected(String mac, double accuracy) {
        mBluetoothInfoReport.updateConnectedDeviceInfo(mac, accuracy);
        Bundle result = new Bundle();
        result.putString("com.albevia.budiu.button.bluetooth.ACTION_WHAT",
                "com.albevia.budiu.button.bluetooth.ACTION_GATT_CONNECTED");
        result.putString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS", mac);
        Message message = Message.obtain();
        message.setData(result);
        sendMessage2Client(message);
    }

    /**
     * Marks the device usable: it joins mConnected once, leaves mConnecting and the scan cache,
     * and its attempt count returns to 0.
     */
    public void ready(String mac, double accuracy) {
        synchronized (mConnectLock) {
            if (!mConnected.contains(mac)) {
                mConnected.add(mac);
            }
            mConnecting.remove(mac);
            mDeviceMap.remove(mac);
            mTryConnectNum.put(mac, 0);
        }
    }

    /**
     * Handles a lost link. If the device was not yet in mConnected and its count has reached
     * MAX_TRY_CONNECT_NUM, the client is reminded and the count reset. The address is then removed
     * from both lists and the client told of the disconnect.
     */
    public void disconnect(String mac, double accuracy) {
        synchronized (mConnectLock) {
                if (!mConnected.contains(mac)) {
                    if (mTryConnectNum.containsKey(mac)) {
                        int num = mTryConnectNum.get(mac);
                        if (num >= MAX_TRY_CONNECT_NUM) {
                            mTryConnectNum.put(mac, 0);
                            sendConnectTryRemind(mac);
                        }
                    }
                }
            mConnecting.remove(mac);
            mConnected.remove(mac);
        }
        mBluetoothInfoReport.updateConnectedDeviceInfo(mac, accuracy);
        Bundle result = new Bundle();
        result.putString("com.albevia.budiu.button.bluetooth.ACTION_WHAT",
                "com.albevia.budiu.button.bluetooth.ACTION_GATT_DISCONNECTED");
        result.putString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS", mac);
        Message message = Message.obtain();
        message.setData(result);
        sendMessage2Client(message);
    }

    /**
     * Same bookkeeping and reminder rule as disconnect, but the client receives
     * ACTION_GATT_CONNECT_FAILED. It is also called directly when connect finds no cached device.
     */
    public void connect_failed(String mac, double accuracy) {
        synchronized (mConnectLock) {
                if (!mConnected.contains(mac)) {
                    if (mTryConnectNum.containsKey(mac)) {
                        int num = mTryConnectNum.get(mac);
                        if (num >= MAX_TRY_CONNECT_NUM) {
                            mTryConnectNum.put(mac, 0);
                            sendConnectTryRemind(mac);
                        }
                    }
                }
            mConnecting.remove(mac);
            mConnected.remove(mac);
        }
        mBluetoothInfoReport.updateConnectedDeviceInfo(mac, accuracy);
        
        Bundle result = new Bundle();
        result.putString("com.albevia.budiu.button.bluetooth.ACTION_WHAT",
                "com.albevia.budiu.button.bluetooth.ACTION_GATT_CONNECT_FAILED");
        result.putString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS", mac);
        Message message = Message.obtain();
        message.setData(result);
        sendMessage2Client(message);
    }

    public void sendConnectTryRemind(String mac) {
        Bundle result = new Bundle();
        result.putString("com.albevia.budiu.button.bluetooth.ACTION_WHAT",
                "com.albevia.budiu.button.bluetooth.ACTION_CONNECT_RETRY_REMIND");
        result.putString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS", mac);
        Message message = Message.obtain();
        message.setData(result);
        sendMessage2Client(message);
    }

    /**
     * Reports every connected address with a fixed value of 10. The copy is taken under the lock
     * so the report calls run without holding it.
     */
    public void updateConnectedDevicesInfo() {
        ArrayList<String> connectedDevices = new ArrayList<String>();
        synchronized (mConnectLock) {
            connectedDevices.addAll(mConnected);
        }
        for (String mac : connectedDevices) {
            mBluetoothInfoReport.updateConnectedDeviceInfo(mac, 10);
        }
    }

    /**
     * Creates all shared state before the LE support check, so handler paths that touch the maps,
     * lists and info report work even on devices without LE. On such devices mHandler and mScanner
     * stay null, so connect returns false and scan requests do nothing.
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        
        isExistDetect = true;
        mConnectLock = new Object();
        mConnecting = new ArrayList<String>();
        mConnected = new ArrayList<String>();
        mDeviceMap = new HashMap<String, BluetoothLeDevice>();
        mCommandSendIntervals = new HashMap<String, Integer>();
        mTryConnectNum = new HashMap<String, Integer>();
        mLastSendTime = new HashMap<String, Long>();
        // Created on the thread running onCreate, so queued commands run on that thread's looper.
        mCommHandler = new Handler();
        mLastFindTime = new HashMap<String, Long>();
        mMessagerLock = new Object();
        mIncomingHandler = new IncomingHandler();
        mMessenger = new Messenger(mIncomingHandler);

        AppData.getInstance().setAppdataname(this.getClass().getSimpleName());
        AppData.getInstance().init(this);

        mBluetoothInfoReport = new BluetoothInfoReport(this);

        if (!BluetoothUtils.isBluetoothLeSupported(this) == true) {
            return;
        }

        mHandler = new BluetoothHandler(this);
        mScanner = new BluetoothLeScanner(mLeScanCallback, this);

        PowerManager pManager = (PowerManager) this.getSystemService(Service.POWER_SERVICE);
        mWakelock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
        // Not reference counted, so the single release in onDestroy frees the lock however often
        // acquire was called.
        mWakelock.setReferenceCounted(false);
        mWakelock.acquire();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "onStart");
        super.onStart(intent, startId);
    }

    /**
     * Always asks to be restarted. ACTION_APP_BOOT only turns off the auto-start.
     * ACTION_SERVICE_EXIST starts a scan once, when the flag is still set, the scanner exists and
     * is idle, and the user is logged in.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand " + (intent != null ? intent.getAction() : ""));
        super.onStartCommand(intent, flags, startId);

        // A restart after the process was killed can deliver a null intent; it is ignored.
        if (intent == null) {
            return START_STICKY;
        }

        if (!BluetoothUtils.isBluetoothLeSupported(this) == true) {
            return START_STICKY;
        }
        
        if ("com.albevia.budiu.button.bluetooth.ACTION_APP_BOOT".equals(intent.getAction())) {
            isExistDetect = false;
        } else if ("com.albevia.budiu.button.bluetooth.ACTION_SERVICE_EXIST".equals(intent.getAction())){
            if(!isExistDetect){
                return START_STICKY;
            }
            isExistDetect = false;
            if (mScanner != null) {
                boolean scanning = mScanner.isScanning();
                if (!scanning) {
                    boolean login = UserInfoUtil.isUserLogined(this);
                    if (login) {
                        mScanner.scanLeDevice(-1, true);
                    }
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Clients bind to the Messenger's binder and send requests to IncomingHandler through it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return mMessenger.getBinder();
    }

    /**
     * Returning true asks the system to call onRebind when a client binds again later.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        super.onUnbind(intent);
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "onRebind");
        super.onRebind(intent);
    }

    /**
     * Tells the handler to quit, then nulls it so paths that check mHandler stop sending to it. It
     * then stops the upload timer, stops any scan and releases a held wake lock.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = MessageWhat.MSG_QUIT;
            msg.sendToTarget();
            mHandler = null;
        }

        super.onDestroy();
        boolean scanning;
        mBluetoothInfoReport.stopUploadTimer();

        if (mScanner != null) {
            scanning = mScanner.isScanning();
            if (scanning) {
                mScanner.scanLeDevice(-1, false);
            }
        }
        if (mWakelock != null) {
            if (mWakelock.isHeld() == true) {
                mWakelock.release();
            }
        }

    }
}
