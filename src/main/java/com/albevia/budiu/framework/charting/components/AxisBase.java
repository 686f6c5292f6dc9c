/*
 * Holds the display settings common to the x axis and the y axes, each a plain field with a
 * default that a setter overwrites and a getter reads back; XAxis and YAxis inherit them and add
 * their own. Setters check nothing and nothing here draws.
 */
package com.albevia.budiu.framework.charting.components;

/**
 * Settings shared by the x axis and the y axes. Text size is in sp.
 */
public abstract class AxisBase {

	private boolean mEnabled = true;
	private float mTextSize = 10f;
	/**
	 * Colours are ARGB ints: 0xff000000 is opaque black, and 0xff808080 below is opaque mid grey.
	 */
	private int mTextColor = 0xff000000;
	private boolean mDrawGridLines = true;
	private int mGridColor = 0xff808080;
	private boolean mDrawAxisLine = true;
	private int mAxisLineColor = 0xff808080;
	private boolean mDrawLabels = true;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	/**
	 * No range check: zero or a negative size is stored unchanged.
	 */
	public void setTextSize(float size) {
		mTextSize = size;
	}

	public float getTextSize() {
		return mTextSize;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return mDrawGridLines;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public int getGridColor() {
		return mGridColor;
	}

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return mDrawAxisLine;
	}

	public void setAxisLineColor(int color) {
		mAxisLineColor = color;
	}

	public int getAxisLineColor() {
		return mAxisLineColor;
	}

	public void setDrawLabels(boolean enabled) {
		mDrawLabels = enabled;
	}

	public boolean isDrawLabelsEnabled() {
		return mDrawLabels;
	}
}
