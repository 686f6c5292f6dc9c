/*
 * Shows a page of fixed text under a title bar whose only active control is the left back button.
 * init sizes that button, attaches the click listener and fills tv_content_voice from a string
 * resource. onCome and onSkinChange both redraw the bar. A click on the left button goes through
 * MonkeyClick to onClickMonkey, which sends view_action_type 3 to activity_main; other ids are
 * ignored.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiubutton.R;

public class View_Voice extends LVCBase implements OnClickListener ,CallBackClickHandler{

	public View_Voice(Context context) {
		super(context);
		this.setBackgroundResource(R.color.color_white);
	}
	
	@Override
	public void init() {
		super.init();
		
		// RelativeLayout.LayoutParams takes raw pixel sizes, so the button is 180 pixels wide and
		// as tall as the bar.
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(180,ViewGroup.LayoutParams.MATCH_PARENT); 
		((RelativeLayout)findViewById(R.id.bar_rl_left)).setLayoutParams(layoutParams2);
		
		((RelativeLayout) findViewById(R.id.bar_rl_left)).setOnClickListener(this);

		TextView tv_content_voice = (TextView) findViewById(R.id.tv_content_voice);
		tv_content_voice.setText(R.string.mianze_content);
	}
	@Override
	public void onCome() {
		onSkinChange();
	}
	
	@Override
	public void onLeave() {

	}
	
	@Override
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin() {
		Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
		Bar.showTitleView(this, R.string.mianzetiaokuan);
	}

	@Override
	public void onClick(View v) {
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}
	
	@Override
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View v,
			int position) {
		if (v != null) {
			Request rqt = new Request();
			switch (v.getId()) {
			case R.id.bar_rl_left:
				rqt.putExtra("view_action_type", 3);
				this.updateView(R.id.activity_main, rqt);
				break;
			default:
				break;
			}
		}
	}

}
