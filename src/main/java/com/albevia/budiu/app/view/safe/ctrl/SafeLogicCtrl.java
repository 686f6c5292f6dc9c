/*
 * Runs the baby-safety screen's logic: it owns the Connect, Remind and SOS helpers and sits
 * between them and the ViewSafe. It keeps the current baby's selection in Constants and AppData
 * and the phone's own location in fields. Bluetooth callbacks such as connected, disconnect and
 * the SOS and auto-connect success or failure calls update helper state and then post view
 * refreshes to UIHandler. A TimerRunnable started in the constructor re-reads the phone location
 * every REFRESE_TIME period. comeSafeView and leaveSafeView toggle whether scan requests reach
 * Connect.
 */
package com.albevia.budiu.app.view.safe.ctrl;

import android.text.TextUtils;

import com.albevia.budiu.BudiuApplication;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bluetooth.EnableAutoConn;
import com.albevia.budiu.app.bean.BabyLocInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.view.safe.ViewSafe;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.map.AppLocation;
import com.albevia.budiu.framework.map.AppMapInterface;
import com.albevia.budiu.framework.map.AppMapUtils;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.TimerRunnable;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.albevia.budiubutton.R;

import java.util.HashMap;

/**
 * Receives remind progress from Remind through updateTopRemind and passes itself to Connect so the
 * connection helper can call back into it.
 */
public class SafeLogicCtrl implements Remind.RemindCallback {

    private static final String TAG = SafeLogicCtrl.class.getSimpleName();

    /**
     * Refresh period handed to TimerRunnable for phone location updates; its unit is whatever
     * TimerRunnable counts in.
     */
    private static final int REFRESE_TIME = 5 * 60;

    /**
     * Remind window in minutes, since updateTopRemind converts elapsed milliseconds to minutes
     * before subtracting from it.
     */
    private static final int REMIND_TIME = 60;

    /**
     * Distance thresholds passed to the view by doUpdateDistance, chosen from the per-baby stored
     * distance mode.
     */
    public static final int DISTANCE_MODE_NEAR = 20;
    public static final int DISTANCE_MODE_MID = 30;
    public static final int DISTANCE_MODE_FAR = 50;

    private Connect mConnect;

    private Remind mRemind;

    private SOS mSos;

    /**
     * Baby locations keyed by device id, filled only through updateBabyLocInfo.
     */
    private HashMap<String, BabyLocInfo> mBabyLocInfos;

    /**
     * Phone latitude at index 0 and longitude at index 1; replaced only when a fix with at least
     * two entries is read.
     */
    private Double[] mPhoneCurLoc;

    private String mPhoneLocTime;

    private double mPhoneRadius;

    private String mPhoneAddress;

    /**
     * True while the safe view is not showing; it stops the scan open and close requests from
     * reaching Connect.
     */
    private boolean isLeave;

    private ViewSafe mSafeView;

    private TimerRunnable mUpdateTimer;

    /**
     * Builds the helpers and starts the refresh timer at once, so location polling begins as soon
     * as the controller exists.
     */
    public SafeLogicCtrl(ViewSafe safeView) {
        mSafeView = safeView;
        mBabyLocInfos = new HashMap<String, BabyLocInfo>();
        mConnect = new Connect(this);
        mRemind = new Remind(this);
        mSos = new SOS();
        mUpdateTimer = new TimerRunnable(REFRESE_TIME, new TimerRunnable.TimerCallback() {
            @Override
            public void onRefrese() {
                updateCurLoc();
            }
        });
        mUpdateTimer.start();
    }

    /**
     * Starts location updates, then waits 1500 ms on the UI handler before asking for a single
     * fix. The listener stops location again and reads the stored values through
     * getCurPhoneLocation rather than using its own arguments.
     */
    private void updateCurLoc() {
        AppLocation.getInstance().startLocation();
        UIHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int ret = AppLocation.getInstance().requestLocation(new AppLocation.OnAppLocationListener() {
                    @Override
                    public void onAppLocation(Double[] latlng, double radius, String address) {
                        AppLocation.getInstance().stopLocation();
                        Log.i(TAG, "onAppLocation : lat ===> " + Double.toString(latlng[0]) + " lng ===> " + Double.toString(latlng[1]) + " radius ===> " + String.valueOf(radius) + " address ===> " + address);
                        // Any exception from reading or geocoding the fix is caught here so it
                        // does not escape the location listener.
                        try {
                            getCurPhoneLocation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                Log.i(TAG, "onAppLocation : ret ===> " + ret);
            }
        }, 1500);
    }

    /**
     * Persists both the baby object and its mac before refreseState runs, because the view reads
     * the current baby back from these stores.
     */
    public void changeCurBaby(BabyInfo babyInfo) {
        Constants.putObject("obj_cur_baby_info", babyInfo);
        AppData.getInstance().putString("cur_baby_mac", babyInfo.mac);
        refreseState(babyInfo.mac);
        UIHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                mSafeView.updateNetInfo();
            }
        });
    }

    /**
     * Walks the user's baby list and restores each device's SOS state, connection status and
     * auto-connect state. It then makes sure a current baby is chosen, and ends with either
     * changeCurBaby or a plain refreseState, never both.
     */
    public void updateCurBaby() {
        UserInfo curUserInfo = (UserInfo) Constants.getObject("obj_cur_user_info");
        BabyInfo curBabyInfo = (BabyInfo) Constants.getObject("obj_cur_baby_info");
        String curBabyMac = AppData.getInstance().getString("cur_baby_mac");
        Log.e(TAG, "updateCurBaby" + (curBabyInfo == null ? " cur baby is null" : " cur baby is " + curBabyInfo));
        if (curUserInfo != null && curUserInfo.babylist != null && curUserInfo.babylist.length > 0) {
            int i, find = -1;
            String mac;
            for (i = 0; i < curUserInfo.babylist.length; i++) {
                mac = curUserInfo.babylist[i].mac;
                // If the stored mac appears more than once, find ends at the last match.
                if (!TextUtils.isEmpty(curBabyMac) && curBabyMac.equals(mac)) {
                    find = i;
                }
                if (!TextUtils.isEmpty(mac)) {
                    // A non-empty stored SOS id marks that baby's SOS as active again without a
                    // persisting call, since the id is already saved.
                    String sosId = AppData.getInstance().getString("baby_sos_id_" + mac);
                    if (!TextUtils.isEmpty(sosId)) {
                        mSos.activateSOSSuccess(mac, false);
                    }
                    // Status strings are "1" for connected and "0" otherwise, taken from the live
                    // Connect state.
                    if (mConnect.isConnected(mac)) {
                        curUserInfo.babylist[i].status = "1";
                    } else {
                        curUserInfo.babylist[i].status = "0";
                    }
                    // The baby's safe flag "1" restores auto-connect as enabled; any other value
                    // cancels it locally.
                    if ("1".equals(curUserInfo.babylist[i].safe)) {
                        mConnect.enableAutoConnSuccess(mac);
                    } else {
                        mConnect.cancelAutoConnSuccess(mac);
                    }
                }
            }
            // The stored mac matches no baby, so the first baby becomes current. For example, with
            // list [A, B] and stored mac C, A is chosen.
            if (find == -1) {
                Log.e(TAG, "updateCurBaby user_info.babylist[0] != null is " + (curUserInfo.babylist[0] != null));
                if (curUserInfo.babylist[0] != null) {
                    changeCurBaby(curUserInfo.babylist[0]);
                    return;
                }
            } else if (curBabyInfo == null || (curBabyInfo != null && !TextUtils.isEmpty(curBabyInfo.mac) && !curBabyInfo.mac.equals(curBabyMac))) {
                Log.e(TAG, "updateCurBaby user_info.babylist[find] != null is " + (curUserInfo.babylist[find] != null));
                if (curUserInfo.babylist[find] != null) {
                    changeCurBaby(curUserInfo.babylist[find]);
                    return;
                }
            }
        }
        // Reached when nothing changed or the chosen entry was null; refreshes using the mac
        // already stored.
        refreseState(curBabyMac);
    }

    /**
     * Runs on the UI handler. It re-initialises Connect and scans only while the view is shown,
     * always checks connected devices, and then redraws and re-reads the phone location.
     */
    private void refreseState(final String mac) {
        UIHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!isLeave) {
                    mConnect.init();
                    mConnect.openBluetoothScan();
                }
                mConnect.checkConnectedDevice();
                mSafeView.updateView();
                updateCurLoc();
            }
        });
    }

    public void comeSafeView() {
        Log.i(TAG, "comeSafeView");
        isLeave = false;
    }

    public void leaveSafeView() {
        Log.i(TAG, "leaveSafeView");
        isLeave = true;
    }

    public void openBluetoothScan() {
        if (!isLeave) {
            mConnect.openBluetoothScan();
        }
    }

    public void closeBluetoothScan() {
        if (!isLeave) {
            mConnect.closeBluetoothScan();
        }
    }

    /**
     * Bluetooth queries below delegate directly to Connect for the given mac.
     */
    public boolean isConnected(String mac) {
        return mConnect.isConnected(mac);
    }

    public void startReadRssi(String mac) {
        mConnect.startReadRssi(mac);
    }

    public void stopReadRssi(String mac) {
        mConnect.stopReadRssi(mac);
    }

    public int getPower(String mac) {
        return mConnect.getPower(mac);
    }

    public Double getDistance(String mac) {
        return mConnect.getDistance(mac);
    }

    /**
     * The view gets the connect state at once even when logged out. When logged in, the baby list
     * is re-synced, and for devices with auto-connect active a prompt and a sound follow. The SOS
     * alarm takes priority, and the connected tone is skipped while a remind is pending for that
     * mac.
     */
    public void connected(final String mac) {
        boolean isLogin = UserInfoUtil.isUserLogined(AppContext.getInstance().getContext());
        mSafeView.sendConnectState(mac, true);
        if (isLogin) {
            UIHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    updateCurBaby();
                    if (getAutoConnState(mac) == EnableAutoConn.ENABLE_STATE_ACTIVATED) {
                        mSafeView.messagePrompt(mac, true);
                        String filesDirectory = AppContext.getInstance().getContext().getFilesDir().getAbsolutePath();
                        if (getSosState(mac) == SOS.SOS_STATE_ACTIVATED) {
                            ((BudiuApplication) AppContext.getInstance().getContext()).playMp3(filesDirectory + "alarm3.mp3");
                        } else if (!existRemind(mac)) {
                            ((BudiuApplication) AppContext.getInstance().getContext()).playMp3(filesDirectory + "connected.mp3");
                        }
                    }
                }
            });
        }
    }

    /**
     * Mirrors connected. For an auto-connect device the alarm plays when SOS is active or when no
     * remind exists for the mac, so a pending remind mutes a normal disconnect.
     */
    public void disconnect(final String mac) {
        boolean isLogin = UserInfoUtil.isUserLogined(AppContext.getInstance().getContext());
        mSafeView.sendConnectState(mac, false);
        if (isLogin) {
            UIHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    updateCurBaby();
                    if (getAutoConnState(mac) == EnableAutoConn.ENABLE_STATE_ACTIVATED) {
                        mSafeView.messagePrompt(mac, false);
                        String filesDirectory = AppContext.getInstance().getContext().getFilesDir().getAbsolutePath();
                        if (getSosState(mac) == SOS.SOS_STATE_ACTIVATED || !existRemind(mac)) {
                            ((BudiuApplication) AppContext.getInstance().getContext()).playMp3(filesDirectory + "alarm3.mp3");
                        }
                    }
                }
            });
        }
    }

    /**
     * Maps the stored mode to a threshold: 2 gives 20, 1 gives 30, and any other value gives 50.
     */
    private void doUpdateDistance(String mac, double distance) {
        int distanceMode = AppData.getInstance().getInt("baby_distance_mode_" + mac);
        int mode = distanceMode == 2 ? SafeLogicCtrl.DISTANCE_MODE_NEAR
                : distanceMode == 1 ? SafeLogicCtrl.DISTANCE_MODE_MID : SafeLogicCtrl.DISTANCE_MODE_FAR;
        mSafeView.updateDistance(mac, mode, distance);
    }

    /**
     * Posts to the UI handler so callers on other threads can report distance.
     */
    public void updateDistance(final String mac, final double distance) {
        UIHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                doUpdateDistance(mac, distance);
            }
        });
    }

    public void activateSos(String mac) {
        mSos.activateSOS(mac);
    }

    public void cancelSOS(String mac) {
        mSos.cancelSOS(mac);
    }

    /**
     * True only when a current baby exists with a non-empty mac equal to the argument.
     */
    public boolean isCurBaby(String mac) {
        BabyInfo babyInfo = (BabyInfo) Constants.getObject("obj_cur_baby_info");
        return babyInfo != null && !TextUtils.isEmpty(babyInfo.mac) && babyInfo.mac.equals(mac);
    }

    /**
     * Saves the SOS id first so updateCurBaby can restore the state later. The first post updates
     * the SOS view, and a nested post 10000 ms later refreshes only if the mac is still the
     * current baby.
     */
    public void activateSosSuccess(final String mac, String sosId) {
        AppData.getInstance().putString("baby_sos_id_" + mac, sosId);
        mSos.activateSOSSuccess(mac, true);
        UIHandler.getInstance().post(new Runnable() {

            @Override
            public void run() {
                if (isCurBaby(mac)) {
                    mSafeView.updateSoSView(mac);
                }
                UIHandler.getInstance().post(new Runnable() {

                    @Override
                    public void run() {
                        if (isCurBaby(mac)) {
                            refreseState(mac);
                        }
                    }
                }, 10000);
            }
        });
    }

    /**
     * Saving an empty id stops updateCurBaby from re-marking SOS as active on the next sync.
     */
    public void closeSosSuccess(final String mac) {
        AppData.getInstance().putString("baby_sos_id_" + mac, "");
        mSos.cancelSOSSuccess(mac);
        if (isCurBaby(mac)) {
            UIHandler.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    mSafeView.updateSoSView(mac);
                }
            });
        }
    }

    /**
     * A failed activation rolls SOS back to cancelled; the saved id is left unchanged.
     */
    public void activateSosFailed(final String mac) {
        mSos.cancelSOSSuccess(mac);
        if (isCurBaby(mac)) {
            UIHandler.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    mSafeView.updateSoSView(mac);
                }
            });
        }
    }

    /**
     * A failed close puts SOS back to active without persisting, since the id is still saved.
     */
    public void closeSosFailed(final String mac) {
        mSos.activateSOSSuccess(mac, false);
        if (isCurBaby(mac)) {
            UIHandler.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    mSafeView.updateSoSView(mac);
                }
            });
        }
    }

    public int getSosState(String mac) {
        return mSos.deviceState(mac);
    }

    public Long getSosActivateTime(String mac) {
        return mSos.deviceActivateTime(mac);
    }

    /**
     * A later entry for the same device id replaces the earlier one.
     */
    public void updateBabyLocInfo(String babyDeviceId, BabyLocInfo babyLocInfo) {
        mBabyLocInfos.put(babyDeviceId, babyLocInfo);
    }

    public BabyLocInfo getBabyLocInfo(String babyDeviceId) {
        return mBabyLocInfos.get(babyDeviceId);
    }

    public String getPhoneLocTime() {
        return mPhoneLocTime;
    }

    /**
     * The radius is truncated toward zero, so 12.9 becomes 12.
     */
    public int getPhoneRadius() {
        return (int) mPhoneRadius;
    }

    public String getPhoneAddress() {
        return mPhoneAddress;
    }

    public Double[] getPhoneLatlng() {
        return mPhoneCurLoc;
    }

    /**
     * Shows the phone address as the "me" location, stamped with the current time in seconds, only
     * while the current baby is connected.
     */
    private void updateBabyLocView() {
        UIHandler.getInstance().post(new Runnable() {

            @Override
            public void run() {
                BabyInfo curBaby = (BabyInfo) Constants.getObject("obj_cur_baby_info");
                if (curBaby != null && !TextUtils.isEmpty(curBaby.mac) && isConnected(curBaby.mac)) {
                    mSafeView.updateLocInfoText(System.currentTimeMillis() / 1000, mSafeView.getContext().getString(R.string.role_me), mPhoneAddress);
                }
            }
        });
    }

    /**
     * Stores the fix and AppLocation's address right away and shows it. A reverse geocode then
     * replaces the address and shows it again when its result arrives. Fixes with fewer than two
     * coordinates are ignored and the old values kept.
     */
    private void getCurPhoneLocation() {
        Double[] latlng = AppLocation.getInstance().getLatLng();
        double radius = AppLocation.getInstance().getRadius();
        String address = AppLocation.getInstance().getAddress();
        if (latlng != null && latlng.length >= 2) {
            mPhoneCurLoc = latlng;
            mPhoneRadius = radius;
            // Seconds since the epoch, kept as a string.
            mPhoneLocTime = (System.currentTimeMillis() / 1000) + "";
            mPhoneAddress = address;
            AppMapUtils.getLatLngToAddress(null, latlng, new AppMapInterface.OnAppGetGeoCoderResultListener() {
                @Override
                public void onAppGetReverseGeoCodeResult(String city, String address) {
                    mPhoneAddress = address;
                    updateBabyLocView();
                }

                @Override
                public void onAppGetReverseGeoCodeDetail(String city, String district, String province, String street,
                        String streetNumber) {
                }

                @Override
                public void onAppGetGeoCodeResult(Double[] latlng) {

                }

                @Override
                public void onFailed() {

                }
            });
            // Shows the address already known without waiting for the geocoder; its callback may
            // show a second time.
            updateBabyLocView();
        }
    }

    /**
     * Acts only for the current baby. Elapsed milliseconds become whole minutes, so time 900000
     * gives 15 and shows 45 remaining. At 60 minutes or more the remind timer is removed and the
     * banner hidden.
     */
    @Override
    public void updateTopRemind(String mac, long time) {
        BabyInfo curBaby = (BabyInfo) Constants.getObject("obj_cur_baby_info");
        if (curBaby != null && mac.equals(curBaby.mac)) {
            final int remindTime = REMIND_TIME - (int) time / 1000 / 60;
            if (remindTime > 0) {
                UIHandler.getInstance().post(new Runnable() {

                    @Override
                    public void run() {
                        mSafeView.showTopRemind(remindTime);
                    }
                });
            } else {
                mRemind.removeRemindTimer(mac);
                UIHandler.getInstance().post(new Runnable() {

                    @Override
                    public void run() {
                        mSafeView.hideTopRemind();
                    }
                });
            }
        }
    }

    public void addRemind(String mac) {
        mRemind.addRemindTimer(mac);
    }

    /**
     * Returns Remind's result of starting the timer for this mac.
     */
    public boolean showRemind(String mac) {
        return mRemind.startRemindTimer(mac);
    }

    /**
     * Pushes the remind's current elapsed time through the same minute countdown used for
     * callbacks.
     */
    public void updateRemind(String mac) {
        updateTopRemind(mac, mRemind.getRemindTime(mac));
    }

    public boolean existRemind(String mac) {
        return mRemind.existRemind(mac);
    }

    public void removeRemind(String mac) {
        mRemind.removeRemindTimer(mac);
    }

    public void logout() {
    }

    /**
     * Retry prompts reach the view only for a logged-in user.
     */
    public void connectRetryRemind(final String mac) {
        boolean isLogin = UserInfoUtil.isUserLogined(AppContext.getInstance().getContext());
        if (isLogin) {
            mSafeView.connectRetryRemind(mac);
        }
    }

    /**
     * Re-syncs the baby list only when the changed device is the current baby.
     */
    private void updateAutoConnState(String mac) {
        if (isCurBaby(mac)) {
            updateCurBaby();
        }
    }

    public void activateAutoConn(String mac) {
        mConnect.enableAutoConn(mac);
        updateAutoConnState(mac);
    }

    public void cancelAutoConn(String mac) {
        mConnect.cancelAutoConn(mac);
    }

    /**
     * Skipped when already active, so repeated success callbacks do not trigger another re-sync.
     */
    public void activateAutoConnSuccess(String mac) {
        if (getAutoConnState(mac) != EnableAutoConn.ENABLE_STATE_ACTIVATED) {
            mConnect.enableAutoConnSuccess(mac);
            updateAutoConnState(mac);
        }
    }

    /**
     * The state is updated before the Bluetooth link to this mac is closed; nothing is done if the
     * state is already invalid.
     */
    public void cancelAutoConnSuccess(String mac) {
        if (getAutoConnState(mac) != EnableAutoConn.ENABLE_STATE_INVALID) {
            mConnect.cancelAutoConnSuccess(mac);
            updateAutoConnState(mac);
            mConnect.closeBluetoothConnect(mac);
        }
    }

    /**
     * A failed enable rolls the local state back to cancelled.
     */
    public void activateAutoConnFailed(String mac) {
        mConnect.cancelAutoConnSuccess(mac);
        updateAutoConnState(mac);
    }

    /**
     * A failed cancel restores the enabled state without a re-sync.
     */
    public void cancelAutoConnFailed(String mac) {
        mConnect.enableAutoConnSuccess(mac);
    }

    public int getAutoConnState(String mac) {
        return mConnect.deviceAutoConnState(mac);
    }

}
