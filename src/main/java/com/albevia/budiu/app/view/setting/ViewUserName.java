/*
 * Lets the user edit the current user's display name on a screen with cancel and save bar buttons
 * and a clear button. init wires the three click targets and the name field. Every click goes
 * through MonkeyClick to onClickMonkey, which acts on the view id. Saving trims the text and, if
 * it is not empty, wraps it in a Bundle with inner action 104 and posts it to the personal
 * settings view. It then sends view_action_type 3 to activity_main. onLeave empties the field, so
 * each visit starts blank.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.albevia.budiu.app.bean.UserInfo;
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

public class ViewUserName extends LVCBase implements OnClickListener, CallBackClickHandler {
	public static final String TAG = ViewUserName.class.getSimpleName();

	/**
	 * A shared DialogUtils instance that shows the progress and auto-closing messages and is also
	 * handed to the input helper.
	 */
	private DialogUtils mDialog = DialogUtils.getInstance();
	private EditText username;

	public ViewUserName(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.color.color_white);
	}

	@Override
	public void init() {
		super.init();

		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		findViewById(R.id.bar_rl_right).setOnClickListener(this);
		findViewById(R.id.re_delname).setOnClickListener(this);

		// username is assigned only here, so init must run before onLeave or any click touches the
		// field.
		username = (EditText) findViewById(R.id.edt_name);
		EditUtil.fixEditTextBug(username);
		// Passes the field, mDialog and the number 13 to EditUtil's input-length helper.
		EditUtil.showInputLenthMethop(username, mDialog, 13);

	}

	@Override
	public void onCome() {
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		changeSkin();
	}
	
	@Override
	public void onLeave() {
		// Clears the typed text so an edit that was left unsaved does not show up on the next
		// visit.
		username.setText("");
	}

	@Override
	public void viewHandle(Request data) {

	}

	@Override
	public void netHandle(Request data) {
		Log.e(TAG, "==" + data);

		if (data != null) {
			int what = data.getIntExtra("what_from", -1);

			// Requests tagged with another view's identity stop here, as do requests with no
			// what_from, which is read as -1.
			if (what != getIdentity()) {
				return;
			}

		}
	}

	

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin() {
		Bar.showLeftView(this, Bar.SHOW_TEXT, R.string.cancel);
		Bar.showRightView(this, Bar.SHOW_TEXT, R.string.save);
		Bar.showTitleView(this, R.string.setting_name);
	}
	@Override
	public void onClick(View v) {
		// Hands the click to MonkeyClick with click id 0, position -1 and this view as the
		// CallBackClickHandler; the work for each button is in onClickMonkey.
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}
	
	@Override
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View v,
			int position) {
		if (v != null) {
			Request rqt = new Request();

			switch (v.getId()) {
			case R.id.bar_rl_left:
				Log.i(TAG, "onClickMonkey cancel_button");

				rqt.putExtra("view_action_type", 3);
				this.updateView(R.id.activity_main, rqt);
				break;
			case R.id.bar_rl_right:
				Log.i(TAG, "onClickMonkey save_button");

				// Requires a UserInfo stored under obj_cur_user_info in the shared Constants
				// store.
				UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
				String  mUserID=userinfo.uid;

				// The text is trimmed, so a name of only spaces counts as empty and takes the else
				// branch.
				String newusername = username.getText().toString().trim();
				if (!TextUtils.isEmpty(newusername)) {
					mDialog.showPDnow("正在更新数据请稍候...");
					// The personal settings view shows the new name on inner action 104; no API stores it.
					Bundle name_data = new Bundle();
					name_data.putInt("view_action_type", 104);
					name_data.putString("view_action_result", newusername);
					Request show = new Request();
					// The inner Bundle rides as view_action_result of an outer type-2 request, so
					// the target gets both the outer type and the inner 104 action with the name.
					show.putExtra("view_action_type", 2);
					show.putExtra("view_action_result", name_data);
					this.updateView(R.id.view_personal_settings, show);
					mDialog.DisMissPDnow();
					// Once the name is posted, the same type-3 request that cancel sends goes to
					// activity_main.
					rqt.putExtra("view_action_type", 3);
					this.updateView(R.id.activity_main, rqt);
				} else {
					mDialog.showPDautoClose("用户名不能为空！");
				}
				break;
			case R.id.re_delname:
			    Log.i(TAG, "onClickMonkey delname_button");

			    // Only empties the field; nothing is sent or saved.
			    username.setText("");
			    break;
			}
		}
	}
}
