package com.albevia.budiu.framework.ui;

import android.os.Looper;

import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;

/**
 * Sends the view messages of one component. Messages are routed by id through
 * ComponentControler; a screen of ViewConfig that does not exist yet is created first, so it gets
 * its data before it is shown. A message to an id nobody has is dropped.
 */
public class UIObservable {

	private static final String TAG = UIObservable.class.getSimpleName();

	private boolean mRegisted = false;

	public UIObservable() {
	}

	public void registObserver() {
		mRegisted = true;
	}

	public void unregistObserver() {
		mRegisted = false;
	}

	/**
	 * Delivers data to viewHandle of the component registered under targetId, on the calling
	 * thread.
	 */
	public void updateData(int fromId, final int targetId, final Request data) {
		if (!mRegisted || targetId == -1) {
			return;
		}
		UIObservableHandler handler = ComponentControler.getInstance().getUIObservable(targetId);
		if (handler != null) {
			handler.viewHandle(data);
		} else if (UIControler.getInstance().hasView(targetId)) {
			// The screen is created on the UI thread.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				deliverNew(targetId, data);
			} else {
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						deliverNew(targetId, data);
					}
				});
			}
		} else {
			Log.d(TAG, "no receiver for " + targetId + " from " + fromId);
		}
	}

	private static void deliverNew(int targetId, Request data) {
		UIControler.getInstance().getViewByID(targetId);
		UIObservableHandler handler = ComponentControler.getInstance().getUIObservable(targetId);
		if (handler != null) {
			handler.viewHandle(data);
		}
	}
}
