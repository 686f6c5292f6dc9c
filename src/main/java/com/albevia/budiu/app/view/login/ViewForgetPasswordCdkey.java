/*
 * Drives the second step of password recovery. It shows the phone number received from the
 * previous step and runs a 60-second countdown on the resend button. It also lets the user ask for
 * a new verification code and submits the entered code for checking. Clicks go through MonkeyClick
 * into onClickMonkey, which starts network calls through NetAPI, and their replies come back in
 * netHandle. If the check succeeds, the phone number and code go to the reset view and the login
 * activity is asked to show that view. mPhoneNum, the running timer and mFlag are shared by the
 * click, view and network handlers.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Handles its own clicks and the click callbacks. mPhoneNum is set only by viewHandle type 2 and
 * is sent unchanged with every later request from this view.
 */
public class ViewForgetPasswordCdkey extends LVCBase implements View.OnClickListener,
        CallBackClickHandler {

    public static final String TAG =ViewForgetPasswordCdkey.class.getSimpleName();
    /**
     * Tick period in milliseconds for the countdown. With the 60000 ms length used in startTimer,
     * this gives about 60 ticks per countdown.
     */
    public static final int TIME_INTERVAL = 1000;    
    private Button mBtnPhoneIdentycode;
    private TextView mTvPhoneNum;
    private EditText mCdKey;
    private DialogUtils mDialog = DialogUtils.getInstance();
    /**
     * The countdown that is running, or null. startTimer and stopTimer keep at most one alive at a
     * time.
     */
    private TimeCount mTimeCount;
    private String mPhoneNum;
    /**
     * Counts resend-button presses since the view was last shown. onCome resets it to 0, and
     * TimeCount.onFinish uses it to choose between re-enabling the button and showing the failure
     * dialog.
     */
    private int mFlag;
    
    public ViewForgetPasswordCdkey(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.color_white);
    }

    /**
     * Disables the resend button and restarts the 60-second countdown. Any running timer is
     * cancelled first, so two timers never write to the button at once.
     */
    private void startTimer(String txt) { 
        mBtnPhoneIdentycode.setEnabled(false);
        if (null != mTimeCount) {
            mTimeCount.cancel();
            mTimeCount = null;
        }
        mTimeCount = new TimeCount(60000, TIME_INTERVAL, txt);
        mTimeCount.start();
    }

    /**
     * Cancels and forgets the countdown. It does nothing when no timer is running, so callers need
     * no check of their own.
     */
    private void stopTimer() { 
        if (null != mTimeCount) {
            mTimeCount.cancel();
            mTimeCount = null;
        }
    }

    /**
     * Writes the remaining seconds onto the resend button. It uses the enclosing view's button
     * field, so it must only be created after init has looked the button up.
     */
    class TimeCount extends CountDownTimer {
        String content;

        public TimeCount(long millisInFuture, long countDownInterval, String txt) {
            super(millisInFuture, countDownInterval);
            content = txt;
        }

        @Override
        public void onFinish() {
            // If there has been no resend in this visit (mFlag is 0), the button simply comes
            // back. After one or more resends, the end of the countdown shows a failure dialog and
            // the button stays disabled, so the dialog's OK is the only way on.
            if(mFlag < 1) {
                mBtnPhoneIdentycode.setText(R.string.get_voice_security1);
                mBtnPhoneIdentycode.setEnabled(true); 
            }else{
                mBtnPhoneIdentycode.setText(R.string.get_voice_security1);
                mDialog.showDialogCB(true, getResources().getString(R.string.get_cdkey_fail_tip), 
                        getResources().getString(R.string.ok), new View.OnClickListener() {
                    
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

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds by integer division, so 42500 ms left shows "42".
            mBtnPhoneIdentycode.setText(millisUntilFinished / 1000 + "");
        }
    }

    @Override
    public void init() {

        super.init();
        ((RelativeLayout) findViewById(R.id.bar_rl_left)).setOnClickListener(this);
        findViewById(R.id.screen).setOnClickListener(this);
        findViewById(R.id.btn_next_button_ari).setOnClickListener(this);
        // Kept in a field because the timer and both handlers change its text and enabled state.
        mBtnPhoneIdentycode = (Button) findViewById(R.id.btn_retrysend_button_ari);
        mBtnPhoneIdentycode.setOnClickListener(this);
        mTvPhoneNum = (TextView) findViewById(R.id.tv_identycode_text_ari);
        mCdKey = (EditText) findViewById(R.id.edt_identycode_ari);
        EditUtil.fixEditTextBug(mCdKey, 16);
    }

    @Override
    public void viewHandle(Request data) {

        // Only two action types are handled: 2 delivers the phone number from the previous step,
        // and 14 ends the countdown early. All other types are ignored.
        if (null != data) {
            switch (data.getIntExtra("view_action_type", -1)) {
                case 2:
                    Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
                    Bundle userInfo = data.getBundleExtra("view_action_result");
                    // A type 2 request without a bundle keeps the previous mPhoneNum.
                    if(userInfo != null){
                        mPhoneNum = userInfo.getString("user_phone");
                    }
                    // The label and the first countdown start only when the number is non-empty
                    // and init has run. The work is posted through UIHandler, whatever thread
                    // delivered the request.
                    if (!TextUtils.isEmpty(mPhoneNum) && mTvPhoneNum != null) {
                        UIHandler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                mTvPhoneNum.setText(getResources().getString(R.string.send_passnum) + mPhoneNum);
                                startTimer("短信");
                            }
                        });
                    }
                    break;
                case 14://语音
                    // Type 14 cancels the countdown and restores the resend button at once,
                    // whatever the value of mFlag.
                    UIHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            stopTimer();
                            ((Button)findViewById(R.id.btn_retrysend_button_ari)).setText(R.string.get_voice_security1);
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
    public void onCome() {
    	changeSkin();
        // Each new visit starts with no resends counted and an empty code field.
        mFlag = 0;
        mCdKey.setText("");
    }
    
    @Override
    public void onLeave() {
        // Leaving also cancels the timer, so it cannot change the button while the view is hidden.
        mCdKey.setText("");
        EditUtil.hideInputMethod(getContext(), mCdKey);
        stopTimer();
    }
    
    @Override
    public void netHandle(final Request data) {

        if (null != data) {
            // Replies are matched by what_from against this view's identity, so replies to other
            // views' requests are ignored here.
            if (data.getIntExtra("what_from", -1) == this.getIdentity()) {
                // code_exit is the reply to the code check sent by the next button. The progress
                // dialog is closed first, for both success and failure.
                if ("code_exit".equals(data.getStringExtra("net_response_api"))) {
                    UIHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.DisMissPDnow();
                        }
                    });
                    
                    String result = data.getStringExtra("net_response_result");
                    JsonParser parser = new JsonParser();
                    JsonObject obj = (JsonObject) parser.parse(result);
                    switch (data.getIntExtra("net_response_type", -1)) {
                        case 0:
                            Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");

                            // On success, the phone number and the trimmed code go to the reset
                            // view as action type 2. Then type 0, carrying the reset view's id,
                            // goes to the login activity. The code is read from the field again at
                            // this moment.
                            Request rqt = new Request();
                            Bundle userInfo = new Bundle();
                            userInfo.putString("user_phone", mPhoneNum);
                            userInfo.putString("user_cdkey", mCdKey.getText().toString().trim());                
                            rqt.putExtra("view_action_type", 2);
                            rqt.putExtra("view_action_result", userInfo);
                            updateView(R.id.view_forget_password_reset, rqt);

                            Request rqt1 = new Request();
                            rqt1.putExtra("view_action_type", 0);
                            rqt1.putExtra("view_action_result", R.id.view_forget_password_reset);
                            updateView(R.id.activity_login, rqt1);
                            break;
                        case 1:
                            Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
                            // If a failure reply has no parsed body, a generic toast is shown and
                            // nothing else happens. Otherwise the text of the data member is shown
                            // if it is non-empty.
                            if (null == obj) {
                                Log.i(TAG, "Invalid response data!");
                                UIHandler.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDialog.showToast("Invalid response data");
                                    }
                                });
                                return;
                            }
                            final String msg = obj.get("data").getAsString();
                            UIHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(msg)) {
                                        mDialog.showToast(msg);
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                } else if ("get_vercode".equals(data.getStringExtra("net_response_api"))) {
                    String result = data.getStringExtra("net_response_result");
                    JsonParser parser = new JsonParser();
                    JsonObject obj = (JsonObject) parser.parse(result);
                    switch (data.getIntExtra("net_response_type", -1)) {
                        case 0:
                            Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
                            UIHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.DisMissPDnow();
                                    // A new code was sent, so the 60-second countdown restarts and
                                    // the button stays disabled until it ends.
                                    startTimer("");
                                }
                            });
                            break;
                        case 1:
                            Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
                            // On failure, the progress dialog closes and the server message or a
                            // fallback is shown. The resend button is left as it was.
                            if (null == obj) {
                                Log.i(TAG, "Invalid response data!");
                                UIHandler.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDialog.DisMissPDnow();
                                        mDialog.showPDautoClose("Invalid response data");
                                    }
                                });
                                return;
                            }
                            // getAsString gives the bare message text, as in the "code_exit"
                            // branch.
                            final String msg = obj.get("data").getAsString();
                            UIHandler.getInstance().post(new Runnable() {

                                @Override
                                public void run() {
                                    mDialog.DisMissPDnow();
                                    mDialog.showPDautoClose(msg);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onSkinChange() {
    	changeSkin();
    }
    
    /**
     * Sets the bar's left icon and title. It runs on each visit and on each skin change.
     */
    public void changeSkin() {
    	Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
    	Bar.showTitleView(this, R.string.getback_password);
    }
    
    @Override
    public void onClick(View view) {
        // Every click hides the keyboard before it is dispatched.
        EditUtil.hideInputMethod(getContext(), mCdKey);
        // Dispatch goes through MonkeyClick with this view as the handler. The logic for each
        // button is in onClickMonkey.
        MonkeyClick.getInstance().onClick(0, null, null, null, view, -1,
                this);
    }

    @Override
    public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view,
            int position) {

        // The Request made here is used only by the back branch.
        if (null != view) {
            Request rqt = new Request();
            switch (view.getId()) {
                case R.id.screen:
                    EditUtil.hideInputMethod(getContext(), mCdKey);
                    break;
                case R.id.bar_rl_left:
                    Log.i(TAG, "onClickMonkey back_button");
                    // Back stops the countdown before leaving, so the timer no longer touches the
                    // button.
                    stopTimer();
                    rqt.putExtra("view_action_type", 3);
                    updateView(R.id.activity_login, rqt);
                    break;
                case R.id.btn_retrysend_button_ari:
                    Log.i(TAG, "onClickMonkey phonecdkey_button");
                    // The press is counted before the request is sent. A failed resend still
                    // counts, so any later countdown end in this visit shows the failure dialog.
                    mFlag++;
                    mDialog.showPDnow("正在获取数据请稍候...");
                    NetAPI.requestUserVercode(getIdentity(), mPhoneNum);
                    break;
                case R.id.btn_next_button_ari:
                    String cdkey = mCdKey.getText().toString().trim();
                    // The code must be non-empty and digits only. For example, "0429" passes,
                    // while "04a9" or an empty field shows the error and sends nothing. The empty
                    // check is needed because isDigitsOnly accepts an empty string.
                    if(TextUtils.isEmpty(cdkey) || !TextUtils.isDigitsOnly(cdkey)){
                        mDialog.showPDautoClose("验证码不正确！");
                        break;
                    }
                    mDialog.showPDnow("正在获取数据请稍候...");
                    // The check is sent with the phone number from the previous step, and its
                    // reply arrives in netHandle as code_exit.
                    NetAPI.requestUserVercodeExist(getIdentity(), mPhoneNum, cdkey);

                    break;
                default:
                    break;
            }
        }
    }

}
