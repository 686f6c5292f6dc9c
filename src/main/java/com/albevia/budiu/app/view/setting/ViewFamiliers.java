/*
 * A view laid out vertically on a white background that plugs into the same framework lifecycle as
 * the other setting views. onCome and skin changes both call changeSkin, which has an empty body.
 * Clicks are routed through MonkeyClick into onClickMonkey, which has an empty body.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiubutton.R;

//家人管理
public class ViewFamiliers extends LVCBase implements View.OnClickListener, CallBackClickHandler {

	public ViewFamiliers(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_white);
	}

	/**
	 * Only the base setup runs, and no listeners are registered here.
	 */
	@Override
	public void init() {
		super.init();
	}

	@Override
	public void viewHandle(Request data) {
	}

	@Override
	public void onCome() {
		super.onCome();
		changeSkin();		
	}

	@Override
	public void netHandle(Request data) {

	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin() {
		
	}

	@Override
	public void onClick(View arg0) {
		// Routes the click through the MonkeyClick singleton, which passes this view as the
		// CallBackClickHandler.
		MonkeyClick.getInstance().onClick(0, null, null, null, arg0, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> av, View v, int position) {
	}


}
