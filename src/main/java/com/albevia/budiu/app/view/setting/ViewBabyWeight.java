/*
 * A settings screen for changing one baby's weight. A type-2 view request gives the baby's mac,
 * which is turned into an index (mID) in the cached user's baby list. onCome shows the stored
 * weight with its last two characters removed, which drops the "kg" unit that save appends. Save
 * sends the edit-baby request with the new weight and the baby's other stored fields. On a
 * successful reply for this view, the weight is written into the cached user info, view_monit_baby
 * is told to reload the baby, and the screen is left.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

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

public class ViewBabyWeight extends LVCBase implements View.OnClickListener, CallBackClickHandler {
    public static final String TAG = ViewBabyWeight.class.getSimpleName();

    private EditText babyweight;
    /**
     * Index of the edited baby in babylist; stays 0 until viewHandle finds a match.
     */
    private int mID;
    private String click_mac;
    private DialogUtils mDialog = DialogUtils.getInstance();
    /**
     * Weight with its "kg" suffix, kept from the save click until the reply so it can be written
     * to the cache.
     */
    private String mWeight;

    public ViewBabyWeight(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.color_white);
    }

    /**
     * description:   初始化 Babyinfo
     *
     */
    private void initBabyInfo() {
        UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
        for (int i = 0; i < userinfo.babylist.length; i++) {
            // Keeps the last index whose mac matches; with no match, mID is left unchanged.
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
        findViewById(R.id.re_delweight).setOnClickListener(this);

        babyweight = (EditText) findViewById(R.id.edt_babyweight);
        EditUtil.fixEditTextBug(babyweight);
    }

    @Override
    public void onCome() {
        UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
        String baby_w = userinfo.babylist[mID].baby_weight;
        // Removes the two-character unit, so "12.5kg" shows as "12.5" and "kg" shows as an empty
        // box; strings shorter than two characters are shown as they are.
        if (baby_w.length() >= 2) {
            baby_w = baby_w.substring(0, baby_w.length() - 2);
        }
        babyweight.setText(baby_w);
        changeSkin();
    }

    @Override
    public void onLeave() {
        // Hides the keyboard on leave; the text is left in place because onCome overwrites it.
        EditUtil.hideInputMethod(getContext(), babyweight);
        click_mac = null;
    }

    @Override
    public void viewHandle(Request data) {
        if (data != null) {
            switch (data.getIntExtra("view_action_type", -1)) {
                case 2:
                    Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
                    Bundle bind = data.getBundleExtra("view_action_result");
                    if (bind != null) {
                        click_mac = bind.getString("user_baby_mac");
                    }
                    // A request without a mac leaves mID as it was.
                    if (click_mac != null) {
                        initBabyInfo();
                    }
                    break;
            }
        }
    }

    @Override
    public void netHandle(final Request data) {
        Log.e(TAG, "==" + data);
        // Any reply tagged with this view's identity is taken, with no check of the API name.
        if (data != null && data.getIntExtra("what_from", -1) == getIdentity()) {
            mDialog.DisMissPDnow();
            // Only success changes anything; on failure the progress dialog just closes. The
            // cached object is updated in place and is not saved through UserInfoUtil here.
            if (data.getIntExtra("net_response_type", -1) == 0) {
                ((UserInfo) Constants.getObject("obj_cur_user_info")).babylist[mID].baby_weight = mWeight;
                // As on the name screen: view_monit_baby reloads the baby (104), then this page is left.
                Request rqt = new Request();
                Bundle weight_data = new Bundle();
                weight_data.putInt("view_action_type", 104);
                weight_data.putString("user_baby_mac", click_mac);
                rqt.putExtra("view_action_type", 2);
                rqt.putExtra("view_action_result", weight_data);
                // Type 3 to activity_main is sent after the refresh request and closes this
                // screen.
                updateView(R.id.view_monit_baby, rqt);
                Request back = new Request();
                back.putExtra("view_action_type", 3);
                updateView(R.id.activity_main, back);
            }
        }
    }

    @Override
    public void onSkinChange() {
        changeSkin();
    }

    public void changeSkin() {
        // The left bar button shows a "cancel" label here rather than an icon.
        Bar.showLeftView(this, Bar.SHOW_TEXT, R.string.cancel);
        Bar.showRightView(this, Bar.SHOW_TEXT, R.string.save);
        Bar.showTitleView(this, R.string.setting_weight);
    }

    @Override
    public void onClick(View view) {
        MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
    }

    @Override
    public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view, int position) {
        if (view != null) {
            Request rqt = new Request();
            switch (view.getId()) {
                case R.id.bar_rl_left:
                    Log.i(TAG, "onClickMonkey cancel_button");
                    rqt.putExtra("view_action_type", 3);
                    updateView(R.id.activity_main, rqt);
                    break;
                case R.id.bar_rl_right:
                    Log.i(TAG, "onClickMonkey save_button");
                    UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
                    BabyInfo info = userinfo.babylist[mID];
                    // Built before the empty check, so "12.5" becomes "12.5kg"; empty input gives
                    // "kg" but nothing is sent.
                    mWeight = babyweight.getText().toString() + "kg";

                    if (!TextUtils.isEmpty(babyweight.getText().toString())) {
                        mDialog.showPDnow("正在更新数据请稍候...");
                        // The nickname and other fields come from the cached baby; only the weight
                        // changes.
                        NetAPI.requestEditBabyinfo(getIdentity(), info.uid, info.mac, info.baby_nickname, "1", info.role, info.baby_icon, info.role_icon, info.baby_birthday, info.baby_height, mWeight);
                    } else {
                        mDialog.showPDautoClose("信息不能为空！");
                    }
                    break;
                case R.id.re_delweight:
                    Log.i(TAG, "onClickMonkey delname_button");
                    // Clears the box only; the stored weight changes only after a successful save.
                    babyweight.setText("");
                    break;
            }
        }
    }
}
