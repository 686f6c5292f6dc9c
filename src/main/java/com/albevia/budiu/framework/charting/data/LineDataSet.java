package com.albevia.budiu.framework.charting.data;

import com.albevia.budiu.framework.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a LineChart: its entries and how the line and its point circles look. Sizes are
 * in dp. The label would name the line in a legend, which the chart does not draw.
 */
public class LineDataSet {

	private List<Entry> mYVals;
	private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
	private int[] mColors = { 0xff8ceaff };
	private int mCircleColor = 0xff8ceaff;
	private float mLineWidth = 1f;
	private float mCircleSize = 4f;
	private boolean mDrawCircleHole = true;

	public LineDataSet(List<Entry> yVals, String label) {
		mYVals = yVals != null ? yVals : new ArrayList<Entry>();
	}

	public List<Entry> getYVals() {
		return mYVals;
	}

	public void setAxisDependency(YAxis.AxisDependency dependency) {
		mAxisDependency = dependency;
	}

	public YAxis.AxisDependency getAxisDependency() {
		return mAxisDependency;
	}

	/**
	 * The line segment starting at entry i (and the entry's value text) gets colors[i % length].
	 */
	public void setColors(int[] colors) {
		if (colors != null && colors.length > 0) {
			mColors = colors;
		}
	}

	public int getColor(int index) {
		return mColors[index % mColors.length];
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	public int getCircleColor() {
		return mCircleColor;
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	/**
	 * Radius of the point circles.
	 */
	public void setCircleSize(float size) {
		mCircleSize = size;
	}

	public float getCircleSize() {
		return mCircleSize;
	}

	public void setDrawCircleHole(boolean enabled) {
		mDrawCircleHole = enabled;
	}

	public boolean isDrawCircleHoleEnabled() {
		return mDrawCircleHole;
	}
}
