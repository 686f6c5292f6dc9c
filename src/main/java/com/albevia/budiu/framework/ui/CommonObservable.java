package com.albevia.budiu.framework.ui;

import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;

/**
 * Delivers network results to the components of a MsgConfig row.
 */
public class CommonObservable {

	private static final String TAG = CommonObservable.class.getSimpleName();

	private static final CommonObservable mInstance = new CommonObservable();

	private CommonObservable() {
	}

	public static CommonObservable getInstance() {
		return mInstance;
	}

	/**
	 * Marks rqt with "what_from" = componentId (the component that made the request) and hands it
	 * to netHandle of every registered component whose id is in viewIds. -1 and ids nobody has are
	 * skipped. Runs on the calling (network) thread.
	 */
	public void updateNetData(int componentId, int[] viewIds, Request rqt) {
		if (viewIds == null || rqt == null) {
			return;
		}
		rqt.putExtra("what_from", componentId);
		for (int id : viewIds) {
			if (id == -1) continue;
			UIObservableHandler handler = ComponentControler.getInstance().getUIObservable(id);
			if (handler == null) continue;
			try {
				handler.netHandle(rqt);
			} catch (RuntimeException e) {
				Log.e(TAG, "netHandle of " + id, e);
			}
		}
	}
}
