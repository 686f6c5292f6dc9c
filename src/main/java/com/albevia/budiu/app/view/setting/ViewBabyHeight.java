/*
 * Edits one baby's height for the current user. viewHandle receives the baby's MAC and sets mID by
 * looking it up in the cached user's babylist. onCome then shows that baby's stored height without
 * its last two characters. Save sends the full baby record with the new height plus "cm", and a
 * successful reply writes it into the cached record, tells view_monit_baby to reload, and leaves
 * the page. viewHandle has to set mID before onCome runs, because onCome indexes babylist with it.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.EditUtil;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiubutton.R;

public class ViewBabyHeight extends LVCBase implements View.OnClickListener,
		CallBackClickHandler {
	public static final String TAG = ViewBabyHeight.class.getSimpleName();
	private EditText babyheight;
	/**
	 * Index into babylist. It starts at 0 and is not changed when no MAC matches.
	 */
	private int mID;
	private String click_mac;
	private DialogUtils mDialog = DialogUtils.getInstance();
	/**
	 * Height sent by the last save; it is copied into the cached record only after a success
	 * reply.
	 */
	private String mHeight;

	public ViewBabyHeight(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.color_white);
	}

	/**
	 * Linear scan over the list; if two entries share the MAC, the later index wins.
	 */
	private void initBabyInfo() {
		UserInfo userinfo = (UserInfo) Constants
				.getObject("obj_cur_user_info");
		for (int i = 0; i < userinfo.babylist.length; i++) {
			if (click_mac.equals(userinfo.babylist[i].mac)) {
				mID = i;
			}
		}
	}

	@Override
	public void init() {
		super.init();

		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		findViewById(R.id.bar_rl_right).setOnClickListener(this);
		findViewById(R.id.screen).setOnClickListener(this);
		findViewById(R.id.re_delheight).setOnClickListener(this);

		babyheight = ((EditText) findViewById(R.id.edt_babyheight));
		EditUtil.fixEditTextBug(babyheight);
	}

	@Override
	public void onCome() {
		UserInfo userinfo = (UserInfo) Constants
				.getObject("obj_cur_user_info");
		String baby_h = userinfo.babylist[mID].baby_height;
		// Drops the unit suffix, so "95cm" is shown as "95". A value shorter than two characters
		// is shown unchanged.
		if (baby_h.length() >= 2) {
			baby_h = baby_h.substring(0, baby_h.length() - 2);
		}
		babyheight.setText(baby_h);
		changeSkin();
	}

	@Override
	public void onLeave() {
		EditUtil.hideInputMethod(getContext(), babyheight);
		// Clears the MAC, so the next visit needs a new type-2 viewHandle call before initBabyInfo
		// can run again.
		click_mac = null;
	}

	@Override
	public void viewHandle(Request data) {
		if(data==null) return;
		switch (data.getIntExtra("view_action_type", -1)) {
		case 2:
			Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
			Bundle bind = data.getBundleExtra("view_action_result");
			if (bind != null) {
				click_mac = bind.getString("user_baby_mac");
			}
			if (click_mac != null) {
				initBabyInfo();
			}

			break;
		}
	}

	@Override
	public void netHandle(Request data) {
		Log.e(TAG, "==" + data);
		if(data==null) return;
		// Only replies tagged with this view's identity are handled. The progress dialog is then
		// closed whatever the reply type.
		if (data.getIntExtra("what_from", -1) != getIdentity()) {
			return;
		}
		mDialog.DisMissPDnow();
		if (data.getIntExtra("net_response_type", -1) == 0) {
			((UserInfo) Constants.getObject("obj_cur_user_info")).babylist[mID].baby_height = mHeight;
			// As on the name screen: view_monit_baby reloads the baby (104), then this page is left.
			Request rqt = new Request();
			Bundle height_data = new Bundle();
			height_data.putInt("view_action_type", 104);
			height_data.putString("user_baby_mac", click_mac);
			rqt.putExtra("view_action_type", 2);
			rqt.putExtra("view_action_result", height_data);
			updateView(R.id.view_monit_baby, rqt);
			Request back = new Request();
			back.putExtra("view_action_type", 3);
			updateView(R.id.activity_main, back);
		}

	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin() {
		Bar.showLeftView(this, Bar.SHOW_TEXT, R.string.cancel);
		Bar.showRightView(this, Bar.SHOW_TEXT, R.string.save);
		Bar.showTitleView(this, R.string.setting_height);
	}

	@Override
	public void onClick(View view) {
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
			Log.i(TAG, "onClickMonkey cancel_button");
			rqt.putExtra("view_action_type", 3);
			updateView(R.id.activity_main, rqt);
			break;
		case R.id.bar_rl_right:
			Log.i(TAG, "onClickMonkey save_button");
			UserInfo userinfo = (UserInfo) Constants
					.getObject("obj_cur_user_info");
			BabyInfo info = userinfo.babylist[mID];
			// "102" in the field becomes "102cm". The empty check below is on the raw text, so a
			// bare "cm" is never sent.
			mHeight = babyheight.getText().toString() + "cm";
			if (!TextUtils.isEmpty(babyheight.getText().toString())) {
				mDialog.showPDnow("正在更新数据请稍候...");
				// Every other field comes from the cached BabyInfo and is sent back unchanged; "1"
				// is a fixed argument.
				NetAPI.requestEditBabyinfo(getIdentity(), info.uid, info.mac, info.baby_nickname, "1", info.role, info.baby_icon, info.role_icon, info.baby_birthday, mHeight, info.baby_weight);
			} else {
				mDialog.showPDautoClose("信息不能为空！");
			}
			break;
		case R.id.re_delheight:
			Log.i(TAG, "onClickMonkey delname_button");
			// Only clears the input; nothing is sent until save is pressed.
			babyheight.setText("");
			break;
		}
	}
}
