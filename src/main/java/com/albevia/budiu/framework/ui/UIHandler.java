package com.albevia.budiu.framework.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the UI (main) thread.
 */
public class UIHandler {

	private static UIHandler mInstance;

	private final Handler mHandler;

	private UIHandler() {
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Called once per process by the Application, before any other use.
	 */
	public static synchronized void init() {
		if (mInstance == null) {
			mInstance = new UIHandler();
		}
	}

	public static UIHandler getInstance() {
		if (mInstance == null) {
			init();
		}
		return mInstance;
	}

	public void post(Runnable r) {
		mHandler.post(r);
	}

	public void post(Runnable r, long delayMillis) {
		mHandler.postDelayed(r, delayMillis);
	}

	/**
	 * @param single true: pending posts of the same runnable are removed first, so it runs once
	 */
	public void post(Runnable r, long delayMillis, boolean single) {
		if (single) {
			mHandler.removeCallbacks(r);
		}
		mHandler.postDelayed(r, delayMillis);
	}

	public void postAtFrontOfQueue(Runnable r) {
		mHandler.postAtFrontOfQueue(r);
	}
}
