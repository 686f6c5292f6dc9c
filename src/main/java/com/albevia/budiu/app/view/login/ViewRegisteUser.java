/*
 * Runs the password step of registration: viewHandle receives the phone number and CD key from the
 * earlier step, the finish button sends them with the entered password through NetAPI, and
 * netHandle handles the "user_register" reply. On success the returned UserInfo, with its device
 * MACs rewritten, is stored in Constants and on disk, the phone and password go to AppData, and
 * the login activity is told to show the permission view. Clicks go through MonkeyClick, which
 * calls back onClickMonkey. onLeave clears the password and both values, so each visit needs a
 * fresh action 2 before submitting.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.EditUtil;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.albevia.budiubutton.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ViewRegisteUser extends LVCBase implements View.OnClickListener,
		CallBackClickHandler {
	public final static String TAG = ViewRegisteUser.class.getSimpleName();

	private EditText mEdtPassword;
	private DialogUtils mDialog = DialogUtils.getInstance();

	private String mPhoneNum;
	private String mCDKey;

	/**
	 * Strips every character in the class, which covers the listed ASCII and full-width
	 * punctuation plus any whitespace (\s). For example "a b!c" becomes "abc", while letters and
	 * digits pass through.
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		// 清除掉所有特殊字符
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\s\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}

	public ViewRegisteUser(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.color_white);
	}

	@Override
	public void init() {
		super.init();
		((RelativeLayout) findViewById(R.id.bar_rl_left)).setOnClickListener(this);
		findViewById(R.id.screen).setOnClickListener(this);

		findViewById(R.id.btn_finish_button_aru).setOnClickListener(this);

		mEdtPassword = (EditText) findViewById(R.id.edt_password_aru);
		Log.i(TAG, "Build.DEVICE == " + Build.DEVICE);

		EditUtil.fixEditTextBug(mEdtPassword, 16);
	}

	@Override
	public void onCome() {
		changeSkin();
	}

	@Override
	public void onLeave() {
		mEdtPassword.setText("");
		EditUtil.hideInputMethod(getContext(), mEdtPassword);

		// Dropping the phone and key means a later submit without a new action 2 sends null
		// values.
		mPhoneNum = null;
		mCDKey = null;
	}

	@Override
	public void viewHandle(Request data) {
		if (data != null) {
			switch (data.getIntExtra("view_action_type", -1)) {

			case 2: // phone number and cdkey from the previous step
				Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
				Bundle binduser = data.getBundleExtra("view_action_result");
				if (binduser != null) {
					mPhoneNum = binduser.getString("user_phone");
					mCDKey = binduser.getString("user_cdkey");
				}

				break;
			}
		}
	}

	@Override
	public void netHandle(Request data) {
		// Only the register reply to a request this view made is handled, because getIdentity()
		// was passed as the sender when the request was sent; replies for other views or APIs are
		// ignored.
		if (data != null
				&& data.getIntExtra("what_from", -1) == getIdentity()
				&& "user_register".equals(data
						.getStringExtra("net_response_api"))) {
			// The progress dialog opened on submit is closed through UIHandler for both outcomes.
			UIHandler.getInstance().post(new Runnable() {

				@Override
				public void run() {
					mDialog.DisMissPDnow();
				}
			});
			final String result = data.getStringExtra("net_response_result");
			JsonParser parser = new JsonParser();
			final JsonObject obj = (JsonObject) parser.parse(result);
			switch (data.getIntExtra("net_response_type", -1)) {
			case 0: // success
				Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
				Gson gson = new Gson();
				// On success the "data" member holds the user record; on failure it holds a
				// message string.
				UserInfo info = gson.fromJson(obj.get("data"), UserInfo.class);

				// reverse the byte order of each mac and separate the bytes with ':'
				if (info.babylist != null) {
					for (int i = 0; i < info.babylist.length; i++) {
						if (info.babylist[i] != null && !TextUtils.isEmpty(info.babylist[i].mac)) {
							String new_mac = "";
							// Needs a MAC of at least 12 characters. For "AABBCCDDEEFF" the loop
							// adds "FF:" down to "BB:" (j = 5 to 1), and the final append adds
							// "AA", giving "FF:EE:DD:CC:BB:AA".
							for (int j = 5; j > 0; j--) {
								new_mac = new_mac + info.babylist[i].mac.substring(j * 2, j * 2 + 2) + ":";
							}
							new_mac += info.babylist[i].mac.substring(0, 2);
							info.babylist[i].mac = new_mac;
						}
					}
				}
				
				// The device settings view reads the baby list from "obj_cur_user_info", so it
				// matches against these rewritten MACs.
				Constants.putObject("obj_cur_user_info", info);
				UserInfoUtil.saveUserInfo(getContext(), info);

				// The password is read from the field again rather than kept from the submit, so
				// its current text is what gets stored.
				String password = mEdtPassword.getText().toString().trim();
				AppData.getInstance().putString("user_phone", mPhoneNum);
				AppData.getInstance().putString("user_password", password);

				// Action 0 with the permission view's id asks the login activity to move to that
				// view.
				Request rqt1 = new Request();
				rqt1.putExtra("view_action_type", 0);
				rqt1.putExtra("view_action_result", R.id.view_registe_permission);
				updateView(R.id.activity_login, rqt1);

				break;

			case 1: // failed
				Log.i(TAG, "netHandle NET_RESPONSE_FAILED");

				if (obj == null) {
					Log.i(TAG, "Invalid response data!");
					
					UIHandler.getInstance().post(new Runnable() {
						
						@Override
						public void run() {
							mDialog.showToast("Invalid response data");
						}
					});
					return;
				}
				
				// On failure the server message is read as a string, and an empty message shows
				// nothing.
				final String message = obj.get("data").getAsString();
				UIHandler.getInstance().post(new Runnable() {
					
					@Override
					public void run() {
						if (!TextUtils.isEmpty(message)) {
							mDialog.showToast(message);
						}
					}
				});

				break;
			}
		}
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin() {
		Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
		Bar.showTitleView(this, R.string.login);
	}

	@Override
	public void onClick(View view) {
		// The keyboard is hidden for every click before MonkeyClick passes the view to
		// onClickMonkey with this handler.
		EditUtil.hideInputMethod(getContext(), mEdtPassword);

		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {

		if (null != view) {
			switch (view.getId()) {
			case R.id.screen:
				EditUtil.hideInputMethod(getContext(), mEdtPassword);
				break;
			case R.id.bar_rl_left: {
				Log.i(TAG, "onClickMonkey back_button");

				// Back first sends action 13 to the view_registe_identycode view, then action 3 to
				// the login activity.
				Request rst = new Request();
				rst.putExtra("view_action_type", 13);
				updateView(R.id.view_registe_identycode, rst);

				Request rqt = new Request();
				rqt.putExtra("view_action_type", 3);
				updateView(R.id.activity_login, rqt);

				break;
			}
			case R.id.btn_finish_button_aru: // 完成
			{
				Log.i(TAG, "onClickMonkey next_button");

				// The trimmed password must be non-empty, and the result arrives later in
				// netHandle, keyed by getIdentity().
				String password = mEdtPassword.getText().toString().trim();
				if (!TextUtils.isEmpty(password)) {
					mDialog.showPDnow("正在获取数据请稍候...");
					NetAPI.requestBluetoothUserRegister(getIdentity(),
							mPhoneNum, password, mCDKey);
					break;
				}
				// Reached only for an empty password, which shows an auto-closing message instead
				// of sending a request.
				if (TextUtils.isEmpty(password))
					mDialog.showPDautoClose("密码不能为空！");
				break;
			}

			default:
				break;
			}

		}

	}

}
