package com.albevia.budiu.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.albevia.budiu.framework.log.Log;

/**
 * Keep-alive service of process ":core". BudiuApplication starts it and binds to it, and stops
 * and unbinds it in onTerminate. It is restarted by the system after being killed, and hands
 * out a binder so the application's binding succeeds.
 */
public class CoreService extends Service {

	private static final String TAG = CoreService.class.getSimpleName();

	private final IBinder mBinder = new Binder();

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		return mBinder;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}
}
