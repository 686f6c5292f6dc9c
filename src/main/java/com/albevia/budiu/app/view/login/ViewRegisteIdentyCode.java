/*
 * Runs the SMS-code step of registration: it shows the phone number it is given, counts down on
 * the resend button, asks the server to resend or check the code, and passes the result to the
 * user-registration view. Another view sends the number through viewHandle with view_action_type 2
 * and a bundle holding user_phone, which starts the countdown. Type 13 stops the countdown and
 * enables the button with a voice-code label. Clicks go through MonkeyClick into onClickMonkey,
 * which sends NetAPI requests tagged with getIdentity(). netHandle only accepts responses with
 * that identity in what_from, then branches on the API name and on response type 0 or 1.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.EditUtil;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiubutton.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ViewRegisteIdentyCode extends LVCBase implements OnClickListener,CallBackClickHandler{

	/**
	 * the TAG for the viewRegiste
	 */
	public static final String TAG = ViewRegisteIdentyCode.class.getSimpleName();
	/**
	 * the time interval
	 */
	public static final int TIME_INTERVAL = 1000;          //计时的间隔
	private TextView mTvPhoneNum;
	private EditText mEdtIdentyCode;
	private Button mBtnPhoneIdentycode;		
	/**
	 * The running countdown, or null; startTimer sets it and stopTimer cancels it and clears it.
	 */
	private TimeCount mTimeCount;                           //计时器  
	/**
	 * Set only by viewHandle type 2; sent in both requests and passed on to the registration view.
	 */
	private String mPhoneNum;
	private DialogUtils mDialog = DialogUtils.getInstance();
	/**
	 * Count of resend clicks since the last onCome; TimeCount.onFinish uses it to choose between
	 * enabling the button and showing the failure dialog.
	 */
	private int mFlag;
	
	/**
	 * the construct of the viewRegiste
	 * @param context
	 */
	public ViewRegisteIdentyCode(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.color.color_white);
	}
	
	private void startTimer(String txt) {
		mBtnPhoneIdentycode.setEnabled(false);
		// 60000 ms with ticks every 1000 ms, so onTick counts the label down in whole seconds.
		mTimeCount = new TimeCount(0 + 60000, 0 + TIME_INTERVAL,txt);
		mTimeCount.start();
	}

	private void stopTimer() {
		// Does nothing when no timer runs; clearing the field turns a second call into a no-op.
		if (mTimeCount != null) {
			mTimeCount.cancel();  
			mTimeCount = null;
		}
	}
	
	public void init(){
		super.init();
	
		((RelativeLayout) findViewById(R.id.bar_rl_left)).setOnClickListener(this);
		findViewById(R.id.screen).setOnClickListener(this);
		findViewById(R.id.btn_next_button_ari).setOnClickListener(this);

		mTvPhoneNum = (TextView) findViewById(R.id.tv_identycode_text_ari);
		mBtnPhoneIdentycode = (Button) findViewById(R.id.btn_retrysend_button_ari);
		mBtnPhoneIdentycode.setOnClickListener(this);
		mEdtIdentyCode = (EditText) findViewById(R.id.edt_identycode_ari);
		
		EditUtil.fixEditTextBug(mEdtIdentyCode, 16);
	}

	@Override
	public void onCome() {
		changeSkin();           
		// Each visit starts as if no resend had been asked for.
		mFlag = 0;
	}

	@Override
	public void onLeave() {
		mEdtIdentyCode.setText("");
		EditUtil.hideInputMethod(getContext(), mEdtIdentyCode);

		// Cancelling here stops later ticks or onFinish from touching the button after the view is
		// left.
		stopTimer();
	}

	@Override
	public void viewHandle(Request data) {
		if(data != null){
			switch (data.getIntExtra("view_action_type", -1)) {
			case 2:
				Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
				
				Bundle user_info = data.getBundleExtra("view_action_result");
				// If the bundle is missing, mPhoneNum keeps its old value.
				if(user_info != null){
					mPhoneNum = user_info.getString("user_phone");
				}
				
				// The label and countdown start only when a number is known and init has found the
				// text view.
				if(!TextUtils.isEmpty(mPhoneNum) && mTvPhoneNum != null){
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							mTvPhoneNum.setText(getResources().getString(R.string.send_passnum) + mPhoneNum);
							startTimer("短信");
						}
					});
				}
				break;
				
			case 13:
				//停止倒计时，按钮改为获取语音验证码
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						stopTimer();
						((Button)(findViewById(R.id.btn_retrysend_button_ari))).setText(R.string.get_voice_security1);
						mBtnPhoneIdentycode.setEnabled(true);
					}
				});
				
				break;
				
			default:
				break;
			}		
		}
	}

	@Override
	public void netHandle(final Request data) {
		//验证码注册：判断该接口
		if(data!=null 
				&& data.getIntExtra("what_from", -1)==getIdentity()){
			
			//校验验证码
			if("code_exit".equals(data.getStringExtra(
					"net_response_api"))){
				
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						mDialog.DisMissPDnow();
					}
				});
				
				//解析Result,获取retcode,取出内容
				String result = data.getStringExtra("net_response_result");
				JsonParser parser = new JsonParser();//创建JSON解析器
				// The cast requires the response text to be a JSON object.
				JsonObject obj = (JsonObject) parser.parse(result);//创建JsonObject对象
				
				switch (data.getIntExtra("net_response_type", -1)) {
				case 0:
					Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
					//成功后跳转到注册页面
					Request rqt = new Request();
			        Bundle bundleUserinfo = new Bundle();
			        bundleUserinfo.putString("user_phone", mPhoneNum);
			        //mEdtIdentyCode.getText().toString().trim()是验证码
			        bundleUserinfo.putString("user_cdkey",mEdtIdentyCode.getText().toString().trim());
			    
			        rqt.putExtra("view_action_type", 2);
			        rqt.putExtra("view_action_result", bundleUserinfo);
					updateView(R.id.view_registe_user, rqt);
					
					Request rqtIdentyCode = new Request();
					rqtIdentyCode.putExtra("view_action_type",0);							
					rqtIdentyCode.putExtra("view_action_result",R.id.view_registe_user);	 		
					updateView(R.id.activity_login, rqtIdentyCode);
					
					break;
					
				case 1:
					//错误提示
					Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
					if(obj == null) {
						Log.i(TAG, "Invalid response data!");
						
						UIHandler.getInstance().post(new Runnable() {
							@Override
							public void run() {
								mDialog.showToast("Invalid response data");
							}
						});
						break;
					}
					
					// The server's "data" string is shown as a toast; an empty string shows
					// nothing.
					final String str = obj.get("data").getAsString();
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							if(!TextUtils.isEmpty(str))
								mDialog.showToast(str);
						}
					});
					
					break;
				}
			}
			
			//获取验证码
			else if("get_vercode".equals(data.getStringExtra(
					"net_response_api"))){
				//获取数据
				String result = data.getStringExtra("net_response_result");
				//创建JSON解析器
				JsonParser parser = new JsonParser();
				//创建JsonObject对象
				JsonObject obj = (JsonObject) parser.parse(result);
				
				switch (data.getIntExtra("net_response_type", -1)) {
				case 0:
					Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							mDialog.DisMissPDnow();
					      	// A resend that succeeds starts a new 60-second countdown.
					      	startTimer("");
						}
					});
					break;
					
				case 1:
					//错误提示
					Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
					if(obj == null) {
						Log.i(TAG, "Invalid response data!");
						UIHandler.getInstance().post(new Runnable() {
							@Override
							public void run() {
								mDialog.DisMissPDnow();
								mDialog.showPDautoClose("Invalid response data");
							}
						});
						break;
					}
					
					// A primitive "data" is read as a string; an object or array is shown as its
					// JSON text.
					final String str = obj.get("data").isJsonPrimitive() ? obj.get("data").getAsString() : obj.get("data").toString();
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							mDialog.DisMissPDnow();
			      			mDialog.showPDautoClose(str);
						}
					});
					break;
				}
			}
		}
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}
	
	public void changeSkin(){
		Bar.showTitleView(this, R.string.register_login);
		Bar.showLeftView(this,Bar.SHOW_BUTTON,R.drawable.left_white_icon);
	}
	
	@Override
	public void onClick(View view) {
		// The keyboard is hidden on every click before it is dispatched.
		EditUtil.hideInputMethod(getContext(), mEdtIdentyCode);
		MonkeyClick.getInstance().onClick(0,null, null, null, view, -1,this);
	}
	
	@Override
	public void onClickMonkey(int clickid, String par1,String par2,AdapterView<?> parent, View view, int position) {
		if(view == null) return;
			
		
		//静态菜单
		switch (view.getId()) {
		case R.id.screen:{
			EditUtil.hideInputMethod(getContext(), mEdtIdentyCode);
		}
			break;
		case R.id.bar_rl_left:	//返回
			{
				Log.i(TAG, "onClickMonkey back_button");
					
			    // Cancelled before going back so onFinish cannot show its dialog afterwards.
			    stopTimer();
			    
				//这里调用updateView()方法
				final Request restore = new Request();
				restore.putExtra("view_action_type", 3);
				updateView(R.id.activity_login, restore);
			}
			break;
		case R.id.btn_retrysend_button_ari:
				{
					Log.i(TAG, "onClickMonkey phonecdkey_button");
					
					// Counted before the request and whether or not it succeeds, so once any
					// resend is made the next countdown end shows the failure dialog.
					mFlag +=1;
					mDialog.showPDnow("正在获取数据请稍候...");
					//获取短信验证码
					NetAPI.requestUserVercode(getIdentity(),mPhoneNum);
				}
				break;
		case R.id.btn_next_button_ari:		//下一步
			{
				String cdkey = mEdtIdentyCode.getText().toString().trim();
				
				// Empty or non-digit input such as "12a4" is rejected here and no request is sent.
				if(TextUtils.isEmpty(cdkey)||!TextUtils.isDigitsOnly(cdkey)){
					mDialog.showPDautoClose("验证码不正确！");
					return ;
				}
		   	    	
				//验证激活码是否正确
				mDialog.showPDnow("正在获取数据请稍候...");
				NetAPI.requestUserVercodeExist(getIdentity(), mPhoneNum, cdkey);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Inner class so its callbacks can reach mFlag, the button and the dialog.
	 */
	class TimeCount extends CountDownTimer {
		String content;
       
		public TimeCount(long millisInFuture, long countDownInterval,String str) {
    		super(millisInFuture, countDownInterval);
    		content = str;
    	}
    	
    	public void onFinish() {
			// With mFlag 0, the button is enabled with the voice-code label. Otherwise the label
			// is set, the button stays disabled, and the confirm dialog's OK sends
			// view_action_type 3 to activity_login.
			if(mFlag<1){
				mBtnPhoneIdentycode.setText(R.string.get_voice_security1);
				mBtnPhoneIdentycode.setEnabled(true);
			}else {
					mBtnPhoneIdentycode.setText(R.string.get_voice_security1);
					mDialog.showDialogCB(true, getResources().getString(R.string.get_cdkey_fail_tip), 
							getResources().getString(R.string.ok), 
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									mDialog.DisMissDialog();
									stopTimer();
									Request rqt = new Request();                                                                                
									rqt.putExtra("view_action_type", 3);       
									updateView(R.id.activity_login, rqt);
								}
							});
			}
    	}
    
    	public void onTick(long millisUntilFinished) {
    		// Integer division: 42500 ms left shows "42".
    		mBtnPhoneIdentycode.setText(millisUntilFinished / TIME_INTERVAL + "");
    	}
    }
}
