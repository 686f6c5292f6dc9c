/*
 * Application subclass that does startup per process: onCreate finds the current process name and,
 * in the main process, starts location, tunes the VM heap, starts and binds the Bluetooth and core
 * services, and initialises push and maps. The two ServiceConnection callbacks keep the isBind and
 * isBindBt flags and the shared Bluetooth Messenger in step with the services, and a lost
 * Bluetooth binding schedules a restart. onTerminate undoes the startup. The remaining methods
 * handle one-shot app init, audio playback, garbage collection and flags kept in the "USER"
 * preferences file.
 */
package com.albevia.budiu;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.Messenger;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.albevia.budiu.app.bluetooth.BluetoothMonitor;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.bluetooth.services.BluetoothLeService;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.map.AppLocation;
import com.albevia.budiu.framework.map.AppMapUtils;
import com.albevia.budiu.framework.player.AudioPlayer;
import com.albevia.budiu.framework.service.CoreService;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiubutton.R;

public class BudiuApplication extends Application {

	// 当前版本号
	public final static String SC_CUR_VERSION = "1.1.1";

	private static final String TAG = BudiuApplication.class.getSimpleName();

	private boolean isFirstRun = true;
	private AudioPlayer mPlayer = null;
	private boolean isBindBt = false;

	/**
	 * Set only while the Bluetooth service is bound; it is null before the first connection and
	 * after a disconnect, so callers of getServiceMessager must handle null.
	 */
	private Messenger mServiceMessenger;

	public Messenger getServiceMessager() {
		return mServiceMessenger;
	}

	private Runnable mRestartBTRunnable = new Runnable() {

		@Override
		public void run() {
			startBTService();
		}
	};

	/**
	 * Starting the service also binds btConnection again, so the Messenger comes back after 5 *
	 * 1000 = 5000 ms.
	 */
	public void restartBTService() {
		UIHandler.getInstance().post(mRestartBTRunnable, 5 * 1000, true);
	}

	private boolean isBind = false;

	private ServiceConnection coreConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.i(TAG, "onServiceConnected");
			if (service != null) {
				isBind = true;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.i(TAG, "onServiceDisconnected");
			isBind = false;
		}
	};

	private ServiceConnection btConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.i(TAG, "onServiceConnected");
			if (service != null) {
				isBindBt = true;
				// The Messenger wraps the service binder and is handed to the BluetoothMonitor,
				// when AppContext has one, so both use the same channel.
				mServiceMessenger = new Messenger(service);
				BluetoothMonitor mMonitor = AppContext.getInstance()
						.getBluetoothMonitor();
				if (null != mMonitor) {
					mMonitor.setServiceMessager(mServiceMessenger);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.i(TAG, "onServiceDisconnected");
			isBindBt = false;
			// Null is passed to the monitor too, so it drops the dead channel before the delayed
			// restart runs.
			mServiceMessenger = null;
			BluetoothMonitor mMonitor = AppContext.getInstance()
					.getBluetoothMonitor();
			if (null != mMonitor) {
				mMonitor.setServiceMessager(mServiceMessenger);
			}

			restartBTService();
		}
	};

	private void initCoreService() {
		Log.i(TAG, "initCoreService");

		startBTService();

		Intent intent = new Intent(this, CoreService.class)
				.setPackage(getPackageName());
		// Starting the service before binding it keeps it running after unbindService, until
		// stopService is called.
		startService(intent);
		intent = new Intent(this, CoreService.class).setPackage(getPackageName());
		bindService(intent, coreConnection, BIND_AUTO_CREATE);
	}

	private void startBTService() {
		Intent intent = new Intent(this, BluetoothLeService.class).setPackage(getPackageName());
		intent.setAction("com.albevia.budiu.button.bluetooth.ACTION_APP_BOOT");
		startService(intent);
		intent = new Intent(this, BluetoothLeService.class).setPackage(getPackageName());
		bindService(intent, btConnection, BIND_AUTO_CREATE);
	}

	private void relaseCoreService() {
		Log.i(TAG, "relaseCoreService");
		Intent intent = new Intent(this, CoreService.class)
				.setPackage(getPackageName());
		stopService(intent);
		// The flag guards unbindService, and any exception from it is caught and printed.
		if (isBind) {
			try {
				Log.i(TAG, "hashCode:" + coreConnection.hashCode());
				Log.i(TAG, "hashCode:" + coreConnection.toString());
				unbindService(coreConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		intent = new Intent(this, BluetoothLeService.class).setPackage(getPackageName());
		stopService(intent);
		if (isBindBt) {
			try {
				Log.i(TAG, "bt hashCode:" + btConnection.hashCode());
				Log.i(TAG, "bt hashCode:" + btConnection.toString());
				unbindService(btConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Walks the running processes for the one whose pid matches this process; returns null if none
	 * match, and onCreate then takes the main-process branch.
	 */
	String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if ( appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");

		String processName = getCurProcessName(this);
		// onCreate runs in every process of the app: the remote and core processes skip all setup,
		// the btservice process gets only UIHandler and location, and any other process gets the
		// full startup.
		if ("com.albevia.budiubutton:remote".equals(processName)) {
			Log.e(TAG, "cur process is location service");
		} else if ("com.albevia.budiubutton:core".equals(processName)) {
			Log.e(TAG, "cur process is core service");
		} else {
			UIHandler.init();

			// init location service
			AppLocation.getInstance().init(getApplicationContext());
			AppLocation.getInstance().startLocation();
			// After 1500 ms a single location is requested, and updates stop as soon as it
			// arrives.
			UIHandler.getInstance().post(new Runnable() {

				@Override
				public void run() {
					AppLocation.getInstance().requestLocation(
							new AppLocation.OnAppLocationListener() {

								@Override
								public void onAppLocation(Double[] latlng, double radius, String address) {
									AppLocation.getInstance().stopLocation();
								}
							});
				}
			}, 1500);

			if ("com.albevia.budiubutton:btservice".equals(processName)) {
				Log.e(TAG, "cur process is bluetooth service");
			} else {

				try {
					// VMRuntime is reached by reflection; the target utilization is set to 0.75
					// and the minimum heap to 6 * 1024 * 1024 = 6291456 bytes, and any failure is
					// only logged.
					Class<?> mClass = Class.forName("dalvik.system.VMRuntime");
					Object mRuntime = mClass.getMethod("getRuntime").invoke(mClass);
					if (mRuntime != null) {
						mClass.getMethod("setTargetHeapUtilization", float.class).invoke(mRuntime, 0.75f);
						mClass.getMethod("setMinimumHeapSize", long.class).invoke(mRuntime, 6 * 1024 * 1024);
					}
				} catch (Exception e) {
					Log.printStackTrace(e);
				}

				Log.i(TAG, "MODEL: " + Build.MODEL);
				Log.i(TAG, "BOARD: " + Build.BOARD);
				Log.i(TAG, "BRAND: " + Build.BRAND);
				Log.i(TAG, "DEVICE: " + Build.DEVICE);
				Log.i(TAG, "PRODUCT: " + Build.PRODUCT);
				Log.i(TAG, "DISPLAY: " + Build.DISPLAY);
				Log.i(TAG, "HOST: " + Build.HOST);
				Log.i(TAG, "ID: " + Build.ID);
				Log.i(TAG, "USER: " + Build.USER);

				Log.i(TAG, "Test height : "
						+ getResources().getDimension(R.dimen.bar_height));

				// Services are started only in this branch, so the service processes never start
				// them again.
				initCoreService();

				// 推送 开始
				JPushInterface.setDebugMode(true); // 设置开启日志
				JPushInterface.init(this);
				// Push is initialised and then stopped at once, so it stays stopped after startup.
				JPushInterface.stopPush(this);
				// 推送 结束

				// init map
				AppMapUtils.init(this, 0);
			}
		}
	}

	/**
	 * app是否初始化
	 */
	public boolean mIsInited = false;

	/**
	 * App初始化
	 */
	public synchronized void initApp() {
		// The check and the set run under the instance lock, so concurrent callers cannot both run
		// AppContext.init.
		if (!mIsInited) {
			AppContext.init(getApplicationContext());
			mIsInited = true;
		}
	}

	/**
	 * 返回app初始化值
	 */
	public synchronized boolean isInited() {
		return mIsInited;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i(TAG, "onLowMemory");
	}

	/**
	 * This method is for use in emulated process environments.
	 * It will never be called on a production Android device,
	 * where processes are removed by simply killing them;
	 * no user code (including this callback) is executed when this happens.
	 */
	@Override
	public void onTerminate() {
		Log.e(TAG, "onTerminate");

		AppContext.release();
		AppLocation.getInstance().stopLocation();
		relaseCoreService();

		super.onTerminate();
	}

	/**
	 * 作用：在新线程中请求垃圾回收<br>
	 * 参数：null<br>
	 * 返回：null
	 */
	public void gc() {
		// System.gc only requests a collection, and running it on a new thread keeps the caller
		// from waiting on it.
		new Thread() {
			@Override
			public void run() {
				System.gc();
			}
		}.start();
	}

	public void playMp3(String file_path) {
		// Any current player is stopped and released first, so a null or empty path just stops
		// playback.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		if (!TextUtils.isEmpty(file_path)) {
			mPlayer = new AudioPlayer();
			mPlayer.play(file_path);
		}
	}

	public boolean isFirstRun() {
		SharedPreferences settings = getSharedPreferences(
				"USER", MODE_PRIVATE);
		// Reads the stored flag, which is true when absent, then writes false, so only the first
		// call ever made returns true and later calls, even in the same run, return false.
		isFirstRun = settings.getBoolean("first_run", true);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("first_run", false);
		editor.commit();
		return isFirstRun;
	}

	public boolean isLogoutState() {
		SharedPreferences settings = getSharedPreferences(
				"USER", MODE_PRIVATE);
		// Defaults to true when nothing was saved, so a fresh install counts as logged out.
		return settings.getBoolean("is_logout", true);
	}

	public void setLogoutState(boolean isLogoutState) {
		SharedPreferences settings = getSharedPreferences(
				"USER", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// commit writes synchronously and blocks the caller until the preferences are saved.
		editor.putBoolean("is_logout", isLogoutState);
		editor.commit();
	}
}
