/*
 * Draws a faint full ring with a bright 90° arc over it, both fitted into the largest square
 * centred inside the padding. Each frame moves the arc by the time elapsed since the last frame,
 * then asks for the next frame while the view is shown. mLastTime is 0 whenever there is no
 * previous frame to measure from, so the first frame after a pause does not jump.
 */
package com.albevia.budiu.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Indeterminate progress ring: an arc turning round a faint circle while the view is shown.
 */
public class ProgressWheel extends View {

	// degrees per second
	private static final float SPIN_SPEED = 270f;
	private static final float ARC_LENGTH = 90f;

	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private float mAngle = 0f;
	private long mLastTime = 0;

	public ProgressWheel(Context context) {
		super(context);
		init();
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(width);
		mRimPaint.setColor(0x33ffffff);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(width);
		mBarPaint.setStrokeCap(Paint.Cap.ROUND);
		mBarPaint.setColor(0xffffffff);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Inset by half the stroke width: the stroke is centred on the path, so without this it
		// would be clipped at the square's edges.
		float half = mBarPaint.getStrokeWidth() / 2f;
		float size = Math.min(w - getPaddingLeft() - getPaddingRight(),
				h - getPaddingTop() - getPaddingBottom());
		// This centres the square in the padded area. With w=200, h=100 and no padding, size is
		// 100, left is (200-100)/2 = 50 and top is 0.
		float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f;
		mBounds.set(left + half, top + half, left + size - half, top + size - half);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = android.os.SystemClock.uptimeMillis();
		if (mLastTime != 0) {
			// One 16 ms frame at 270°/s adds 270*16/1000 = 4.32°. The modulo keeps the angle in
			// [0, 360).
			mAngle = (mAngle + SPIN_SPEED * (now - mLastTime) / 1000f) % 360f;
		}
		mLastTime = now;
		canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
		// Canvas angle 0 points right, so starting at mAngle - 90 puts the arc's start at the top
		// when mAngle is 0.
		canvas.drawArc(mBounds, mAngle - 90f, ARC_LENGTH, false, mBarPaint);
		// Once hidden, the loop stops. The timestamp is cleared so the next visible frame starts
		// from a fresh time instead of adding the hidden gap.
		if (isShown()) {
			postInvalidateOnAnimation();
		} else {
			mLastTime = 0;
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Clears the timing so time spent hidden is not added as one big spin. invalidate restarts
		// the draw loop.
		mLastTime = 0;
		invalidate();
	}
}
