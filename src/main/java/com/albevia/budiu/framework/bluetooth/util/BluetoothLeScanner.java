/*
 * Runs Bluetooth LE scans through the deprecated BluetoothAdapter.startLeScan and stopLeScan
 * calls, either continuously or in repeating cycles of a scan window followed by a pause. The
 * public scanLeDevice(int, boolean) posts onto mHandler, then either restarts the cycle timer or
 * starts or stops a scan directly. Each timer tick is also posted to mHandler and, under
 * mScanLock, switches between stopping and starting through the private scanLeDevice(boolean).
 * mCurTimeInterval records which phase just ended, mScanning whether a scan is believed active,
 * and mRetryNum how many starts failed in a row while Bluetooth was on.
 */
package com.albevia.budiu.framework.bluetooth.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;

import com.albevia.budiu.framework.bluetooth.services.BluetoothLeService;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.utils.TimerRunnable;

public class BluetoothLeScanner {
    private static final String TAG = BluetoothLeScanner.class.getSimpleName();

    /**
     * The standard Bluetooth Base UUID, into which 16-bit and 32-bit assigned numbers are placed
     * to form full 128-bit UUIDs.
     */
    public static final ParcelUuid BASE_UUID = ParcelUuid.fromString("00000000-0000-1000-8000-00805F9B34FB");
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Reset on a successful start, when Bluetooth is found off, or after the reminder is sent.
     */
    private int mRetryNum = 0;

    private boolean enableIntervalScan = true;                  // 是否开启分时扫描
    // 如果为分时扫描，则为30S扫描一次
    // Stops scanning after 30 seconds. 每次扫描持续时间
    private static final int SCAN_TIME = 30;
    // 每次扫描等待，多少秒开始扫描
    private static final int WAIT_TIME = 10;
    // 当出现了RETRY_TIME次扫描失败之后，提示用户
    private static final int RETRY_TIME = 5;
    // 上一个时间间隔
    private int mCurTimeInterval;
    /**
     * Set true only when startLeScan returned true; cleared on every stop, on a start exception,
     * and whenever Bluetooth is found off.
     */
    private boolean mScanning = false;

    private final BluetoothAdapter.LeScanCallback mLeScanCallback;
    private final Context mContext;

    /**
     * Guards mScanTimerTask and the tick logic so a stop cannot interleave with a tick; a tick
     * rechecks mScanTimerTask because it may have been posted just before the timer was stopped.
     */
    private Object mScanLock = new Object();

    // 时间扫描定时器
    private TimerRunnable mScanTimerTask;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this object must be
     * built on a thread that has one, and all posted scan work runs there.
     */
    private final Handler mHandler = new Handler();

    public BluetoothLeScanner(BluetoothAdapter.LeScanCallback callback, Context context) {
        this.mLeScanCallback = callback;
        this.mContext = context;
    }

    /**
     * A timer that already exists is left alone, so repeated calls do not stack timers; the phase
     * starts as a pause (10000), so the first tick tries to start a scan.
     */
    public void startScanTimer() {
        synchronized (mScanLock) {
            if (mScanTimerTask == null) {
                // 每10秒扫描一次
                mScanTimerTask = new TimerRunnable(WAIT_TIME, new TimerRunnable.TimerCallback() {

                    @Override
                    public void onRefrese() {
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    synchronized (mScanLock) {
                                        if (mScanTimerTask == null) {
                                            return;
                                        }
                                        // Equality with 30000 means the phase that just ended was
                                        // a scan window, so the scan is stopped and a 10000 pause
                                        // follows; a 10000 pause or a 5000 retry leads to a start
                                        // attempt instead.
                                        if (mCurTimeInterval == SCAN_TIME * 1000) {
                                            // 如果上次扫描了SCAN_TIME秒，则停止
                                            scanLeDevice(false);
                                            // 等待WAIT_TIME秒后，开始扫描
                                            mCurTimeInterval = WAIT_TIME * 1000;
                                        } else {
                                            if (scanLeDevice(true)) {
                                                // 成功执行了扫描，则等待下次
                                                mRetryNum = 0;
                                                mCurTimeInterval = SCAN_TIME * 1000;
                                            } else {
                                                // retry to connect here
                                                if (BluetoothUtils.getBluetoothAdapter(mContext).isEnabled()) {
                                                    mRetryNum++;
                                                } else {
                                                    mRetryNum = 0;
                                                }
                                                // The reminder fires on the sixth failure in a row
                                                // (6 > 5); when the context is not a
                                                // BluetoothLeService the count is not reset and
                                                // keeps rising.
                                                if (mRetryNum > RETRY_TIME) {
                                                    if (mContext instanceof BluetoothLeService) {
                                                        mRetryNum = 0;
                                                        ((BluetoothLeService) mContext).sendConnectTryRemind("");
                                                    }
                                                }
                                                // A failed start is retried after (10 / 2) * 1000 =
                                                // 5000 rather than after the full pause.
                                                mCurTimeInterval = (WAIT_TIME / 2) * 1000;
                                            }
                                        }
                                        if (mScanTimerTask != null) {
                                            // The chosen phase length becomes the timer's next
                                            // interval; after a successful start that is 30000, so
                                            // the next tick takes the stop branch.
                                            mScanTimerTask.setInterval(mCurTimeInterval);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
                // 立即执行一次
                mScanTimerTask.setImmediate(true);
                mCurTimeInterval = WAIT_TIME * 1000;
                mScanTimerTask.start();
            }
        }
    }

    /**
     * 停止时间间隔扫描
     */
    public void stopScanTimer() {
        synchronized (mScanLock) {
            if (mScanTimerTask != null) {
                mScanTimerTask.stop();
                mScanTimerTask = null;
            }
        }
    }

    /**
     * 是否正在扫描
     * 
     * @return
     */
    public boolean isScanning() {
        return mScanning;
    }

    /**
     * 是否开始扫描
     * 
     * @param duration 未使用
     * @param enable
     */
    public void scanLeDevice(final int duration, final boolean enable) {
        // Posting keeps scan calls and timer changes on mHandler's thread, in order with the timer
        // ticks.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // enableIntervalScan starts true and is never reassigned in this class, so the
                // interval branch is the one taken.
                if (enableIntervalScan) {// 分时扫描
                    // Stopping first means enable=true always restarts the cycle on a fresh timer,
                    // and enable=false leaves no timer that could start a scan again after the
                    // stop below.
                    stopScanTimer();
                    if (enable) {
                        startScanTimer();
                    } else {// 停止扫描
                        scanLeDevice(false);
                    }
                } else {// 连续扫描
                    scanLeDevice(enable);
                }
            }
        });
    };

    /**
     * 开始或者停止扫描
     * 
     * @param enable
     * @return
     */
    @SuppressWarnings("deprecation")
    private boolean scanLeDevice(final boolean enable) {
        // Returns true when a scan is running after the call or a stop was issued, and false when
        // the adapter is null or startLeScan returned false or threw.
        boolean isOk = false;
        // With Bluetooth off nothing is called, even for a stop, and mScanning is cleared since no
        // scan can be running.
        if (BluetoothUtils.getBluetoothAdapter(mContext).isEnabled()) {
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = BluetoothUtils.getBluetoothAdapter(mContext);
            }
            if (mBluetoothAdapter == null) {
                Log.i(TAG, "~ Starting Scan BluetoothAdapter null");
            } else {
                if (enable) {
                    // A second start while already scanning skips startLeScan and still reports
                    // success.
                    if (mScanning) {// 已经在扫描
                        isOk = true;
                    } else {
                        Log.i(TAG, "~ Starting Scan");
                        try {
                            mScanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
                            Log.i(TAG, "~ Starting Scan : " + mScanning);
                            isOk = mScanning;
                        } catch (Exception e) {
                            mScanning = false;
                            e.printStackTrace();
                        }
                    }
                } else {
                    isOk = true;
                    Log.d(TAG, "~ Stopping Scan");
                    mScanning = false;
                    try {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Dropping the adapter after every stop makes the next start fetch it
                        // again from BluetoothUtils.
                        mBluetoothAdapter = null;
                    }
                    Log.d(TAG, "~ Stopping Scan ok");
                }
            }
        } else {
            mScanning = false;
        }
        return isOk;
    }
}
