package com.albevia.budiu.framework.ui;

import com.albevia.budiu.framework.io.Request;

/**
 * A component that takes part in the dispatch by id: it sends view messages with updateView and
 * receives them in viewHandle, and receives network results in netHandle.
 */
public interface UIObservableHandler {

	/**
	 * Sends data to the component registered under target (an R.id value).
	 */
	public void updateView(int target, Request data);

	/**
	 * A view message sent to this component.
	 */
	public void viewHandle(Request data);

	/**
	 * A network result for a request of a MsgConfig row this component is in; runs on the network
	 * thread.
	 */
	public void netHandle(Request data);
}
