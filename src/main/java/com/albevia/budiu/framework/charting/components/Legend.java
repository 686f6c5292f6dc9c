package com.albevia.budiu.framework.charting.components;

/**
 * Legend settings of a chart. LineChart draws no legend (its one caller turns it off), so the
 * settings are taken and not kept.
 */
public class Legend {

	public enum LegendForm {
		SQUARE, CIRCLE, LINE
	}

	public enum LegendPosition {
		BELOW_CHART_LEFT, BELOW_CHART_RIGHT, BELOW_CHART_CENTER
	}

	public void setEnabled(boolean enabled) {
	}

	public void setForm(LegendForm form) {
	}

	public void setPosition(LegendPosition position) {
	}

	public void setTextSize(float size) {
	}

	public void setTextColor(int color) {
	}
}
