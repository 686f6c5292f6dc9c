/*
 * Buffers location samples keyed by Bluetooth MAC address and uploads them through NetAPI on a
 * repeating timer. Two DeviceLocInfos buffers, one filled by updateDeviceInfo and one by
 * updateConnectedDeviceInfo, share a single lock that also guards the report counter.
 * startUploadTimer creates one TimerRunnable. Each tick starts a location request on a new
 * HandlerThread, calls UploadBluetoothLoc and stores last_upload_time. Each upload first drops
 * from the general buffer any MAC present in the connected buffer, then sends the connected
 * buffer, and sends the general buffer only every third tick or on Wi-Fi. A sent buffer is set to
 * null and is rebuilt by the next update.
 */
package com.albevia.budiu.framework.bluetooth.services;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.albevia.budiu.app.bean.BluetoothInfo;
import com.albevia.budiu.app.bean.DeviceLocInfos;
import com.albevia.budiu.app.bean.LocInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.map.AppLocation;
import com.albevia.budiu.framework.utils.NetworkUtil;
import com.albevia.budiu.framework.utils.TimerRunnable;
import com.albevia.budiu.framework.utils.UserInfoUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BluetoothInfoReport {
    
    private static final String TAG = BluetoothInfoReport.class.getSimpleName();
    
    /**
     * Period between uploads. The staleness check in startUploadTimer compares it against seconds,
     * so 5*60 means 300 s.
     */
    private static final int REPORT_REFRESE_TIME = 5*60; // 5 * 60s
    
    private Context mContext;
    private DeviceLocInfos mDeviceLocInfos;
    /**
     * Sent on every upload tick, and takes precedence over mDeviceLocInfos for the same MAC.
     */
    private DeviceLocInfos mConnectedDeviceInfos;
    /**
     * Counts upload ticks since mDeviceLocInfos was last sent, and is only read or changed while
     * holding mDeviceLocInfoLock.
     */
    private int  mReportCount;
    /**
     * Single monitor shared by both update methods and UploadBluetoothLoc. A buffer is therefore
     * never read for upload while an update is modifying or replacing it.
     */
    private Object mDeviceLocInfoLock;
    
    /**
     * Non-null only while a timer exists. startUploadTimer checks it before creating one, and
     * stopUploadTimer clears it.
     */
    private TimerRunnable mUploadTimerTask;
    
    public BluetoothInfoReport(Context context) {
		mContext = context;
		mReportCount = 0;
		mDeviceLocInfoLock = new Object();
	}    
    
    /**
     * Does nothing when a timer already exists, so repeated calls do not stack uploads.
     */
    public void startUploadTimer () {
        if (mUploadTimerTask  == null) {
            mUploadTimerTask = new TimerRunnable(REPORT_REFRESE_TIME, new TimerRunnable.TimerCallback() {
                
                @Override
                public void onRefrese() {
                    try {
                        // A fresh HandlerThread is started on every tick and quit by the delayed
                        // task below, so each tick gets its own short-lived looper for the
                        // location calls.
                        HandlerThread ht = new HandlerThread("BluetoothInfoReport");
                        ht.start();
                        Handler handler = new Handler(ht.getLooper());
                        handler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                try {
                                    Log.i(TAG, "onAppLocation : startLocation");
                                    AppLocation.getInstance().startLocation();
                                    Log.i(TAG, "onAppLocation : startLocation ok");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Waits 1500 ms after startLocation before requesting a fix. The listener
                        // stops location after its callback, and quitSafely lets the thread exit
                        // once this task has run.
                        handler.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                try {
                                    Log.i(TAG, "onAppLocation : requestLocation");
                                    int ret = AppLocation.getInstance().requestLocation(new AppLocation.OnAppLocationListener() {
                                        
                                        @Override
                                        public void onAppLocation(Double[] latlng, double radius, String address) {
                                            Log.i(TAG, "onAppLocation : lat ===> " + Double.toString(latlng[0]) + " lng ===> " + Double.toString(latlng[1]) + " radius ===> " + String.valueOf(radius) +" address ===> " + address);
                                            AppLocation.getInstance().stopLocation();
                                        }
                                    });
                                    Log.i(TAG, "onAppLocation : ret ===> " + ret);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ht.quitSafely();
                            }
                        }, 1500);                  
                        // Runs on the tick's own thread right after posting, so it does not wait
                        // for the location request above. The samples it sends carry the
                        // coordinates captured when each update method ran.
                        UploadBluetoothLoc();

                        // Reached even if the upload failed, because UploadBluetoothLoc catches
                        // its own exceptions. Only an exception from the posting code above skips
                        // this timestamp.
                        AppData.getInstance().putLong("last_upload_time",
                                System.currentTimeMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // 如果上传过期立即上传
            long last_upload_time= AppData.getInstance().getLong(
                    "last_upload_time", 0);
            // Fires the first tick at once when the last upload is older than one period. With a
            // last upload at 1,000 s and now at 1,200 s, 1,300 < 1,200 is false, so it waits. A
            // missing key reads 0, so 300 < now is true and it uploads immediately.
            mUploadTimerTask.setImmediate(last_upload_time / 1000 + REPORT_REFRESE_TIME < System.currentTimeMillis() / 1000);
            mUploadTimerTask.start();
        }
    }
    
    public void stopUploadTimer () {
        if (mUploadTimerTask  != null) {
            mUploadTimerTask.stop();
            mUploadTimerTask = null;
        }
    }
    
    private void UploadBluetoothLoc() {            
            try {
                // Lets the service refresh connected-device data before the buffers are read. This
                // call is made before the lock is taken.
                if (mContext instanceof BluetoothLeService) {
                    ((BluetoothLeService)mContext).updateConnectedDevicesInfo();
                }
                synchronized (mDeviceLocInfoLock) {                
                    // Deduplication needs both buffers non-empty. For each connected MAC, the
                    // first matching entry in mDeviceLocInfos is removed, so that device is
                    // reported only through the connected buffer.
                    if (mDeviceLocInfos != null && mDeviceLocInfos.track.size() > 0 
                            && mConnectedDeviceInfos != null && mConnectedDeviceInfos.track.size() > 0) {
                    	for (BluetoothInfo info : mConnectedDeviceInfos.track){
                    		if(info != null && !TextUtils.isEmpty(info.mac)){
                    			for (BluetoothInfo bt : mDeviceLocInfos.track){
                    				if (bt!=null && info.mac.equals(bt.mac)) {
                    					// The break right after remove ends the enhanced-for loop
                    					// before its iterator advances again, which avoids a
                    					// ConcurrentModificationException.
                    					mDeviceLocInfos.track.remove(bt);
                    					break;
                    				}    				
                    			}
                    		}
                    	}
                    }
                    if (mConnectedDeviceInfos != null) {
                        // DeviceLocInfos.toString supplies the payload. The buffer is nulled
                        // before sending, so later samples start a new buffer, and this method
                        // keeps no copy of the sent one.
                        String json = mConnectedDeviceInfos.toString();
                        mConnectedDeviceInfos = null;
                        Log.v(TAG, "requestBluetoothUploadUserLoc : " + json);
                        NetAPI.requestBluetoothUploadUserLoc(-1, json);
                    }
                    //每三次上传周期或者wifi下才上传到服务器
                    if (++mReportCount >= 3 || NetworkUtil.isWifi(mContext)) {
                        mReportCount = 0;
                        // On a sending tick with no samples, the count is still reset.
                        if(mDeviceLocInfos != null){
                            String json = mDeviceLocInfos.toString();
                            mDeviceLocInfos = null;
                            Log.v(TAG, "requestBluetoothUploadUserLoc : " + json);
                            NetAPI.requestBluetoothUploadUserLoc(-1, json);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();        	
            }
    }
    
    /**
     * Creates the buffer on first use and sets its uid only when user info is found. mac must be
     * non-null, because mac.equals is called on it.
     */
    public void updateDeviceInfo (String mac, double distance) {
        synchronized (mDeviceLocInfoLock) {
            if (mDeviceLocInfos == null) {
                mDeviceLocInfos = new DeviceLocInfos();
                UserInfo user_info = UserInfoUtil.getUserInfo(mContext);
                if(user_info != null){
                    mDeviceLocInfos.uid = user_info.uid;
                }
                   
            }
            // Position is read from AppLocation at call time, so each sample carries the position
            // known then. curLoc needs at least two entries, and the log line below reads them
            // outside the try.
            Double[] curLoc = AppLocation.getInstance().getLatLng();
            double radius = AppLocation.getInstance().getRadius();
            LocInfo loc = null;
            for (int  i = 0; i < mDeviceLocInfos.track.size(); i++) {
                BluetoothInfo info = mDeviceLocInfos.track.get(i);
                // A found entry keeps its LocInfo at index 0, which is overwritten in place, so
                // repeated calls for one MAC replace the sample rather than append to it.
                if (info != null && mac.equals(info.mac)) {
                    if (info.bluetooths.size() > 0) {
                        loc = info.bluetooths.get(0);
                    } else {
                        loc = new LocInfo();
                    }
                	break;
                }
            }
            if (loc == null) {
                BluetoothInfo info = new BluetoothInfo();
                info.mac = mac;
                loc = new LocInfo();
                info.bluetooths.add(loc);
                mDeviceLocInfos.track.add(info);
            }
            Log.i(TAG, "updateDeviceInfo : lat ===> " + Double.toString(curLoc[0]) + " lng ===> " + Double.toString(curLoc[1]) + " radius ===> " + String.valueOf(radius) +" distance ===> " + String.valueOf(distance));
            try {
                loc.ctime = String.valueOf(System.currentTimeMillis() / 1000);
                // Locale.US forces a dot separator, with up to six decimals and trailing zeros
                // dropped. For example, 31.2304567 becomes "31.230457".
                loc.lat = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US)).format(curLoc[0]);
                loc.lng = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US)).format(curLoc[1]);
                // Uses the default locale and rounds half-even to a whole number, so 12.5 gives
                // "12" and 13.5 gives "14".
                loc.radius = new DecimalFormat("#").format(radius);
                loc.distance = new DecimalFormat("#").format(distance);
            } catch (Exception e) {
                e.printStackTrace();        
            }
        }
    }
    /**
     * Mirrors updateDeviceInfo but writes mConnectedDeviceInfos, the buffer sent on every tick and
     * used to remove duplicate MACs from the other buffer.
     */
    public void updateConnectedDeviceInfo (String mac, double distance) {
        synchronized (mDeviceLocInfoLock) {
            if (mConnectedDeviceInfos == null) {
                mConnectedDeviceInfos = new DeviceLocInfos();
                UserInfo user_info = UserInfoUtil.getUserInfo(mContext);
                if(user_info != null){
                    mConnectedDeviceInfos.uid = user_info.uid;
                }
            }            
            Double[] curLoc = AppLocation.getInstance().getLatLng();
            double radius = AppLocation.getInstance().getRadius();
            LocInfo loc = null;
            for (int  i = 0; i < mConnectedDeviceInfos.track.size(); i++) {
                BluetoothInfo info = mConnectedDeviceInfos.track.get(i);
                if (info != null && mac.equals(info.mac)) {
                    if (info.bluetooths.size() > 0) {
                        loc = info.bluetooths.get(0);
                    } else {
                        loc = new LocInfo();
                    }
                    break;
                }
            }
            if (loc == null) {
                BluetoothInfo info = new BluetoothInfo();
                info.mac = mac;
                loc = new LocInfo();
                info.bluetooths.add(loc);
                mConnectedDeviceInfos.track.add(info);
            }
            Log.i(TAG, "updateConnectedDeviceInfo : lat ===> " + Double.toString(curLoc[0]) + " lng ===> " + Double.toString(curLoc[1]) + " radius ===> " + String.valueOf(radius) +" distance ===> " + String.valueOf(distance));
            try {
                // Whole seconds since the epoch, so 1,700,000,000,123 ms becomes "1700000000".
                loc.ctime = String.valueOf(System.currentTimeMillis() / 1000);
                loc.lat = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US)).format(curLoc[0]);
                loc.lng = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US)).format(curLoc[1]);
                loc.radius = new DecimalFormat("#").format(radius);
                loc.distance = new DecimalFormat("#").format(distance);
            } catch (Exception e) {
                e.printStackTrace();        
            }
        }
    }
}
