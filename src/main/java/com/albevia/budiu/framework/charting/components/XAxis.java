package com.albevia.budiu.framework.charting.components;

/**
 * The axis of the x labels.
 */
public class XAxis extends AxisBase {

	public enum XAxisPosition {
		TOP, BOTTOM
	}

	private XAxisPosition mPosition = XAxisPosition.TOP;
	private boolean mAdjustXLabels = true;
	private int mSpaceBetweenLabels = 4;
	private boolean mAvoidFirstLastClipping = false;

	public void setPosition(XAxisPosition position) {
		mPosition = position;
	}

	public XAxisPosition getPosition() {
		return mPosition;
	}

	/**
	 * true skips labels so that the shown ones keep getSpaceBetweenLabels() characters apart;
	 * false shows every label.
	 */
	public void setAdjustXLabels(boolean enabled) {
		mAdjustXLabels = enabled;
	}

	public boolean isAdjustXLabelsEnabled() {
		return mAdjustXLabels;
	}

	/**
	 * Free space between two shown labels, in characters.
	 */
	public void setSpaceBetweenLabels(int characters) {
		mSpaceBetweenLabels = characters;
	}

	public int getSpaceBetweenLabels() {
		return mSpaceBetweenLabels;
	}

	/**
	 * true keeps the first and the last label inside the chart instead of centring them on their
	 * points.
	 */
	public void setAvoidFirstLastClipping(boolean enabled) {
		mAvoidFirstLastClipping = enabled;
	}

	public boolean isAvoidFirstLastClippingEnabled() {
		return mAvoidFirstLastClipping;
	}
}
