/*
 * Drives the phone-and-password login screen: it validates the typed number and password, sends a
 * login request, and handles the reply when the response carries this view's identity. On success
 * it stores the credentials and the returned user and baby list, reformats each baby's mac, picks
 * the current baby, starts icon downloads and asks the login activity to switch views. The
 * remember-password flag lives in mSavePW, read in onCome, toggled by clicks and written to
 * AppData only after a successful login. init must run before onCome, because the view fields it
 * fills are dereferenced by changeSkin and the field restore.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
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
import com.albevia.budiu.framework.utils.ImageUtils;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Clicks pass from onClick through MonkeyClick back into onClickMonkey, which this class
 * implements as the CallBackClickHandler.
 */
public class ViewLoginAccount extends LVCBase implements View.OnClickListener,CallBackClickHandler{
	public static final String TAG = ViewLoginAccount.class.getSimpleName();
	private DialogUtils mDialog = DialogUtils.getInstance();
	Button btn_login;
	TextView forgetpwd;
	EditText mEdtPhoneNum;
	EditText mEdtPassword;
	ImageView img_phone;
	ImageView img_pwd;
	ImageView img_del_phuum;
	ImageView img_del_pwd;
	ImageView img_trun_back;
	ImageView img_savepwd;	
	
	private RelativeLayout re_savepwd;
	
	/**
	 * Mirrors the remember-password checkbox; onCome loads it from "user_save_pw" with default
	 * true, and a toggle stays in memory only until a successful login persists it.
	 */
	boolean mSavePW;
	/**
	 * Set by login before validation so that netHandle, which runs later on another thread, can
	 * store exactly the values that were sent.
	 */
	private String mPhoneNum;
	private String mPassword;
	ImageView iv_login_logo;
	
	public ViewLoginAccount(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_white);
	}
	
	@Override
	public void init() {
		super.init();
		findViewById(R.id.screen).setOnClickListener(this);
		findViewById(R.id.re_trun_back).setOnClickListener(this);
		findViewById(R.id.re_savepwd).setOnClickListener(this);
		btn_login = (Button)findViewById(R.id.btn_login_al);
		btn_login.setOnClickListener(this);
		
		img_phone = (ImageView) findViewById(R.id.img_phonenumber_image_al);
		img_pwd = (ImageView) findViewById(R.id.img_password_image_al);
		
		img_del_phuum = (ImageView) findViewById(R.id.img_del_phnum);
		img_del_pwd = (ImageView) findViewById(R.id.img_del_phnum);
		iv_login_logo = (ImageView) findViewById(R.id.iv_login_logo);
		img_trun_back = (ImageView) findViewById(R.id.img_trun_back);
		img_savepwd = (ImageView) findViewById(R.id.img_savepwd);
		
		findViewById(R.id.re_del_phnum).setOnClickListener(this);
		findViewById(R.id.re_del_pwd).setOnClickListener(this);
		
		forgetpwd = (TextView)findViewById(R.id.tv_forgetpassword_login_al);
		forgetpwd.setOnClickListener(this);
		mEdtPhoneNum = (EditText)findViewById(R.id.edt_phonenumber_al);
		mEdtPassword = (EditText)findViewById(R.id.edt_password_al);
		// Shows the clear button's container only while the field has text; INVISIBLE keeps its
		// layout space. setText in onCome and in the clear handlers also fires this watcher.
		mEdtPhoneNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(s != null && s.length()>0){
					findViewById(R.id.re_del_phnum).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.re_del_phnum).setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mEdtPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s != null && s.length()>0){
					findViewById(R.id.re_del_pwd).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.re_del_pwd).setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		EditUtil.fixEditTextBug(mEdtPhoneNum, 16);
		EditUtil.fixEditTextBug(mEdtPassword, 16);

	}
	
	@Override
	public void viewHandle(Request data) {
	}
	
	/**
	 * Loads drawables first, then the checkbox image, since changeSkin does not set img_savepwd
	 * and changeSavePwImage does.
	 */
	@Override
	public void onCome() {
		changeSkin();
		
		mSavePW = AppData.getInstance().getBoolean(
				"user_save_pw", true);
		changeSavePwImage();
		String phoneNum = AppData.getInstance().getString("user_phone");
		String exp_pid = AppData.getInstance().getString("experience_user_pid");
		if (mSavePW) {
			// the experience account restores the last real account instead
			if (!TextUtils.isEmpty(exp_pid) && exp_pid.equals(phoneNum)) {
				String pid = AppData.getInstance().getString("last_user_phone","");
				String pwd = AppData.getInstance().getString("last_user_password","");
				if (null != mEdtPhoneNum) {
					mEdtPhoneNum.setText(pid);
				}
				if (null != mEdtPassword) {
					mEdtPassword.setText(pwd);
				}
			} else {
				String pid = AppData.getInstance().getString("user_phone","");
				String pwd = AppData.getInstance().getString("user_password","");
				if (null != mEdtPhoneNum) {
					mEdtPhoneNum.setText(pid);
				}
				if (null != mEdtPassword) {
					mEdtPassword.setText(pwd);
				}
			}
		} else {
			// With remembering off, both fields start empty even if AppData still holds a phone
			// and password.
			if (null != mEdtPhoneNum) {
				mEdtPhoneNum.setText("");
			}
			if (null != mEdtPassword) {
				mEdtPassword.setText("");
			}
		}
	}

	/**
	 * Releases the drawables that onCome loaded and closes the soft keyboard for both fields.
	 */
	@Override
	public void onLeave()
	{
		delSkin();
		EditUtil.hideInputMethod(getContext(), mEdtPhoneNum);
		EditUtil.hideInputMethod(getContext(), mEdtPassword);
	}

	
	@Override
	public void netHandle(final Request data) {
		// Responses are broadcast, so any request tagged with another view's identity, or with no
		// "what_from" (default -1), is ignored here.
		if (data == null || data.getIntExtra("what_from", -1) != getIdentity()) {
			return;
		}
		
		final String apiName = data.getStringExtra("net_response_api");
		if("user_login".equals(apiName)){
		// The progress dialog shown by login is closed before parsing, so it also closes on the
		// failure path.
		mDialog.DisMissPDnow();
		// Parsing and storage run on ThreadHandler; every toast and the image downloads are posted
		// back through UIHandler.
		ThreadHandler.getInstance().send(new Runnable(){
			@Override
			public void run() {
				
				String result = data.getStringExtra("net_response_result");
				JsonParser parser = new JsonParser();
				JsonObject obj = (JsonObject)parser.parse(result);
				
				// Type 0 is handled as success and type 1 as failure; any other value does nothing
				// after the dialog is closed.
				switch (data.getIntExtra("net_response_type", -1))
				{
				case 0:
					Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
					if("user_login".equals(apiName)){
						final String phoneNum = mPhoneNum;
						final String password = mPassword;
						// The phone and password are stored even when remembering is off; onCome
						// only puts them back into the fields when the flag is true.
						AppData.getInstance().putBoolean("user_save_pw", mSavePW);
						AppData.getInstance().putString("user_phone", phoneNum);
						AppData.getInstance().putString("user_password",
								password);
						UserInfoUtil.setUserLogined(getContext(), true);
						
						// Numbers starting with "145" never overwrite the last-account entry, and
						// its password is blank unless remembering is on.
						if(!TextUtils.isEmpty(phoneNum) && !phoneNum.startsWith("145")){
						AppData.getInstance().putString("last_user_phone", phoneNum);
						AppData.getInstance().putString("last_user_password", mSavePW ? password : "");
						}
						
						if(obj != null){
							Gson gson = new Gson();
							// The user object comes from the "data" member and is kept both in
							// Constants and through UserInfoUtil before the baby list is
							// rewritten.
							final UserInfo info = gson.fromJson(obj.get("data"), UserInfo.class);
							if(info != null){
								Constants.putObject("obj_cur_user_info", info);
								UserInfoUtil.saveUserInfo(getContext(), info);
					
								if(info.babylist != null && info.babylist.length > 0){
									
									final String pid = AppData.getInstance().getString("user_phone");
									String cur_baby_mac = AppData.getInstance().getString("cur_baby_mac");
									// With no stored current baby, the first entry's converted mac
									// is chosen, but only when its raw mac has at least 12
									// characters.
									if (cur_baby_mac == null && info.babylist[0] != null
											&& info.babylist[0].mac != null
											&& info.babylist[0].mac.length() >= 12) {
										String new_mac = "";
										// Reverses the six two-character groups and joins them
										// with colons: j = 5 down to 1 gives "FF:", "EE:", "DD:",
										// "CC:", "BB:", then "AA", so "AABBCCDDEEFF" becomes
										// "FF:EE:DD:CC:BB:AA".
										for (int j = 5; j > 0; j--) {
											new_mac += info.babylist[0].mac
													.substring(j * 2,
															j * 2 + 2) + ":";
										}
										new_mac += info.babylist[0].mac
												.substring(0, 2);
										cur_baby_mac = new_mac;
									}
									//exchange baby's mac address 
									for (int i = 0; i < info.babylist.length; i++) {
									
										// Null entries are skipped. Every other entry gets status
										// "0" and an age in whole years from getAge, and its mac
										// is converted only if non-empty.
										if(info.babylist[i] != null){
											//set status 
											info.babylist[i].status = "0";
											//set age
											info.babylist[i].baby_age = getAge(info.babylist[i].baby_birthday)+"";
										
											if(!TextUtils.isEmpty(info.babylist[i].mac)){
												String new_mac = "";
												for(int j= 5;j>0;j--){
													new_mac += info.babylist[i].mac.substring(j* 2, j* 2+2)
															+ ":";
												}
												new_mac += info.babylist[i].mac
														.substring(0, 2);
												info.babylist[i].mac = new_mac;
												
												// Matching compares converted macs, so a
												// "cur_baby_mac" read from AppData counts only if
												// stored in the colon form.
												if(info.babylist[i].mac.equals(cur_baby_mac)){
													AppData.getInstance().putString("cur_baby_mac", info.babylist[i].mac);
													Constants.putObject("obj_cur_baby_info", info.babylist[i]);
												}
												//set baby sos id
												String sos_id = "";
												// An empty or "0" sos_id is stored as an empty
												// string under a key built from the converted mac.
												if(!TextUtils.isEmpty(info.babylist[i].sos_id) && !"0".equals(info.babylist[i].sos_id)){
													sos_id = info.babylist[i].sos_id;
												}
												AppData.getInstance().putString("baby_sos_id_"+info.babylist[i].mac, sos_id);
											}
										}
									}
									// Saved a second time so the stored copy holds the rewritten
									// mac, status and age values.
									UserInfoUtil.saveUserInfo(getContext(), info);
									// Icons are saved under the user directory in a folder named
									// by the MD5 of the phone, one file per baby named by
									// MD5(phone + converted mac) with ".jpg". Entries whose icon
									// is empty or the text "null" are skipped, and nothing
									// downloads if the USER directory is missing.
									UIHandler.getInstance().post(new Runnable(){
										@Override
										public void run() {
											//获取宝宝头像
											if(AppContext.getInstance().getDirectoryManager().getDir(DirType.USER) != null){
												String path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER) 
														+ File.separator + MD5Utils.getMD5(pid);
												FileUtil.mkdirs(path);
												for (int i = 0; i < info.babylist.length; i++) {
													if (info.babylist[i] != null
															&& !TextUtils.isEmpty(info.babylist[i].baby_icon)
															&& !TextUtils.isEmpty(info.babylist[i].mac)
															&&!"null".equals(info.babylist[i].baby_icon)) {
														NetAPI.requestDownloadBabyImg(getIdentity(), info.babylist[i].baby_icon, 
																path + File.separator + MD5Utils.getMD5(pid + info.babylist[i].mac)+".jpg");
													}
												}
											}
										}
									});
									
									
									// Two requests go out in order: view_main gets action type 6
									// with view_safe, then activity_login gets type 0 with
									// view_safe.
									Request rst = new Request();
									rst.putExtra("view_action_type", 6);
									rst.putExtra("view_action_result", R.id.view_safe);
									//发出跳转到应用首页的消息
									updateView(R.id.view_main,rst);	
									Request rqt1 = new Request();
									rqt1.putExtra("view_action_type", 0);
									rqt1.putExtra("view_action_result", R.id.view_safe);
									//发出跳转到应用首页的消息
									updateView(R.id.activity_login, rqt1);
								
								}else{
									// With an empty or missing baby list, activity_login is sent
									// type 0 with view_bind_select instead.
									Request rqt1 = new Request();
									rqt1.putExtra("view_action_type", 0);
									rqt1.putExtra("view_action_result", R.id.view_bind_select);
									updateView(R.id.activity_login, rqt1);
								}
								}else{
									Log.i(TAG, "UserInfo is null!");
									UIHandler.getInstance().post(new Runnable(){
										@Override
										public void run() {
											mDialog.showToast("Invalid response data");
										}});
								}
								
							
						}else{
							Log.i(TAG, "Invalid response data!");
							UIHandler.getInstance().post(new Runnable(){
								@Override
								public void run() {
									mDialog.showToast("Invalid response data");
								}});
						}
					}
					break;
				case 1:
					Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
					// A JSON string in "data" is shown as is, any other JSON is shown as its text,
					// and a missing or JSON-null "data" shows no toast.
					if(obj != null){
						final String str = (obj.get("data") == null || obj.get("data").isJsonNull()) ? ""
								: obj.get("data").isJsonPrimitive() ? obj.get("data").getAsString() : obj.get("data").toString();
						UIHandler.getInstance().post(new Runnable(){
							@Override
							public void run() {
								if (!TextUtils.isEmpty(str)) {
									mDialog.showToast(str);
								}
							}
						});
					}else{
						Log.i(TAG, "Invalid response data!");
						UIHandler.getInstance().post(new Runnable(){
							@Override
							public void run() {
								mDialog.showToast("Invalid response data");
							}});
					}
					break;
				}
				
			}
		});
		}
		
		
	}
	@Override
	public void onSkinChange() {
		changeSkin();
	}
	/**
	 * Reloads the logo, back arrow and both clear icons; it is called on every onCome and on skin
	 * change.
	 */
	public void changeSkin(){
		iv_login_logo.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.login_logo));
		img_trun_back.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.login_turn_back));
		
		img_del_phuum.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.del_icon));
		img_del_pwd.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.del_icon));
		
	}
	
	/**
	 * Sets each image to null, the save-password icon included, so the next onCome must reload all
	 * of them.
	 */
	public void delSkin(){
		iv_login_logo.setImageDrawable(null);
		img_trun_back.setImageDrawable(null);
		img_del_phuum.setImageDrawable(null);
		img_del_pwd.setImageDrawable(null);
		img_savepwd.setImageDrawable(null);
	}
	
	/**
	 * setCompoundDrawables draws using the drawable's own bounds, so they are set to its minimum
	 * size first. The drawable is placed at the start (left) position.
	 */
	public void setTextImag(TextView textview, int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		textview.setCompoundDrawables(drawable, null, null, null);
	}
	
	/**
	 * Both keyboards are hidden before any click is handled. The view then goes to MonkeyClick
	 * with this object as the callback.
	 */
	@Override
	public void onClick(View view) {
		
		EditUtil.hideInputMethod(getContext(), mEdtPhoneNum);
		EditUtil.hideInputMethod(getContext(), mEdtPassword);
		
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
		
	}

	/**
	 * Switches on the clicked view's id. Ids not listed here do nothing, and that includes
	 * R.id.screen, which init registers only so that tapping it hides the keyboard.
	 */
	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if (view != null) {
			Request rqt = new Request();
			switch (view.getId()) {
			// Action type 3 with no result view is sent to activity_login.
			case R.id.re_trun_back:
				rqt.putExtra("view_action_type", 3);
				updateView(R.id.activity_login, rqt);
				break;
				
			case R.id.re_del_phnum:
				if (null != mEdtPhoneNum) {
					mEdtPhoneNum.setText("");
				}				
				break;
			case R.id.re_del_pwd:
				if (null != mEdtPassword) {
					mEdtPassword.setText("");
				}
				break;
			case R.id.btn_login_al:
				Log.i(TAG, "onClickMonkey login_button");
				// Leading and trailing spaces are trimmed, so a password of spaces only counts as
				// empty.
				String phoneNum = mEdtPhoneNum.getText().toString().trim();
				String password = mEdtPassword.getText().toString().trim();
				login(phoneNum, password);
				break;
			case R.id.re_savepwd:// 记住密码
				// The new state is shown at once but written to AppData only by a successful
				// login.
				mSavePW = !mSavePW;
				changeSavePwImage();
				break;
				
			case R.id.tv_forgetpassword_login_al:// 忘记密码
				Log.i(TAG, "onClickMonkey forget_password_button");
				rqt.putExtra("view_action_type", 0);
				rqt.putExtra("view_action_result",R.id.view_forget_password_phone);
					updateView(R.id.activity_login, rqt);
				break;
			}
		}
	
	
	}
	
	
	/**
	 * The phone number is checked before the password, so with both invalid only the phone-format
	 * message appears. The request is sent only when both pass, and it is tagged with this view's
	 * identity so netHandle will accept its reply.
	 */
	private void login(String phoneNum, String password) {
		mPhoneNum = phoneNum;
		mPassword = password;
		if (isMobileNo(phoneNum)) {
			if (!TextUtils.isEmpty(password)) {
				mDialog.showPDnow("\u767b\u5f55\u4e2d...");
				NetAPI.requestBluetoothUserLogin(ViewLoginAccount.this.getIdentity(), phoneNum, password);
			} else {
				mDialog.showPDautoClose("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01");
			}
		} else {
			mDialog.showPDautoClose("\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e\uff01");
		}
	}
	
	/**
	 * Accepts exactly 11 digits where the first is 1 and the second is 3, 4, 5, 7 or 8:
	 * "13812345678" matches, while "12812345678" and "1381234567" do not.
	 */
	private boolean isMobileNo(String mobiles) {
		Pattern p = Pattern.compile("[1][34578]\\d{9}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	/**
	 * Picks the checked or unchecked icon to match mSavePW.
	 */
	private void changeSavePwImage() {
		if (mSavePW) {
			img_savepwd.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.save_pwd_icon));
		} else {
			img_savepwd.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.unsave_pwd_icon));
		}
	}
	
	/**
	 * Parses "yyyy-MM-dd" and returns whole years lived. A parse failure is logged and gives 0.
	 */
	private  int getAge(String birthday) {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    try {
			Date brithday = sdf.parse(birthday);
			calendar.setTime(brithday);
			Calendar now = Calendar.getInstance();
			// A birth year equal to or after the current year gives 0.
			if (calendar.get(Calendar.YEAR) < year) {
				int age = year - calendar.get(Calendar.YEAR);
				// One year is taken off if this year's birthday is still ahead. With a birth year
				// two years back, birth month 5 and current month 3, the result is 2 - 1 = 1.
				if (now.get(Calendar.MONTH) < calendar.get(Calendar.MONTH)
						|| (now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < calendar.get(Calendar.DAY_OF_MONTH))) {
					age--;
				}
				return age;
			} else {
				return 0;
			}
	    } catch (Exception e) {
	    	Log.i(TAG, e);
	        return 0;
	    }
       
     }
}
