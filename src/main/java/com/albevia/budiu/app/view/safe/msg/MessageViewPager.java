package com.albevia.budiu.app.view.safe.msg;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the message pages. With setNoScroll(true) it cannot be swiped, and the tab buttons
 * switch pages through setCurrentItem.
 */
public class MessageViewPager extends ViewPager {

	private boolean noScroll = false;

	public MessageViewPager(Context context) {
		super(context);
	}

	public MessageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !noScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !noScroll && super.onTouchEvent(ev);
	}
}
