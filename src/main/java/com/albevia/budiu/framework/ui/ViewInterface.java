package com.albevia.budiu.framework.ui;

/**
 * A screen built by UIControler: told when it is shown and when it is hidden.
 */
public interface ViewInterface {

	public void onCome();

	public void onLeave();
}
