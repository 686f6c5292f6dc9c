package com.albevia.budiu.framework.ui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work off the UI thread, one job after the other. Results go back through UIHandler.
 */
public class ThreadHandler {

	private static final ThreadHandler mInstance = new ThreadHandler();

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ThreadHandler");
			t.setDaemon(true);
			return t;
		}
	});

	private ThreadHandler() {
	}

	public static ThreadHandler getInstance() {
		return mInstance;
	}

	public void send(Runnable r) {
		mExecutor.execute(r);
	}
}
