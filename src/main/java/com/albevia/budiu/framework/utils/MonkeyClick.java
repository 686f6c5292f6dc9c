package com.albevia.budiu.framework.utils;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * Filters repeated clicks: a click on the same view within CLICK_INTERVAL ms of the last one
 * that was let through is dropped. Every other click is routed back to the handler's
 * onClickMonkey on the caller's thread.
 */
public class MonkeyClick {

	private static final long CLICK_INTERVAL = 500;

	private static class SingletonContainer {
		private static MonkeyClick instance = new MonkeyClick();
	}

	private View mLastView;
	private long mLastTime;

	private MonkeyClick() {
	}

	public static MonkeyClick getInstance() {
		return SingletonContainer.instance;
	}

	public void onClick(int clickid, String par1, String par2, AdapterView<?> parent, View view, int position, CallBackClickHandler h) {
		long now = SystemClock.uptimeMillis();
		synchronized (this) {
			if (view != null && view == mLastView && now - mLastTime < CLICK_INTERVAL) {
				return;
			}
			mLastView = view;
			mLastTime = now;
		}
		if (h != null) {
			h.onClickMonkey(clickid, par1, par2, parent, view, position);
		}
	}
}
