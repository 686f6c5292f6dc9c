package com.albevia.budiu.framework.charting.utils;

/**
 * Turns a chart value into the text shown for it (axis labels, value texts).
 */
public interface ValueFormatter {

	public String getFormattedValue(float value);
}
