/*
 * Shows the invitation code that binds the currently selected baby, and lets the user send it by
 * SMS or WeChat. View action 2 blanks the shown code, creates an SmsObserver, shows a progress
 * dialog and asks NetAPI for a code. netHandle then parses the "bind_invite" JSON reply and either
 * displays the code or toasts the server's message. Tapping the SMS row registers that observer on
 * the SMS provider before opening the composer, so a later provider change requests a fresh code.
 * View action 5 does a similar refresh when the "wx_request" flag is set.
 */
package com.albevia.budiu.app.view.safe;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albevia.budiu.RootActivity;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ivcache.RecyclingImageView;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.share.AppShare;
import com.albevia.budiubutton.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements OnClickListener only to forward taps into MonkeyClick, passing this view as the
 * CallBackClickHandler whose onClickMonkey handles them.
 */
public class ViewSendInvitationCode extends LVCBase implements View.OnClickListener, CallBackClickHandler {

    public static final String TAG = ViewSendInvitationCode.class.getSimpleName();
    private RelativeLayout re_send_message;
    private RelativeLayout re_send_weixin;
    private TextView tv_invitation_code_text;
    private RecyclingImageView img_invitation_code;
    private RecyclingImageView img_send_message;
    private RecyclingImageView img_send_weixin;
    private TextView tv_invitation_code_hint;
    private TextView tv_invitation_code;
    /**
     * Shared dialog helper: its progress dialog is opened in view action 2 and dismissed when the
     * bind_invite reply arrives in netHandle.
     */
    private DialogUtils mDialog = DialogUtils.getInstance();
    /**
     * Holds the code from the last successful bind_invite reply and is null before one arrives;
     * the SMS body and the WeChat text concatenate it as is.
     */
    private String invitation_code;
    private boolean isLeave;
    /**
     * Created anew on each view action 2, replacing any earlier instance; being non-null gates the
     * action-5 refresh, and it is the object registered on the SMS provider when the SMS row is
     * tapped.
     */
    private SmsObserver smsObserver;

    public ViewSendInvitationCode(Context context) {
        super(context);
        super.setOrientation(LinearLayout.VERTICAL);
        super.setBackgroundResource(R.color.color_white);
    }

    /**
     * Builds the share text around the current invitation code and a localized title, then passes
     * both to the share helper of the current activity, which must be a RootActivity for the cast
     * to succeed.
     */
    private void doShare2() {
        String text = String.format("您的步丢智能扣绑定邀请码为:" + invitation_code + "\n点击http://dwz.cn/2echPV 下载步丢智能扣app");
        String titte = String.format(getResources().getString(R.string.share_tittle));
        ImageUtils.decodeBitmap(getContext(), R.drawable.ic_launcher, 99, 99);
        ((RootActivity) AppContext.getInstance().getCurAct()).getShare().sendTextToWeiXin(AppShare.WEIXIN_TO_FRIEND, titte, text);
    }

    /**
     * Compares the stored "cur_baby_mac" with each entry of the cached user's babylist without
     * breaking, so the last matching entry wins; returns null when there is no user, no list or no
     * match. Callers dereference the result directly.
     */
    private BabyInfo getCurBabay() {
        BabyInfo babyInfo = null;
        UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
        String curBabyMac = AppData.getInstance().getString("cur_baby_mac", null);

        if (userinfo != null && userinfo.babylist != null) {
            for (int i = 0; i < userinfo.babylist.length; i++) {
                if (curBabyMac.equals(userinfo.babylist[i].mac)) {

                    babyInfo = userinfo.babylist[i];
                }
            }
        }
        return babyInfo;
    }

    /**
     * Binds the layout's views and routes the two send rows and the bar's left button through
     * onClick; it must run before onCome or changeSkin, which use these fields.
     */
    @Override
    public void init() {
        super.init();

        tv_invitation_code_text = (TextView) findViewById(R.id.tv_invitation_code_text);
        tv_invitation_code = (TextView) findViewById(R.id.tv_invitation_code);
        tv_invitation_code_hint = (TextView) findViewById(R.id.tv_invitation_code_hint);

        img_invitation_code = (RecyclingImageView) findViewById(R.id.img_invitation_code);
        img_send_message = (RecyclingImageView) findViewById(R.id.img_send_message);
        img_send_weixin = (RecyclingImageView) findViewById(R.id.img_send_weixin);

        re_send_weixin = (RelativeLayout) findViewById(R.id.re_send_weixin);
        re_send_message = (RelativeLayout) findViewById(R.id.re_send_message);

        re_send_weixin.setOnClickListener(this);
        re_send_message.setOnClickListener(this);

        findViewById(R.id.bar_rl_left).setOnClickListener(this);

    }

    /**
     * Posts to the UI handler so the skin images and texts are set in one runnable; the title
     * formats the current baby's nickname into the localized template.
     */
    @Override
    public void onCome() {
        UIHandler.getInstance().post(new Runnable() {

            @Override
            public void run() {

                changeSkin();
                tv_invitation_code_hint.setText(R.string.curbaby_invitation_code_hint);
                tv_invitation_code_text.setText(String.format(getResources().getString(R.string.curbaby_invitation_code),
                                                              getCurBabay().baby_nickname.toString()));

            }
        });

    }

    /**
     * Clears the three images that changeSkin set; onCome restores them on the next visit.
     */
    @Override
    public void onLeave() {
        delSkin();
        isLeave = true;
    }

    @Override
    public void viewHandle(Request data) {

        if (data == null) {
            return;
        }

        // A missing "view_action_type" extra reads as -1 and matches no case, so nothing happens.
        switch (data.getIntExtra("view_action_type", -1)) {
        case 2:
            Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
            UIHandler.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    // The old code is blanked and a new observer replaces the previous one before
                    // the request goes out, so the code netHandle later fills in is the new one.
                    tv_invitation_code.setText("");
                    smsObserver = new SmsObserver(new Handler());

                    mDialog.showPDnow("正在获取数据请稍候...");
                    NetAPI.requestGetInvitationCode(getIdentity(), getCurBabay().uid, getCurBabay().mac);
                }
            });

            break;
        case 5: {
            Log.i(TAG, "viewHandle VIEW_ACTION_UPDATE");
            UIHandler.getInstance().post(new Runnable() {

                @Override
                public void run() {

                    // Only acts if action 2 has created an observer. When the "wx_request" flag is
                    // true, it requests a new code once and clears the flag; the observer is
                    // unregistered in either case.
                    if (smsObserver != null) {
                        Log.e("debug", "44444444444444444444444444444");
                        if (AppData.getInstance().getBoolean("wx_request")) {

                            tv_invitation_code_hint.setText(R.string.curbaby_invitation_code_sucess);
                            NetAPI.requestGetInvitationCode(getIdentity(), getCurBabay().uid, getCurBabay().mac);
                            AppData.getInstance().putBoolean("wx_request", false);
                        }
                        getContext().getContentResolver().unregisterContentObserver(smsObserver);
                    }
                }
            });

            break;
        }
        }

    }

    @Override
    public void netHandle(Request data) {
        Log.e(TAG, "==" + data);

        // Only replies tagged in "what_from" with this view's identity are handled; responses
        // meant for other views are ignored.
        if (data == null || data.getIntExtra("what_from", -1) != getIdentity()) {
            return;
        }

        if ("bind_invite".equals(data.getStringExtra("net_response_api"))) {
            // The dialog is dismissed before the response type is checked, so it closes on success
            // and failure alike; the result text is then parsed as a JSON object.
            mDialog.DisMissPDnow();
            String result = data.getStringExtra("net_response_result");
            JsonParser parser = new JsonParser();
            JsonObject obj = (JsonObject) parser.parse(result);
            switch (data.getIntExtra("net_response_type", -1)) {
            case 0:
                Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
                // On success the "data" member is the code itself; it is stored before posting, so
                // the runnable shows the new value.
                invitation_code = obj.get("data").getAsString();
                UIHandler.getInstance().post(new Runnable() {

                    @Override
                    public void run() {
                        tv_invitation_code.setText(invitation_code);

                    }
                });

                break;

            case 1:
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

                // On failure "data" carries a message string, which is toasted only when it is
                // non-empty.
                final String str = obj.get("data").getAsString();
                UIHandler.getInstance().post(new Runnable() {

                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(str)) {
                            mDialog.showToast(str);
                        }
                    }
                });
                return;
            default:

            }

        }

    }

    @Override
    public void onSkinChange() {
        changeSkin();
    }

    /**
     * Sets the bar's title and back icon and reloads the three images; called from onCome and on
     * every skin change, and undone by delSkin.
     */
    public void changeSkin() {
        Bar.showTitleView(this, R.string.send_invitation_code);
        Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
        img_invitation_code.setImageResource(R.drawable.invitation_code);
        img_send_message.setImageResource(R.drawable.invitation_message);
        img_send_weixin.setImageResource(R.drawable.invitation_weixin);
    }

    public void delSkin() {
        img_invitation_code.setImageDrawable(null);
        img_send_message.setImageDrawable(null);
        img_send_weixin.setImageDrawable(null);
    }

    @Override
    public void onClick(View view) {
        // Every tap is passed with click id 0, no list data and position -1, with this view as the
        // handler.
        MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);

    }

    @Override
    public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view, int position) {

        if (view == null) {
            return;
        }

        Request rqt = new Request();
        switch (view.getId()) {
        case R.id.bar_rl_left:
            Log.i(TAG, "onClickMonkey cancel_button");
            // The back button sends view action 3 to the view with id activity_main.
            rqt.putExtra("view_action_type", 3);
            updateView(R.id.activity_main, rqt);
            break;
        case R.id.re_send_message:
            Log.i(TAG, "onClickMonkey cancel_button");

            // Registers the observer on the whole SMS provider, descendants included, before the
            // composer opens, so a later change there reaches SmsObserver.onChange.
            getContext().getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);

            // An "smsto:" URI with no address leaves the recipient for the user to pick, while
            // "sms_body" prefills the message with the current code.
            Uri smsToUri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", "步丢绑定码:" + invitation_code + ",请点击http://dwz.cn/2echPV\n下载步丢智能扣app完成绑定");
            AppContext.getInstance().getCurAct().startActivity(intent);
            break;
        case R.id.re_send_weixin:
            Log.i(TAG, "onClickMonkey cancel_button");
            UIHandler.getInstance().post(new Runnable() {

                @Override
                public void run() {

                    doShare2();

                }
            });
            break;

        }

    }

    /**
     * An inner class, so it can reach the view's widgets and fields; callbacks arrive on the
     * Handler it is given, which action 2 creates inside its posted runnable.
     */
    class SmsObserver extends ContentObserver {

        public SmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.e("debug", "2222222222222222222222222222222" + selfChange);

            tv_invitation_code_hint.setText(R.string.curbaby_invitation_code_sucess);
            NetAPI.requestGetInvitationCode(getIdentity(), getCurBabay().uid, getCurBabay().mac);
            getContext().getContentResolver().unregisterContentObserver(smsObserver);

            Cursor cursor = null;
            // Any failure while querying or reading columns is printed and swallowed; the finally
            // block closes the cursor whenever the query returned one.
            try {
                cursor = AppContext.getInstance().getCurAct().getContentResolver()
                                          .query(Uri.parse("content://sms/outbox"), null, null, null, null);
                while (cursor.moveToNext()) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("发送地址：" + cursor.getString(cursor.getColumnIndex("address")));
                    sb.append("\n标题：" + cursor.getString(cursor.getColumnIndex("subject")));
                    sb.append("\n内容：" + cursor.getString(cursor.getColumnIndex("body")));
                    Date date = new Date(cursor.getLong(cursor.getColumnIndex("date")));
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 hh时mm分ss秒");
                    sb.append("\n时间：" + sdf.format(date));
                    System.out.println("查询到的正在发送的短信：" + sb.toString());
                    Toast.makeText(getContext(), sb.toString(), Toast.LENGTH_LONG).show();
                    Log.e("debug", "11111111111111111111111111111111111111111111111");

                    getContext().getContentResolver().unregisterContentObserver(smsObserver);

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            super.onChange(selfChange);

        }

    }
}
