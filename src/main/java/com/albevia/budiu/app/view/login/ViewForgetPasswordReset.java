/*
 * Runs the last step of a password reset: it takes the phone number and code handed over by an
 * earlier step, sends the new password, and on success logs the user in with that password.
 * viewHandle stores mPhoneNum and mCDKey, and the finish button sends them with the typed
 * password. netHandle then handles two replies. The user_edit reply opens a confirm dialog that
 * saves the credentials and starts the login request. The user_login reply stores the returned
 * UserInfo, reformats each baby's MAC, downloads baby icons and switches screens. Replies are
 * parsed inside a ThreadHandler task, and the dialogs and toasts are posted back through
 * UIHandler.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.albevia.budiu.LoginView;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.EditUtil;
import com.albevia.budiu.framework.utils.FileUtil;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.albevia.budiubutton.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ViewForgetPasswordReset extends LVCBase implements View.OnClickListener,
		CallBackClickHandler {

	public static final String TAG = ViewForgetPasswordReset.class
			.getSimpleName();
	private EditText mPwd;
	/**
	 * Phone number and code set by viewHandle; both stay null until a request with
	 * view_action_type 2 arrives, and both are sent as they are by the finish button and the later
	 * login.
	 */
	private String mPhoneNum;
	private String mCDKey;
	/**
	 * Filled from the password field only when the success dialog is confirmed, so it holds
	 * whatever the field contains at that moment.
	 */
	private String mPwdNum;
	/**
	 * Shared DialogUtils instance used for the progress dialog, the confirm dialog and the toasts.
	 */
	private DialogUtils mDialog = DialogUtils.getInstance();

	public ViewForgetPasswordReset(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_white);
	}

	@Override
	public void init() {
		super.init();

		findViewById(R.id.screen).setOnClickListener(this);
		findViewById(R.id.btn_finish_button_arp).setOnClickListener(this);
		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		mPwd = (EditText) findViewById(R.id.edt_pwd_arp);
		EditUtil.fixEditTextBug(mPwd, 16);
	}

	@Override
	public void onCome() {
		changeSkin();
		// Cleared on every entry so a password typed on an earlier visit is not shown again.
		mPwd.setText("");
	}

	@Override
	public void onLeave() {
		EditUtil.hideInputMethod(getContext(), mPwd);
	}

	@Override
	public void viewHandle(Request data) {
		if (null != data) {
			// Only action type 2 carries data here; if the bundle under view_action_result is
			// missing, the earlier phone and code are kept.
			switch (data.getIntExtra("view_action_type", -1)) {
			case 2:
				Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
				Bundle phoneBundle = data
						.getBundleExtra("view_action_result");
				if (phoneBundle != null) {
					mPhoneNum = phoneBundle.getString("user_phone");
					mCDKey = phoneBundle.getString("user_cdkey");
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void netHandle(final Request data) {
		if (data == null) {
			return;
		}
		// The NetAPI calls in this class pass getIdentity(), so only replies tagged with this
		// view's id are handled and replies meant for other views are ignored.
		if (data.getIntExtra("what_from", -1) == getIdentity()) {
			final String api = data.getStringExtra("net_response_api");
			if ("user_edit".equals(api) || "user_login".equals(api)) {
				// The progress dialog is closed before parsing, for both success and failure
				// replies.
				mDialog.DisMissPDnow();
				ThreadHandler.getInstance().send(new Runnable() {
					@Override
					public void run() {
						String result = data
								.getStringExtra("net_response_result");
						final JsonParser parser = new JsonParser();
						final JsonObject obj = (JsonObject) parser
								.parse(result);
						// Type 0 is success and 1 is failure; any other type is parsed but then
						// ignored.
						switch (data.getIntExtra("net_response_type", -1)) {
						case 0:
							Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
							if ("user_edit".equals(api)) {
								UIHandler.getInstance().post(new Runnable() {

									@Override
									public void run() {
										mDialog.showDialogCB(
												true,
												AppContext
														.getInstance()
														.getContext()
														.getString(
																R.string.password_setting),
												AppContext
														.getInstance()
														.getContext()
														.getString(
																R.string.dialog_thonk),
												new View.OnClickListener() {

													@Override
													public void onClick(
															View arg0) {
														mDialog.DisMissDialog();
														// The field is read again here, at confirm time,
														// rather than taken from the text the finish button
														// sent.
														mPwdNum = mPwd
																.getText()
																.toString()
																.trim();
														// Phone and password are saved before the login
														// request goes out; the user_login branch reads
														// user_phone back as pid for the icon folder, and
														// ViewLogin's auto-forward check reads both keys.
														AppData.getInstance()
																.putString(
																		"user_phone",
																		mPhoneNum);
														AppData.getInstance()
																.putString(
																		"user_password",
																		mPwdNum);
														mDialog.showPDnow("登录中...");
														NetAPI.requestBluetoothUserLogin(
																getIdentity(),
																mPhoneNum,
																mPwdNum);
														// Marks the hosting LoginView as at its end node,
														// but only when this view's direct parent is a
														// LoginView.
														if (null != getParent()
																&& getParent() instanceof LoginView) {
															((LoginView) getParent())
																	.setEndNode(true);
														}
													}
												});
									}
								});
							} else if ("user_login".equals(api)) {
								Gson gson = new Gson();
								// UserInfo is built from the reply's data member; a null result
								// takes the toast branch below.
								final UserInfo userInfo = gson.fromJson(
										obj.get("data"),
										UserInfo.class);
								if (null != userInfo) {
									// Kept in memory under obj_cur_user_info and also persisted,
									// before any baby data is changed.
									Constants.putObject(
											"obj_cur_user_info",
											userInfo);
									UserInfoUtil.saveUserInfo(getContext(),
											userInfo);
									if (null != userInfo.babylist
											&& userInfo.babylist.length > 0) {
										// Reads back the phone stored by the dialog confirm step;
										// it names the icon folder and the icon files.
										final String pid = AppData.getInstance().getString(
												"user_phone");
										String cur_baby_mac = AppData
												.getInstance().getString(
														"cur_baby_mac");
										// A current baby MAC is derived only when none is stored
										// yet; the first baby's raw MAC is reformatted the same
										// way as in the loop below, so that it can match one of
										// the reformatted entries.
										if (null == cur_baby_mac
												&& null != userInfo.babylist[0]
												&& null != userInfo.babylist[0].mac
												&& userInfo.babylist[0].mac.length() >= 12) {
											cur_baby_mac = "";
											// Takes the first six character pairs in reverse order
											// and joins them with colons, so a raw 112233445566
											// becomes 66:55:44:33:22:11; any characters after the
											// twelfth are dropped.
											for (int j = 5; j > 0; j--) {
												cur_baby_mac += userInfo.babylist[0].mac
														.substring(j * 2,
																j * 2 + 2) + ":";
											}
											cur_baby_mac += userInfo.babylist[0].mac
													.substring(0, 2);
										}
										for (int i = 0; i < userInfo.babylist.length; i++) {
											if (userInfo.babylist[i] != null) {
												// Each baby gets status 0 and an age computed from
												// its birthday by getAge; a birthday that cannot be
												// parsed gives age 0.
												userInfo.babylist[i].status = "0";
												userInfo.babylist[i].baby_age = ""
														+ getAge(userInfo.babylist[i].baby_birthday);
												// An empty MAC or one shorter than 12 characters
												// keeps its raw form and gets no sos id key.
												if (!TextUtils
														.isEmpty(userInfo.babylist[i].mac)
														&& userInfo.babylist[i].mac.length() >= 12) {
													String newMac = "";
													for (int j = 5; j > 0; j--) {
														newMac += userInfo.babylist[i].mac
																.substring(
																		j * 2,
																		j * 2 + 2)
																+ ":";
													}
													newMac += userInfo.babylist[i].mac
															.substring(0, 2);
													userInfo.babylist[i].mac = newMac;
													// Writes the current-baby key when this baby's
													// reformatted MAC equals cur_baby_mac; on a first
													// login with no stored value, this picks the first
													// baby.
													if (userInfo.babylist[i].mac
															.equals(cur_baby_mac)) {
														AppData.getInstance()
																.putString(
																		"cur_baby_mac",
																		userInfo.babylist[i].mac);
													}
													// An empty or 0 sos_id is stored as an empty string,
													// so every baby with a valid MAC gets its
													// baby_sos_id_ key written.
													String sosId = "";
													if (!TextUtils
															.isEmpty(userInfo.babylist[i].sos_id)
															&& !"0".equals(userInfo.babylist[i].sos_id)) {
														sosId = userInfo.babylist[i].sos_id;
													}
													AppData.getInstance()
															.putString(
																	"baby_sos_id_"
																			+ userInfo.babylist[i].mac,
																	sosId);
												}
											}
										}
										// Saved a second time so the persisted copy holds the
										// reformatted MACs, statuses and ages; the first save held
										// the raw reply.
										UserInfoUtil.saveUserInfo(getContext(),
												userInfo);
										UIHandler.getInstance().post(
												new Runnable() {

													@Override
													public void run() {
														// Downloads only run if the USER directory exists.
														// Icons go into a folder named by the MD5 of the
														// phone, and each file is named by the MD5 of phone
														// plus reformatted MAC with .jpg, so the same pair
														// finds the file again.
														if (AppContext
																.getInstance()
																.getDirectoryManager()
																.getDir(
																		DirType.USER) != null) {
															String pPid = AppContext
																	.getInstance()
																	.getDirectoryManager()
																	.getDirPath(
																			DirType.USER)
																	+ File.separator
																	+ MD5Utils
																			.getMD5(pid);
															FileUtil.mkdirs(pPid);

															for (int i = 0; i < userInfo.babylist.length; i++) {
																// Skips babies that have no icon, an empty MAC, or
																// the literal text "null" as the icon.
																if (userInfo.babylist[i] != null
																		&& !TextUtils
																				.isEmpty(userInfo.babylist[i].baby_icon)
																		&& !TextUtils
																				.isEmpty(userInfo.babylist[i].mac)
																		&& !"null"
																				.equals(userInfo.babylist[i].baby_icon)) {
																	NetAPI.requestDownloadBabyImg(
																			getIdentity(),
																			userInfo.babylist[i].baby_icon,
																			pPid
																					+ File.separator
																					+ MD5Utils
																							.getMD5(pid
																									+ userInfo.babylist[i].mac)
																					+ ".jpg");
																}
															}
														}
													}
												});
										// With babies, the main view gets type 6 with view_safe,
										// then the login activity gets type 0 with view_safe;
										// without babies, the else branch sends the login activity
										// to view_bind_select instead.
										Request rst = new Request();
										rst.putExtra("view_action_type", 6);
										rst.putExtra("view_action_result",
												R.id.view_safe);
										updateView(R.id.view_main, rst);
										Request rqt_login = new Request();
										rqt_login
												.putExtra(
														"view_action_type",
														0);
										rqt_login
												.putExtra(
														"view_action_result",
														R.id.view_safe);
										updateView(R.id.activity_login,
												rqt_login);
									} else {
										Request rqt = new Request();
										rqt.putExtra(
												"view_action_type",
												0);
										rqt.putExtra(
												"view_action_result",
												R.id.view_bind_select);
										updateView(R.id.activity_login, rqt);
									}
								} else {
									Log.i(TAG, "UserInfo is null!");
									UIHandler.getInstance().post(new Runnable() {

										@Override
										public void run() {
											mDialog.showToast("Invalid response data");
										}
									});

								}
							}
							break;
						case 1:
							Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
							// A failure reply whose body parsed to null shows a generic toast
							// instead of the server text.
							if (null == obj) {
								Log.i(TAG, "Invalid response data!");
								UIHandler.getInstance().post(new Runnable() {
									@Override
									public void run() {
										mDialog.showToast("Invalid response data");
									}
								});
								break;
							}
							// The failure text is taken from the data member; an empty string
							// shows no toast.
							final String str = obj.get("data")
									.getAsString();
							UIHandler.getInstance().post(new Runnable() {
								@Override
								public void run() {
									if (!TextUtils.isEmpty(str)) {
										mDialog.showToast(str);
									}
								}
							});
							break;
						default:
							break;
						}
					}
				});
			}
		}
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin() {
		Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
		Bar.showTitleView(this, R.string.getback_password);
	}

	@Override
	public void onClick(View view) {
		EditUtil.hideInputMethod(getContext(), mPwd);
		// Hands the click to MonkeyClick with this view as the CallBackClickHandler; onClickMonkey
		// does the work for each view.
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if (view != null) {
			Request rqt = new Request();
			switch (view.getId()) {
			case R.id.bar_rl_left:
				Log.i(TAG, "onClickMonkey back_button");
				Request rst = new Request();
				// Back first sends action 14 to the code-entry view, then action 3 to the login
				// activity.
				rst.putExtra("view_action_type", 14);
				updateView(R.id.view_forget_password_cdkey, rst);
				rqt.putExtra("view_action_type", 3);
				updateView(R.id.activity_login, rqt);
				break;
			case R.id.screen:
				EditUtil.hideInputMethod(getContext(), mPwd);
				break;
			case R.id.btn_finish_button_arp:
				Log.i(TAG, "onClickMonkey finish_button");
				// The password is trimmed and only tested for emptiness before it is sent with the
				// stored phone and code.
				String pwd = mPwd.getText().toString().trim();
				if (!TextUtils.isEmpty(pwd)) {
					mDialog.showPDnow("正在获取数据请稍候...");
					NetAPI.requestSetPwd(getIdentity(), mPhoneNum, pwd, mCDKey);
				} else {
					if (TextUtils.isEmpty(pwd)) {
						mDialog.showPDautoClose("密码不能为空！");
					}
				}
				break;
			}
		}
	}

	/**
	 * 根据生日获取孩子的年龄
	 * 
	 * @param birth
	 *            生日
	 * @return 年龄
	 */
	private int getAge(String birth) {
		Date date = new Date();

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int yearNow = cal.get(Calendar.YEAR);
		// Month and day are packed as month index times 100 plus day, so one integer comparison
		// orders two dates within a year; month index 2, day 5 gives 205.
		int dayNow = cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH);

		int age = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date1 = sdf.parse(birth);
			cal.setTime(date1);
			// A birth year equal to or later than the current year leaves age at 0. Otherwise the
			// age is the year difference, minus one if the birthday is still ahead this year: born
			// three years back on month index 5, day 10, with today at 205, gives 510 > 205, so 3
			// - 1 = 2.
			if (cal.get(Calendar.YEAR) < yearNow) {
				age = yearNow - cal.get(Calendar.YEAR);
				if (cal.get(Calendar.MONTH) * 100 + cal.get(Calendar.DAY_OF_MONTH) > dayNow) {
					age--;
				}
			}
		} catch (Exception e) {
			// A null or unparsable birthday is logged and the method returns 0.
			Log.i(TAG, e);
		}
		return age;
	}
}
