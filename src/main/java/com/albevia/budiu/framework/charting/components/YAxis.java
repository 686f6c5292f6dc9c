package com.albevia.budiu.framework.charting.components;

import com.albevia.budiu.framework.charting.utils.ValueFormatter;

/**
 * A value axis, on the left or the right side of the chart. Its range starts at 0 (or at the
 * lowest value when there are negative ones) and ends at the axis maximum if one is set,
 * otherwise at the highest value.
 */
public class YAxis extends AxisBase {

	public enum AxisDependency {
		LEFT, RIGHT
	}

	private AxisDependency mDependency;
	private float mAxisMaxValue = Float.NaN;
	private int mLabelCount = 6;
	private ValueFormatter mValueFormatter;

	public YAxis(AxisDependency dependency) {
		mDependency = dependency;
	}

	public AxisDependency getAxisDependency() {
		return mDependency;
	}

	public void setAxisMaxValue(float max) {
		mAxisMaxValue = max;
	}

	public float getAxisMaxValue() {
		return mAxisMaxValue;
	}

	/**
	 * Number of steps between the lowest and the highest label.
	 */
	public void setLabelCount(int count) {
		if (count > 0) {
			mLabelCount = count;
		}
	}

	public int getLabelCount() {
		return mLabelCount;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		mValueFormatter = formatter;
	}

	public ValueFormatter getValueFormatter() {
		return mValueFormatter;
	}

	public String getFormattedLabel(float value) {
		if (mValueFormatter != null) {
			return mValueFormatter.getFormattedValue(value);
		}
		return String.valueOf(Math.round(value));
	}
}
