/*
 * Bridges app screens and a Bluetooth LE service that it reaches through Android Messenger IPC and
 * app-private broadcasts. Outgoing requests are Bundles tagged with an ACTION_WHAT string and sent
 * to mServiceMessenger. Replies come back on two paths: as Messages to ServiceMessageHandler for
 * connection events, and as broadcasts to BluetoothScanReceiver and BluetoothStateReceiver for
 * scan results, RSSI and read/write/notify results. Decoded results fan out to two listener lists,
 * each guarded by its own lock. After a device reports successful service discovery, the state
 * receiver runs a fixed sequence of setup writes and subscriptions against it.
 */
package com.albevia.budiu.app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.albevia.budiu.BudiuApplication;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.framework.bluetooth.BluetoothLeDevice;
import com.albevia.budiu.framework.bluetooth.util.BluetoothUtils;
import com.albevia.budiu.framework.bluetooth.util.ByteUtils;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.TimerRunnable;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.albevia.budiubutton.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no device state of its own apart from per-MAC RSSI timers. Connection state lives in the
 * service, and listeners learn about it only through the callbacks fired here.
 */
public class BluetoothMonitor {
    private static final String TAG = BluetoothMonitor.class.getSimpleName();

    /**
     * 蓝牙信号强度
     */
    public static final int BLUETOOTH_SIGNAL_INTENSITY_N3 = 6;
    public static final int BLUETOOTH_SIGNAL_INTENSITY_N6 = 5;
    public static final int BLUETOOTH_SIGNAL_INTENSITY_N9 = 4;
    public static final int BLUETOOTH_SIGNAL_INTENSITY_N12 = 3;
    public static final int BLUETOOTH_SIGNAL_INTENSITY_N15 = 2;
    public static final int BLUETOOTH_SIGNAL_INTENSITY_N18 = 1;
    public static final int BLUETOOTH_SIGNAL_INTENSITY_N21 = 0;

    /**
     * The second group carries on from the first one. The seven N-suffixed constants take 6 down
     * to 0, and these six take 7 to 12, so the whole set covers 0 to 12 with no gaps or repeats.
     */
    public static final int BLUETOOTH_SIGNAL_INTENSITY_0 = 7;
    public static final int BLUETOOTH_SIGNAL_INTENSITY_1 = 8;
    public static final int BLUETOOTH_SIGNAL_INTENSITY_2 = 9;
    public static final int BLUETOOTH_SIGNAL_INTENSITY_3 = 10;
    public static final int BLUETOOTH_SIGNAL_INTENSITY_4 = 11;
    public static final int BLUETOOTH_SIGNAL_INTENSITY_5 = 12;

    /**
     * bluetooth monitor state
     */
    private static final int BM_ERROR = -1;
    /**
     * These are the return values of start(). BM_ERROR (-1) means Bluetooth is on but LE is not
     * supported, BM_SUCCESS (0) means the scan request reached the service, and BM_FAILED (1)
     * covers Bluetooth being off or the send failing.
     */
    private static final int BM_FAILED = 1;
    private static final int BM_SUCCESS = 0;

    /**
     * This is the default period handed to each TimerRunnable created by startReadRssi. It is
     * passed exactly as written, with no seconds-to-milliseconds conversion.
     */
    private static final int RSSI_REFRESE_TIME = 5;

    /**
     * Guards every read-and-send on mServiceMessenger, so that setServiceMessager cannot swap the
     * messenger in the middle of a send.
     */
    private Object mMessagerLock;

    private Context mContext;
    /**
     * Starts out as whatever the constructor receives and may be null. Every request method
     * returns false while it is null, and checkBindState asks the application to restart the
     * service in that case.
     */
    private Messenger mServiceMessenger;
    /**
     * Created lazily on the first scan result and unregistered only in close(). The null check in
     * registerStateReceiver therefore keeps it from being registered twice.
     */
    private BroadcastReceiver mBluetoothStateReceiver;
    /**
     * Non-null exactly while a scan is active. startScan registers it and stopScan unregisters it
     * and sets it back to null.
     */
    private BroadcastReceiver mBluetoothScanReceiver;
    private Object mCallbackLock;
    /**
     * Receives connection, discovery, RSSI and adapter on/off events. It is only touched while
     * holding mCallbackLock.
     */
    private ArrayList<BluetoothInfoCallback> mCallbacks;
    private int mRssiRefreseInterval;
    /**
     * All auto-connect bookkeeping is delegated to this object. ServiceMessageHandler asks it for
     * a device's state before auto-connecting to a bound device.
     */
    private EnableAutoConn mAutoConn;
    /**
     * Maps a MAC to its RSSI polling timer, with at most one timer per MAC. It is not locked, so
     * it is meant to be used from one thread.
     */
    private final HashMap<String, TimerRunnable> mTimerTasks = new HashMap<>();
    /**
     * Wraps mMessageHandler. It is sent to the service as replyTo so the service can post
     * connection events back into ServiceMessageHandler.
     */
    private Messenger mClientMessager;
    private Handler mMessageHandler;
    private Object mOptCallbackLock;
    /**
     * Receives decoded GATT data (steps, time, power, flags) and raw read/write/notify results. It
     * is only touched while holding mOptCallbackLock.
     */
    private ArrayList<BluetoothOptCallback> mOptCallbacks;

    /**
     * Every method is invoked while mCallbackLock is held and the list is being iterated. An
     * implementation must not call setCallback, removeCallback or clearCallback from inside a
     * callback on the same thread, or the for-each loop throws ConcurrentModificationException.
     */
    public interface BluetoothInfoCallback {

        /**
         * Find the new device callback.
         *
         * @param name .
         * @param rssi .
         */
        boolean discovery(String name, int version, int rssi);

        /**
         * Connect the device.
         */
        void connected(String mac);

        /**
         * is All connected List
         */
        void connectedDevices(ArrayList devices);

        /**
         * Disconnect the device.
         */
        void disconnect(String mac);

        /**
         * Disconnect all devices.
         */
        void disconnectAll();


        /**
         * get rssi info
         */
        void rssiInfo(String mac, int rssi, double distance);

        /**
         * bluetooth on.
         */
        void bluetoothON();

        /**
         * bluetooth off
         */
        void bluetoothOFF();

        /**
         * bluetooth ready
         */
        void ready(String mac);

        /**
         * connect faiiled notification.
         */
        void connectFailed(String mac);

        /**
         * connect retry excess MaxTimes remind
         */
        void connectRetryRemind(String mac);

    }

    /**
     * These are fired from BluetoothStateReceiver while mOptCallbackLock is held. The same rule
     * applies: do not add or remove operation callbacks from inside one of them.
     */
    public interface BluetoothOptCallback {
        void readCallback(String mac, String uuid, boolean rst);

        void writeCallback(String mac, String flag, boolean rst);

        void notifCallback(String mac, String uuid, boolean rst);

        void powerCallback(String mac, int power);

        void realStepCallback(String mac, int totalStep, int totalDistance, int totalCalorie);

        void totalStepCallback(String mac, int stepCount);

        void dividedStepCallback(String mac, int[] stepCount);

        void timeCallback(String mac, long time);

        void flagCallback(String mac, int flag);
    }

    /**
     * The messenger may be null here. In that case bindClientMessager does nothing useful, and
     * setServiceMessager must be called later to bind and to enable requests.
     */
    public BluetoothMonitor(Context context, Messenger messager) {
        mMessagerLock = new Object();
        mContext = context;
        mServiceMessenger = messager;
        mCallbackLock = new Object();
        mCallbacks = new ArrayList<>();
        mOptCallbackLock = new Object();
        mOptCallbacks = new ArrayList<>();
        mRssiRefreseInterval = RSSI_REFRESE_TIME;
        mAutoConn = new EnableAutoConn();

        // The handler and client messenger have to exist before bindClientMessager runs, because
        // it attaches mClientMessager as replyTo.
        mMessageHandler = new ServiceMessageHandler();
        mClientMessager = new Messenger(mMessageHandler);
        bindClientMessager();

        // This system broadcast is registered without the app-private helper. Field initializers
        // run before the constructor body, so mBluetoothAdapterStateReceiver is already non-null
        // here.
        IntentFilter adtFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(mBluetoothAdapterStateReceiver, adtFilter);
    }

    /**
     * Turns adapter state changes into bluetoothON/bluetoothOFF callbacks. It reads the adapter's
     * current state rather than the intent extra, so the transitional TURNING_ON and TURNING_OFF
     * states fire nothing.
     */
    private BroadcastReceiver mBluetoothAdapterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Devices without LE support never get on/off callbacks.
            if (!BluetoothUtils.isBluetoothLeSupported(context)) {
                return;
            }
            BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter(context);
            if (adapter != null) {
                if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
                    synchronized (mCallbackLock) {
                        if (mCallbacks != null && mCallbacks.size() > 0) {
                            for (BluetoothInfoCallback cb : mCallbacks) {
                                cb.bluetoothOFF();
                            }
                        }
                    }
                } else if (adapter.getState() == BluetoothAdapter.STATE_ON) {
                    synchronized (mCallbackLock) {
                        if (mCallbacks != null && mCallbacks.size() > 0) {
                            for (BluetoothInfoCallback cb : mCallbacks) {
                                cb.bluetoothON();
                            }
                        }
                    }

                }
            }
        }
    };

    /**
     * Returns true only when the MAC exactly matches, case-sensitively, the mac of some non-null
     * baby entry in the stored user info. Null or empty lists and entries with empty macs yield
     * false.
     */
    private boolean isUserBindDevice(String mac, boolean rst) {
        boolean res = false;
        UserInfo user_info = UserInfoUtil.getUserInfo(AppContext.getInstance().getContext());
        if (user_info != null && user_info.babylist != null && user_info.babylist.length > 0) {
            BabyInfo[] babylist = user_info.babylist;
            for (int i = 0; i < babylist.length; i++) {
                if (babylist[i] != null) {
                    if (!TextUtils.isEmpty(babylist[i].mac)) {
                        if (babylist[i].mac.equals(mac)) {
                            res = true;
                            break;
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Runs on the thread whose Looper was current when the monitor was constructed. It dispatches
     * service replies by the ACTION_WHAT string, and any unknown action is ignored.
     */
    class ServiceMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                Bundle bundle = msg.getData();
                // Message.getData() creates an empty Bundle when none was set, so this lookup is
                // safe even for a bare message. In that case s_action is null and no branch
                // matches.
                String s_action = bundle.getString("com.albevia.budiu.button.bluetooth.ACTION_WHAT");

                Log.i(TAG, "handleServiceMessage >>> action == " + s_action);

                // Connected and reconnected are reported the same way, so listeners cannot tell a
                // first connection from a reconnection.
                if ("com.albevia.budiu.button.bluetooth.ACTION_GATT_CONNECTED".equals(s_action) || "com.albevia.budiu.button.bluetooth.ACTION_GATT_RECONNECTED".equals(s_action)) {
                    String address = bundle.getString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS");
                    synchronized (mCallbackLock) {
                        if (mCallbacks != null && mCallbacks.size() > 0) {
                            for (BluetoothInfoCallback cb : mCallbacks) {
                                cb.connected(address);
                            }
                        }
                    }

                } else if ("com.albevia.budiu.button.bluetooth.ACTION_GATT_DISCONNECTED".equals(s_action)) {
                    String address = bundle.getString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS");
                    synchronized (mCallbackLock) {
                        if (mCallbacks != null && mCallbacks.size() > 0) {
                            for (BluetoothInfoCallback cb : mCallbacks) {
                                cb.disconnect(address);
                            }
                        }
                    }
                } else if ("com.albevia.budiu.button.bluetooth.ACTION_GET_ALL_CONNECTED_DEVICES".equals(s_action)) {
                    // The list is passed on untyped, exactly as the service parcelled it. It may
                    // be null if the extra is missing.
                    ArrayList devices = bundle.getParcelableArrayList("com.albevia.budiu.button.bluetooth.EXTRA_DEVICES");
                    synchronized (mCallbackLock) {
                        if (mCallbacks != null && mCallbacks.size() > 0) {
                            for (BluetoothInfoCallback cb :
                                    mCallbacks) {
                                cb.connectedDevices(devices);
                            }
                        }
                    }
                } else if ("com.albevia.budiu.button.bluetooth.ACTION_GATT_CONNECT_FAILED".equals(s_action)) {
                    String address = bundle.getString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS");
                    synchronized (mCallbackLock) {
                        if (mCallbacks != null && mCallbacks.size() > 0) {
                            for (BluetoothInfoCallback cb : mCallbacks) {
                                cb.connectFailed(address);
                            }
                        }

                    }
                } else if ("com.albevia.budiu.button.bluetooth.ACTION_CONNECT_RETRY_REMIND".equals(s_action)) {
                    String address = bundle.getString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS");
                    synchronized (mCallbackLock) {
                        if (mCallbacks != null && mCallbacks.size() > 0) {
                            for (BluetoothInfoCallback cb : mCallbacks) {
                                cb.connectRetryRemind(address);
                            }
                        }

                    }
                } else if ("com.albevia.budiu.button.bluetooth.ACTION_FIND_BIND_DEVICE".equals(s_action)) {
                    // The service reports that it saw a bound device, but a connection is only
                    // requested when its auto-connect state is ENABLE_STATE_ACTIVATED. autoConnect
                    // then sends the auto-connect-mode flag instead of an RSSI interval.
                    String address = bundle.getString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS");
                    if (deviceAutoConnState(address) == EnableAutoConn.ENABLE_STATE_ACTIVATED) {
                        autoConnect(address);
                    }
                }
            }
        }
    }

    /**
     * Decodes results of GATT operations and RSSI reads that arrive as broadcasts. Every intent is
     * dropped while Bluetooth is off or when it carries no device address.
     */
    class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!BluetoothUtils.isBluetoothOn(context)) {
                return;
            }
            if (intent != null) {
                Log.i(TAG, "BluetoothState >>> action == " + intent.getAction());

                String address = intent.getStringExtra("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS");
                Bundle bundle = intent.getExtras();
                BluetoothLeDevice device = bundle.getParcelable("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_OBJ");
                // The address is read as a plain intent extra and must be non-empty. Without it,
                // neither RSSI nor control results are handled.
                if (!TextUtils.isEmpty(address)) {
                    if ("com.albevia.budiu.button.bluetooth.ACTION_READ_RSSI".equals(intent.getAction())) {
                        int rssi = bundle.getInt("com.albevia.budiu.button.bluetooth.EXTRA_RSSI");
                        double distance = bundle.getDouble("com.albevia.budiu.button.bluetooth.EXTRA_DISTANCE");
                        synchronized (mCallbackLock) {
                            if (mCallbacks != null && mCallbacks.size() > 0) {
                                for (BluetoothInfoCallback cb : mCallbacks) {
                                    cb.rssiInfo(address, rssi, distance);
                                }
                            }
                        }
                    } else if ("com.albevia.budiu.button.bluetooth.ACTION_CTRL_OPT".equals(intent.getAction())) {

                        int type = bundle.getInt("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CTRL_OPT");
                        String server_uuid = bundle.getString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_SERVER_UUID", "");
                        String character_uuid = bundle.getString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CHARACTER_UUID", "");
                        String descriptor_uuid = bundle.getString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_DESCRIPTOR_UUID", "");
                        byte[] data = bundle.getByteArray("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_RETURN_DATA");
                        boolean enable = bundle.getBoolean("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CTRL_OPT_ENABLE", false);
                        boolean rst = bundle.getBoolean("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CTRL_OPT_RST", false);
                        // The type codes match those sent by sendCtrlOpt: 0 read, 1 write, 2
                        // notification, 3 indication. Any other value is logged as read and
                        // matches none of the branches below.
                        String type_str = "read";
                        if (type == 1) {
                            type_str = "write";
                        } else if (type == 2) {
                            type_str = "notification";
                        } else if (type == 3) {
                            type_str = "indication";
                        }

                        Log.e("ACTION_CTRL_OPT",
                                "result : type = " + type_str
                                        + " success = " + rst
                                        + " data : " + ((data == null) ? "" : " value : " + ByteUtils.byteArrayToHexString(data))
                                        + " enable = " + enable
                                        + " server_uuid = " + server_uuid
                                        + " character_uuid = " + character_uuid
                                        + " descriptor_uuid = " + descriptor_uuid
                        );

                        // Read results are routed by the service and characteristic UUID strings.
                        // Any pair not listed here falls through to the generic readCallback.
                        if (type == 0) {
                            // The pair of "0000" UUIDs is how the service reports the outcome of
                            // service discovery, going by the failure log below. rst true starts
                            // the per-connection setup sequence.
                            if ("0000".equals(server_uuid) && "0000".equals(character_uuid)) {
                                if (rst) {
                                    // The fixed command to ffe1 goes first, then subscriptions to
                                    // the three fee7 characteristics. fea1 gets both a
                                    // notification and an indication enable.
                                    sendPwd(address);
                                    enableNotificationCommand(address, "fee7", "ffe3", "2902", true);
                                    enableNotificationCommand(address, "fee7", "fe24", "2902", true);
                                    enableNotificationCommand(address, "fee7", "fea1", "2902", true);
                                    enableIndicationCommand(address, "fee7", "fea1", true);

                                    // Resetting the marker to "fail" before sending clears any
                                    // "success" left by an earlier connection, so the one-second
                                    // retry below re-sends start-step unless the write echo for
                                    // FF4611 arrives in time. The marker is a single global key,
                                    // shared by all devices.
                                    Constants.putString("start_step", "fail");
                                    UIHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!Constants.getString("start_step").equals("success")) {
                                                startStep(address);
                                            }
                                        }
                                    }, 1000);
                                    // The immediate attempt. The runnable posted just above is a
                                    // single fallback retry after 1000 ms, not a repeating loop.
                                    startStep(address);

                                    // Time sync, activation, battery and interval setup run only
                                    // for devices whose MAC appears in the stored user's baby
                                    // list. Other devices just get the ready callback.
                                    if (isUserBindDevice(address, true)) {
                                        writeTime(address, System.currentTimeMillis());
                                        writeActivate(address);
                                        readPower(address);
                                        setReportInterval(address, 300);
                                        readActivate(address);
                                        readTime(address);

                                        // The mode is stored per MAC and defaults to 1. It maps to
                                        // connect intensity values: 1 gives 3, 2 gives 7, and
                                        // anything else gives 0. For example, mode 2 sends
                                        // "FB6107".
                                        final int distance_type = AppData.getInstance().getInt("baby_distance_mode_" + address, 1);
                                        // The same fail-then-retry pattern as start_step. The FB61
                                        // write echo flips this marker to "success" in the type 1
                                        // branch.
                                        Constants.putString("write_intensity", "fail");
                                        UIHandler.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!Constants.getString("write_intensity").equals("success")) {
                                                    setConnectIntensity(address, distance_type == 1 ? 3 : (distance_type == 2 ? 7 : 0));
                                                }
                                            }
                                        }, 1000);
                                        setConnectIntensity(address, distance_type == 1 ? 3 : (distance_type == 2 ? 7 : 0));

                                        NetAPI.requestServerTime(R.id.view_device_scan);
                                    }

                                    // ready is fired after the setup commands have been handed to
                                    // the service, not after the device has confirmed them.
                                    synchronized (mCallbackLock) {
                                        if (mCallbacks != null && mCallbacks.size() > 0) {
                                            for (BluetoothInfoCallback cb : mCallbacks) {
                                                cb.ready(address);
                                            }
                                        }
                                    }

                                    // This is sent last, after listeners have been told the device
                                    // is ready.
                                    enableConnectParaUpdate(address);
                                } else {
                                    Log.e(TAG, "Services Discover Failed!!!");
                                }
                            } else if ("fee7".equals(server_uuid) && "ffe3".equals(character_uuid)) {
                                // The characteristic's data is told apart by the prefix of its
                                // string form: F3 is the total step count, F4 is divided steps, F9
                                // is device time and F2 is a flag. A null payload or an unknown
                                // prefix fires nothing.
                                if (data != null) {
                                    String str_data = ByteUtils.byteArrayToString(data);
                                    if (str_data.startsWith("F3")) {
                                        int totalStep = 0;
                                        // This needs bytes 1 to 4, so a payload shorter than five
                                        // bytes reports 0. The bytes are passed to the helper in
                                        // reverse order, with byte 4 first and byte 1 last.
                                        if (data.length >= 5) {
                                            totalStep = ByteUtils.getIntFromByteArray(new byte[]{data[4], data[3], data[2], data[1]});
                                            Log.d(TAG, "received: total step : " + totalStep);
                                        }
                                        synchronized (mOptCallbackLock) {
                                            if (mOptCallbacks != null && mOptCallbacks.size() > 0) {
                                                for (BluetoothOptCallback cb : mOptCallbacks) {
                                                    cb.totalStepCallback(address, totalStep);
                                                }
                                            }
                                        }
                                    } else if (str_data.startsWith("F4")) {
                                        int[] dividedStep = null;
                                        // The loop reads indices up to 12 (i = 5 reads 12 and 11),
                                        // so at least 13 bytes are required. A shorter payload
                                        // passes a null array to dividedStepCallback, and
                                        // listeners must handle that.
                                        if (data.length >= 13) {
                                            dividedStep = new int[6];
                                            for (int i = 0; i < 6; i++) {
                                                // Each pair is reversed before conversion: for i = 0
                                                // the helper gets {data[2], data[1]}, and for i = 5
                                                // it gets {data[12], data[11]}.
                                                dividedStep[i] = ByteUtils.getIntFrom2ByteArray(new byte[]{data[i * 2 + 2], data[i * 2 + 1]});
                                                Log.d(TAG, "received: divided step : " + dividedStep[i]);
                                            }
                                        }
                                        synchronized (mOptCallbackLock) {
                                            if (mOptCallbacks != null && mOptCallbacks.size() > 0) {
                                                for (BluetoothOptCallback cb : mOptCallbacks) {
                                                    cb.dividedStepCallback(address, dividedStep);
                                                }
                                            }
                                        }
                                    } else if (str_data.startsWith("F9")) {
                                        long timeLong = 0;
                                        // The layout is byte 1 hour, byte 2 minute, byte 3 month,
                                        // byte 4 day and bytes 5 and 6 year (reversed). A payload
                                        // shorter than seven bytes reports time 0.
                                        if (data.length >= 7) {
                                            int hour = ByteUtils.getIntFromByte(data[1]);
                                            int min = ByteUtils.getIntFromByte(data[2]);
                                            int month = ByteUtils.getIntFromByte(data[3]);
                                            int day = ByteUtils.getIntFromByte(data[4]);
                                            int year = ByteUtils.getIntFrom2ByteArray(new byte[]{data[6], data[5]});
                                            Log.d(TAG, "received: time : year : " + year + " month : " + month + " day : " + day + " hour : " + hour + " min : " + min);
                                            Calendar calendar = Calendar.getInstance();
                                            // Calendar months are zero-based, so the device's
                                            // month value 1 becomes 0 here.
                                            calendar.set(year, month - 1, day, hour, min);
                                            timeLong = calendar.getTimeInMillis();
                                        }
                                        synchronized (mOptCallbackLock) {
                                            if (mOptCallbacks != null && mOptCallbacks.size() > 0) {
                                                for (BluetoothOptCallback cb : mOptCallbacks) {
                                                    cb.timeCallback(address, timeLong);
                                                }
                                            }
                                        }
                                    } else if (str_data.startsWith("F2")) {
                                        // A payload of only the prefix byte reports flag 0.
                                        int flag = 0;
                                        if (data.length >= 2) {
                                            flag = ByteUtils.getIntFromByte(data[1]);
                                            Log.d(TAG, "received: flag : " + flag);
                                        }
                                        synchronized (mOptCallbackLock) {
                                            if (mOptCallbacks != null && mOptCallbacks.size() > 0) {
                                                for (BluetoothOptCallback cb : mOptCallbacks) {
                                                    cb.flagCallback(address, flag);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if ("fee7".equals(server_uuid) && "fea1".equals(character_uuid)) {
                                // The length check of 10 is what keeps the reads up to data[9] in
                                // bounds. The inner check for 5 adds nothing beyond it.
                                if (data != null && data.length >= 10) {
                                    String str_data = ByteUtils.byteArrayToString(data);
                                    if (str_data.startsWith("07")) {
                                        if (data.length >= 5) {
                                            int step = 0;
                                            int distance = 0;
                                            int calorie = 0;
                                            // Each value is three bytes, reversed, with a zero
                                            // high byte in front. Step comes from bytes 3, 2, 1,
                                            // distance from 6, 5, 4 and calorie from 9, 8, 7, all
                                            // read into one reused buffer whose byte 0 stays zero.
                                            byte[] temp = new byte[4];
                                            temp[0] = 0x00;
                                            temp[1] = data[3];
                                            temp[2] = data[2];
                                            temp[3] = data[1];
                                            step = ByteUtils.getIntFromByteArray(temp);
                                            temp[1] = data[6];
                                            temp[2] = data[5];
                                            temp[3] = data[4];
                                            distance = ByteUtils.getIntFromByteArray(temp);
                                            temp[1] = data[9];
                                            temp[2] = data[8];
                                            temp[3] = data[7];
                                            calorie = ByteUtils.getIntFromByteArray(temp);

                                            synchronized (mOptCallbackLock) {
                                                if (mOptCallbacks != null && mOptCallbacks.size() > 0) {
                                                    for (BluetoothOptCallback cb : mOptCallbacks) {
                                                        cb.realStepCallback(address, step, distance, calorie);
                                                    }
                                                }
                                            }

                                            Log.w(TAG, "onCharacteristicRead received: " + "step : " + step + " distance : " + distance + " calorie : " + calorie);
                                        }
                                    }
                                }
                            } else if ("fee7".equals(server_uuid) && "fe24".equals(character_uuid)) {
                                // The first byte alone is the power value. An empty or null
                                // payload fires nothing.
                                if (data != null && data.length >= 1) {
                                    int power = ByteUtils.getIntFromByte(data[0]);
                                    synchronized (mOptCallbackLock) {
                                        if (mOptCallbacks != null && mOptCallbacks.size() > 0) {
                                            for (BluetoothOptCallback cb : mOptCallbacks) {
                                                cb.powerCallback(address, power);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Reads of any other characteristic only report success or
                                // failure. The returned data is not forwarded.
                                synchronized (mOptCallbackLock) {
                                    if (mOptCallbacks != null && mOptCallbacks.size() > 0) {
                                        for (BluetoothOptCallback cb : mOptCallbacks) {
                                            cb.readCallback(address, character_uuid, rst);
                                        }
                                    }
                                }
                            }
                        } else if (type == 1) {
                            // The string form of the written command comes back as the flag, so it
                            // can be compared with the exact strings the write helpers send, such
                            // as "FF4611" from startStep.
                            String flag = ByteUtils.byteArrayToString(data);
                            synchronized (mOptCallbackLock) {
                                if (mOptCallbacks != null && mOptCallbacks.size() > 0) {
                                    for (BluetoothOptCallback cb : mOptCallbacks) {
                                        cb.writeCallback(address, flag, rst);
                                        Log.d(TAG, "writeCallback: flag : " + flag);
                                        // These markers are set inside the listener loop. With no
                                        // operation callback registered they stay "fail", and the
                                        // one-second retries for start-step and intensity always
                                        // run.
                                        if (flag.equals("FF4611")) {
                                            Constants.putString("start_step", "success");
                                        }
                                        if (flag.startsWith("FB61")) {
                                            Constants.putString("write_intensity", "success");
                                        }
                                    }
                                }
                            }
                        } else if (type == 2) {
                            // Indication results (type 3) reach no listener. Only type 2 is
                            // forwarded here.
                            synchronized (mOptCallbackLock) {
                                if (mOptCallbacks != null && mOptCallbacks.size() > 0) {
                                    for (BluetoothOptCallback cb : mOptCallbacks) {
                                        cb.notifCallback(address, character_uuid, rst);
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Forwards each scan result to discovery listeners. It first nudges the application to restart
     * the service if no messenger is bound.
     */
    class BluetoothScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This runs before the Bluetooth-on check, so a missing messenger triggers a restart
            // even while Bluetooth is off.
            checkBindState();

            if (!BluetoothUtils.isBluetoothOn(context)) {
                return;
            }
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                BluetoothLeDevice device = bundle.getParcelable("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_OBJ");
                if ("com.albevia.budiu.button.bluetooth.ACTION_SCAN_RESULT".equals(intent.getAction())) {
                    // The state receiver is registered lazily on the first scan result. Until
                    // something has been scanned, control and RSSI broadcasts are not received.
                    registerStateReceiver();
                    Log.i(TAG, "ScanReceiver >>> name == " + device.getAddress());

                    synchronized (mCallbackLock) {
                        if (mCallbacks != null && mCallbacks.size() > 0) {
                            for (BluetoothInfoCallback cb : mCallbacks) {
                                // The discovery return value is ignored, and the address is passed
                                // where the interface names the parameter name.
                                cb.discovery(device.getAddress(), device.getVersion(), device.getRssi());
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Registration is idempotent: a second call does nothing while the receiver exists. Only
     * close() unregisters it and sets it back to null.
     */
    private void registerStateReceiver() {
        if (mBluetoothStateReceiver == null) {
            mBluetoothStateReceiver = new BluetoothStateReceiver();
            IntentFilter bltFilter = new IntentFilter();
            bltFilter.addAction("com.albevia.budiu.button.bluetooth.ACTION_CTRL_OPT");
            bltFilter.addAction("com.albevia.budiu.button.bluetooth.ACTION_READ_RSSI");
            bltFilter.addAction("com.albevia.budiu.button.bluetooth.ACTION_GET_ALL_CONNECTED_DEVICES");
            registerAppReceiver(mBluetoothStateReceiver, bltFilter);
        }
    }

    /**
     * From Android 13 a context-registered receiver must declare its export state.
     * RECEIVER_NOT_EXPORTED keeps it from receiving broadcasts sent by other apps, and older
     * versions use the plain overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * The scan receiver is registered before the start message is sent, so results from the
     * service are not missed. It stays registered even if the send then fails.
     */
    private boolean startScan() {
        if (mBluetoothScanReceiver == null) {
            mBluetoothScanReceiver = new BluetoothScanReceiver();
            IntentFilter bltFilter = new IntentFilter();
            bltFilter.addAction("com.albevia.budiu.button.bluetooth.ACTION_SCAN_RESULT");
            registerAppReceiver(mBluetoothScanReceiver, bltFilter);
        }
        Bundle bundle = new Bundle();
        Message msg = Message.obtain();

        bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_WHAT", "com.albevia.budiu.button.bluetooth.ACTION_START_SCAN");
        msg.setData(bundle);
        // The same send pattern is used by every request method. It returns true once send()
        // succeeds and false when the messenger is null or RemoteException is thrown. Success only
        // means delivery, not that the service acted on the request.
        synchronized (mMessagerLock) {
            if (mServiceMessenger != null) {
                try {
                    mServiceMessenger.send(msg);
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Unregisters first and nulls the field, so a second stopScan does not unregister twice. The
     * stop message is sent whether or not a scan was running.
     */
    private boolean stopScan() {

        if (mBluetoothScanReceiver != null) {
            mContext.unregisterReceiver(mBluetoothScanReceiver);
            mBluetoothScanReceiver = null;
        }
        Bundle bundle = new Bundle();
        Message msg = Message.obtain();

        bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_WHAT", "com.albevia.budiu.button.bluetooth.ACTION_STOP_SCAN");
        msg.setData(bundle);
        synchronized (mMessagerLock) {
            if (mServiceMessenger != null) {
                try {
                    mServiceMessenger.send(msg);
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * All five auto-connect methods delegate to mAutoConn unchanged. The state they keep decides
     * whether ACTION_FIND_BIND_DEVICE leads to a connect.
     */
    public void enableAutoConn(String mac) {
        mAutoConn.enableAutoConn(mac);
    }

    public void enableAutoConnSuccess(String mac) {
        mAutoConn.enableAutoConnSuccess(mac);
    }

    public void cancelAutoConn(String mac) {
        mAutoConn.cancelAutoConn(mac);
    }

    public void cancelAutoConnSuccess(String mac) {
        mAutoConn.cancelAutoConnSuccess(mac);
    }

    public int deviceAutoConnState(String mac) {
        return mAutoConn.deviceAutoConnState(mac);
    }


    /**
     * -1 makes connect send the auto-connect-mode flag instead of an RSSI interval.
     */
    public boolean autoConnect(String address) {
        return connect(address, -1);
    }

    public boolean connect(String address, int read_rssi_interval) {
        boolean result = false;
        Bundle bundle = new Bundle();
        bundle.putString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS", address);
        // Only one of the two extras is sent. A positive value asks the service for RSSI reads at
        // that interval, and zero or a negative value marks the connection as auto-connect mode.
        if (read_rssi_interval > 0) {
            bundle.putInt("com.albevia.budiu.button.bluetooth.EXTRA_RSSI_INTERVAL", read_rssi_interval);
        } else {
            bundle.putBoolean("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_AUTO_CONN_MODE", true);
        }
        Message msg = Message.obtain();

        bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_WHAT", "com.albevia.budiu.button.bluetooth.ACTION_CONNECT_DEVICE");
        msg.setData(bundle);
        synchronized (mMessagerLock) {
            if (mServiceMessenger != null) {
                try {
                    mServiceMessenger.send(msg);
                    result = true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The connection outcome arrives later as ACTION_GATT_DISCONNECTED through
     * ServiceMessageHandler, not as this return value.
     */
    public boolean disconnect(String address) {
        Bundle bundle = new Bundle();
        bundle.putString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS", address);
        Message msg = Message.obtain();

        bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_WHAT", "com.albevia.budiu.button.bluetooth.ACTION_DISCONNECT_DEVICE");
        msg.setData(bundle);
        synchronized (mMessagerLock) {
            if (mServiceMessenger != null) {
                try {
                    mServiceMessenger.send(msg);
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Listeners' disconnectAll is not fired here. Only close() does that, and it does so without
     * waiting for the service.
     */
    public boolean disconnectAll() {
        Bundle bundle = new Bundle();
        Message msg = Message.obtain();

        bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_WHAT", "com.albevia.budiu.button.bluetooth.ACTION_DISCONNECT_ALL_DEVICES");
        msg.setData(bundle);
        synchronized (mMessagerLock) {
            if (mServiceMessenger != null) {
                try {
                    mServiceMessenger.send(msg);
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * The reading arrives asynchronously as an ACTION_READ_RSSI broadcast, handled by
     * BluetoothStateReceiver. That receiver exists only after the first scan result.
     */
    public boolean readRssi(String address) {
        Bundle bundle = new Bundle();
        bundle.putString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS", address);
        Message msg = Message.obtain();

        bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_WHAT", "com.albevia.budiu.button.bluetooth.ACTION_READ_RSSI");
        msg.setData(bundle);
        synchronized (mMessagerLock) {
            if (mServiceMessenger != null) {
                try {
                    mServiceMessenger.send(msg);
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 设置连接模式
     */
    private boolean setConnectMode(int mode) {
        // Nothing shown calls this method. The mode integer is passed to the service unchanged.
        Bundle bundle = new Bundle();
        bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_WHAT", "com.albevia.budiu.button.bluetooth.ACTION_SET_CONNECT_MODE");
        bundle.putInt("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CONNECT_MODE", mode);
        Message msg = Message.obtain();
        msg.setData(bundle);
        synchronized (mMessagerLock) {
            if (mServiceMessenger != null) {
                try {
                    mServiceMessenger.send(msg);
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * 获取已连接的设备
     */
    public boolean getConnected() {
        // The device list comes back as an ACTION_GET_ALL_CONNECTED_DEVICES message to
        // ServiceMessageHandler, which calls connectedDevices.
        Bundle bundle = new Bundle();
        bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_WHAT", "com.albevia.budiu.button.bluetooth.ACTION_GET_ALL_CONNECTED_DEVICES");
        Message msg = Message.obtain();
        msg.setData(bundle);
        synchronized (mMessagerLock) {
            if (mServiceMessenger != null) {
                try {
                    mServiceMessenger.send(msg);
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Must run each time the service messenger changes, because the service sends its replies to
     * the messenger it received as replyTo. The constructor and setServiceMessager both call it.
     */
    public boolean bindClientMessager() {
        Bundle bundle = new Bundle();
        bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_WHAT", "com.albevia.budiu.button.bluetooth.ACTION_BIND_CLIENT_MESSAGER");
        Message msg = Message.obtain();
        // replyTo carries this monitor's Messenger to the service, so later service messages land
        // in ServiceMessageHandler.
        msg.replyTo = mClientMessager;
        msg.setData(bundle);
        synchronized (mMessagerLock) {
            if (mServiceMessenger != null) {
                try {
                    mServiceMessenger.send(msg);
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * The read, write, notification and indication helpers all funnel into sendCtrlOpt with type
     * codes 0, 1, 2 and 3. Those same codes come back in the ACTION_CTRL_OPT broadcast.
     */
    private boolean sendReadCommand(String address, String s_uuid, String ch_uuid) {
        return sendCtrlOpt(address, 0, s_uuid, ch_uuid, "", "", true);
    }

    private boolean sendWriteCommand(String address, String s_uuid, String ch_uuid, String data) {
        return sendCtrlOpt(address, 1, s_uuid, ch_uuid, "", data, true);
    }

    /**
     * The descriptor is always "2902" for indications, whatever the caller uses for notifications.
     */
    private boolean enableIndicationCommand(String address, String s_uuid, String ch_uuid, boolean enable) {
        return sendCtrlOpt(address, 3, s_uuid, ch_uuid, "2902", "", enable);
    }

    public boolean enableNotificationCommand(String address, String s_uuid, String ch_uuid, String desc_uuid, boolean enable) {
        int type = 2;
        // fea2 is silently switched to an indication (type 3) even when a notification is
        // requested. The comparison ignores case, so "FEA2" matches too.
        if ("fea2".equalsIgnoreCase(ch_uuid)) {
            type = 3;
        }
        return sendCtrlOpt(address, type, s_uuid, ch_uuid, desc_uuid, "", enable);
    }

    /**
     * The Bundle layout depends on the type. Subscribe types (2 and 3) carry the descriptor UUID
     * and the enable flag, while read and write carry the command string, empty for reads. The
     * service has to read the matching keys for each type.
     */
    private boolean sendCtrlOpt(String address, int type, String s_uuid, String ch_uuid, String desc_uuid, String data, boolean enable) {
        Bundle bundle = new Bundle();
        bundle.putString("com.albevia.budiu.button.bluetooth.EXTRA_DEVICE_ADDRESS", address);
        bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_WHAT", "com.albevia.budiu.button.bluetooth.ACTION_CTRL_OPT");
        bundle.putInt("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CTRL_OPT", type);
        bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_SERVER_UUID", s_uuid);
        bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CHARACTER_UUID", ch_uuid);
        if (type == 2 || type == 3) {
            bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_DESCRIPTOR_UUID", desc_uuid);
            bundle.putBoolean("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_CTRL_OPT_ENABLE", enable);
        } else {
            bundle.putString("com.albevia.budiu.button.bluetooth.ACTION_EXTRA_COMMAND", data);
        }
        Message msg = Message.obtain();
        msg.setData(bundle);
        synchronized (mMessagerLock) {
            if (mServiceMessenger != null) {
                try {
                    mServiceMessenger.send(msg);
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns false when no messenger is set or send() threw, so the boolean from the read
        // and write helpers reports delivery.
        return false;
    }

    /**
     * A fixed command written to ffe1. It is the first step of the setup sequence after service
     * discovery.
     */
    private boolean sendPwd(String address) {
        return sendWriteCommand(address, "fee7", "ffe1", "FD363636363636");
    }


    /**
     * 设置上传间隔时间       [FF4628XX]
     * 启动步数计             [FF4611]
     * 停止步数计             [FF4612]
     * 复位步数计             [FF4615]
     * 读取激活状态           [FF48]
     * 写入激活状态           [FF4701]
     * 进入深睡               [FB50]
     * 断开连接               [FB53]
     * 复位                   [FB88]
     * 设置设备广播间隔时间     [FB60XX]    转换成hex的数值
     * 设置设备广播所选强度     [FB63XX]    转换成hex的数值
     * 设置设备连接所选强度     [FB61XX]    转换成hex的数值
     * 设置设备连接后广播使能    [FB62XX]
     */
    public boolean readPower(String address) {
        return sendReadCommand(address, "fee7", "fe24");
    }

    /**
     * 0xf8 + 0xXX + 0xYY
     */
    public boolean ctrlLED(String address, int num, int time) {
        // num and time are each truncated to one byte by hexString. For example, num 2 and time 10
        // give "F8020A".
        return sendWriteCommand(address, "fee7", "ffe2", "F8" + hexString(num) + hexString(time));
    }

    /**
     * The write echo "FF4611" flips the start_step marker that drives the one-second retry in
     * BluetoothStateReceiver.
     */
    public boolean startStep(String address) {
        return sendWriteCommand(address, "fee7", "ffe2", "FF4611");
    }

    public boolean readRealStep(String address) {
        return sendReadCommand(address, "fee7", "fea1");
    }

    /**
     * The answer is the ffe3 payload decoded by the F3, F4, F9 and F2 branches of
     * BluetoothStateReceiver.
     */
    public boolean readTotalStep(String address) {
        return sendReadCommand(address, "fee7", "ffe3");
    }

    public boolean resetStep(String address) {
        return sendWriteCommand(address, "fee7", "ffe2", "FF4615");
    }

    /**
     * Sent as a write to ffe2. The F9 branch in BluetoothStateReceiver decodes ffe3 data that
     * starts with the same prefix.
     */
    public boolean readTime(String address) {
        return sendWriteCommand(address, "fee7", "ffe2", "F955");
    }

    /**
     * Formats the time in the device's default time zone as twelve digits (year, month, day, hour,
     * minute). Each digit is then encoded as its own hex byte, so digit 7 becomes "07" and the
     * command is "FA" followed by 24 hex characters.
     */
    public boolean writeTime(String address, long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        String dateStr = format.format(new Date(time));
        String dateShow = "";
        // Integer.valueOf of a single character is always 0 to 9 here, so each hexString result is
        // "00" to "09".
        for (int i = 0; i < dateStr.length(); i++) {
            String text = "" + dateStr.charAt(i);
            dateShow += hexString(Integer.valueOf(text));
        }
        return sendWriteCommand(address, "fee7", "ffe2", "FA" + dateShow);
    }

    /**
     * timeYY is truncated to one byte, so 300 sends "FF46142C".
     */
    public boolean readSelStep(String address, int timeYY) {
        return sendWriteCommand(address, "fee7", "ffe2", "FF4614" + hexString(timeYY));
    }

    public boolean writeActivate(String address) {
        return sendWriteCommand(address, "fee7", "ffe2", "FF4701");
    }

    public boolean readActivate(String address) {
        return sendWriteCommand(address, "fee7", "ffe2", "FF48");
    }

    /**
     * Integer division by 256 happens before encoding. The 300 used during setup gives 1 and the
     * command "FF462801", and any value below 256 gives "FF462800".
     */
    public boolean setReportInterval(String address, int interval) {
        int intervalTemp = interval / 256;
        return sendWriteCommand(address, "fee7", "ffe2", "FF4628" + hexString(intervalTemp));
    }

    public boolean entrySleep(String address) {
        return sendWriteCommand(address, "fee7", "ffe2", "FB50");
    }

    public boolean exitSleep(String address) {
        return sendWriteCommand(address, "fee7", "ffe2", "FB51");
    }

    public boolean closeDevice(String address) {
        return sendWriteCommand(address, "fee7", "ffe2", "FB53");
    }

    public boolean resetDevice(String address) {
        return sendWriteCommand(address, "fee7", "ffe2", "FB88");
    }

    public boolean setBroadcastInterval(String address, int time) {
        // Integer division by 200 happens before encoding, so 1000 gives 5 and "FB6005". The
        // quotient is then truncated to one byte.
        int temp = time / 200;
        return sendWriteCommand(address, "fee7", "ffe2", "FB60" + hexString(temp));
    }

    public boolean setBroadcastIntensity(String address, int itensity) {

        return sendWriteCommand(address, "fee7", "ffe2", "FB63" + hexString(itensity));
    }

    /**
     * The FB61 echo sets the write_intensity marker. Setup calls this with 3, 7 or 0, chosen by
     * the stored distance mode.
     */
    public boolean setConnectIntensity(String address, int itensity) {
        return sendWriteCommand(address, "fee7", "ffe2", "FB61" + hexString(itensity));
    }

    public boolean enableConnectIntensity(String address, int itensity) {
        return sendWriteCommand(address, "fee7", "ffe2", "FB62" + hexString(itensity));
    }

    /**
     * Sent as the last step of connection setup, after listeners receive ready.
     */
    public boolean enableConnectParaUpdate(String address) {
        return sendWriteCommand(address, "fee7", "ffe2", "F401");
    }

    /**
     * A fixed command string sent as-is. Nothing in this class calls it.
     */
    public boolean setConnectParam(String address) {
        return sendWriteCommand(address, "fee7", "ffe2", "F40006015000e80300004e02");
    }

    public boolean endStep(String address) {
        return sendWriteCommand(address, "fee7", "ffe2", "FF4612");
    }

    /**
     * Always returns exactly two upper-case hex digits. The mask keeps the high nibble in 0 to 15
     * even for negative bytes, so (byte) 0xF0 gives "F0".
     */
    private String hexString(byte b) {
        StringBuffer sb = new StringBuffer();
        //高四位
        sb.append("0123456789ABCDEF".charAt((b & 0xf0) >> 4));
        //低四位
        sb.append("0123456789ABCDEF".charAt(b & 0x0f));
        return sb.toString();
    }

    /**
     * Keeps only the low 8 bits. 300 becomes (byte) 44 and "2C", and -1 becomes "FF", so larger
     * values lose their higher bytes without any error.
     */
    private String hexString(int i) {
        return hexString((byte) i);
    }

    private void checkBindState() {

        // The context is cast to BudiuApplication, so the monitor must have been constructed with
        // that application object. Any other Context throws ClassCastException when the messenger
        // is null.
        if (mServiceMessenger == null) {
            ((BudiuApplication) mContext).restartBTService();
        }
    }

    /**
     * The swap happens under mMessagerLock so that no in-flight send sees a half-updated field.
     * Passing null disables every request method until a new messenger arrives.
     */
    public void setServiceMessager(Messenger messager) {
        synchronized (mMessagerLock) {
            mServiceMessenger = messager;
        }
        // Rebinding gives the new service messenger this monitor's reply Messenger. Without it,
        // connection events would not reach ServiceMessageHandler.
        if (mServiceMessenger != null) {
            bindClientMessager();
        }
    }

    /**
     * Null is ignored, and each listener is added at most once because of the contains check.
     */
    public void setCallback(BluetoothInfoCallback callback) {
        if (callback != null) {
            synchronized (mCallbackLock) {
                if (!mCallbacks.contains(callback)) {
                    mCallbacks.add(callback);
                }
            }
        }
    }

    /**
     * Null is ignored, and removing a listener that is not registered does nothing.
     */
    public void removeCallback(BluetoothInfoCallback callback) {
        if (callback != null) {
            synchronized (mCallbackLock) {
                mCallbacks.remove(callback);
            }
        }
    }

    public void clearCallback() {
        synchronized (mCallbackLock) {
            mCallbacks.clear();
        }
    }

    /**
     * Start bluetooth scanning.
     */
    public int start() {
        /*
		 * Check whether bluetooth is available and enabled in case user turn it
		 * off.
		 */
        boolean isAvailable = BluetoothUtils.isBluetoothOn(this.mContext);
        /*
		 * Check whether ble is support by current device.
		 */
        boolean isLeSupported = BluetoothUtils.isBluetoothLeSupported(this.mContext);
        // Bluetooth being off is reported as BM_FAILED even when LE is unsupported. BM_ERROR is
        // only returned while the adapter is on.
        if (isAvailable) {
            if (!isLeSupported) {
                return BM_ERROR;
            }
            // Success means only that the start-scan message was delivered. Results arrive later
            // through BluetoothScanReceiver.
            if (startScan()) {
                return BM_SUCCESS;
            }
        }
        return BM_FAILED;
    }

    /**
     * Stop bluetooth scanning.
     */
    public void stop() {
        stopScan();
    }

    /**
     * Disconnect all devices and notify the callbacks. That will unregister the
     * bluetooth scan and state receivers.
     */
    public void close() {
        // RSSI timers are stopped first so they cannot send more read requests while the
        // connections are being torn down.
        stopAllReadRssi();
        stop();
        disconnectAll();
        // Listeners are told every device is gone right away, regardless of whether disconnectAll
        // reached the service.
        synchronized (mCallbackLock) {
            if (mCallbacks != null && mCallbacks.size() > 0) {
                for (BluetoothInfoCallback cb : mCallbacks) {
                    cb.disconnectAll();
                }
            }
        }

        // Unregistered last and set to null, so a later scan result registers a fresh state
        // receiver.
        if (mBluetoothStateReceiver != null) {
            mContext.unregisterReceiver(mBluetoothStateReceiver);
            mBluetoothStateReceiver = null;
        }
    }

    /**
     * 开始读取RSSI
     *
     * @param mac
     */
    public void startReadRssi(final String mac) {
        // Any existing timer for this MAC is stopped and replaced, so repeated calls never leave
        // two timers polling the same device.
        if (mTimerTasks.containsKey(mac)) {
            stopReadRssi(mac);
        }
        // The timer starts with the current default interval. Each tick only sends a read request,
        // and the value arrives through the ACTION_READ_RSSI broadcast.
        TimerRunnable runnable = new TimerRunnable(mRssiRefreseInterval, new TimerRunnable.TimerCallback() {
            @Override
            public void onRefrese() {
                readRssi(mac);
            }
        });
        mTimerTasks.put(mac, runnable);
        runnable.start();
    }

    /**
     * 更新读取RSSI的间隔
     *
     * @param mac
     */
    public void updateReadRssiInterval(String mac, int second) {
        // Does nothing for a MAC without a running timer. The timer gets second * 1000, so 3
        // becomes 3000, unlike the initial interval, which is passed unscaled.
        if (mTimerTasks.containsKey(mac)) {
            TimerRunnable runnable = mTimerTasks.get(mac);
            if (runnable != null) {
                runnable.setInterval(second * 1000);
            }
        }
    }

    /**
     * Stops and forgets the timer. An unknown MAC is ignored.
     */
    public void stopReadRssi(String mac) {
        if (mTimerTasks.containsKey(mac)) {
            TimerRunnable runnable = mTimerTasks.remove(mac);
            if (runnable != null) {
                runnable.stop();
            }
        }
    }

    /**
     * Removing while iterating would break a for-each, so each pass removes one entry through the
     * map and then breaks. The while loop then restarts with a fresh iterator until the map is
     * empty.
     */
    public void stopAllReadRssi() {
        while (mTimerTasks.size() > 0) {
            for (Map.Entry<String, TimerRunnable> entry : mTimerTasks.entrySet()) {
                String mac = entry.getKey();
                TimerRunnable runnable = mTimerTasks.remove(mac);
                if (runnable != null) {
                    runnable.stop();
                }
                break;
            }
        }
    }

    /**
     * Null is ignored, and each listener is added at most once because of the contains check.
     */
    public void addOptCallback(BluetoothOptCallback callback) {
        if (callback != null) {
            synchronized (mOptCallbackLock) {
                if (!mOptCallbacks.contains(callback)) {
                    mOptCallbacks.add(callback);
                }

            }
        }
    }

    /**
     * Null is ignored, and a listener that is not registered is left alone.
     */
    public void removeOptCallback(BluetoothOptCallback callback) {
        if (callback != null) {
            synchronized (mOptCallbackLock) {
                mOptCallbacks.remove(callback);
            }
        }

    }

    /**
     * After this call, decoded device data and write echoes still set the start_step and
     * write_intensity markers only if a listener is added again.
     */
    public void clearOptCallback() {
        synchronized (mOptCallbackLock) {
            mOptCallbacks.clear();
        }
    }

}
