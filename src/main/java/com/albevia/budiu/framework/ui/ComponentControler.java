package com.albevia.budiu.framework.ui;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the components that receive messages, by id (an R.id value). A later add under the
 * same id replaces the earlier one.
 */
public class ComponentControler {

	private static final ComponentControler mInstance = new ComponentControler();

	private final ConcurrentHashMap<Integer, UIObservableHandler> mHandlers = new ConcurrentHashMap<Integer, UIObservableHandler>();

	private ComponentControler() {
	}

	public static ComponentControler getInstance() {
		return mInstance;
	}

	public void addUIObservable(int id, UIObservableHandler handler) {
		if (handler != null) {
			mHandlers.put(id, handler);
		}
	}

	public void delUIObservable(int id) {
		mHandlers.remove(id);
	}

	/**
	 * @return the handler registered under id, or null
	 */
	UIObservableHandler getUIObservable(int id) {
		return mHandlers.get(id);
	}
}
