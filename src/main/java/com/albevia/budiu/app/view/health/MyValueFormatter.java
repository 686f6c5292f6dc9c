/*
 * Formats chart values as whole numbers with digit grouping, so 12345.6 prints as 12,346 in a
 * comma-grouping locale.
 */
package com.albevia.budiu.app.view.health;

import com.albevia.budiu.framework.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class MyValueFormatter implements ValueFormatter {

	private DecimalFormat mFormat;

	public MyValueFormatter() {
		mFormat = new DecimalFormat("###,###,###,##0");
	}

	@Override
	public String getFormattedValue(float value) {
		return mFormat.format(value);
	}

}
