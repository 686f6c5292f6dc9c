/*
 * Tracks which of the user's bound Bluetooth devices are connected, with their battery level and
 * distance, by serving as the callback for a BluetoothMonitor and passing changes on to a
 * SafeLogicCtrl. init must run first; until it finds the monitor, every method that forwards to
 * the monitor does nothing. A disconnect report starts a 5 second retry window instead of dropping
 * the device, and a ready report inside that window cancels it, so SafeLogicCtrl never sees the
 * brief drop.
 */
package com.albevia.budiu.app.view.safe.ctrl;

import android.text.TextUtils;
import android.util.Log;

import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.bluetooth.BluetoothMonitor;
import com.albevia.budiu.app.bluetooth.EnableAutoConn;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.UserInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Connect implements BluetoothMonitor.BluetoothInfoCallback, BluetoothMonitor.BluetoothOptCallback
{
    private final static String TAG = Connect.class.getSimpleName();
    
    /**
     * Guards mConnected, mRetryConnects and mRetryTimers, which are touched both from callbacks
     * and from the retry Timer thread.
     */
    private Object mDeviceLock = new Object();
    
    private SafeLogicCtrl mSafeLogicCtrl;
    
    private BluetoothMonitor mBluetoothMonitor;
    
    /**
     * Macs reported to SafeLogicCtrl.connected; a mac stays here through its retry window.
     */
    private ArrayList<String> mConnected;
    
    private HashMap<String, Integer> mPowers;
    
    private HashMap<String, Double> mDistances;
    
    /**
     * Macs that reported disconnect and whose 5 second timer has neither fired nor been cancelled
     * by a ready.
     */
    private volatile ArrayList<String> mRetryConnects;
    
    private HashMap<String, Timer> mRetryTimers;
    
    /**
     * Replaces any pending timer for the mac with one that runs doDisconnect after 5000 ms. Its
     * only caller, disconnect, holds mDeviceLock, so the put below finishes before the task can
     * check the map.
     */
    private void startRetryTimer(final String mac)
    {
        stopRetryTimer(mac);
        
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                synchronized (mDeviceLock)
                {
                    // Timer.cancel cannot stop a run already waiting for the lock, so the task
                    // checks that it is still the mac's current timer; after a ready or a second
                    // disconnect it is not, and it returns.
                    if (mRetryTimers.get(mac) != timer)
                    {
                        return;
                    }
                    // Drops this timer and ends its thread before the disconnect runs.
                    stopRetryTimer(mac);
                }
                doDisconnect(mac);
            }
        }, 5000);
        mRetryTimers.put(mac, timer);
    }
    
    private void stopRetryTimer(String mac)
    {
        final Timer timer = mRetryTimers.get(mac);
        if (timer != null)
        {
            timer.cancel();
            mRetryTimers.remove(mac);
        }
    }
    
    public Connect(SafeLogicCtrl ctrl)
    {
        mSafeLogicCtrl = ctrl;
        
        mConnected = new ArrayList<String>();
        mPowers = new HashMap<String, Integer>();
        mDistances = new HashMap<String, Double>();
        mRetryConnects = new ArrayList<String>();
        mRetryTimers = new HashMap<String, Timer>();
    }
    
    /**
     * Fetches the app-wide monitor only while the field is still null, then registers this object
     * as both its info callback and an operation callback.
     */
    public void init()
    {
        if (mBluetoothMonitor == null)
        {
            mBluetoothMonitor = AppContext.getInstance().getBluetoothMonitor();
        }
        
        if (mBluetoothMonitor != null)
        {
            mBluetoothMonitor.setCallback(this);
            mBluetoothMonitor.addOptCallback(this);
        }
    }
    
    /**
     * 开始搜索
     */
    public void openBluetoothScan()
    {
        if (mBluetoothMonitor != null)
        {
            mBluetoothMonitor.start();
        }
    }
    
    /**
     * 关闭搜索
     */
    public void closeBluetoothScan()
    {
        if (mBluetoothMonitor != null)
        {
            mBluetoothMonitor.stop();
        }
    }
    
    /**
     * 关闭连接
     * 
     * @param mac
     */
    public void closeBluetoothConnect(final String mac)
    {
        if (mBluetoothMonitor != null)
        {
            mBluetoothMonitor.disconnect(mac);
        }
    }
    
    /**
     * 主动查询已连接设备
     */
    public void checkConnectedDevice()
    {
        getConnected();
    }
    
    /**
     * 查询已连接设备
     */
    private void getConnected()
    {
        if (mBluetoothMonitor != null)
        {
            mBluetoothMonitor.getConnected();
        }
    }
    
    /**
     * Answers from the local list, so it stays true through a retry window even though the link is
     * down.
     */
    public boolean isConnected(String mac)
    {
        synchronized (mDeviceLock)
        {
            return mConnected != null ? (mConnected.contains(mac)) : false;
        }
    }
    
    /**
     * 开启读RSSI
     * 
     * @param mac
     */
    public void startReadRssi(String mac)
    {
        if (mBluetoothMonitor != null)
        {
            mBluetoothMonitor.startReadRssi(mac);
        }
    }
    
    /**
     * 停止读RSSI
     * 
     * @param mac
     */
    public void stopReadRssi(String mac)
    {
        if (mBluetoothMonitor != null)
        {
            mBluetoothMonitor.stopReadRssi(mac);
        }
    }
    
    /**
     * Example: before any powerCallback a mac gives 100; after powerCallback(mac, 40) it gives 40.
     */
    public int getPower(String mac)
    {
        return mPowers.get(mac) != null ? mPowers.get(mac) : 100;
    }
    
    public Double getDistance(String mac)
    {
        return mDistances.get(mac);
    }
    
    /**
     * Empties the connected list without per-device calls to SafeLogicCtrl, closes the monitor and
     * lets updateCurBaby refresh the shown state; retry entries and timers are left as they are.
     */
    @Override
    public void bluetoothOFF()
    {
        synchronized (mDeviceLock)
        {
            mConnected.clear();
            if (mBluetoothMonitor != null)
            {
                mBluetoothMonitor.close();
            }
            if (mSafeLogicCtrl != null)
            {
                /** 更新小孩的连接状态为断开状态 **/
                mSafeLogicCtrl.updateCurBaby();
            }
        }
    }
    
    /**
     * Starts scanning on the UI handler 5000 ms after Bluetooth reports on.
     */
    @Override
    public void bluetoothON()
    {
        UIHandler.getInstance().post(new Runnable()
        {
            @Override
            public void run()
            {
                openBluetoothScan();
            }
        }, 5000);
    }
    
    @Override
    public boolean discovery(String mac, int type, int rssi)
    {
        return false;
    }
    
    @Override
    public void connected(String mac)
    {
    }
    
    @Override
    public void connectFailed(String mac)
    {
    }
    
    /**
     * Runs when a retry window expires, only for a mac bound to one of the user's babies; the
     * retry-list check drops the call if a ready already ended the window. Then the show status
     * becomes "0", the mac leaves both lists and SafeLogicCtrl is told.
     */
    private void doDisconnect(String mac)
    {
        if (isUserBindDevice(mac, false))
        {
            synchronized (mDeviceLock)
            {
                if (!mRetryConnects.contains(mac))
                {
                    return;
                }
                Constants.putString("baby_show_status_" + mac, "0");
                mConnected.remove(mac);
                mRetryConnects.remove(mac);
                mSafeLogicCtrl.disconnect(mac);
            }
        }
    }
    
    /**
     * Removing before adding keeps the mac in the retry list at most once while the timer
     * restarts. The connect status key turns "0" at once; the show status key waits for the window
     * to expire.
     */
    @Override
    public void disconnect(String mac)
    {
        synchronized (mDeviceLock)
        {
            mRetryConnects.remove(mac);
            startRetryTimer(mac);
            mRetryConnects.add(mac);
        }
        Constants.putString("baby_connect_status_" + mac, "0");
    }
    
    /**
     * Returns whether some baby in the UserInfoUtil user info has this mac, matched
     * case-sensitively, and as a side effect sets the first such baby's status to "1" or "0" from
     * the connected flag.
     */
    private boolean isUserBindDevice(final String mac, final boolean connected)
    {
        UserInfo user_info = UserInfoUtil.getUserInfo(AppContext.getInstance().getContext());
        if (user_info != null && user_info.babylist != null && user_info.babylist.length > 0)
        {
            final BabyInfo[] babys = user_info.babylist;
            Log.i(TAG, "isUserBindDevice >>> len == " + babys.length);
            for (int i = 0; i < babys.length; i++)
            {
                if (babys[i] != null && !TextUtils.isEmpty(babys[i].mac) && babys[i].mac.equals(mac))
                {
                    if (connected)
                    {
                        babys[i].status = "1";
                    }
                    else
                    {
                        babys[i].status = "0";
                    }
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * For a bound mac: a new one is added, shown as "1" and reported to SafeLogicCtrl.connected;
     * one inside its retry window just has its timer cancelled, so a reconnect within 5 seconds is
     * not reported; one already connected is left alone. The connect status key becomes "1" in
     * each case.
     */
    @Override
    public void ready(final String mac)
    {
        if (isUserBindDevice(mac, true))
        {
            synchronized (mDeviceLock)
            {
                if (!mRetryConnects.contains(mac))
                {
                    if (!mConnected.contains(mac))
                    {
                        Constants.putString("baby_show_status_" + mac, "1");
                        mConnected.add(mac);
                        mSafeLogicCtrl.connected(mac);
                    }
                }
                else
                {
                    stopRetryTimer(mac);
                    mRetryConnects.remove(mac);
                }
            }
            Constants.putString("baby_connect_status_" + mac, "1");
        }
    }
    
    @Override
    public void rssiInfo(String mac, int rssi, double distance)
    {
        mDistances.put(mac, Double.valueOf(distance));
        mSafeLogicCtrl.updateDistance(mac, distance);
    }
    
    @Override
    public void readCallback(String mac, String uuid, boolean isSuccess)
    {
    }
    
    @Override
    public void writeCallback(String mac, String uuid, boolean isSuccess)
    {
    }
    
    @Override
    public void notifCallback(String mac, String uuid, boolean isSuccess)
    {
    }
    
    /**
     * Notifies only on change: 80 then 80 gives one update, 80 then 75 gives two; the stored
     * Integer is unboxed, so the comparison is by value.
     */
    @Override
    public void powerCallback(String mac, int value)
    {
        if (mPowers.get(mac) == null || mPowers.get(mac) != value)
        {
            mPowers.put(mac, value);
            if (mSafeLogicCtrl != null)
            {
                /** 更新小孩的电量 **/
                mSafeLogicCtrl.updateCurBaby();
            }
        }
    }
    
    @Override
    public void timeCallback(String mac, long value)
    {
    }
    
    @Override
    public void totalStepCallback(String mac, int value)
    {
    }
    
    @Override
    public void realStepCallback(String mac, int step, int distance, int calorie)
    {
    }
    
    @Override
    public void dividedStepCallback(String mac, int[] values)
    {
    }
    
    @Override
    public void flagCallback(String mac, int value)
    {
    }
    
    public void enableAutoConn(String mac)
    {
        if (mBluetoothMonitor != null)
        {
            mBluetoothMonitor.enableAutoConn(mac);
        }
    }
    
    /**
     * Sets safe to "1" on every baby whose mac matches, ignoring case, in the user info stored
     * under "obj_cur_user_info", which is not the UserInfoUtil lookup isUserBindDevice uses;
     * cancelAutoConnSuccess does the same with "0".
     */
    public void enableAutoConnSuccess(String mac)
    {
        final UserInfo user_info = (UserInfo)Constants.getObject("obj_cur_user_info");
        if (user_info != null)
        {
            for (int i = 0; user_info.babylist != null && i < user_info.babylist.length; i++)
            {
                if (user_info.babylist[i] != null && !TextUtils.isEmpty(user_info.babylist[i].mac) && user_info.babylist[i].mac.equalsIgnoreCase(mac))
                {
                    user_info.babylist[i].safe = "1";
                }
            }
        }
        
        if (mBluetoothMonitor != null)
        {
            mBluetoothMonitor.enableAutoConnSuccess(mac);
        }
    }
    
    public void cancelAutoConn(String mac)
    {
        if (mBluetoothMonitor != null)
        {
            mBluetoothMonitor.cancelAutoConn(mac);
        }
    }
    
    public void cancelAutoConnSuccess(String mac)
    {
        final UserInfo user_info = (UserInfo)Constants.getObject("obj_cur_user_info");
        if (user_info != null)
        {
            for (int i = 0; user_info.babylist != null && i < user_info.babylist.length; i++)
            {
                if (user_info.babylist[i] != null && !TextUtils.isEmpty(user_info.babylist[i].mac) && user_info.babylist[i].mac.equalsIgnoreCase(mac))
                {
                    user_info.babylist[i].safe = "0";
                }
            }
        }
        
        if (mBluetoothMonitor != null)
        {
            mBluetoothMonitor.cancelAutoConnSuccess(mac);
        }
    }
    
    /**
     * Gives EnableAutoConn.ENABLE_STATE_INVALID when no monitor was found.
     */
    public int deviceAutoConnState(String mac)
    {
        int state = EnableAutoConn.ENABLE_STATE_INVALID;
        if (mBluetoothMonitor != null)
        {
            state = mBluetoothMonitor.deviceAutoConnState(mac);
        }
        return state;
    }

    /**
     * Runs ready for each String element not yet connected and skips other element types; ready
     * taking mDeviceLock again is allowed because Java monitors are reentrant.
     */
    @Override
    public void connectedDevices(ArrayList devices)
    {
        synchronized (mDeviceLock)
        {
            for (final Object device : devices)
            {
                if (device instanceof String)
                {
                    String mac = (String) device;
                    if (!mConnected.contains(mac))
                    {
                        ready(mac);
                    }
                }
            }
        }
    }

    /**
     * Clears only the local connected list; SafeLogicCtrl is not told and retry entries and timers
     * stay.
     */
    @Override
    public void disconnectAll()
    {
        synchronized (mDeviceLock)
        {
            if (mConnected != null)
            {
                mConnected.clear();
            }
        }
    }

    @Override
    public void connectRetryRemind(String mac)
    {
        synchronized (mDeviceLock)
        {
            if (mSafeLogicCtrl != null)
            {
                mSafeLogicCtrl.connectRetryRemind(mac);
            }
        }
    }
}
