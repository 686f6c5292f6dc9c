/*
 * A Switch subclass that adds no behaviour: both constructors only forward to Switch.
 */
package com.albevia.budiu.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch of the settings screens.
 */
public class CustomSwitchButton extends Switch {

	public CustomSwitchButton(Context context) {
		super(context);
	}

	public CustomSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
