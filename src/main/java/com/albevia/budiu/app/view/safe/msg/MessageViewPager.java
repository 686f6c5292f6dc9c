package com.albevia.budiu.app.view.safe.msg;

import android.content.Context;
import android.util.AttributeSet;

import com.albevia.budiu.framework.widget.MyViewPager;

/**
 * Pager of the message pages. With setNoScroll(true) it cannot be swiped, and the tab buttons
 * switch pages through setCurrentItem.
 */
public class MessageViewPager extends MyViewPager {

	public MessageViewPager(Context context) {
		super(context);
	}

	public MessageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		setScrollble(!noScroll);
	}
}
