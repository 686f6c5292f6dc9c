package com.albevia.budiu.framework.SwipeMenu;

/**
 * Fills the menu of a row with its buttons; called once for each row view.
 */
public interface SwipeMenuCreator {

	public void create(SwipeMenu menu);
}
