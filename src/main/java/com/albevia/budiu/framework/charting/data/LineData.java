package com.albevia.budiu.framework.charting.data;

import com.albevia.budiu.framework.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The x labels of a LineChart and its lines, with the style of the value texts drawn at the
 * points (value text size in sp).
 */
public class LineData {

	private List<String> mXVals;
	private List<LineDataSet> mDataSets;
	private int mValueTextColor = 0xff000000;
	private float mValueTextSize = 10f;
	private ValueFormatter mValueFormatter;
	private boolean mDrawValues = true;

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		mXVals = xVals != null ? xVals : new ArrayList<String>();
		mDataSets = dataSets != null ? dataSets : new ArrayList<LineDataSet>();
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public List<LineDataSet> getDataSets() {
		return mDataSets;
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	public int getValueTextColor() {
		return mValueTextColor;
	}

	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}

	public float getValueTextSize() {
		return mValueTextSize;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		mValueFormatter = formatter;
	}

	public ValueFormatter getValueFormatter() {
		return mValueFormatter;
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return mDrawValues;
	}

	/**
	 * Removes all lines; the x labels stay.
	 */
	public void clearValues() {
		mDataSets.clear();
	}
}
