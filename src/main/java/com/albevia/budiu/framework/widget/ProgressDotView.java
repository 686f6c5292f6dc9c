/*
 * Draws a vertical column of dots, index 0 at the bottom, whose colors and sizes depend on a
 * display mode, and animates them from a background thread. setCurMode picks the mode and, for the
 * positive, reverse and cycle modes, starts RenderRunnable. Every 10 ms it moves a 0..1000 counter
 * and, through updateUI or uidateInitUI, turns it into a highlighted dot index and a fade alpha.
 * Those two values are written under uiLock and read by onDraw under the same lock, and
 * postInvalidate carries each change to the UI thread. Attaching to a window restarts the
 * animation and detaching stops its thread.
 */
package com.albevia.budiu.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.albevia.budiu.framework.animator.CubicBezierInterpolator;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiubutton.R;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ProgressDotView extends View {
	private static final String TAG = ProgressDotView.class.getSimpleName();
	/**
	 * Length of one sweep of the counter in ms; with 10 ms ticks a sweep takes 100 ticks.
	 */
	private static final int ANIM_TOTAL_TIME = 1000;
	/**
	 * Delay between ticks in ms, and also the amount added to or taken from the counter on each
	 * tick.
	 */
	private static final int ANIM_REFRESE_TIME= 10;

	public static final int ANIM_SHOW_MODE_DISABLE = -1;
	public static final int ANIM_SHOW_MODE_NORMAL = 0;
	public static final int ANIM_SHOW_MODE_POSITIVE = 1;
	public static final int ANIM_SHOW_MODE_REVERSE = 2;
	public static final int ANIM_SHOW_MODE_CYCLE = 3;
	
	/*
	 * 圆点显示模式：禁用，静止，正向，反向，循环播放
	 */
	private int showMode = ANIM_SHOW_MODE_DISABLE;
	/**
	 * Direction the render thread is stepping in; only the cycle mode switches it between positive
	 * and reverse.
	 */
	private int curMode = ANIM_SHOW_MODE_POSITIVE;
	
	/*
	 * 动画插值器
	 */
	private Interpolator interpolator = new CubicBezierInterpolator(0.25, 0.0, 0.25, 1.0);

	/*
	 * 圆点总数
	 */
	private int totalPoints;
	/*
	 * 大圆半径
	 */
	private int bigRadius;
	/*
	 * 小圆半径
	 */
	private int smallRadius;
	/*
	 * 普通颜色
	 */
	private int colorNormal;
	/*
	 * 高亮颜色
	 */
	private int colorHighlight;
	/*
	 * 禁用颜色
	 */
	private int colorDisable;
	/*
	 * 当前高亮点的位置
	 */
	private int percentPoint;
	/**
	 * Alpha, from 102 to 255, for the dots next to the highlighted one in cycle mode; written by
	 * updateUI and uidateInitUI.
	 */
	private int percentAlpha;
	/*
	 * 圆点画笔
	 */
	private Paint mPaint;

	/**
	 * Guards the render thread's writes of percentAlpha and percentPoint against the drawing loop
	 * in onDraw.
	 */
	private Object uiLock = new Object();
	private final RenderRunnable mRenderTask = new RenderRunnable();
	
	/**
	 * Tick task on its own single-thread executor. Each run schedules the next one, so a chain of
	 * ticks lasts until stop shuts the executor down and clears mIsRunning.
	 */
	class RenderRunnable implements Runnable {
		private Object lock = new Object();
		private boolean mIsRunning = true;
		/**
		 * Animation counter in ms, kept within 0..1000 by the clamps in run.
		 */
		private float count = 0;
		private ScheduledThreadPoolExecutor execScheduled;
		/**
		 * Direction for the next cycle tick: set to reverse when the counter reaches 1000 and back
		 * to positive when it reaches 0.
		 */
		private int nextMode = curMode;

		@Override
		public final void run() {
			// Holding lock for the whole tick keeps start and stop from swapping the executor or
			// the flags while a tick is using them.
			synchronized(lock) {
				if (mIsRunning) {
					switch (showMode) {
					case ANIM_SHOW_MODE_POSITIVE:
						curMode = ANIM_SHOW_MODE_POSITIVE;
						count += ANIM_REFRESE_TIME;
						if (count >= ANIM_TOTAL_TIME) {
							count = ANIM_TOTAL_TIME;
						}
						updateUI(curMode, count);
						break;
					case ANIM_SHOW_MODE_REVERSE:
						curMode = ANIM_SHOW_MODE_REVERSE;
						count += ANIM_REFRESE_TIME;
						if (count >= ANIM_TOTAL_TIME) {
							count = ANIM_TOTAL_TIME;
						}
						updateUI(curMode, count);
						break;
					case ANIM_SHOW_MODE_CYCLE:
						// Cycle mode first runs an opening phase, then bounces the counter 0 →
						// 1000 → 0, updating the highlight on every tick.
						if(isInitMode){
							count += ANIM_REFRESE_TIME;
							if (uidateInitUI(count)) {
								isInitMode = false;
								// Restarting from 0 makes the bounce begin in the positive
								// direction from the lowest position.
								count=0;
							}
						}else{
							curMode = nextMode;
							if (curMode == ANIM_SHOW_MODE_POSITIVE) {
								count += ANIM_REFRESE_TIME;
								if (count >= ANIM_TOTAL_TIME) {
									count = ANIM_TOTAL_TIME;
									nextMode = ANIM_SHOW_MODE_REVERSE;
								}
							} else {
								count -= ANIM_REFRESE_TIME;
								if (count <= 0) {
									count = 0;
									nextMode = ANIM_SHOW_MODE_POSITIVE;
								}
							}
							updateUI(curMode, count);
						}
						break;
					case ANIM_SHOW_MODE_NORMAL:
					case ANIM_SHOW_MODE_DISABLE:
					default:
						break;
					}
					// Reschedules only while an executor is held; stop clears it, which ends the
					// chain.
					if (execScheduled != null) {
						execScheduled.schedule(this, ANIM_REFRESE_TIME, TimeUnit.MILLISECONDS);
					} 
				}
			}
		}

		/**
		 * Calls stop first, which also moves the highlight back to dot 0. It then resets the
		 * direction to positive and the counter to 0 and starts a fresh executor with an immediate
		 * first tick.
		 */
		public void start() {
			stop();
			synchronized (lock) {
				nextMode = curMode = ANIM_SHOW_MODE_POSITIVE;
				if (execScheduled != null) {
					execScheduled.shutdownNow();
					execScheduled = null;
				}
				// DiscardPolicy silently drops tasks offered after shutdown instead of throwing
				// RejectedExecutionException.
				execScheduled = new ScheduledThreadPoolExecutor(1, 
						new ThreadPoolExecutor.DiscardPolicy());
				mIsRunning = true;
				count = 0;
				execScheduled.execute(this);
			}
		}

		/**
		 * shutdownNow cancels the pending tick. Clearing mIsRunning makes a tick that gets the
		 * lock afterwards skip its work and not reschedule, unless start has set the flag again.
		 */
		public void stop() {
			synchronized (lock) {
				if (execScheduled != null) {
					execScheduled.shutdownNow();
					execScheduled = null;
				}
				mIsRunning = false;
				setPercentPoint(0);
			}
		}
	}

	/**
	 * True during cycle mode's opening phase; set by the constructor and playAnim, and cleared by
	 * the render thread once uidateInitUI reports the phase is over.
	 */
	private boolean isInitMode;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Local copies so the whole loop draws one state even if the render thread changes the
		// fields meanwhile.
		int aph = percentAlpha;
		int point = percentPoint;
		int width = getWidth();
		int height = getHeight();
		//圆点间隔
		int distance = (height - bigRadius - 10) / (totalPoints - 1);
		//中心横坐标
		int x = width / 2;
		// Dots are spaced evenly upward from the bottom, and totalPoints is at least 2, so the
		// divisor is never zero. E.g. height 100, bigRadius 6, 4 dots: spacing (100-6-10)/3 = 28
		// and start_y 100-(3+5) = 92, so the dots sit at y 92, 64, 36, 8.
		int start_y = height - (bigRadius / 2 + 5);
		
		synchronized(uiLock) {
			for (int i = 0; i < totalPoints; i++) {
				int y = start_y - i * distance;
				// Disabled, positive and reverse modes draw every dot as a small circle in the
				// disabled color; normal mode draws dots 0..point as big highlighted circles.
				if (showMode == ANIM_SHOW_MODE_DISABLE) {
					/**
					 * 未开始状态
					 */
					mPaint.setColor(colorDisable);
					canvas.drawCircle(x, y, smallRadius, mPaint);
				} else if (showMode ==ANIM_SHOW_MODE_NORMAL) {
					/**
					 * 静止状态
					 */
					if (i <= point) {
						mPaint.setColor(colorHighlight);
						canvas.drawCircle(x, y, bigRadius, mPaint);
					} else {
						mPaint.setColor(colorNormal);
						canvas.drawCircle(x, y, smallRadius, mPaint);
					}
				} else if (showMode == ANIM_SHOW_MODE_POSITIVE) {
					mPaint.setColor(colorDisable);
					canvas.drawCircle(x, y, smallRadius, mPaint);
				}else if(showMode == ANIM_SHOW_MODE_CYCLE){
					/**
					 * 循环播放状态
					 */
					if(isInitMode){
						/**
						 * 初始化显示，两个大圆
						 */
						if(i == 0 || i == 1){
							// + binds tighter than <<, so this shifts by 24, putting aph into the
							// top (alpha) byte before it is added to colorHighlight.
							mPaint.setColor(colorHighlight + ((aph & 0xff) << 24 + 0));
						} else {
							mPaint.setColor(colorNormal);
						}
					}else{
						// Around the current dot, the one above uses aph and the one below uses
						// 255 - aph + 102, so the two trade brightness. E.g. aph 255 gives the
						// lower dot 102, and aph 102 gives it 255.
						if (i == point) {
							mPaint.setColor(colorHighlight);
						} else if (i == point + 1) {
							mPaint.setColor(colorHighlight + ((aph & 0xff) << 24 + 0));
						}else if (i == point - 1) {
							mPaint.setColor(colorHighlight + (((255 - aph + 102) & 0xff) << 24 + 0));
						}else {
							mPaint.setColor(colorNormal);
						}
					}
					// In cycle mode every dot uses the big radius; only the color changes.
					canvas.drawCircle(x, y, bigRadius, mPaint);
				} else if (showMode == ANIM_SHOW_MODE_REVERSE) {
					/**
					 * 反向播放状态
					 */
					mPaint.setColor(colorDisable);
					canvas.drawCircle(x, y, smallRadius, mPaint);

				} else {
					if (i <= point) {
						mPaint.setColor(colorHighlight);
						canvas.drawCircle(x, y, bigRadius, mPaint);
					} else {
						mPaint.setColor(colorNormal);
						canvas.drawCircle(x, y, smallRadius, mPaint);
					}
				}
			}
		}
	}

	public ProgressDotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attributes default to grey, green and grey, 4 dots and radii of 6 and 3 px. The clamps
		// below keep at least 2 dots, which onDraw's spacing division needs, and bigRadius no
		// smaller than smallRadius.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProgressDotView, defStyle, 0);

		colorNormal = a.getColor(R.styleable.ProgressDotView_pdB_colorNormal, 0xFF888888);
		colorHighlight = a.getColor(R.styleable.ProgressDotView_pdC_colorHighlight, 0xFF00FF00);
		colorDisable = a.getColor(R.styleable.ProgressDotView_pdD_colorDisable, 0xFF888888);
		totalPoints = a.getInt(R.styleable.ProgressDotView_pdA_totalPoints, 4);
		bigRadius = a.getDimensionPixelSize(R.styleable.ProgressDotView_pdF_bigRadius, 6);
		smallRadius = a.getDimensionPixelSize(R.styleable.ProgressDotView_pdE_smallRadius, 3);
		if (totalPoints < 2) {
			totalPoints = 2;
		}
		if (bigRadius < smallRadius) {
			bigRadius = smallRadius;
		}
		a.recycle();

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		
		isInitMode = true;
	}

	public ProgressDotView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressDotView(Context context) {
		this(context, null);
	}

	/**
	 * Returns the display mode set by setCurMode, not the render thread's direction.
	 */
	public int getCurMode() {
		return showMode;
	}

	/**
	 * Values outside -1..3 are ignored. Any running animation is stopped, and the modes above
	 * normal (positive, reverse and cycle) start it again.
	 */
	public void setCurMode(int mode) {
		if (mode < ANIM_SHOW_MODE_DISABLE || mode > ANIM_SHOW_MODE_CYCLE) {
			return;
		}
		setVisibility(View.VISIBLE);
		showMode = mode;
		stopAnim();
		if (showMode > ANIM_SHOW_MODE_NORMAL) {
			setPercentPoint(totalPoints);
			playAnim();
		}
		postInvalidate();
	}

	public int getPercentPoint() {
		return percentPoint;
	}
	private boolean uidateInitUI(float count) {
		synchronized(uiLock) {
			// With 4 dots and count 250, cur_progress is 0.5, progress is 50 and percentAlpha is
			// (50*153 + 10200)/100 = 178. A progress of 0 is treated as 100, giving 255.
			float cur_progress = count * (totalPoints - 2) / ANIM_TOTAL_TIME;
			int progress = (int) (cur_progress*100 % 100);
			if(progress == 0){
				progress = 100;
			}
			percentAlpha = (int) ((progress * 255 * 0.6 + 10200.0) / 100);
			// The highlight stays at dot 0 during this phase; onDraw lights dots 0 and 1 with
			// percentAlpha.
			setPercentPoint(0);
			// Init ends after one step, 1000 / (totalPoints - 2) ms, which is 500 ms for four
			// dots. With two dots there is no step, so it ends at once.
			if (totalPoints <= 2 || count >= ANIM_TOTAL_TIME/ (totalPoints-2)){
				// With two dots the first test short-circuits, so 1000 / (totalPoints - 2) is
				// never evaluated with a zero divisor.
				return true;
			}
			return false;
		}
	}

	/**
	 * Maps the counter to a highlighted dot and a fade alpha. With 4 dots: count 250 gives point 1
	 * and alpha 178, and count 500 gives point 2 and alpha 102. Count 1000 gives cur_progress 2
	 * with progress forced to 100 (alpha 255), then cur_progress drops to 1, so point stays 2.
	 */
	private void updateUI(int mode, float cur_count) {
		synchronized(uiLock) {
			float cur_progress = cur_count * (totalPoints - 2) / ANIM_TOTAL_TIME;
			int progress = (int) (cur_progress*100 % 100);
			if(progress == 0 && cur_count==ANIM_TOTAL_TIME){
				progress = 100;
			}
			percentAlpha = (int) ((progress * 255 * 0.6 + 10200.0) / 100);
			// Pulling the top value back by one keeps the point within 1..totalPoints - 2 (0 with
			// two dots) instead of stepping past it.
			if( (int) cur_progress >= (totalPoints -2)){
				cur_progress = cur_progress-1;
			}
			Log.i(TAG,"updateUI : percentAlpha ===> "+percentAlpha+" point ===> "+(cur_progress+1)	);
			setPercentPoint((int) cur_progress + 1);
		}
	}

	/**
	 * Clamps to 0..totalPoints; postInvalidate lets the render thread request a redraw from off
	 * the UI thread.
	 */
	public void setPercentPoint(int pos) {
		if (pos > totalPoints) {
			pos = totalPoints;
		}
		percentPoint = pos < 0 ? 0 : pos;
		postInvalidate();
	}

	public int getTotalPoints() {
		return totalPoints;
	}

	/**
	 * At least 2, which onDraw's spacing division needs.
	 */
	public void setTotalPoints(int num) {
		if (num < 2) {
			num = 2;
		}
		totalPoints = num;
		postInvalidate();
	}

	public int getBigRadius() {
		return bigRadius;
	}

	/**
	 * Lowers smallRadius when needed so it never exceeds bigRadius; e.g. with big 6 and small 3,
	 * setBigRadius(2) leaves both at 2.
	 */
	public void setBigRadius(int radius) {
		if (radius < smallRadius) {
			smallRadius = radius;
		}
		bigRadius = radius;
		postInvalidate();
	}

	public int getSmallRadius() {
		return smallRadius;
	}

	/**
	 * Raises bigRadius to match when the new small radius is larger.
	 */
	public void setSmallRadius(int radius) {
		if (radius > bigRadius) {
			bigRadius = radius;
		}
		smallRadius = radius;
		postInvalidate();
	}

	public int getNormalColor() {
		return colorNormal;
	}

	public void setNormalColor(int color) {
		colorNormal = color;
		postInvalidate();

	}

	public int getHighlightColor() {
		return colorHighlight;
	}

	public void setHighlightColor(int color) {
		colorHighlight = color;
		postInvalidate();
	}
	
	public int getDisableColor() {
		return colorDisable;
	}

	public void setDisableColor(int color) {
		colorDisable= color;
		postInvalidate();
	}
	
	/**
	 * Sets the opening phase before start, so every restart of cycle mode begins with it.
	 */
	public void playAnim() {
		isInitMode = true;
		mRenderTask.start();
	}

	public void stopAnim() {
		mRenderTask.stop();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts on reattach because onDetachedFromWindow shut the executor down.
		if (showMode > ANIM_SHOW_MODE_NORMAL) {
			setPercentPoint(totalPoints);
			playAnim();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the render thread so it does not keep ticking for a detached view.
		stopAnim();
		super.onDetachedFromWindow();
	}
}
