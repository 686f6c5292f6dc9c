package com.albevia.budiu.framework.utils;

import android.view.View;
import android.widget.AdapterView;

/**
 * Receives the clicks that MonkeyClick lets through, with the arguments given to
 * MonkeyClick.onClick.
 */
public interface CallBackClickHandler {
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view, int position);
}
