/*
 * Turns vertical drags into header height at the top of the list and footer padding at the bottom.
 * On release it decides whether to start a refresh or a load-more, and a Scroller stepped in
 * computeScroll eases the header back. Refresh and load-more each set a flag that stays on until
 * stopRefresh or stopLoadMore clears it. When sliding delete is on, each touch the list receives
 * is first offered to the sliding row under the finger, and the list works on it only while the
 * row has not taken the gesture.
 */
package com.albevia.budiu.framework.widget.XListview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * Message list with pull-down refresh (XListViewHeader at position 0, so adapter rows start at
 * position 1), pull-up load more (a footer), and rows that slide open to show their buttons
 * (SlidingDeleteSlideView) when sliding delete is enabled.
 */
public class SlidingDeleteListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();

		public void onScrollListener(int firstVisibleItem);

		public void onScrollListenerBottom();
	}

	private static final int SCROLL_DURATION = 400;
	private static final float OFFSET_RADIO = 1.8f; // the header follows the finger at this ratio
	private static final int PULL_LOAD_MORE_DELTA = 50; // dp

	private IXListViewListener mListViewListener;
	private Scroller mScroller;
	/**
	 * -1 means there is no previous Y. onTouchEvent reseeds it from the current event whenever it
	 * sees -1.
	 */
	private float mLastY = -1;

	private XListViewHeader mHeaderView;
	private int mHeaderViewHeight; // height of the header content, the refresh threshold
	private int mHeaderHeight = 0; // shown height of the header
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private boolean mIsFooterReady = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Extra bottom padding of the footer, in px, added by an upward pull at the end of the list. A
	 * release beyond dp(50) loads more.
	 */
	private int mFooterPull = 0;

	private boolean mEnableSlidingDelete = false;
	private SlidingDeleteSlideView mFocusedItemView;
	/**
	 * Set once the focused row takes the current gesture, and kept until the next ACTION_DOWN, so
	 * the rest of that gesture stays with the row.
	 */
	private boolean mSlideTaken = false;

	public SlidingDeleteListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public SlidingDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context);
		// The list is its own scroll listener. A later setOnScrollListener call would replace it
		// and end the onScrollListener and onScrollListenerBottom reports.
		super.setOnScrollListener(this);

		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView);

		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterHint = new TextView(context);
		mFooterHint.setGravity(Gravity.CENTER);
		mFooterHint.setTextColor(0xff999999);
		mFooterHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		int pad = dp(12);
		mFooterHint.setPadding(0, pad, 0, pad);
		mFooterView.addView(mFooterHint, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Starts with load-more off: the hint is hidden and the footer cannot be clicked.
		setPullLoadEnable(false);
	}

	private int dp(float v) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				getResources().getDisplayMetrics()));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, below the rows.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/**
	 * Height of the header content, measured once: pulling past it refreshes.
	 */
	private int getHeaderViewHeight() {
		if (mHeaderViewHeight <= 0) {
			View content = mHeaderView.getChildAt(0);
			// Before layout the width is 0, so the screen width is used as the AT_MOST bound.
			int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Falls back to 60dp if the content measures 0, so the refresh threshold is never
			// zero. The cached value is measured again only while it is <= 0.
			mHeaderViewHeight = content.getMeasuredHeight() > 0 ? content.getMeasuredHeight() : dp(60);
		}
		return mHeaderViewHeight;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterHint.setVisibility(View.GONE);
			mFooterView.setClickable(false);
		} else {
			// Enabling clears any pending load, so the footer can trigger a load-more again.
			mPullLoading = false;
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText("查看更多");
			mFooterView.setClickable(true);
		}
	}

	public void setEnableSlidingDelete(boolean enable) {
		mEnableSlidingDelete = enable;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Closes the header after a refresh.
	 */
	public void stopRefresh() {
		// Acts only while a refresh runs. mPullRefreshing is already false when resetHeaderHeight
		// checks it, so the header shrinks to 0.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL, 0, getHeaderViewHeight());
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			if (mEnablePullLoad) {
				mFooterHint.setText("查看更多");
			}
		}
	}

	/**
	 * The header has no time text, so this does nothing.
	 */
	public void setRefreshTime(String time) {
	}

	/**
	 * Opens the header in the refreshing state and starts a refresh, as a pull down would.
	 */
	public void autoShowHeader() {
		if (mPullRefreshing) {
			return;
		}
		int high = getHeaderViewHeight();
		// Jumps to the top so the opened header is on screen.
		setSelection(0);
		setHeaderHeight(high);
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING, high, high);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void setHeaderHeight(int height) {
		// Clamped at 0, so an upward drag never makes the height negative.
		mHeaderHeight = Math.max(0, height);
		mHeaderView.setVisiableHeight(mHeaderHeight);
	}

	private void updateHeaderHeight(float delta) {
		int high = getHeaderViewHeight();
		// delta is already divided by OFFSET_RADIO: a 90 px finger move grows the header by 90/1.8
		// = 50 px.
		setHeaderHeight((int) delta + mHeaderHeight);
		// During a refresh only the height changes; the state stays REFRESHING.
		if (!mPullRefreshing) {
			mHeaderView.updateImage(mHeaderHeight, high);
			// READY past the content height, the same test a release uses to start a refresh.
			mHeaderView.setState(mHeaderHeight > high ? XListViewHeader.STATE_READY
					: XListViewHeader.STATE_NORMAL, mHeaderHeight, high);
		}
		setSelection(0);
	}

	/**
	 * Shrinks the header back: to its content height while refreshing, else to nothing.
	 */
	private void resetHeaderHeight() {
		int height = mHeaderHeight;
		if (height == 0) {
			return;
		}
		int high = getHeaderViewHeight();
		// While refreshing, a header at or below its content height stays as it is; a taller one
		// eases back to exactly that height.
		if (mPullRefreshing && height <= high) {
			return;
		}
		int finalHeight = mPullRefreshing ? high : 0;
		// The Scroller's Y stands for the header height. From 150 to a 60 px content height, dy is
		// -90 over 400 ms, and computeScroll applies each step.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void startLoadMore() {
		// Load-more fires once, then waits until stopLoadMore or setPullLoadEnable(true) clears
		// mPullLoading.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载…");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateFooterPull(float delta) {
		mFooterPull = Math.max(0, mFooterPull + (int) delta);
		if (mEnablePullLoad && !mPullLoading) {
			// The hint switches between its two texts at the 50dp threshold, so it shows whether a
			// release now would load more.
			mFooterHint.setText(mFooterPull > dp(PULL_LOAD_MORE_DELTA) ? "松开载入更多" : "查看更多");
		}
		// The pull shows as bottom padding, which lifts the footer hint as the finger moves up.
		mFooterView.setPadding(0, 0, 0, mFooterPull);
	}

	private void resetFooterPull() {
		mFooterPull = 0;
		mFooterView.setPadding(0, 0, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture taken by a row never reaches the header or footer logic.
		if (mEnableSlidingDelete && handleSlide(ev)) {
			return true;
		}
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top, a downward drag opens the header, and any drag keeps resizing it while
			// it is open.
			if (getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || deltaY > 0)) {
				// the header follows the finger at the top of the list
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// At the end of the list, an upward drag (negative delta) grows the pull. The sign
				// is flipped so the pull stays positive.
				updateFooterPull(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// UP, CANCEL and any other action end the drag.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && mHeaderHeight > 0) {
				// A release past the content height starts a single refresh. With a 60 px content
				// height, a header pulled to 61 px or more triggers it.
				if (!mPullRefreshing && mHeaderHeight > getHeaderViewHeight()) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING, mHeaderHeight, getHeaderViewHeight());
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Runs whether or not a refresh started: the header eases back to the content
				// height while refreshing, otherwise to 0.
				resetHeaderHeight();
			} else if (mFooterPull > 0) {
				// Load-more needs more than 50 dp of pull; a shorter pull only springs back.
				if (mFooterPull > dp(PULL_LOAD_MORE_DELTA)) {
					startLoadMore();
				}
				resetFooterPull();
			}
			break;
		}
		// The list still receives every event, so normal scrolling and clicks go on alongside the
		// header and footer tracking.
		return super.onTouchEvent(ev);
	}

	/**
	 * Gives the events to the row under the finger. While it takes a sideways drag, the list gets a
	 * cancel instead, so it neither scrolls nor clicks. Returns true while the row has them.
	 */
	private boolean handleSlide(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mSlideTaken = false;
			mFocusedItemView = null;
			// The position counts the header. Subtracting the first visible position gives the
			// index among the visible children.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				View child = getChildAt(position - getFirstVisiblePosition());
				if (child instanceof SlidingDeleteSlideView) {
					mFocusedItemView = (SlidingDeleteSlideView) child;
				}
			}
		}
		// With no sliding row under the finger at DOWN, the whole gesture is left to the list.
		if (mFocusedItemView == null) {
			return false;
		}
		// The focused row gets every event of the gesture until the next DOWN.
		boolean taken = mFocusedItemView.onRequireTouchEvent(ev);
		if (taken && !mSlideTaken) {
			mSlideTaken = true;
			// A copy with ACTION_CANCEL, sent once per gesture, ends the list's own pressed state,
			// click and scroll tracking. recycle returns the copy to the pool.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		return mSlideTaken;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each frame sets the header height from the Scroller and posts another frame until
			// the animation ends.
			setHeaderHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mListViewListener != null) {
			mListViewListener.onScrollListener(firstVisibleItem);
			// Fires on every scroll callback while the last item (the footer counts) is in view,
			// so the listener may get it many times.
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
				mListViewListener.onScrollListenerBottom();
			}
		}
	}
}
