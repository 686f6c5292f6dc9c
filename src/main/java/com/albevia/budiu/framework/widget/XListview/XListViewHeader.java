/*
 * Header shown above a pull-to-refresh list, holding an inflated container whose height starts at
 * zero and grows through setVisiableHeight as the user drags. While dragging, updateImage maps the
 * pulled height to one of seven arrow image levels. On entering the refreshing state, setState
 * hides the arrow and starts a looping GIF through updateGif. Bottom gravity keeps the content
 * against the list edge as the container grows.
 */
package com.albevia.budiu.framework.widget.XListview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevia.budiu.framework.gif.AnimationListener;
import com.albevia.budiu.framework.gif.GifDrawable;
import com.albevia.budiu.framework.gif.GifImageView;
import com.albevia.budiubutton.R;

public class XListViewHeader extends LinearLayout {

	private GifImageView indicator_gif;
	private LinearLayout mContainer;
	private ImageView mArrowImageView;
	private TextView mHintTextView;
	/**
	 * Starts at STATE_NORMAL, so a first setState(STATE_NORMAL, ...) returns at once and leaves
	 * the hint text as inflated.
	 */
	private int mState = STATE_NORMAL;

	private final int ROTATE_ANIM_DURATION = 180;

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 初始情况，设置下拉刷新view高度为0
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		// Inflated without a parent and added with zero height, so the header takes no space until
		// setVisiableHeight enlarges it.
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header,
				null);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);

		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		indicator_gif = (GifImageView) findViewById(R.id.indicator_gif);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
	}

	public void updateImage(int height, int mHigh) {
		if (indicator_gif.isShown()) {
			indicator_gif.setVisibility(View.INVISIBLE);
		}
		// With mHigh 120, half is 60 and each step is 60/6 = 10. Below 60 gives level 1, up to 70
		// level 2, up to 80 level 3, and past 110 level 7. Integer division truncates, so mHigh
		// 100 gives steps of 8 with bounds 58, 66, 74, 82 and 90.
		if (height < mHigh / 2) {
			mArrowImageView.setImageLevel(1);
		} else if (height <= mHigh / 2 + Math.abs(mHigh / 2 / 6 * 1)) {
			mArrowImageView.setImageLevel(2);
		} else if (height <= mHigh / 2 + Math.abs(mHigh / 2 / 6 * 2)) {
			mArrowImageView.setImageLevel(3);
		} else if (height <= mHigh / 2 + Math.abs(mHigh / 2 / 6 * 3)) {
			mArrowImageView.setImageLevel(4);
		} else if (height <= mHigh / 2 + Math.abs(mHigh / 2 / 6 * 4)) {
			mArrowImageView.setImageLevel(5);
		} else if (height <= mHigh / 2 + Math.abs(mHigh / 2 / 6 * 5)) {
			mArrowImageView.setImageLevel(6);
		} else {
			mArrowImageView.setImageLevel(7);
		}
	}

	public void updateGif() {
		if (mArrowImageView.isShown()) {
			mArrowImageView.setVisibility(View.INVISIBLE);
		}
		indicator_gif.setVisibility(View.VISIBLE);
		try {
			// A new drawable is decoded on every call. Any exception while loading is printed and
			// not rethrown.
			final GifDrawable startDrawable = new GifDrawable(getContext().getResources(),
					R.drawable.refresh_after);
			// 循环播放动画
			startDrawable.addAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationUpdate(Bitmap bmp) {
				}

				@Override
				public void onAnimationCompleted() {
					// Setting it running again on completion makes the animation loop until it is
					// replaced.
					startDrawable.setRunning(true);
				}
			});
			indicator_gif.setImageDrawable(startDrawable);
			startDrawable.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set the header view visiable height.
	 */
	public void setVisiableHeight(int height) {
		// Negative heights, as from an overshooting drag, are clamped to 0.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	/**
	 * Return the visiable height of the header.
	 */
	public int getVisiableHeight() {
		// Reads the laid-out height, which may lag a value just passed to setVisiableHeight until
		// the next layout pass.
		return mContainer.getHeight();
	}

	public void setState(int state, int height, int mHigh) {
		// Repeated calls with the current state do nothing, so the hint text and GIF change only
		// on a transition.
		if (state == mState)
			return;

		if (state == STATE_REFRESHING) { // 显示进度
			// Any running arrow animation is stopped before the arrow is hidden.
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
		} else { // 显示箭头图片
			mArrowImageView.setVisibility(View.VISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				mHintTextView.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			updateGif();
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
		}

		mState = state;
	}

}
