/*
 * Calls a callback repeatedly on a single-thread scheduled executor, scheduling the next run only
 * after each callback returns rather than at a fixed rate. start builds a fresh executor and stop
 * shuts it down; each scheduled task is tied to the executor that created it, so tasks from an
 * earlier start end quietly.
 */
package com.albevia.budiu.framework.utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TimerRunnable implements Runnable {
    public interface TimerCallback {
        public void onRefrese();
    }
    
    private volatile boolean mIsRunning = true;
    private boolean mImmediately = true;
    private int mRefreseTime;
    public void setImmediate(boolean immediate)
    {
        mImmediately = immediate;
    }
    public int getInterval()
    {
        return mRefreseTime;
    }
    public void setInterval(int interval_ms)
    {
        mRefreseTime = interval_ms;
    }
    private TimerCallback mCallback;
    private volatile ScheduledThreadPoolExecutor execScheduled;
    
    public TimerRunnable(int refrese_time, TimerCallback callback) {
        // The constructor takes seconds but setInterval takes milliseconds: 5 becomes 5000 here.
        mRefreseTime = refrese_time * 1000;
        mCallback = callback;
    }
    
    @Override
    public final void run() {
    	runOn(execScheduled);
    }

    private Runnable boundTo(final ScheduledThreadPoolExecutor exec) {
    	return new Runnable() {
    		@Override
    		public void run() {
    			runOn(exec);
    		}
    	};
    }

    private void runOn(ScheduledThreadPoolExecutor exec) {
    	if (mIsRunning && exec == execScheduled) {
			if (null != mCallback) {
				mCallback.onRefrese();
	        }
			synchronized (this) {
				// Checked again under the lock that start and stop hold, so no run is scheduled on
				// an executor that was just replaced or shut down.
				if (mIsRunning && null != exec && exec == execScheduled) {
					exec.schedule(boundTo(exec), mRefreseTime, TimeUnit.MILLISECONDS);
				}
			}
		}
	}

	public synchronized void start() {
		if (execScheduled != null) {
			execScheduled.shutdownNow();
			execScheduled = null;
		}
		// DiscardPolicy drops tasks offered after shutdown instead of throwing.
		execScheduled = new ScheduledThreadPoolExecutor(1,new ThreadPoolExecutor.DiscardPolicy());
		mIsRunning = true;
		if (mImmediately) {
			execScheduled.execute(boundTo(execScheduled));
		}else {
			execScheduled.schedule(boundTo(execScheduled), mRefreseTime, TimeUnit.MILLISECONDS);
		}
	}

	public synchronized void stop() {
		mIsRunning = false;
		if (null != execScheduled) {
			execScheduled.shutdownNow();
			execScheduled = null;
		}
	}

	public boolean isRunning() {
		return mIsRunning;
	}
}
