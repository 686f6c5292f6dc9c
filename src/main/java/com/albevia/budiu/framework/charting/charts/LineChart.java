/*
 * Each onDraw first fits the plot rectangle mContent inside the padding, leaving room for the axis
 * labels. It then draws the background, both y axes, the x axis, every data set and the
 * description, in that order. Axis ranges are worked out again from the data on every frame. The
 * three paints are shared by all drawing steps, so each step sets size, colour, style and
 * alignment before it uses them. animateX sets a start time that getPhaseX turns into the share of
 * entries to draw, and onDraw keeps posting frames until that share reaches 1.
 */
package com.albevia.budiu.framework.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.albevia.budiu.framework.charting.components.Legend;
import com.albevia.budiu.framework.charting.components.XAxis;
import com.albevia.budiu.framework.charting.components.YAxis;
import com.albevia.budiu.framework.charting.data.Entry;
import com.albevia.budiu.framework.charting.data.LineData;
import com.albevia.budiu.framework.charting.data.LineDataSet;

import java.util.List;

/**
 * Line chart: x labels along one edge, value labels on the y axes, grid lines, and each data set
 * as a line through circles at its entries. Entry i of a line sits at x label getXIndex() and at
 * its value on the axis it depends on. All settings are read when drawing, so they may be changed
 * after setData(). Touch gestures are not handled; their settings change nothing.
 */
public class LineChart extends View {

	/**
	 * Null until setData. While it is null the y axes still draw a 0 to 1 scale, and the x axis
	 * and the lines are skipped.
	 */
	private LineData mData;
	private String mDescription = "";
	private boolean mDrawGridBackground = true;

	private final Legend mLegend = new Legend();
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
	private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);

	// animateX: the share of the x range shown, growing from 0 to 1 over mAnimDuration
	private long mAnimStart = -1;
	/**
	 * Zero means no animation: getPhaseX then returns 1.
	 */
	private int mAnimDuration = 0;

	/**
	 * Shared by all text. Its size, colour and alignment carry over from one step to the next, so
	 * each step sets the ones it uses.
	 */
	private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Recomputed at the start of every onDraw. valueToY and indexToX map data into it.
	 */
	private final RectF mContent = new RectF();

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDescription(String desc) {
		// Null becomes "", so onDraw's length check skips drawing the description.
		mDescription = desc != null ? desc : "";
		invalidate();
	}

	public void setHighlightEnabled(boolean enabled) {
	}

	public void setTouchEnabled(boolean enabled) {
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
		invalidate();
	}

	public void setData(LineData data) {
		mData = data;
		invalidate();
	}

	public LineData getData() {
		return mData;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	/**
	 * Reveals the lines from left to right over durationMillis.
	 */
	public void animateX(int durationMillis) {
		mAnimDuration = durationMillis;
		// This is the same clock that getPhaseX reads.
		mAnimStart = AnimationUtils.currentAnimationTimeMillis();
		invalidate();
	}

	private float getPhaseX() {
		if (mAnimStart < 0 || mAnimDuration <= 0) {
			return 1f;
		}
		// For example, 300 ms into a 1000 ms animation gives 0.3.
		float phase = (AnimationUtils.currentAnimationTimeMillis() - mAnimStart) / (float) mAnimDuration;
		if (phase >= 1f) {
			// Resetting the start to -1 makes later frames return 1 straight away, so onDraw stops
			// posting new frames.
			mAnimStart = -1;
			return 1f;
		}
		return Math.max(0f, phase);
	}

	private float dp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private float sp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
	}

	/** Lowest value of the axis: 0, or the lowest value of its lines when that is negative. */
	private float axisMin(YAxis axis) {
		// Starting at 0 keeps zero inside the range: values 3 and 5 give a min of 0, while -2 and
		// 4 give -2.
		float min = 0f;
		for (Entry e : entriesOf(axis)) {
			min = Math.min(min, e.getVal());
		}
		return min;
	}

	private float axisMax(YAxis axis) {
		if (!Float.isNaN(axis.getAxisMaxValue())) {
			return axis.getAxisMaxValue();
		}
		float max = 0f;
		for (Entry e : entriesOf(axis)) {
			max = Math.max(max, e.getVal());
		}
		// When no value rises above the min (for example all values are 0, or there are none), max
		// becomes min + 1, so valueToY never divides by a zero range on this path.
		return max > axisMin(axis) ? max : axisMin(axis) + 1f;
	}

	/**
	 * Gathers the entries of every set bound to this axis. The list is built fresh on each call,
	 * so each axisMin or axisMax call walks all the data.
	 */
	private java.util.ArrayList<Entry> entriesOf(YAxis axis) {
		java.util.ArrayList<Entry> list = new java.util.ArrayList<Entry>();
		if (mData != null) {
			for (LineDataSet set : mData.getDataSets()) {
				if (set.getAxisDependency() == axis.getAxisDependency()) {
					list.addAll(set.getYVals());
				}
			}
		}
		return list;
	}

	private float maxLabelWidth(YAxis axis) {
		mLabelPaint.setTextSize(sp(axis.getTextSize()));
		float min = axisMin(axis), max = axisMax(axis);
		float w = 0;
		// Measures the same labelCount + 1 values that drawYAxis draws: min 0, max 100 and a count
		// of 4 give 0, 25, 50, 75 and 100. This makes the widest label fit.
		for (int i = 0; i <= axis.getLabelCount(); i++) {
			w = Math.max(w, mLabelPaint.measureText(axis.getFormattedLabel(min + (max - min) * i / axis.getLabelCount())));
		}
		return w;
	}

	private boolean labelsShown(YAxis axis) {
		return axis.isEnabled() && axis.isDrawLabelsEnabled();
	}

	private float valueToY(YAxis axis, float val) {
		float min = axisMin(axis), max = axisMax(axis);
		// Larger values sit higher on screen. With min 0, max 100, bottom 500 and height 400, the
		// value 25 maps to 500 - 0.25 * 400 = 400.
		return mContent.bottom - (val - min) / (max - min) * mContent.height();
	}

	private float indexToX(int index) {
		int n = mData != null ? mData.getXVals().size() : 0;
		// With zero or one x labels, every point sits on the left edge, which also avoids dividing
		// by zero.
		if (n <= 1) {
			return mContent.left;
		}
		// For example, with 5 labels, left 10 and width 400, index 2 maps to 10 + 2 * 400 / 4 =
		// 210.
		return mContent.left + index * mContent.width() / (n - 1);
	}

	private void computeContentRect() {
		// Keeps an 8dp margin inside the padding on every side.
		float margin = dp(8);
		float left = getPaddingLeft() + margin;
		float right = getWidth() - getPaddingRight() - margin;
		float top = getPaddingTop() + margin;
		float bottom = getHeight() - getPaddingBottom() - margin;
		if (labelsShown(mAxisLeft)) {
			left += maxLabelWidth(mAxisLeft) + dp(5);
			// room for the half of the top label that stands above the top grid line
			top += mLabelPaint.getFontSpacing() / 2f;
		}
		if (labelsShown(mAxisRight)) {
			// The right axis labels take their width plus a 5dp gap, matching the x position used
			// in drawYAxis.
			right -= maxLabelWidth(mAxisRight) + dp(5);
		}
		if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
			mLabelPaint.setTextSize(sp(mXAxis.getTextSize()));
			// The x labels take one row of font spacing plus 4dp, at the bottom or the top
			// depending on the axis position.
			float h = mLabelPaint.getFontSpacing() + dp(4);
			if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
				bottom -= h;
			} else {
				top += h;
			}
		}
		mContent.set(left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		computeContentRect();
		// A view too small for labels and margins draws nothing.
		if (mContent.width() <= 0 || mContent.height() <= 0) {
			return;
		}
		if (mDrawGridBackground) {
			mLinePaint.setStyle(Paint.Style.FILL);
			mLinePaint.setColor(Color.rgb(240, 240, 240));
			// The background is drawn first, so the grid lines and data lines appear on top of it.
			canvas.drawRect(mContent, mLinePaint);
		}
		drawYAxis(canvas, mAxisLeft);
		drawYAxis(canvas, mAxisRight);
		drawXAxis(canvas);

		// The phase is read once per frame, so every set reveals the same share.
		float phaseX = getPhaseX();
		if (mData != null) {
			for (LineDataSet set : mData.getDataSets()) {
				drawDataSet(canvas, set, phaseX);
			}
		}
		if (mDescription.length() > 0) {
			mLabelPaint.setTextSize(sp(9));
			mLabelPaint.setColor(Color.BLACK);
			mLabelPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(10),
					getHeight() - getPaddingBottom() - dp(10), mLabelPaint);
		}
		if (phaseX < 1f) {
			// Keeps frames coming until the phase reaches 1.
			postInvalidateOnAnimation();
		}
	}

	private void drawYAxis(Canvas canvas, YAxis axis) {
		if (!axis.isEnabled()) {
			return;
		}
		// The side decides where the axis line goes and how the labels align. Left labels are
		// right-aligned and end 5dp left of the plot, inside the width reserved in
		// computeContentRect.
		boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
		float min = axisMin(axis), max = axisMax(axis);
		int count = axis.getLabelCount();
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(dp(1) / 2f);
		if (axis.isDrawGridLinesEnabled()) {
			mLinePaint.setColor(axis.getGridColor());
			for (int i = 0; i <= count; i++) {
				// Grid lines sit at the same evenly spaced values as the labels.
				float y = valueToY(axis, min + (max - min) * i / count);
				canvas.drawLine(mContent.left, y, mContent.right, y, mLinePaint);
			}
		}
		if (axis.isDrawAxisLineEnabled()) {
			mLinePaint.setColor(axis.getAxisLineColor());
			float x = left ? mContent.left : mContent.right;
			canvas.drawLine(x, mContent.top, x, mContent.bottom, mLinePaint);
		}
		if (axis.isDrawLabelsEnabled()) {
			mLabelPaint.setTextSize(sp(axis.getTextSize()));
			mLabelPaint.setColor(axis.getTextColor());
			mLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
			float x = left ? mContent.left - dp(5) : mContent.right + dp(5);
			// Shifts the baseline so the text's vertical centre sits on the grid line: half the
			// text height minus the descent.
			float offset = (mLabelPaint.descent() - mLabelPaint.ascent()) / 2f - mLabelPaint.descent();
			for (int i = 0; i <= count; i++) {
				float val = min + (max - min) * i / count;
				canvas.drawText(axis.getFormattedLabel(val), x, valueToY(axis, val) + offset, mLabelPaint);
			}
		}
	}

	private void drawXAxis(Canvas canvas) {
		if (!mXAxis.isEnabled() || mData == null) {
			return;
		}
		List<String> labels = mData.getXVals();
		boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
		mLabelPaint.setTextSize(sp(mXAxis.getTextSize()));
		mLabelPaint.setColor(mXAxis.getTextColor());

		// With adjusting on, only every modulus-th label is shown, so that the shown ones keep the
		// wanted space between them.
		int modulus = 1;
		// Example: the widest label is 30px and 4 spaces of "0" at 10px each make needed 70px.
		// Eleven labels across 400px give a step of 40px, so modulus = ceil(1.75) = 2 and labels
		// 0, 2, 4 and so on are shown. Grid lines follow the same modulus.
		if (mXAxis.isAdjustXLabelsEnabled() && labels.size() > 1) {
			float widest = 0;
			for (String s : labels) {
				widest = Math.max(widest, mLabelPaint.measureText(s));
			}
			float needed = widest + mXAxis.getSpaceBetweenLabels() * mLabelPaint.measureText("0");
			float step = mContent.width() / (labels.size() - 1);
			modulus = Math.max(1, (int) Math.ceil(needed / step));
		}

		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(dp(1) / 2f);
		// At the bottom, text starts 4dp below the plot; ascent is negative, so subtracting it
		// drops the baseline by the glyph height. At the top, the glyph bottoms end 4dp above the
		// plot.
		float baseline = bottom ? mContent.bottom + dp(4) - mLabelPaint.ascent() : mContent.top - dp(4) - mLabelPaint.descent();
		for (int i = 0; i < labels.size(); i += modulus) {
			float x = indexToX(i);
			if (mXAxis.isDrawGridLinesEnabled()) {
				mLinePaint.setColor(mXAxis.getGridColor());
				canvas.drawLine(x, mContent.top, x, mContent.bottom, mLinePaint);
			}
			if (mXAxis.isDrawLabelsEnabled()) {
				String label = labels.get(i);
				Paint.Align align = Paint.Align.CENTER;
				if (mXAxis.isAvoidFirstLastClippingEnabled()) {
					float half = mLabelPaint.measureText(label) / 2f;
					// A first or last label that would cross the padding edge is pinned to that
					// edge with left or right alignment instead of being centred. Its grid line
					// has already been drawn at the true x.
					if (x - half < getPaddingLeft()) {
						align = Paint.Align.LEFT;
						x = getPaddingLeft();
					} else if (x + half > getWidth() - getPaddingRight()) {
						align = Paint.Align.RIGHT;
						x = getWidth() - getPaddingRight();
					}
				}
				mLabelPaint.setTextAlign(align);
				canvas.drawText(label, x, baseline, mLabelPaint);
			}
		}
		if (mXAxis.isDrawAxisLineEnabled()) {
			mLinePaint.setColor(mXAxis.getAxisLineColor());
			float y = bottom ? mContent.bottom : mContent.top;
			canvas.drawLine(mContent.left, y, mContent.right, y, mLinePaint);
		}
	}

	private void drawDataSet(Canvas canvas, LineDataSet set, float phaseX) {
		List<Entry> entries = set.getYVals();
		YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
		// ceil makes the first entry appear as soon as the phase is above 0. With 10 entries and a
		// phase of 0.35, 4 entries and 3 segments are drawn.
		int shown = (int) Math.ceil(entries.size() * phaseX);
		if (shown <= 0) {
			return;
		}
		mLinePaint.setStyle(Paint.Style.STROKE);
		// Line width is clamped to between 0.2 and 10 dp.
		mLinePaint.setStrokeWidth(dp(Math.max(0.2f, Math.min(10f, set.getLineWidth()))));
		// Round caps close the gaps where segments meet. The cap goes back to BUTT afterwards
		// because the axis drawing shares this paint.
		mLinePaint.setStrokeCap(Paint.Cap.ROUND);
		for (int i = 0; i < shown - 1; i++) {
			Entry a = entries.get(i), b = entries.get(i + 1);
			mLinePaint.setColor(set.getColor(i));
			// Segments join entries that follow each other in the list, so the line follows list
			// order, not x index order.
			canvas.drawLine(indexToX(a.getXIndex()), valueToY(axis, a.getVal()),
					indexToX(b.getXIndex()), valueToY(axis, b.getVal()), mLinePaint);
		}
		mLinePaint.setStrokeCap(Paint.Cap.BUTT);

		float radius = dp(set.getCircleSize());
		for (int i = 0; i < shown; i++) {
			Entry e = entries.get(i);
			float x = indexToX(e.getXIndex()), y = valueToY(axis, e.getVal());
			mCirclePaint.setStyle(Paint.Style.FILL);
			mCirclePaint.setColor(set.getCircleColor());
			canvas.drawCircle(x, y, radius, mCirclePaint);
			if (set.isDrawCircleHoleEnabled()) {
				mCirclePaint.setColor(Color.WHITE);
				// The hole is a white circle of half the radius drawn over the fill.
				canvas.drawCircle(x, y, radius / 2f, mCirclePaint);
			}
		}

		// mData is never null here, because onDraw only calls this when data is set. Values are
		// drawn the radius plus 3dp above each point.
		if (mData.isDrawValuesEnabled()) {
			mLabelPaint.setTextSize(sp(mData.getValueTextSize()));
			mLabelPaint.setColor(mData.getValueTextColor());
			mLabelPaint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < shown; i++) {
				Entry e = entries.get(i);
				// Without a formatter the raw float is used, so 5f shows as "5.0".
				String text = mData.getValueFormatter() != null
						? mData.getValueFormatter().getFormattedValue(e.getVal())
						: String.valueOf(e.getVal());
				canvas.drawText(text, indexToX(e.getXIndex()), valueToY(axis, e.getVal()) - radius - dp(3), mLabelPaint);
			}
		}
	}
}
