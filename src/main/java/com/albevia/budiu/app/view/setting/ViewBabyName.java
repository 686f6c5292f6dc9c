/*
 * A settings screen for changing one baby's nickname. A type-2 view request carries the baby's
 * mac, which initBabyInfo turns into an index (mID) in the cached user's baby list. onCome then
 * shows that baby's current nickname, and mID stays 0 until a type-2 request has set it. Save
 * sends the new nickname to the edit-baby request together with the baby's other stored fields,
 * and records what was sent in sent_nickname. When the matching "set_button_info" reply arrives,
 * netHandle builds copies of the cached user and current-baby objects with the new name, saves and
 * re-caches them, and tells other views to refresh.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.EditUtil;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.albevia.budiubutton.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ViewBabyName extends LVCBase implements View.OnClickListener, CallBackClickHandler {
    public static final String TAG = ViewBabyName.class.getSimpleName();

    private EditText babyname;
    private ImageView img_babyname_del;
    /**
     * Index into the cached user's babylist for the baby being edited; read by onCome, the save
     * click and the reply handler.
     */
    private int mID;
    private String click_mac;
    /**
     * Text sent with the last save; the reply handler reads this rather than the edit box, whose
     * content may have changed since.
     */
    private String sent_nickname;
    /**
     * Shared dialog helper; its progress dialog is opened on save and dismissed when the reply
     * arrives.
     */
    private DialogUtils mDialog = DialogUtils.getInstance();

    public ViewBabyName(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.color_white);
    }

    /**
     * description:  初始化 babyinfo
     *
     */
    private void initBabyInfo() {
        // Scans the whole list and keeps the last index whose mac equals click_mac, so with macs
        // [A, B] and click_mac B, mID becomes 1; if nothing matches, mID keeps its previous value.
        UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
        for (int i = 0; i < userinfo.babylist.length; i++) {
            if (click_mac.equals(userinfo.babylist[i].mac)) {
                mID = i;
            }
        }
    }

    @Override
    public void init() {
        super.init();
        findViewById(R.id.screen).setOnClickListener(this);
        findViewById(R.id.bar_rl_left).setOnClickListener(this);
        findViewById(R.id.bar_rl_right).setOnClickListener(this);
        findViewById(R.id.re_delname).setOnClickListener(this);
        findViewById(R.id.screen).setOnClickListener(this);

        babyname = (EditText) findViewById(R.id.edt_name);
        img_babyname_del = (ImageView) findViewById(R.id.img_babyname_del);
        EditUtil.fixEditTextBug(babyname);
        EditUtil.showInputLenthMethop(babyname, mDialog, 13);
    }

    @Override
    public void onCome() {
        UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
        // Relies on viewHandle having set mID for this baby before the screen is shown.
        babyname.setText(userinfo.babylist[mID].baby_nickname);
        changeSkin();
    }

    @Override
    public void onLeave() {
        delSkin();
        // Clearing the text and the mac here means each visit starts empty until onCome refills
        // it; mID is not reset.
        babyname.setText("");
        click_mac = null;
    }

    @Override
    public void viewHandle(final Request data) {
        if (data != null) {
            // Only action type 2 is acted on; any other type is ignored.
            switch (data.getIntExtra("view_action_type", -1)) {
                case 2:
                    Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
                    Bundle bind = data.getBundleExtra("view_action_result");
                    if (bind != null) {
                        click_mac = bind.getString("user_baby_mac");
                    }
                    // A bundle without "user_baby_mac" leaves click_mac null, so the lookup is
                    // skipped and mID keeps its old value.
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
        // Only replies tagged with this view's identity are handled, matching the identity passed
        // to requestEditBabyinfo on save.
        if (data != null && data.getIntExtra("what_from", -1) == getIdentity()) {
            if ("set_button_info".equals(data.getStringExtra("net_response_api"))) {
                // The progress dialog is closed before the result is parsed, so it closes on both
                // success and failure.
                mDialog.DisMissPDnow();
                // 解析账号信息:
                ThreadHandler.getInstance().send(new Runnable() {
                    public void run() {
                        // Parsing and cache updates run on the ThreadHandler thread; toasts are
                        // posted back through UIHandler.
                        String result = data.getStringExtra("net_response_result");
                        JsonParser parser = new JsonParser();
                        JsonObject obj = (JsonObject) parser.parse(result);
                        switch (data.getIntExtra("net_response_type", -1)) {
                            case 0:
                                Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
                                // The name is the one sent with the request, trimmed, while the
                                // request sent the untrimmed text.
                                String nickname = sent_nickname == null ? "" : sent_nickname.trim();
                                // The cached user and baby are copied into fresh objects, the name
                                // is changed on the copies, and the copies then replace the cached
                                // entries.
                                UserInfo new_userinfo = new UserInfo();
                                BabyInfo new_babyinfo = new BabyInfo();

                                UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
                                String cur_mac = AppData.getInstance().getString("cur_baby_mac");
                                BabyInfo babyInfo = (BabyInfo) Constants.getObject("obj_cur_baby_info");

                                userinfo.copy(new_userinfo);
                                babyInfo.copy(new_babyinfo);

                                // The cached current-baby object is only renamed when the edited
                                // baby is the one selected in "cur_baby_mac".
                                if (cur_mac != null && cur_mac.equals(new_userinfo.babylist[mID].mac)) {

                                    new_babyinfo.baby_nickname = nickname;
                                    Constants.putObject("obj_cur_baby_info", new_babyinfo);
                                }
                                new_userinfo.babylist[mID].baby_nickname = nickname;

                                // The renamed user info is saved through UserInfoUtil and also put
                                // back in the in-memory cache.
                                UserInfoUtil.saveUserInfo(getContext(), new_userinfo);
                                Constants.putObject("obj_cur_user_info", new_userinfo);

                                // The name is stored even when trimming left it empty, but the
                                // other views are only notified when it is not empty; for example,
                                // sending "  " stores "" and sends no updates.
                                if (!TextUtils.isEmpty(nickname)) {
                                    //设置成功跳转到设备主界面，并更新界面显示名称
                                    Request back = new Request();
                                    // Type 3 to activity_main is the same request the back button
                                    // sends.
                                    back.putExtra("view_action_type", 3);
                                    updateView(R.id.activity_main, back);

                                    Request rqt = new Request();
                                    Bundle username_data = new Bundle();
                                    // Each refresh nests an action 104 with the baby's mac inside
                                    // a type-2 request; the same request is built once for
                                    // view_setting and again for view_monit_baby.
                                    username_data.putInt("view_action_type", 104);
                                    username_data.putString("user_baby_mac", click_mac);
                                    rqt.putExtra("view_action_type", 2);
                                    rqt.putExtra("view_action_result", username_data);
                                    updateView(R.id.view_setting, rqt);

                                    Request rqt1 = new Request();
                                    Bundle username_data1 = new Bundle();
                                    username_data1.putInt("view_action_type", 104);
                                    username_data1.putString("user_baby_mac", click_mac);
                                    rqt1.putExtra("view_action_type", 2);
                                    rqt1.putExtra("view_action_result", username_data1);
                                    updateView(R.id.view_monit_baby, rqt1);

                                    Request update_qr_view = new Request();
                                    // view_safe only receives action type 5, with no mac attached.
                                    update_qr_view.putExtra("view_action_type", 5);
                                    updateView(R.id.view_safe, update_qr_view);
                                }
                                break;
                            case 1:
                                // On failure the server's "data" field is shown as a toast: its
                                // plain string if it is a primitive, otherwise its JSON text.
                                Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
                                if (obj == null) {
                                    Log.i(TAG, "Invalid response data!");
                                    UIHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mDialog.showToast("Invalid response data");
                                        }
                                    });

                                } else {
                                    final String str = obj.get("data").isJsonPrimitive() ? obj.get("data").getAsString() : obj.get("data").toString();
                                    UIHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // An empty message gives no toast.
                                            if (!TextUtils.isEmpty(str)) {
                                                mDialog.showToast(str);
                                            }
                                        }

                                    });
                                }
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

    /**
     * Sets up the bar and reloads the delete icon, which delSkin releases when the screen is left.
     */
    public void changeSkin() {
        Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
        Bar.showRightView(this, Bar.SHOW_TEXT, R.string.save);
        Bar.showTitleView(this, R.string.setting_name);
        img_babyname_del.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.del_icon));
    }

    public void delSkin() {
        img_babyname_del.setImageDrawable(null);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any click is handled.
        EditUtil.hideInputMethod(getContext(), babyname);
        // Every click goes through MonkeyClick, with this view passed as the callback.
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
                    // The baby's other fields are taken from the cache so that the edit request
                    // carries them along with the new name.
                    BabyInfo babyinfo = userinfo.babylist[mID];
                    String nickname = babyname.getText().toString();

                    if (!TextUtils.isEmpty(nickname)) {
                        // Stored before the request is sent so that the reply handler can apply
                        // the same name.
                        sent_nickname = nickname;
                        mDialog.showPDnow("正在更新数据请稍候...");
                        NetAPI.requestEditBabyinfo(getIdentity(), babyinfo.uid, babyinfo.mac, nickname, "1", babyinfo.role, babyinfo.baby_icon, babyinfo.role_icon, babyinfo.baby_birthday, babyinfo.baby_height, babyinfo.baby_weight);
                    } else {
                        // An empty name is not sent; a short message is shown instead.
                        mDialog.showPDautoClose("用户名不能为空！");
                    }
                    break;
                case R.id.re_delname:
                    Log.i(TAG, "onClickMonkey delname_button");
                    // Only clears the edit box; nothing is saved until the save button is pressed.
                    babyname.setText("");
                    break;
            }
        }
    }
}
