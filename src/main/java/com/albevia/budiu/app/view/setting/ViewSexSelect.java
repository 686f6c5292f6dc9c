/*
 * Shows a two-row picker for a baby's sex and marks the chosen row with a tick image. The choice
 * is kept in baby_sex as the string code "1" (boy) or "2" (girl). viewHandle receives the baby's
 * mac address and calls initBabyInfo, which finds that baby in the current user info held by
 * Constants and preselects its stored sex. Row clicks pass through MonkeyClick back to
 * onClickMonkey, which switches the ticks and the code. The save button only shows a progress
 * dialog. onLeave clears the mac, so each visit needs a new request carrying one.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiubutton.R;

/**
 * Lets the user choose the sex of a baby.
 */
public class ViewSexSelect extends LVCBase implements View.OnClickListener, CallBackClickHandler {
	public static final String TAG = ViewSexSelect.class.getSimpleName();
	private DialogUtils mDialog = DialogUtils.getInstance();
	private ImageView mImgBoy, mImgGirl;
	/**
	 * Index into userinfo.babylist of the baby matched by click_mac; it stays 0 until a match is
	 * found and is read by the save branch.
	 */
	private int mID;
	/**
	 * Defaults to "1", so the boy row counts as chosen when nothing else sets it.
	 */
	private String baby_sex = "1";
	private String click_mac;
	
	public ViewSexSelect(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_white);
	}
	
	private void initBabyInfo() {
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		// The whole list is scanned without stopping, so if several babies share the mac, the last
		// match sets mID and baby_sex.
		for(int i=0;i < userinfo.babylist.length;i++) {
			if(click_mac.equals(userinfo.babylist[i].mac)) {
				mID = i;
				baby_sex = userinfo.babylist[i].baby_gender;
				// The tick update runs later through UIHandler, and it reads baby_sex when it
				// runs, not when it is posted.
				UIHandler.getInstance().post(new Runnable() {
					
					@Override
					public void run() {
						// A null gender leaves both ticks as changeSkin left them, which is
						// invisible.
						if (baby_sex != null) {
							if (baby_sex.equals("2")) {
								mImgGirl.setVisibility(View.VISIBLE);
								mImgBoy.setVisibility(View.INVISIBLE);
							} else if (baby_sex.equals("1")) {
								mImgBoy.setVisibility(View.VISIBLE);
								mImgGirl.setVisibility(View.INVISIBLE);
							} else {
								mImgBoy.setVisibility(View.VISIBLE);
								mImgGirl.setVisibility(View.INVISIBLE);
								baby_sex = "1";
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void init() {
		super.init();
		mImgBoy = (ImageView) findViewById(R.id.img_boy_control);
		mImgGirl = (ImageView) findViewById(R.id.img_girl_control);
		((RelativeLayout)findViewById(R.id.bar_rl_left)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.bar_rl_right)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.re_boy_vss)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.re_girl_vss)).setOnClickListener(this);
	}
	
	@Override
	public void onCome() {
		super.onCome();
		// changeSkin hides both ticks, so a tick appears only after initBabyInfo or a row click.
		changeSkin();
	}

	@Override
	public void viewHandle(Request data) {
		if(data != null) {
			// Only action type 2, which carries the baby's mac in the "view_action_result" bundle,
			// is handled.
			switch(data.getIntExtra("view_action_type",-1)) {
			case 2:
				Log.i(TAG,"viewHandle VIEW_ACTION_MSG_PHONENUM");
				Bundle bind = data.getBundleExtra("view_action_result");
				if(bind != null) {
					click_mac = bind.getString("user_baby_mac");
				}
				// If the bundle is missing, click_mac keeps its value, which is null after
				// onLeave, so no lookup runs.
				if(click_mac != null) {
					initBabyInfo();
				}
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void netHandle(Request data) {
		Log.e(TAG, "=="+ data);
		if (null == data) {
			return;
		}
		int what = data.getIntExtra("what_from", -1);
		// Responses tagged for another view's identity are dropped, and nothing further is done
		// for this one.
		if (what != getIdentity()) {
			return;
		}
	}
	
	@Override
	public void onSkinChange() {
		changeSkin();
	}
	
	@Override
	public void onLeave() {
		click_mac = null;
	}
	
	public void changeSkin() {
		Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
		Bar.showRightView(this, Bar.SHOW_TEXT, R.string.save);
		Bar.showTitleView(this, R.string.setting_sex);
		mImgGirl.setVisibility(View.INVISIBLE);
		mImgBoy.setVisibility(View.INVISIBLE);
		((RelativeLayout)findViewById(R.id.re_boy_vss)).setBackgroundResource(R.drawable.item_bg_color_selector);
		((RelativeLayout)findViewById(R.id.re_girl_vss)).setBackgroundResource(R.drawable.item_bg_color_selector);
	}

	@Override
	public void onClick(View view) {
		// Every click is handed to MonkeyClick with click id 0 and position -1, and this view is
		// passed as the callback handler.
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}
	
	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if (view == null) {
			return;
		}
		
		Request rqt = new Request();
		switch (view.getId()) {
		case R.id.bar_rl_left:
			Log.i(TAG,"onClickMonkey back_button");
			// Action type 3 is sent to the main activity container for the back navigation.
			rqt.putExtra("view_action_type", 3);
			updateView(R.id.activity_main, rqt);
			break;
		case R.id.re_boy_vss:
			Log.i(TAG,"onClickMonkey boy_button");
			mImgBoy.setVisibility(View.VISIBLE);
			mImgGirl.setVisibility(View.INVISIBLE);
			baby_sex = "1";
			break;
		case R.id.re_girl_vss:
			Log.i(TAG,"onClickMonkey girl_button");
			mImgBoy.setVisibility(View.INVISIBLE);
			mImgGirl.setVisibility(View.VISIBLE);
			baby_sex = "2";
			break;
		case R.id.bar_rl_right:
			Log.i(TAG,"onClickMonkey save_button");
			UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
			BabyInfo info = userinfo.babylist[mID];
			mDialog.showPDnow("正在更新数据请稍候...");
			break;
		}
	}

}
