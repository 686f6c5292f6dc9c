/*
 * Drives the first step of password recovery. The user enters a phone number, which is checked
 * against a mobile-number pattern; the server is then asked whether the number is registered, and
 * if so a verification code is requested. When the code request succeeds, the number is handed to
 * the code-entry view and the login activity is asked to show that view. Clicks reach
 * onClickMonkey through MonkeyClick, and network replies are parsed inside a task sent through
 * ThreadHandler, with dialog updates posted through UIHandler. mPhoneNum, set by the next-button
 * click, is the value both requests and the handoff use.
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

public class ViewForgetPasswordPhone extends LVCBase implements View.OnClickListener, CallBackClickHandler {

    public static final String TAG = ViewForgetPasswordPhone.class.getSimpleName();
    private EditText mPhone;
    /**
     * The number last accepted by the next button. It is cleared to empty when the input fails the
     * pattern.
     */
    private String mPhoneNum;
    private DialogUtils mDialog = DialogUtils.getInstance();

    public ViewForgetPasswordPhone(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.color_white);
    }

    @Override
    public void init() {
        super.init();
        findViewById(R.id.screen).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.bar_rl_left)).setOnClickListener(this);
        findViewById(R.id.btn_next_button_afpp).setOnClickListener(this);
        mPhone = (EditText) findViewById(R.id.edt_phonenumber_afpp);
        EditUtil.fixEditTextBug(mPhone, 16);
    }

    @Override
    public void viewHandle(Request data) {
    }

    @Override
    public void netHandle(final Request data) {
        if (null != data) {
            // Only replies to requests made by this view are handled.
            if (data.getIntExtra("what_from", -1) == this.getIdentity()) {
                // Parsing and branching run inside a task sent to ThreadHandler. The dialog and
                // the code request inside it are posted back through UIHandler.
                ThreadHandler.getInstance().send(new Runnable() {
                    @Override
                    public void run() {
                        // user_exists is the reply to the registration check sent by the next
                        // button.
                        if ("user_exists".equals(data.getStringExtra("net_response_api"))) {
                            String result = data.getStringExtra("net_response_result");
                            JsonParser parser = new JsonParser();
                            JsonObject obj = (JsonObject) parser.parse(result);
                            switch (data.getIntExtra("net_response_type", -1)) {
                                case 0:
                                    Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
                                    // A success reply with no parsed body closes the progress
                                    // dialog and shows a generic message.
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
                                    // If data is 1, the code request follows at once and the
                                    // progress dialog stays open until its reply. Any other value
                                    // closes the dialog and shows the not-registered message.
                                    if (1 == obj.get("data").getAsInt()) {
                                        UIHandler.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Posted through UIHandler, so the request uses the
                                                // value mPhoneNum has when the task runs.
                                                NetAPI.requestUserVercode(getIdentity(), mPhoneNum);
                                            }
                                        });
                                    } else {
                                        UIHandler.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mDialog.DisMissPDnow();
                                                mDialog.showPDautoClose("手机号未注册！");
                                            }
                                        });
                                    }
                                    break;
                                case 1:
                                    Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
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
                                    // A primitive data member is shown as plain text, and anything
                                    // else as its JSON text. For example, a string error shows
                                    // without quotes, while an object shows in braces.
                                    final String msg = obj.get("data").isJsonPrimitive() ? obj.get("data").getAsString() : obj.get("data").toString();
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
                                        }
                                    });
                                    // The handoff runs directly on the ThreadHandler task and is
                                    // not posted. The phone number goes to the code view as type
                                    // 2, which fills its label and starts its countdown. Then type
                                    // 0, carrying that view's id, goes to the login activity.
                                    Request rqt = new Request();
                                    Bundle userInfo = new Bundle();
                                    userInfo.putString("user_phone", mPhoneNum);
                                    rqt.putExtra("view_action_type", 2);
                                    rqt.putExtra("view_action_result", userInfo);
                                    updateView(R.id.view_forget_password_cdkey, rqt);

                                    Request rqt1 = new Request();
                                    rqt1.putExtra("view_action_type", 0);
                                    rqt1.putExtra("view_action_result", R.id.view_forget_password_cdkey);
                                    updateView(R.id.activity_login, rqt1);
                                    break;
                                case 1:
                                    Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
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
                                    final String msg = obj.get("data").isJsonPrimitive() ? obj.get("data").getAsString() : obj.get("data").toString();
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
                });
            }
        }
    }

    @Override
    public void onSkinChange() {
    	changeSkin();
    }
    
    @Override
    public void onCome() {
        // Each visit resets the bar and empties the phone field.
        super.onCome();
        changeSkin();
        mPhone.setText("");
    }

    @Override
    public void onLeave() {
        // Leaving only hides the keyboard, and mPhoneNum keeps its value.
        EditUtil.hideInputMethod(getContext(), mPhone);
    }

    public void changeSkin() {
    	Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
    	Bar.showTitleView(this, R.string.getback_password);
    }
    
    @Override
    public void onClick(View view) {
        // Every click hides the keyboard before MonkeyClick is called with this view as the
        // handler.
        EditUtil.hideInputMethod(getContext(), mPhone);
        MonkeyClick.getInstance().onClick(0, null, null, null, view, -1,
                this);
    }

    @Override
    public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view,
            int position) {
        if (null != view) {
            Request rqt = new Request();
            switch (view.getId()) {
                case R.id.screen:
                    EditUtil.hideInputMethod(getContext(), mPhone);
                    break;
                case R.id.bar_rl_left:
                    Log.i(TAG, "onClickMonkey back_button");
                    // Unlike the code view, this step has no timer to stop, so back only sends
                    // type 3.
                    rqt.putExtra("view_action_type", 3);
                    updateView(R.id.activity_login, rqt);
                    break;
                case R.id.btn_next_button_afpp:
                    // The trimmed input is stored first because the replies in netHandle read
                    // mPhoneNum, not the field.
                    mPhoneNum = mPhone.getText().toString().trim();
                    if (isMobileNo(mPhoneNum)) {
                        mDialog.showPDnow("正在获取数据请稍候...");
                        NetAPI.requestUserIsExists(getIdentity(), mPhoneNum);
                    } else {
                        // If the input fails the pattern, the stored number is cleared and the
                        // format error is shown without any request.
                        mPhoneNum = "";
                        mDialog.showPDautoClose("手机号格式不正确！");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Accepts exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits. Because
     * matches needs the whole string to fit, a number whose second digit is 2 fails, and so does a
     * 10-digit string.
     */
    private boolean isMobileNo(String mobiles) {
        Pattern p = Pattern.compile("[1][34578]\\d{9}");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
}
