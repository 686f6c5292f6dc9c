/*
 * Keeps the app-wide Context in one lazily created singleton and tracks whether the app is in the
 * foreground and what state the screen is in. init runs _init once. _init sets up storage folders,
 * AppData, UIControler, the Bluetooth monitor, a connectivity receiver and a screen receiver;
 * release undoes this and clears the Context so init can run again. Screen broadcasts and
 * onActivityStateChanged calls post updateAppState to UIHandler, and updateAppState flips
 * isRunningForeground. Connectivity broadcasts pass through NetworkObservable, which calls update
 * only when the network type changes.
 */
package com.albevia.budiu.app.config;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Messenger;

import com.albevia.budiu.BudiuApplication;
import com.albevia.budiu.app.bluetooth.BluetoothMonitor;
import com.albevia.budiu.app.dir.BuDiuDirectoryContext;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirectoryManager;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.net.NetworkResend;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.NetworkUtil;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AppContext implements Observer {

    /**
     * The holder class is initialised on the first getInstance call, so the JVM's
     * class-initialisation locking creates exactly one AppContext without explicit
     * synchronisation.
     */
    private static class SingletonContainer {
        private static AppContext instance = new AppContext();
    }

    public static final int SCREEN_STATE_IDLE = -1;
    public static final int SCREEN_STATE_OFF = 0;
    public static final int SCREEN_STATE_ON = 1;
    public static final int SCREEN_STATE_USER_PRESENT = 2;

    private static final String TAG = AppContext.class.getSimpleName();
    private Context _context = null;

    private Activity mCurActivity = null;

    private DirectoryManager mDirManager = null;

    BluetoothMonitor mBluetoothMonitor;


    /**
     * Starts at USER_PRESENT, so isUserPresent returns true before any screen broadcast has
     * arrived.
     */
    private int mScreenState = SCREEN_STATE_USER_PRESENT;
    /**
     * Starts false, so isScreenEnable returns false until a SCREEN_ON broadcast, even though
     * mIsUserPresent starts true.
     */
    private boolean mIsScreenOn = false;
    private boolean mIsUserPresent = true;
    private boolean isScreenLocked = false;
    private OnScreenStateNotifyListener mOnScreenStateNotifyListener;
    private boolean isRunningForeground = false;
    private NetworkObserver mNetworkObserver;
    private ScreenStateReceiver mScreenStateReceiver;

    public static interface OnScreenStateNotifyListener {
        void onScreenStateNotify(int state);
    }

    public static class NetworkObservable extends Observable {

        private static NetworkObservable mInstance;

        private NetworkObservable() {

        }

        public synchronized static NetworkObservable getInstance() {
            if (mInstance == null) {
                mInstance = new NetworkObservable();
            }
            return mInstance;
        }

        /**
         * Starts at -1, so the first broadcast that reports any other type counts as a change and
         * notifies observers.
         */
        private int currentNettype = -1;

        /**
         * Observers hear only real changes: a broadcast with type 1 followed by another with type
         * 1 notifies once.
         */
        public void setCurrentNettype(int currentNettype) {
            if (this.currentNettype != currentNettype) {
                this.currentNettype = currentNettype;
                setChanged();
                notifyObservers(Integer.valueOf(currentNettype));
            }
        }

        @Override
        protected void setChanged() {
            super.setChanged();
        }

        public int getCurrentNettype() {
            return currentNettype;
        }
    }

    /**
     * Static, so it touches no AppContext fields; each connectivity broadcast re-reads the type
     * and hands it to the shared observable.
     */
    public static class NetworkObserver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkObservable.getInstance().setCurrentNettype(
                    NetworkUtil.getNetworkType(context));
        }

    }

    /**
     * Inner rather than static because it writes the enclosing singleton's screen fields directly.
     */
    public class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The local isScreenOn becomes true only for USER_PRESENT, so SCREEN_ON alone never
            // reports the app as foreground; it has to wait for the unlock.
            int screenState = SCREEN_STATE_OFF;
            boolean isScreenOn = false;
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenState = SCREEN_STATE_OFF;
                isScreenLocked = true;
                mIsScreenOn = false;
                mIsUserPresent = false;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenState = SCREEN_STATE_ON;
                mIsScreenOn = true;
                isScreenLocked = false;
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                isScreenOn = true;
                screenState = SCREEN_STATE_USER_PRESENT;
                isScreenLocked = false;
                mIsUserPresent = true;
            }
            mScreenState = screenState;
            // Fields update in every process, but the state change and listener call happen only
            // after init and only in the process named com.albevia.budiu; a null process name
            // fails the equals check.
            if (_context != null
                    && "com.albevia.budiu".equals(getCurProcessName(context))) {
                // Passes a null activity. On SCREEN_OFF it passes false, and isTopActivity also
                // returns false while locked, so a foreground app moves to background.
                onActivityStateChanged(null, isScreenOn && !isScreenLocked);
                if (mOnScreenStateNotifyListener != null) {
                    mOnScreenStateNotifyListener
                            .onScreenStateNotify(screenState);
                }
            }

        }
    }

    private AppContext() {

    }

    /**
     * _context has to be assigned first because registerScreenStateReceiver and the connectivity
     * registration both use it. The context must be a BudiuApplication, or the cast below throws
     * ClassCastException.
     */
    private void _init(Context context) {
        _context = context;
        Constants.init(context);
        initFileSystem();

        AppData.getInstance().init(context);
        UIControler.getInstance().init(context, ViewConfig.view_configs);
        registerScreenStateReceiver();
        mNetworkObserver = new NetworkObserver();
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // getInstance() returns this same singleton, so this registers the field that was just
        // assigned.
        _context.registerReceiver(AppContext.getInstance().mNetworkObserver,
                filter);
        NetworkObservable.getInstance().addObserver(AppContext.getInstance());

        Messenger serviceMsger = null;
        if (_context != null) {
            serviceMsger = ((BudiuApplication) _context).getServiceMessager();
        }

        mBluetoothMonitor = new BluetoothMonitor(context, serviceMsger);



        NetworkResend.getInstance();
    }

    /**
     * init must have run first, otherwise mBluetoothMonitor is null and close() throws. Clearing
     * _context at the end lets a later init call succeed.
     */
    private void _release() {
        mBluetoothMonitor.close();
        mBluetoothMonitor = null;

        if (mNetworkObserver != null) {
            _context.unregisterReceiver(AppContext.getInstance().mNetworkObserver);
        }
        NetworkObservable.getInstance().deleteObserver(AppContext.getInstance());
        mNetworkObserver = null;
        unregisterScreenStateReceiver();

        mDirManager = null;
        mCurActivity = null;
        _context = null;
    }

    /**
     * Does work only when external storage is mounted. The DirectoryManager is built once and
     * reused, and the method returns createAll's result, or false when storage is unavailable.
     */
    private boolean initFileSystem() {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            if (mDirManager == null) {
                mDirManager = new DirectoryManager(new BuDiuDirectoryContext("BudiuButton"));
            }
            return mDirManager.createAll();
        } else {
            Log.i(TAG, "initFileSystem:"
                    + Environment.getExternalStorageState());
        }
        return false;
    }

    /**
     * getRunningTasks(1) asks for just the front task. Its result is true only when that task's
     * top activity belongs to this package and the screen is not locked.
     */
    private boolean isTopActivity() {
        boolean isTop = false;
        if (_context != null) {
            ActivityManager am = (ActivityManager) _context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
            if (tasksInfo.size() > 0) {
                Log.d(TAG, "topActivity:" + tasksInfo.get(0).topActivity);
                if (_context.getPackageName().equals(
                        tasksInfo.get(0).topActivity.getPackageName())) {
                    isTop = !isScreenLocked();
                }
            }
        }
        return isTop;
    }

    /**
     * Synchronized so posted updates apply one at a time. The app moves to background only when it
     * was foreground, is not the top task, and the caller passes false. It moves to foreground
     * only when it was background and the caller passes true. Example: foreground, top task, false
     * means no change.
     */
    private synchronized void updateAppState(Activity act,
            boolean isTopForeground) {
        boolean isTopAct = isTopActivity();
        Log.d(TAG, "updateAppState, isTop:" + isTopAct + ", foreground:"
                + isTopForeground + (act == null ? "" : act.getClass().getName()));
        if (isRunningForeground && !isTopAct && !isTopForeground) {
            enterBackground();
        }
        else if (!isRunningForeground && isTopForeground) {
            enterForeground(act);
        }
    }


    private void enterBackground() {
        Log.d(TAG, "enterBackground");
        isRunningForeground = false;

    }

    private void enterForeground(Activity act) {
        Log.d(TAG, "enterForeground");
        isRunningForeground = true;
    }

    private void registerScreenStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mScreenStateReceiver = new ScreenStateReceiver();
        _context.registerReceiver(mScreenStateReceiver, filter);
    }

    private void unregisterScreenStateReceiver() {
        if (mScreenStateReceiver != null) {
            _context.unregisterReceiver(mScreenStateReceiver);
            mScreenStateReceiver = null;
        }
    }

    public static AppContext getInstance() {

        return SingletonContainer.instance;
    }

    /**
     * Returns true only for the first non-null context while uninitialised; later calls return
     * false and leave the existing setup untouched.
     */
    public static boolean init(Context context) {
        boolean ret = false;
        if (context != null && getInstance()._context == null) {
            getInstance()._init(context);
            ret = true;
        }
        return ret;
    }

    public static void release() {
        AppContext.getInstance()._release();
    }

    public DirectoryManager getDirectoryManager() {
        return mDirManager;
    }

    public BluetoothMonitor getBluetoothMonitor() {
        return mBluetoothMonitor;
    }

    public Context getContext() {
        return _context;
    }

    /**
     * DialogUtils is re-bound only when the activity changes; a null activity releases it. Because
     * the null check comes first, passing null while already null calls release again.
     */
    public void setCurAct(Activity act) {
        if (mCurActivity == null || mCurActivity != act) {
            mCurActivity = act;
            if (mCurActivity != null) {
                DialogUtils.getInstance().init(mCurActivity);
            } else {
                DialogUtils.getInstance().release();
            }
        }
    }

    public Activity getCurAct() {
        return mCurActivity;
    }

    /**
     * Returns null before init or after release instead of throwing.
     */
    public static Object getSystemService(String name) {
        return getInstance()._context == null ? null : getInstance()._context
                .getSystemService(name);
    }

    /**
     * Before init or after release the intent is dropped without any error.
     */
    public static void startService(Intent service) {
        if (getInstance()._context != null) {
            getInstance()._context.startService(service);
        }
    }

    public void onActivityStateChanged(final Activity act, boolean isTopForeground) {
        onActivityStateChanged(act, isTopForeground, false);
    }

    /**
     * The state update runs later on UIHandler rather than in the caller. It waits 500 ms when
     * fromDestory is true; the public overload always passes false, so its delay is 0.
     */
    private void onActivityStateChanged(final Activity act, final boolean isTopForeground,
            final boolean fromDestory) {
        UIHandler.getInstance().post(new Runnable() {

            @Override
            public void run() {
                updateAppState(act, isTopForeground);
                Log.i(TAG, "App is running foreground?" + isRunningForeground);
            }
        }, fromDestory ? 500 : 0);
    }

    public boolean isScreenLocked() {
        return isScreenLocked;
    }

    public void setOnScreenStateChangedListener(
            OnScreenStateNotifyListener listener) {
        mOnScreenStateNotifyListener = listener;
    }

    /**
     * Based only on the last screen broadcast: after SCREEN_ON, mScreenState is ON, so this
     * returns false until USER_PRESENT arrives.
     */
    public boolean isUserPresent() {
        return mScreenState == SCREEN_STATE_USER_PRESENT;
    }

    public boolean isScreenEnable() {
        return mIsScreenOn && mIsUserPresent;
    }

    /**
     * Reads the type from the singleton rather than from data; both hold the same value when
     * setCurrentNettype sends the notification.
     */
    @Override
    public void update(Observable observable, Object data) {
        int netType = NetworkObservable.getInstance().getCurrentNettype();
        if (netType != 0) {
        }
    }
    
    /**
     * Finds this process by matching its pid against the running processes; returns null if no
     * entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
