/*
 * Builds the request parameter sets for the app's server API calls, each as a Params object tagged
 * with an API key through setAPIKey. Every builder except getDownloadResParam follows one order:
 * create the Params, add the shared client fields through addCommonParams, add the request's own
 * fields, then put a _sign value that JniInterface.getEncData derives from
 * param.getParamSortString(). The shared fields come from static state that init stores, so init
 * has to run before any builder, or those fields go out as empty strings. MAC addresses pass
 * through getValidMac before they are added, and bulk JSON payloads are GZIP-compressed and
 * Base64-encoded first.
 */
package com.albevia.budiu.framework.api;

import android.util.Base64;

import com.albevia.budiu.framework.utils.GZIPUtil;
import com.albevia.budiu.framework.utils.JniInterface;
import com.albevia.budiu.framework.utils.MD5Utils;

/**
 * API 参数拼接
 * @ClassName: APIParams
 */
public class APIParams {
    private static final String TAG = APIParams.class.getSimpleName();

    /**
     * These three values are read by addCommonParams for every signed request. They start empty
     * and only init replaces them, so requests built before init carry empty cver, sysver and
     * partner values.
     */
    private static String clientVersion = "";
    private static String systemVersion = "";
    private static String partner = "";

    /**
     * Expects a colon-style MAC of at least 17 characters and returns its six byte pairs in
     * reverse order with the separators dropped. For example, "11:22:33:44:55:66" becomes
     * "665544332211". The characters at indexes 2, 5, 8, 11 and 14 are skipped whatever they are.
     * A null mac throws NullPointerException, and a string shorter than 17 throws
     * StringIndexOutOfBoundsException.
     */
    public static String getValidMac(String mac) {
        String new_mac = "";
        // Counting j down from 5 to 0 reads the pair at offset j*3 each time, starting from
        // substring(15,17) and ending at substring(0,2). Appending in that order is what reverses
        // the bytes.
        for (int j = 5; j >= 0; j--) {
            new_mac = new_mac + mac.substring(j * 3, j * 3 + 2);
        }
        return new_mac;
    }

    /**
     * Each constant is the literal key the server receives, so renaming a value changes the
     * request, and with it the sorted string that is signed.
     */
    public static final String NAME_CVER = "cver";// 客户端版本
    public static final String NAME_SYSVER = "sysver";// 设备系统版本
    public static final String NAME_PARTNER = "partner";// 合作方ID

    /**
     * Key for the signature. Every signing builder puts it after all other fields, so the
     * signature covers them but not itself.
     */
    public static final String NAME_SIGN = "_sign";
    public static final String NAME_PID = "pid";
    public static final String NAME_VCODE = "vcode";
    public static final String NAME_CODE = "code";
    public static final String HARDWARE_IMEI = "imei";

    public static final String NAME_MAC = "mac";
    public static final String NAME_VERSION = "version";
    public static final String NAME_LNG = "lng";
    public static final String NAME_LAT = "lat";
    public static final String NAME_GENDER = "gender";
    public static final String NAME_BLUETOOTH = "bluetooth";
    public static final String NAME_ICON = "icon";
    public static final String NAME_NICKNAME = "nickname";
    public static final String NAME_TEXT = "text";
    public static final String NAME_CLASS = "class";
    public static final String NAME_FENCE_ID = "fence_id";
    public static final String NAME_SOS_ID = "sos_id";
    public static final String NAME_USER_ID = "user_id";
    public static final String NAME_CHANNEL_ID = "channel_id";
    public static final String NAME_LNGLAT = "lnglat";
    /**
     * Filled by addCommonParams with the current Unix time in whole seconds, not milliseconds.
     */
    public static final String NAME_TIME = "_time";
    public static final String NAME_TITLE = "title";
    public static final String NAME_FENCE_NAME = "fence_name";
    public static final String NAME_CONTENT = "content";
    public static final String NAME_RANGE = "range";
    public static final String NAME_START_TM = "start_tm";
    public static final String NAME_CTIME = "ctime";
    public static final String NAME_SYSTEM = "system";
    public static final String NAME_CLIENT = "client";
    /**
     * Declares two keys at once: baby_icon is used by set_button_info, while hicon is not used by
     * any builder here.
     */
    public static final String NAME_BABYHICON = "baby_icon", NAME_HICON = "hicon";
    public static final String NAME_HEIGHT = "height", NAME_WEIGHT = "weight";
    public static final String NAME_BIRTHDAY = "birthday";
    public static final String NAME_ROLE = "role";
    public static final String NAME_TYPE = "type";
    public static final String NAME_MSG = "msg";
    public static final String NAME_MSGID = "msgid";
    public static final String NAME_START_DATE = "start_date";
    public static final String NAME_START = "start";
    public static final String NAME_END_DATE = "end_date";
    public static final String NAME_END = "end";
    /**
     * The server key for a radius is the single letter "r"; only insert_msg sends it.
     */
    public static final String NAME_RADIUS = "r";
    public static final String NAME_SERNO = "serno";
    public static final String NAME_PWD = "pwd";
    public static final String NAME_ENABLE = "enable";
    public static final String NAME_VERCODE = "vercode";
    public static final String NAME_RUID = "ruid";

    public static final String NAME_NAME = "name";
    /**
     * Holds the same "role_icon" string as NAME_ROLEICOM below. set_button_info uses this constant
     * and bind_button uses the other, but both send the identical key.
     */
    public static final String NAME_ROLE_ICO = "role_icon";
    public static final String NAME_DATE = "date";
    public static final String NAME_DATA = "data";
    public static final String NAME_JIFEN_EVENT = "event";
    public static final String NAME_UID = "uid";

    public static final String NAME_REGISTRATION_ID = "registration_id";
    public static final String NAME_ROLEICOM = "role_icon";

    /**
     * Stores the client version, system version and partner ID in the shared static fields, where
     * addCommonParams reads them. A later call overwrites the earlier values for every request
     * built afterwards.
     */
    public static void init(String clientVer, String systemVer, String partner) {
        clientVersion = clientVer;
        systemVersion = systemVer;
        // The parameter shadows the static field, so the class name is needed to assign the field.
        APIParams.partner = partner;
    }

    /**
     * Builds a local download descriptor rather than a signed server call. It carries only the
     * resource URL and the local path, with no common fields and no _sign.
     */
    public static Params getDownloadResParam(String url, String path) {

        Params param = new Params().setAPIKey("download_res");
        param.put("res_url", url);
        param.put("name_res_local_path", path);
        return param;
    }

    // 添加公共参数
    private static Params addCommonParams(Params param) {
        // Returns the argument untouched when it is null. Otherwise it adds fields to the same
        // object and returns it, so callers can reassign param without losing earlier entries.
        if (param != null) {
            param.put(NAME_CVER, clientVersion);
            param.put(NAME_SYSVER, systemVersion);
            param.put(NAME_PARTNER, partner);
            // Integer division truncates milliseconds to seconds. For example, 1234567890123 ms
            // becomes "1234567890", so two requests built within the same second carry the same
            // _time.
            param.put(NAME_TIME, String.valueOf(System.currentTimeMillis() / 1000));
        }
        return param;
    }

    // 校验手机号是否存在
    public static Params getUserIsExistsParam(String pid) {
        Params param = new Params().setAPIKey("user_exists");
        // Common fields go in before the request fields. Both sets are in the map by the time the
        // sort string is taken for signing, so both are covered by the signature.
        param = addCommonParams(param);
        param.put(NAME_PID, pid);
        // getParamSortString() is evaluated before put runs, so the string fed to getEncData does
        // not yet contain _sign. Any field put after this line would not be covered by the
        // signature.
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 获取验证码
    public static Params getUserVercodeParam(String pid) {
        Params param = new Params().setAPIKey("get_vercode");
        param = addCommonParams(param);
        param.put(NAME_PID, pid);
        // Same fields as user_exists; only the API key differs.
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 校验验证码是否正确
    public static Params getUserVercodeExistParam(String pid, String cdkey) {
        Params param = new Params().setAPIKey("code_exit");
        param = addCommonParams(param);
        param.put(NAME_PID, pid);
        // The verification code goes under "code", which is a different key from "vercode" used by
        // the password and registration calls.
        param.put(NAME_CODE, cdkey);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 设置密码
    public static Params getSetPwdParam(String pid, String password, String vercode) {
        Params param = new Params().setAPIKey("user_edit");
        param = addCommonParams(param);
        param.put(NAME_PID, pid);
        param.put(NAME_PWD, password);
        // Sends the phone ID, the password as passed in, and the verification code under
        // "vercode".
        param.put(NAME_VERCODE, vercode);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 校验蓝牙是否绑定
    public static Params getUserBluetoothExistsParam(String uid, String mac) {
        Params param = new Params().setAPIKey("button_exists");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        // The MAC is normalised here, so the caller passes the colon form and the server receives
        // the reversed, separator-free form.
        param.put(NAME_MAC, getValidMac(mac));
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // app用户注册
    public static Params getBluetoothUserRegisterParam(String pid, String password, String vercode) {
        Params param = new Params().setAPIKey("user_register");
        param = addCommonParams(param);
        param.put(NAME_PID, pid);
        param.put(NAME_PWD, password);
        param.put(NAME_VERCODE, vercode);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // app用户登录
    public static Params getBluetoothUserUserLoginParam(String pid, String password) {
        Params param = new Params().setAPIKey("user_login");
        param = addCommonParams(param);
        param.put(NAME_PID, pid);
        // The password is hashed with MD5Utils.getMD5 before it is added, so the sort string and
        // the signature cover the hash rather than the plain text.
        param.put(NAME_PWD, MD5Utils.getMD5(password));
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 绑定推送百度云
    public static Params getBluetoothBindPusherParam(String uid, String mac, String push_id, String push_channel) {
        Params param = new Params().setAPIKey("bind_pusher");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        param.put(NAME_MAC, getValidMac(mac));
        param.put(NAME_USER_ID, push_id);
        param.put(NAME_CHANNEL_ID, push_channel);
        // The client type is fixed to "android", and this constant is included in the signed
        // string.
        param.put(NAME_CLIENT, "android");
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 绑定推送极光云
    public static Params getBluetoothBindJPusherParam(String uid, String push_id) {
        Params param = new Params().setAPIKey("bind_jpush");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        // The push ID goes under registration_id and no MAC is sent, unlike bind_pusher, which
        // uses user_id and channel_id.
        param.put(NAME_REGISTRATION_ID, push_id);
        param.put(NAME_CLIENT, "android");
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 绑定宝贝
    public static Params getBluetoothBindBabyParam(String uid, String mac, String gender, String bluetooth, String icon, String nickname, String role, String role_icon, String lng, String lat) {
        Params param = new Params().setAPIKey("bind_button");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        param.put(NAME_MAC, getValidMac(mac));
        param.put(NAME_GENDER, gender);
        param.put(NAME_BLUETOOTH, bluetooth);
        param.put(NAME_ICON, icon);
        param.put(NAME_NICKNAME, nickname);
        // role and role_icon are passed through unchanged; lng and lat also arrive as strings, and
        // no number formatting happens here.
        param.put(NAME_ROLE, role);//关系
        param.put(NAME_ROLEICOM, role_icon);//关系图标
        param.put(NAME_LNG, lng);
        param.put(NAME_LAT, lat);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // app版本检测
    public static Params getGetCheckVersionParam(String system, String version) {
        // "version" is both the API key and a field name here. setAPIKey sets the endpoint, while
        // NAME_VERSION carries the version value.
        Params param = new Params().setAPIKey("version");
        param = addCommonParams(param);
        param.put(NAME_SYSTEM, system);
        param.put(NAME_VERSION, version);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 手表固件更新
    public static Params getFirmwareUpdateParam(String version) {
        Params param = new Params().setAPIKey("update_bin");
        param = addCommonParams(param);
        // Only the version and the common fields are sent; no user or device is identified.
        param.put(NAME_VERSION, version);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 插入坐标
    public static Params getReportLocParam(String mac, String lng, String lat) {
        Params param = new Params().setAPIKey("insert_track");
        param = addCommonParams(param);
        // Sends no uid; the track is tied only to the normalised MAC.
        param.put(NAME_MAC, getValidMac(mac));
        param.put(NAME_LNG, lng);
        param.put(NAME_LAT, lat);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 解绑宝贝
    public static Params getUserBluetoothUnbindParam(String uid, String mac) {
        Params param = new Params().setAPIKey("unbind_button");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        param.put(NAME_MAC, getValidMac(mac));
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 删除系统消息
    public static Params getUserBluetoothDelMsgParam(String pid, String mac, String msgid) {
        Params param = new Params().setAPIKey("del_msg");
        param = addCommonParams(param);
        // This call identifies the user by pid, where most device calls use uid.
        param.put(NAME_PID, pid);
        param.put(NAME_MAC, getValidMac(mac));
        param.put(NAME_MSGID, msgid);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 获取绑定列表
    public static Params getUserBluetoothListParam(String uid) {
        Params param = new Params().setAPIKey("get_bind_list");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 设置宝贝信息
    public static Params getGetEditBabyParam(String uid, String mac, String name, String gender, String relation, String babyicon, String role_icon, String birthday, String height, String weight) {
        Params param = new Params().setAPIKey("set_button_info");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        param.put(NAME_MAC, getValidMac(mac));
        param.put(NAME_NAME, name);
        param.put(NAME_GENDER, gender);
        param.put(NAME_ROLE, relation);
        // The baby's icon goes under baby_icon, and the relation value goes under role.
        param.put(NAME_BABYHICON, babyicon);
        param.put(NAME_ROLE_ICO, role_icon);
        param.put(NAME_BIRTHDAY, birthday);
        param.put(NAME_HEIGHT, height);
        param.put(NAME_WEIGHT, weight);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 反馈
    public static Params getUserBluetoothReportUserParam(String uid, String msg) {
        Params param = new Params().setAPIKey("report_user");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        param.put(NAME_MSG, msg);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 宝贝轨迹
    public static Params getUserBluetoothGetTrackParam(String uid, String mac) {
        Params param = new Params().setAPIKey("get_track");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        param.put(NAME_MAC, getValidMac(mac));
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 意见反馈
    public static Params getGetFeedBackParam(String uid, String f_type, String f_text, String f_class) {
        Params param = new Params().setAPIKey("set_feedback");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        // type, text and class are sent as given; class is only a key name here.
        param.put(NAME_TYPE, f_type);
        param.put(NAME_TEXT, f_text);
        param.put(NAME_CLASS, f_class);


        // Signed after the four feedback fields, so all of them are covered.
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 家人关系
    public static Params getGetBindRelationListParam(String uid, String mac) {
        Params param = new Params().setAPIKey("get_kin");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        param.put(NAME_MAC, getValidMac(mac));
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 获取系统消息
    public static Params getUserBluetoothGetMsgParam(String uid, String mac, String start, String end, String type) {
        Params param = new Params().setAPIKey("get_msg");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        param.put(NAME_MAC, getValidMac(mac));
        // The range bounds and the message type are passed through as strings under start, end and
        // type, with no checks here.
        param.put(NAME_START, start);
        param.put(NAME_END, end);
        param.put(NAME_TYPE, type);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 获取未读消息数目
    public static Params getUserBluetoothGetMsgNumParam(String uid, String mac) {
        // Same uid and MAC shape as the track, kin and SOS builders; only the API key differs.
        Params param = new Params().setAPIKey("get_unread_num");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        param.put(NAME_MAC, getValidMac(mac));
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 开启SOS
    public static Params getUserBluetoothActitateSOSParam(String uid, String mac) {
        Params param = new Params().setAPIKey("activate_sos");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        param.put(NAME_MAC, getValidMac(mac));
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 关闭SOS
    public static Params getUserBluetoothCloseSOSParam(String uid, String mac, String sos_id) {
        Params param = new Params().setAPIKey("close_sos");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        param.put(NAME_MAC, getValidMac(mac));
        // sos_id identifies which SOS to close; activate_sos sends no such ID.
        param.put(NAME_SOS_ID, sos_id);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 注销
    public static Params getUserBluetoothLogoutParam(String uid) {
        Params param = new Params().setAPIKey("user_logout");
        param = addCommonParams(param);
        // Only the uid and the common fields are sent.
        param.put(NAME_UID, uid);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 手表插入系统消息
    public static Params getUserBluetoothInsertMsgParam(String uid, String mac, String lng, String lat, String title, String content, String ctime, String radius) {
        Params param = new Params().setAPIKey("insert_msg");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        param.put(NAME_MAC, getValidMac(mac));
        param.put(NAME_LNG, lng);
        param.put(NAME_LAT, lat);
        param.put(NAME_TITLE, title);
        param.put(NAME_CONTENT, content);
        param.put(NAME_CTIME, ctime);
        // The radius goes under the one-letter key "r", alongside coordinates, title, content and
        // ctime.
        param.put(NAME_RADIUS, radius);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    // 批量插入轨迹
    public static Params getUserBluetoothUploadLocJsonParam(String json) {
        // Compression runs before the Params is built. If getCompress returns null, the data field
        // is left out, but the request is still signed and returned, with only the common fields.
        byte[] data = GZIPUtil.getCompress(json);
        Params param = new Params().setAPIKey("bat_insert_track");
        param = addCommonParams(param);
        if (data != null) {
            // Base64.DEFAULT breaks output into lines and ends it with a newline. The regex
            // removes whitespace, tabs, CR, LF and '*', so the value is one continuous string
            // before it enters the signed sort string.
            param.put(NAME_DATA, Base64.encodeToString(data, Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", ""));
        }
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    //获取指定日期健康和计步数据
    public static Params getHealthHomeNew(String uid, String mac, String date) {
        Params param = new Params().setAPIKey("get_health_data_by_date");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        param.put(NAME_MAC, getValidMac(mac));
        param.put(NAME_DATE, date);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    //手表插入健康数据
    public static Params getHealthUpdateSteps(String uid, String mac, String json) {
        // Same compress-then-encode path as bat_insert_track, with uid and the normalised MAC
        // added. A null compression result again omits only the data field.
        byte[] data = GZIPUtil.getCompress(json);
        Params param = new Params().setAPIKey("insert_health_data");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        param.put(NAME_MAC, getValidMac(mac));
        if (data != null) {
            param.put(NAME_DATA, Base64.encodeToString(data, Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", ""));
        }
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    //同步服务器时间
    public static Params getServerTime() {
        // Carries just the common fields and a signature. Its own _time holds the client clock in
        // seconds.
        Params param = new Params().setAPIKey("get_server_time");
        param = addCommonParams(param);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }


    //开启自动连接功能
    public static Params getOpenAutoConnParam(String uid, String mac) {
        // Pairs with close_safe below: the two builders send the same fields and differ only in
        // the API key.
        Params param = new Params().setAPIKey("activate_safe");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        param.put(NAME_MAC, getValidMac(mac));
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    //关闭自动连接功能
    public static Params getCloseAutoConnParam(String uid, String mac) {
        Params param = new Params().setAPIKey("close_safe");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        param.put(NAME_MAC, getValidMac(mac));
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    //获取邀请码
    public static Params getInvitationCode(String uid, String mac) {
        Params param = new Params().setAPIKey("bind_invite");
        param = addCommonParams(param);
        // Requests an invitation code for the device given by uid and the normalised MAC.
        param.put(NAME_UID, uid);
        param.put(NAME_MAC, getValidMac(mac));
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    //校验邀请码
    public static Params getCheckInvitationCode(String vcode) {
        Params param = new Params().setAPIKey("verify_invite");
        param = addCommonParams(param);
        // The invitation code goes under "vcode", separate from both "code" and "vercode".
        param.put(NAME_VCODE, vcode);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    //取消绑定其他用户
    public static Params getUnbindOtherUser(String uid, String mac, String ruid) {
        Params param = new Params().setAPIKey("rm_bind");
        param = addCommonParams(param);
        param.put(NAME_UID, uid);
        param.put(NAME_MAC, getValidMac(mac));
        // ruid names the other user to remove, while uid and mac identify the caller and the
        // device.
        param.put(NAME_RUID, ruid);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }

    //手表定时开关机时间
    public static Params getHardwareOnlineTime(String imei) {
        Params param = new Params().setAPIKey("safe_time");
        param = addCommonParams(param);
        // The device is identified by IMEI under "imei", so getValidMac is not applied here.
        param.put(HARDWARE_IMEI, imei);
        param.put(NAME_SIGN, JniInterface.getEncData(param.getParamSortString()));
        return param;
    }
}
