/*
 * A plain holder for one list row, filled from a Message, plus the row view it is bound to.
 */
package com.albevia.budiu.app.view.safe.msg;

import com.albevia.budiu.framework.widget.XListview.SlidingDeleteSlideView;

public class MessageItem {
	public String iconRes;
	public String id;
	public String title;
	public String msg;
	public String time;
	public String point;
	
	/**
	 * Set by the adapter on each bind, so it points at the current recycled view.
	 */
	public SlidingDeleteSlideView slideView;
}
