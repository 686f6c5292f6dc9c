/*
 * Collects a sign-up phone number, checks it against a mobile-number pattern, and then makes two
 * network calls in a row. First it asks whether the user exists, and if not it requests a
 * verification code for that number. netHandle gets both replies on a worker thread, parses the
 * JSON, and posts each dialog change to the UI thread. When the code request succeeds, it hands
 * the number to the verification-code view and switches the login activity to that view. The
 * number is kept in mPhoneNum from the click until both replies arrive.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.EditUtil;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiubutton.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入注册手机号
 *
 */
public class ViewRegistePhone extends LVCBase implements View.OnClickListener,
		CallBackClickHandler {
	public static final String TAG = ViewRegistePhone.class.getSimpleName();
	private EditText mEdtPhoneNum;
	/**
	 * Set when Next is clicked and read later by netHandle for the code request and the hand-off,
	 * so it must not be changed while a request is in flight.
	 */
	private String mPhoneNum;

	private DialogUtils mDialog = DialogUtils.getInstance();

	/**
	 * 构造函数
	 */
	public ViewRegistePhone(Context context) {
		super(context);

		setOrientation(VERTICAL);
		setBackgroundResource(R.color.color_white);
	}

	/**
	 * 初始化
	 */
	@Override
	public void init() {
		super.init();
		((RelativeLayout) findViewById(R.id.bar_rl_left))
				.setOnClickListener(this);
		findViewById(R.id.screen).setOnClickListener(this);
		findViewById(R.id.btn_next_button_arp).setOnClickListener(this);

		mEdtPhoneNum = (EditText) findViewById(R.id.edt_phonenumber_arp);
		// Applies EditUtil's EditText fix to the phone field with an argument of 16.
		EditUtil.fixEditTextBug(mEdtPhoneNum,
				16);
	}

	@Override
	public void onCome() {
		changeSkin();
	}

	@Override
	public void onLeave() {
		// Hides the keyboard so it does not stay open after the user leaves the view.
		EditUtil.hideInputMethod(getContext(), mEdtPhoneNum);
	}

	/**
	 * UI单个处理
	 */
	@Override
	public void viewHandle(Request data) {

	}

	/**
	 * NET单个处理
	 */
	@Override
	public void netHandle(final Request data) {
		// Only replies tagged with this view's identity are handled; all others are ignored.
		if (null != data && data.getIntExtra("what_from", -1) == getIdentity()) {
			// Parsing and choosing the branch happen on ThreadHandler, and each dialog change is
			// posted back through UIHandler.
			ThreadHandler.getInstance().send(new Runnable() {

				@Override
				public void run() {

					if ("user_exists".equals(data
							.getStringExtra("net_response_api"))) {
						String response = data
								.getStringExtra("net_response_result");
						JsonParser paser = new JsonParser();
						// The reply text is cast straight to a JsonObject, so it is expected to be
						// a JSON object; a null result goes to the Invalid response branch below.
						JsonObject obj = (JsonObject) paser.parse(response);

						switch (data.getIntExtra("net_response_type", -1)) {
						case 0:
							Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
							if (obj == null) {
								Log.i(TAG, "Invalid response data!");

								UIHandler.getInstance().post(new Runnable() {

									@Override
									public void run() {
										mDialog.DisMissPDnow();
										mDialog.showPDautoClose("Invalid response data");
									}
								});

							} else if (1 == obj.get("data").getAsInt()) {
								// A data value of 1 means the number is already registered, so a
								// dialog says so and no code is requested.
								UIHandler.getInstance().post(new Runnable() {

									@Override
									public void run() {
										mDialog.DisMissPDnow();
										mDialog.showPDautoClose("手机号已注册！");
									}
								});
							} else {
								UIHandler.getInstance().post(new Runnable() {

									@Override
									public void run() {
										// Any other data value chains the second call: request a
										// verification code for the same number, tagged with this
										// view's identity.
										NetAPI.requestUserVercode(
												getIdentity(), mPhoneNum);
									}
								});
							}

							break;
						case 1:
							Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
							if (obj == null) {
								Log.i(TAG, "Invalid response data!");
								UIHandler.getInstance().post(new Runnable() {

									@Override
									public void run() {
										mDialog.DisMissPDnow();
										mDialog.showPDautoClose("Invalid response data");
									}
								});

							} else {
								// On failure, data is shown as plain text if it is a primitive and
								// as its JSON text otherwise; for example {"data":"busy"} shows
								// busy.
								final String message = obj.get("data").isJsonPrimitive()
										? obj.get("data").getAsString() : obj.get("data").toString();
								UIHandler.getInstance().post(new Runnable() {

									@Override
									public void run() {
										mDialog.DisMissPDnow();
										mDialog.showPDautoClose(message);
									}
								});

							}
							break;
						default:
							break;

						}
					} else if ("get_vercode".equals(data
							.getStringExtra("net_response_api"))) {
						String response = data
								.getStringExtra("net_response_result");
						JsonParser paser = new JsonParser();
						JsonObject obj = (JsonObject) paser.parse(response);

						switch (data.getIntExtra("net_response_type", -1)) {
						case 0:

							Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
							UIHandler.getInstance().post(new Runnable() {

								@Override
								public void run() {
									mDialog.DisMissPDnow();
								}
							});

							// The first request hands the phone number, under user_phone, to the
							// verification-code view with action type 2.
							Request rqt = new Request();

							Bundle userInfo = new Bundle();
							userInfo.putString("user_phone", mPhoneNum);
							rqt.putExtra("view_action_type",
									2);
							rqt.putExtra("view_action_result", userInfo);

							updateView(R.id.view_registe_identycode, rqt);

							// The second request tells the login activity to switch to that view,
							// so the view already has the number when it is shown.
							rqt = new Request();
							rqt.putExtra("view_action_type", 0);
							rqt.putExtra("view_action_result",
									R.id.view_registe_identycode);

							updateView(R.id.activity_login, rqt);

							break;
						case 1:
							Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
							if (obj == null) {
								Log.i(TAG, "Invalid response data!");

								UIHandler.getInstance().post(new Runnable() {

									@Override
									public void run() {
										mDialog.DisMissPDnow();
										mDialog.showPDautoClose("Invalid response data");
									}
								});
							} else {
								final String message = obj.get("data").isJsonPrimitive()
										? obj.get("data").getAsString() : obj.get("data").toString();

								UIHandler.getInstance().post(new Runnable() {

									@Override
									public void run() {
										mDialog.DisMissPDnow();
										mDialog.showPDautoClose(message);
									}
								});
							}

							break;
						default:
							break;
						}
					}
				}
			});

		}

	}

	/**
	 * 皮肤
	 */
	@Override
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin() {
		Bar.showTitleView(this, R.string.register_login);
		Bar.showLeftView(this, Bar.SHOW_BUTTON,
				R.drawable.left_white_icon);
	}

	/**
	 *
	 * @param v
	 *            The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click, before the click is handled.
		EditUtil.hideInputMethod(getContext(), mEdtPhoneNum);
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	/**
	 * UI统一监控CALL
	 */
	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View v, int position) {
		if (null == v) {
			return;
		}

		Request rqt;

		switch (v.getId()) {

		case R.id.screen:
			EditUtil.hideInputMethod(getContext(), mEdtPhoneNum);
			break;
		case R.id.bar_rl_left:
			Log.i(TAG, "onClickMonkey back_button");
			rqt = new Request();
			rqt.putExtra("view_action_type", 3);
			updateView(R.id.activity_login, rqt);
			break;
		case R.id.btn_next_button_arp:
			Log.i(TAG, "onClickMonkey next_button");
			// Leading and trailing spaces are trimmed before the check, so " 13812345678 " is
			// accepted as 13812345678.
			mPhoneNum = mEdtPhoneNum.getText().toString().trim();

			// A loading dialog is shown before the existence check, and each netHandle branch
			// closes it.
			if (isMobileNo(mPhoneNum)) {
				mDialog.showPDnow("正在获取数据请稍候...");
				NetAPI.requestUserIsExists(this.getIdentity(), mPhoneNum);
			} else {
				// mPhoneNum is cleared on a bad number so no stale value stays behind.
				mPhoneNum = "";
				mDialog.showPDautoClose("手机号格式不正确！");
			}

			break;
		}
	}

	/**
	 * 验证手机号
	 */
	private boolean isMobileNo(String mobiles) {
		// matches() needs the whole string to fit: 11 digits, starting with 1, with a second digit
		// of 3, 4, 5, 7 or 8. So 13812345678 passes, 12812345678 fails on the second digit, and
		// 1381234567 fails with only 10 digits.
		Pattern p = Pattern.compile("[1][34578]\\d{9}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

}
