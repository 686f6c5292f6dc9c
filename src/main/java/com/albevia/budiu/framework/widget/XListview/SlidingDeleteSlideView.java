package com.albevia.budiu.framework.widget.XListview;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Row of a SlidingDeleteListView. The row view (setContentView) holds its content at full width
 * and, to the right of it, the button holder (R.id.holder in message_item). A horizontal drag
 * scrolls the row view to the left by up to the holder width and shows the buttons; on release
 * the row snaps fully open or closed. Drags reach the row through the list's
 * onRequireTouchEvent calls.
 */
public class SlidingDeleteSlideView extends LinearLayout {

	public interface OnSlideListener {
		public static final int SLIDE_STATUS_OFF = 0;
		public static final int SLIDE_STATUS_START_SCROLL = 1;
		public static final int SLIDE_STATUS_ON = 2;

		/**
		 * @param view   the slide view
		 * @param status 0 closed, 1 sliding, 2 fully open
		 */
		public void onSlide(View view, int status);
	}

	private static final int DEFAULT_HOLDER_WIDTH = 136; // dp
	private static final int TAN = 2; // a drag counts as horizontal when |dx| > TAN * |dy|

	private View mContentView;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private int mHolderWidth;
	private int mTouchSlop;

	private int mLastX = 0;
	private int mLastY = 0;
	private boolean mSliding = false;

	public SlidingDeleteSlideView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		updateWidth(DEFAULT_HOLDER_WIDTH);
	}

	public void setContentView(View view) {
		if (mContentView != null) {
			removeView(mContentView);
		}
		mContentView = view;
		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * Sets how far the row opens, in dp (the width of the button holder).
	 */
	public void updateWidth(int dp) {
		mHolderWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics()));
	}

	/**
	 * Closes the row with an animation.
	 */
	public void shrink() {
		if (getSlideX() != 0) {
			smoothScrollTo(0);
			notifySlide(OnSlideListener.SLIDE_STATUS_OFF);
		}
	}

	/**
	 * Closes the row at once, without telling the listener.
	 */
	public void shrinkByFast() {
		mScroller.abortAnimation();
		mSliding = false;
		if (mContentView != null) {
			mContentView.scrollTo(0, 0);
		}
	}

	private int getSlideX() {
		return mContentView != null ? mContentView.getScrollX() : 0;
	}

	/**
	 * Touch events of the list while this row is under the finger. Returns true while the row
	 * takes them (a sideways drag), false while the list should handle them.
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		if (mContentView == null) {
			return false;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mSliding = false;
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE: {
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			if (!mSliding) {
				if (Math.abs(deltaX) > mTouchSlop && Math.abs(deltaX) > Math.abs(deltaY) * TAN) {
					mSliding = true;
					mLastX = x;
					mLastY = y;
					notifySlide(OnSlideListener.SLIDE_STATUS_START_SCROLL);
				}
				break;
			}
			int newScrollX = getSlideX() - deltaX;
			newScrollX = Math.max(0, Math.min(mHolderWidth, newScrollX));
			mContentView.scrollTo(newScrollX, 0);
			mLastX = x;
			mLastY = y;
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mSliding || getSlideX() != 0) {
				boolean open = getSlideX() - mHolderWidth * 0.5 > 0;
				smoothScrollTo(open ? mHolderWidth : 0);
				notifySlide(open ? OnSlideListener.SLIDE_STATUS_ON : OnSlideListener.SLIDE_STATUS_OFF);
				boolean wasSliding = mSliding;
				mSliding = false;
				return wasSliding;
			}
			break;
		default:
			break;
		}
		return mSliding;
	}

	private void notifySlide(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getSlideX();
		int delta = destX - scrollX;
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset() && mContentView != null) {
			mContentView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
