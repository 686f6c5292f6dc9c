/*
 * Hosts the message screen: a pager with paging disabled that holds a location page at index 0 and
 * a system page at index 1, plus tab buttons to switch between them. Each type keeps its own
 * loaded count, exhausted flag and last-id cursor in two-slot arrays indexed by MSG_TYPE_SYS and
 * MSG_TYPE_LOC. Pages call refreshMsg, moreMsg, delMsg and reportMsg, which send NetAPI requests
 * tagged with this view's identity. netHandle parses replies on a worker thread and posts page
 * updates to the UI thread. init must run before onCome or any page callback.
 */
package com.albevia.budiu.app.view.safe.msg;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.Message;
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
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiubutton.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ViewMessage extends LVCBase implements android.view.View.OnClickListener, CallBackClickHandler {
    public static final String TAG = ViewMessage.class.getSimpleName();
    /**
     * The type constants double as indexes into the per-type arrays; requests send type + 1, so
     * SYS travels as "1" and LOC as "2".
     */
    public static final int MSG_TYPE_SYS = 0;
    public static final int MSG_TYPE_LOC = 1;
    private MessageViewPager mViewPager;
    private ArrayList<View> viewpages = new ArrayList<View>();
    private LocationMessagePage mLocationMessagePage;
    private SystemMessagePage mSystemMessagePage;
    /**
     * Count of messages loaded per type; 0 means the next changeData replaces the page's list
     * instead of appending.
     */
    private int[] mMsgNum = new int[2];
    /**
     * Set once a type returns a short or empty page; updateMsg sends nothing for that type while
     * it is set.
     */
    private boolean[] mNoMore = new boolean[2];
    /**
     * Paging cursor per type: "0" for the first page, then the msg_id of the last message
     * received; replies whose start parameter no longer matches it are dropped.
     */
    private String[] mMsgLast = new String[2];
    /**
     * Time of the last message request, used by onCome's five-minute staleness check.
     */
    private long mLastUpdateTime;
    /**
     * Device address of the baby whose messages are shown; a different address makes onCome reset
     * both types.
     */
    private String mLastMac;
    /**
     * Type to reload after a successful delete; only the most recent delMsg call's type is kept.
     */
    private int mDelMsgType;
    private ImageView img_bg_nomessage;
    private boolean delMessage;

    public ViewMessage(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.color_white);
    }

    /**
     * Requests up to 20 messages after the cursor, only when the type is not exhausted and the
     * current baby has a device address; the reply arrives later through netHandle.
     */
    private void updateMsg(int type) {
        if (!mNoMore[type]) {
            BabyInfo baby = (BabyInfo) Constants
                    .getObject("obj_cur_baby_info");
            if (baby != null && !TextUtils.isEmpty(baby.mac)) {
                delMessage = false;
                NetAPI.requestBluetoothGetMsg(this.getIdentity(), baby.uid,
                        baby.mac, mMsgLast[type], "20", (type + 1) + "");
                mLastUpdateTime = System.currentTimeMillis();
            }
        }

    }

    /**
     * Resets one type's count, cursor and exhausted flag and requests its first page; other type
     * values are ignored. With the count at 0, the accepted reply replaces the page's list.
     */
    public void refreshMsg(int type) {

        if (type == MSG_TYPE_LOC || type == MSG_TYPE_SYS) {
            mMsgNum[type] = 0;
            mMsgLast[type] = "0";
            mNoMore[type] = false;
            updateMsg(type);
        }
    }

    /**
     * Returns the exhausted flag as it was before the new reply, because updateMsg only sends the
     * request.
     */
    public boolean moreMsg(int type) {
        updateMsg(type);
        return mNoMore[type];
    }

    /**
     * Needs a current baby with a device address; the delete is sent with the stored user phone,
     * the device address and the message id. On a successful reply netHandle reloads the type
     * saved here.
     */
    public void delMsg(int type, String msg_id) {
        String pid = AppData.getInstance().getString(
                "user_phone");
        BabyInfo baby = (BabyInfo) Constants
                .getObject("obj_cur_baby_info");
        if (baby != null && !TextUtils.isEmpty(baby.mac)) {
            mDelMsgType = type;
            delMessage = true;
            NetAPI.requestBluetoothDelMsg(this.getIdentity(), pid, baby.mac,
                    msg_id);
        }
    }

    /**
     * Sends the message text to report against the current baby's uid; nothing is sent without a
     * uid, and a successful reply changes nothing on screen.
     */
    public void reportMsg(String msg) {
        BabyInfo baby = (BabyInfo) Constants
                .getObject("obj_cur_baby_info");
        if (baby != null && !TextUtils.isEmpty(baby.uid)) {
            NetAPI.requestBluetoothReportUser(this.getIdentity(), baby.uid,
                    msg);
        }
    }

    @Override
    public void init() {
        super.init();
        mLastUpdateTime = 0;
        mLastMac = "";
        findViewById(R.id.bar_rl_left).setOnClickListener(this);
        findViewById(R.id.btn_location_msg).setOnClickListener(this);
        findViewById(R.id.btn_system_msg).setOnClickListener(this);
        mViewPager = (MessageViewPager) findViewById(R.id.message_viewpager);
        img_bg_nomessage = (ImageView) findViewById(R.id.img_bg_nomessage);
        mLocationMessagePage = new LocationMessagePage(this);
        mLocationMessagePage.init();
        viewpages.add(mLocationMessagePage);
        mSystemMessagePage = new SystemMessagePage(this);
        mSystemMessagePage.init();
        viewpages.add(mSystemMessagePage);
        mViewPager.setAdapter(new AdapterViewpage(viewpages));
        mViewPager.setNoScroll(true);
        mNoMore[MSG_TYPE_LOC] = false;
        mNoMore[MSG_TYPE_SYS] = false;
        mMsgNum[MSG_TYPE_LOC] = 0;
        mMsgNum[MSG_TYPE_SYS] = 0;
        mMsgLast[MSG_TYPE_LOC] = "0";
        mMsgLast[MSG_TYPE_SYS] = "0";
    }

    @Override
    public void onCome() {
        changeSkin();
        findViewById(R.id.rl_nomessage_ly_am_gif).setVisibility(View.VISIBLE);
        BabyInfo baby = (BabyInfo) Constants
                .getObject("obj_cur_baby_info");
        if (baby != null && !TextUtils.isEmpty(baby.mac)) {
            // num is the stored count of new messages for this device address.
            int num = AppData.getInstance().getInt(
                    "baby_msg_num_" + baby.mac);
            // reload when the baby changed, the data is older than five minutes or new messages exist
            if (!mLastMac.equals(baby.mac)
                    || mLastUpdateTime + 5 * 60 * 1000 < System
                            .currentTimeMillis() || num > 0) {
                // A different baby resets both types, empties both pages through changeData with a
                // null array and zero count, and returns the pager to the location tab.
                if (!mLastMac.equals(baby.mac)) {
                    mLastMac = baby.mac;
                    mNoMore[MSG_TYPE_LOC] = false;
                    mNoMore[MSG_TYPE_SYS] = false;
                    mMsgNum[MSG_TYPE_LOC] = 0;
                    mMsgNum[MSG_TYPE_SYS] = 0;
                    mMsgLast[MSG_TYPE_LOC] = "0";
                    mMsgLast[MSG_TYPE_SYS] = "0";
                    mLocationMessagePage.changeData(null, 0);
                    mSystemMessagePage.changeData(null, 0);
                    mViewPager.setCurrentItem(0);
                }
                // Posted to run later on the UI thread; it colours the tab dividers for the
                // current pager item, where 0 is the location page, and calls that page's
                // autoShowHeader.
                UIHandler.getInstance().post(new Runnable() {

                    @Override
                    public void run() {
                        int cur = mViewPager.getCurrentItem();
                        if (cur == 0) {
                            findViewById(R.id.v_location_divide_line)
                                    .setBackgroundResource(R.color.black);
                            findViewById(R.id.v_system_divide_line)
                                    .setBackgroundResource(
                                            R.color.color_frame);
                            mLocationMessagePage.autoShowHeader();
                        } else {
                            findViewById(R.id.v_location_divide_line)
                                    .setBackgroundResource(
                                            R.color.color_frame);
                            findViewById(R.id.v_system_divide_line)
                                    .setBackgroundResource(R.color.black);
                            mSystemMessagePage.autoShowHeader();
                        }

                    }
                });
            }
        }
    }

    @Override
    public void onLeave() {
        findViewById(R.id.rl_nomessage_ly_am).setVisibility(View.INVISIBLE);
    }

    @Override
    public void viewHandle(Request data) {

    }

    @Override
    public void netHandle(final Request data) {

        // Only replies to this view's own requests for the three handled APIs are processed; all
        // other requests are ignored.
        if (data != null
                && data.getIntExtra("what_from", -1) == getIdentity()
                && ("get_msg".equals(data
                        .getStringExtra("net_response_api")) || "del_msg"
                        .equals(data.getStringExtra("net_response_api")) || "report_user"
                            .equals(data.getStringExtra("net_response_api")))) {
            // JSON parsing runs on the ThreadHandler worker, and every change to pages or shared
            // state is posted back through UIHandler.
            ThreadHandler.getInstance().send(new Runnable() {

                @Override
                public void run() {
                    String result = data
                            .getStringExtra("net_response_result");
                    JsonParser parser = new JsonParser();
                    JsonObject obj = (JsonObject) parser.parse(result);
                    // response type 0: success, 1: failure
                    switch (data.getIntExtra("net_response_type", -1)) {
                        case 0:
                            Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
                            if (obj == null) {
                                Log.i(TAG, "Invalid response data!");
                                break;
                            }
                            if ("get_msg".equals(data
                                    .getStringExtra("net_response_api"))) {
                                // The data field is read as a JSON array, which Gson maps to a
                                // Message array.
                                JsonArray js_messages = obj.get("data")
                                        .getAsJsonArray();
                                Gson gson = new Gson();
                                final Message[] messages = gson.fromJson(
                                        js_messages,
                                        new TypeToken<Message[]>() {
                                        }.getType());
                                Log.i(TAG, "messages=" + Arrays.toString(messages));
                                if (messages != null && messages.length > 0) {

                                    UIHandler.getInstance().post(
                                            new Runnable() {

                                                @Override
                                                public void run() {
                                                    // The request parameters tell which type and cursor
                                                    // this reply answers. Example: a request sent with
                                                    // type "1" and start "0" maps to MSG_TYPE_SYS and is
                                                    // applied only while the system cursor is still "0",
                                                    // so a reply to a request made before a later
                                                    // refresh or page is discarded.
                                                    ConcurrentHashMap<String, String> params = (ConcurrentHashMap<String, String>) data.getSerializableExtra("net_response_params");
                                                    if (params != null && !TextUtils.isEmpty(params.get("type"))) {
                                                        int type = "1".equals(params.get("type")) ? MSG_TYPE_SYS
                                                                : MSG_TYPE_LOC;
                                                        // ignore responses to outdated requests
                                                        if (mMsgLast[type] != null
                                                                && mMsgLast[type]
                                                                        .equals(params
                                                                                .get("start"))) {
                                                            messageHandler(
                                                                    type,
                                                                    messages);
                                                        }
                                                    }

                                                }
                                            });
                                } else {
                                    // An empty page marks the type exhausted. When nothing is loaded
                                    // yet it also shows the no-message image and empties that page's list.
                                    UIHandler.getInstance().post(
                                            new Runnable() {

                                                @Override
                                                public void run() {
                                                    ConcurrentHashMap<String, String> params = (ConcurrentHashMap<String, String>) data
                                                            .getSerializableExtra("net_response_params");
                                                    if (params != null
                                                            && !TextUtils
                                                                    .isEmpty(params
                                                                            .get("type"))) {
                                                        int type = "1"
                                                                .equals(params
                                                                        .get("type")) ? MSG_TYPE_SYS
                                                                : MSG_TYPE_LOC;
                                                        // Once set, updateMsg stops sending requests for
                                                        // this type until refreshMsg or a baby change in
                                                        // onCome clears the flag.
                                                        mNoMore[type] = true;
                                                    }
                                                    // Any type value other than "1" is handled as the
                                                    // location page here.
                                                    if ("1".equals(params
                                                            .get("type"))) {
                                                        if (mMsgNum[MSG_TYPE_SYS] == 0) {
                                                            img_bg_nomessage
                                                                    .setVisibility(View.VISIBLE);
                                                            mSystemMessagePage
                                                                    .clearItem();
                                                        }
                                                        mSystemMessagePage
                                                                .onLoad();
                                                    } else {
                                                        if (mMsgNum[MSG_TYPE_LOC] == 0) {
                                                            img_bg_nomessage
                                                                    .setVisibility(View.VISIBLE);
                                                            mLocationMessagePage
                                                                    .clearItem();
                                                        }
                                                        mLocationMessagePage
                                                                .onLoad();
                                                    }
                                                }
                                            });
                                }
                            }
                            if ("del_msg".equals(data
                                    .getStringExtra("net_response_api"))) {
                                // A data value of "1" marks a successful delete; the saved type is
                                // then reloaded from its first page.
                                String ret = obj.get("data")
                                        .getAsString();
                                if ("1".equals(ret)) {
                                    UIHandler.getInstance().post(
                                            new Runnable() {

                                                @Override
                                                public void run() {
                                                    refreshMsg(mDelMsgType);
                                                }
                                            });
                                }
                            }
                            if ("report_user".equals(data
                                    .getStringExtra("net_response_api"))) {
                                String ret = obj.get("data")
                                        .getAsString();
                                if ("1".equals(ret)) {
                                    UIHandler.getInstance().post(
                                            new Runnable() {

                                                @Override
                                                public void run() {
                                                }
                                            });
                                }
                            }
                            break;
                        case 1:
                            Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
                            if (obj == null) {
                                Log.i(TAG, "Invalid response data!");
                                break;
                            }
                            // On failure the data field is read as a string; a non-empty message
                            // for a fetch or delete stops the loading indicators on both pages and
                            // leaves their items unchanged.
                            final String str = obj != null ? obj.get("data")
                                    .getAsString() : "";
                            Log.i(TAG, " " + str);
                            UIHandler.getInstance().post(new Runnable() {

                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(str)
                                            && ("get_msg".equals(data
                                                    .getStringExtra("net_response_api")) || "del_msg"
                                                    .equals(data.getStringExtra("net_response_api")))) {
                                        mLocationMessagePage.onLoad();
                                        mSystemMessagePage.onLoad();
                                    }
                                }
                            });

                            break;
                    }
                }
            });
        }
    }

    /**
     * Applies one accepted page; the current count becomes changeData's init_num, so the first
     * page replaces the list and later pages append. Example: a first page of 20 sets the count to
     * 20 and the cursor to the 20th msg_id with the type still open; a following page of 7
     * appends, raises the count to 27 and marks the type exhausted.
     */
    private void messageHandler(int type, Message[] messages) {
        if (messages != null && messages.length > 0) {
            if (type == MSG_TYPE_SYS) {
                mSystemMessagePage.changeData(messages, mMsgNum[type]);
            } else {
                mLocationMessagePage.changeData(messages, mMsgNum[type]);
            }
            mMsgNum[type] += messages.length;
            // The cursor advances only when the last message has an id; otherwise the next request
            // reuses the previous cursor.
            if (!TextUtils.isEmpty(messages[messages.length - 1].msg_id)) {
                mMsgLast[type] = messages[messages.length - 1].msg_id;
            }
            // a page shorter than the requested 20 means there is nothing more to load
            if (messages.length < 20) {
                mNoMore[type] = true;
            }
        } else {
            if (type == MSG_TYPE_SYS) {
                mSystemMessagePage.onLoad();
            } else {
                mLocationMessagePage.onLoad();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks pass through MonkeyClick, which is given this view as its callback handler for
        // onClickMonkey.
        MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
    }

    @Override
    public void onClickMonkey(int clickid, String par1, String par2,
            AdapterView<?> parent, View view, int position) {
        if (view != null) {
            // The no-message image is hidden first and shown again only if the selected tab has
            // nothing loaded and is already exhausted.
            img_bg_nomessage.setVisibility(View.INVISIBLE);
            Request rqt = new Request();
            rqt.putExtra("view_action_type", 0);

            switch (view.getId()) {
                case R.id.bar_rl_left:
                    // The back button sends action type 3 to the main activity view, replacing the
                    // default 0 set above.
                    rqt.putExtra("view_action_type", 3);
                    this.updateView(R.id.activity_main, rqt);
                    break;
                case R.id.btn_location_msg:
                    // An empty location tab shows its list header; the divider colours then mark
                    // this tab as selected.
                    if (mMsgNum[MSG_TYPE_LOC] == 0) {
                        mLocationMessagePage.autoShowHeader();
                    }
                    if (mMsgNum[MSG_TYPE_LOC] == 0 && mNoMore[MSG_TYPE_LOC]) {
                        img_bg_nomessage.setVisibility(View.VISIBLE);
                    }
                    mViewPager.setCurrentItem(0);
                    findViewById(R.id.v_location_divide_line).setBackgroundResource(
                            R.color.color_msg_title_divide_select);
                    findViewById(R.id.v_system_divide_line).setBackgroundResource(
                            R.color.color_msg_title_divide_normal);
                    break;
                case R.id.btn_system_msg:
                    if (mMsgNum[MSG_TYPE_SYS] == 0) {
                        mSystemMessagePage.autoShowHeader();
                    }
                    if (mMsgNum[MSG_TYPE_SYS] == 0 && mNoMore[MSG_TYPE_SYS]) {
                        img_bg_nomessage.setVisibility(View.VISIBLE);
                    }
                    mViewPager.setCurrentItem(1);
                    findViewById(R.id.v_location_divide_line).setBackgroundResource(
                            R.color.color_msg_title_divide_normal);
                    findViewById(R.id.v_system_divide_line).setBackgroundResource(
                            R.color.color_msg_title_divide_select);
                    break;
            }
        }
    }

    /**
     * Serves the pre-built page views in list order; the same view objects are added and removed
     * rather than recreated.
     */
    class AdapterViewpage extends PagerAdapter {

        private List<View> mViews;

        public AdapterViewpage(List<View> mViews) {
            this.mViews = mViews;
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inserted at child index 0 of the container and also returned as the key
            // that isViewFromObject compares by identity.
            container.addView(mViews.get(position), 0);
            return mViews.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so it removes and re-adds them.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(View view, int index) {
            return null;
        }
    }

    @Override
    public void onSkinChange() {
        changeSkin();
    }

    /**
     * Resets the title bar text and back icon; called from onCome and onSkinChange so both pick up
     * the current skin.
     */
    public void changeSkin() {
        Bar.showTitleView(ViewMessage.this, Bar.SHOW_TEXT, R.string.message_list);
        Bar.showLeftView(ViewMessage.this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
    }

}
