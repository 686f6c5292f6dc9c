package com.albevia.budiu.framework.net;

/**
 * A service that sends one API request.
 */
public interface NetworkService {

	public void cancel();
}
