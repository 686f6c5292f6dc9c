/*
 * Numbers 72 message kinds from 0 to 71 and pairs each number with a row of resource ids in
 * msg_configs, listing the views, fragments and activities for that message. The constants are
 * plain ints that serve as row indexes, so their values and the row order must change together.
 */
package com.albevia.budiu.app.config;

import com.albevia.budiubutton.R;

/**
 * Has only static members, so there is no need to create an instance.
 */
public class MsgConfig {
	
	/**
	 * Values start at zero because each one is used directly as a row index; row 0 lists
	 * view_baby_info and view_bindlist.
	 */
	public static final int MSG_DOWNLOAD_USER_IMG = 0;
	
	public static final int MSG_DOWNLOAD_BABY_IMG = 1;
	
	public static final int MSG_LOGIN = 2;
	
	/**
	 * Rows 3 and 4, for this constant and MSG_ACT_VARI_GOTO, each hold a single fragment id:
	 * fragment_map and fragment_variable.
	 */
	public static final int MSG_ACT_MAP_GOTO = 3;

	public static final int MSG_ACT_VARI_GOTO = 4;

	public static final int MSG_USERISEXISTS = 5;

	/**
	 * Row 6 lists four targets, the two phone entry views plus view_registe_identycode and
	 * view_forget_password_cdkey. Row 5, for MSG_USERISEXISTS, lists only the two phone views.
	 */
	public static final int MSG_GETVERCODE = 6;

	public static final int MSG_VERCODEEXIST = 7;

	/**
	 * Row 8 targets only view_registe_user, the same single target as row 48 for
	 * MSG_BLUETOOTH_REGISTE.
	 */
	public static final int MSG_REGISTE = 8;

	public static final int MSG_BINDDEVICE = 9;

	public static final int MSG_BIND_PUSHER = 10;

	public static final int MSG_TIP_INFO = 11;

	public static final int MSG_GET_TRACK = 12;

	public static final int MSG_GET_FENCE = 13;

	public static final int MSG_GET_MSG_NUM = 14;

	public static final int MSG_BABY_LIST = 15;

	public static final int MSG_BABY_STATUS = 16;

	public static final int MSG_SETTINGS = 17;

	public static final int MSG_BIND_BABY = 18;

	public static final int MSG_UNBIND_BABY = 19;

	/**
	 * Row 20 targets view_personal_settings and view_system_settings.
	 */
	public static final int MSG_QUIT_USER = 20;

	public static final int MSG_EDIT_USER = 21;

	public static final int MSG_EDIT_BABY = 22;

	public static final int MSG_FEED_BACK = 23;

	public static final int MSG_BABY_BINDLIST = 24;

	public static final int MSG_BABY_MSG = 25;

	public static final int MSG_DEL_BABY_MSG = 26;

	public static final int MSG_ENABLE_FENCE = 27;

	public static final int MSG_DISABLE_FENCE = 28;

	public static final int MSG_SAFE_INFO = 29;

	public static final int MSG_HEALTH_INFO = 30;

	public static final int MSG_CHECK_VERSION = 31;

	public static final int MSG_DEL_FENCE = 32;

	public static final int MSG_RESET_PWD = 33;

	public static final int MSG_HEALTH_TRACK = 34;
	
	public static final int MSG_HEALTH_PKSHARE = 35;
	
	public static final int MSG_HEALTH_HOME = 36;
	
	/**
	 * Row 37 points only at view_login_acount.
	 */
	public static final int MSG_USER_BUDIU_EXP = 37;
	
	public static final int MSG_USER_DEL_EXP = 38;
	
	public static final int MSG_GET_REPORT_INFO = 39;
	
	public static final int MSG_ACTIVATE_CHIP = 40;
	
	public static final int MSG_GET_ACTIVATE_STATUS = 41;
	
	/**
	 * Row 42 lists three targets: view_safe, view_health_pkshare and view_feedback_edit.
	 */
	public static final int MSG_INTEGRAL_EVENT = 42;
	
	public static final int MSG_BAIDU_PUSH = 43;
	
	/**
	 * Row 44 repeats row 34's single target, activity_track_map, so this message and
	 * MSG_HEALTH_TRACK share one destination.
	 */
	public static final int MSG_HEALTH_TRACK_DATE = 44;
	
	public static final int MSG_REPORT_LOC = 45;
	
	public static final int MSG_BLUETOOTH_UPDATE_BIN = 46;
	
	public static final int MSG_BLUETOOTH_BIND_PUSHER = 47;

	public static final int MSG_BLUETOOTH_REGISTE = 48;
	
	public static final int MSG_BLUETOOTH_BABY_MSG = 49;
	
	public static final int MSG_BLUETOOTH_BIND_BUTTON = 50;

	public static final int MSG_BLUETOOTH_DEVICE_EXIST = 51;

	/**
	 * Row 52 has four targets: activity_entry, view_login_acount, view_baby_relation_add and
	 * view_forget_password_reset.
	 */
	public static final int MSG_BLUETOOTH_LOGIN = 52;

	public static final int MSG_BLUETOOTH_UNBIND = 53;

	public static final int MSG_BLUETOOTH_DEL_MSG = 54;

	public static final int MSG_BLUETOOTH_LIST = 55;

	public static final int MSG_BLUETOOTH_REPORT_USER = 56;

	public static final int MSG_BLUETOOTH_GET_TRACK = 57;

	public static final int MSG_BLUETOOTH_GET_MSG_NUM = 58;

	public static final int MSG_BLUETOOTH_ACTIVATE_SOS = 59;

	public static final int MSG_BLUETOOTH_CLOSE_SOS = 60;

	public static final int MSG_BLUETOOTH_UPLOAD_JSON = 61;

	/**
	 * Rows 57 to 61 each list only view_safe, while row 62, for this constant, lists view_message.
	 */
	public static final int MSG_BLUETOOTH_GET_MSG = 62;

	public static final int MSG_BLUETOOTH_LOGOUT = 63;

	public static final int MSG_HEALTH_UPLOAD_STEPS = 64;

	public static final int MSG_GET_SERVER_TIME = 65;

	public static final int MSG_SAFE_OPEN_AUTOCONN = 66;

	public static final int MSG_SAFE_CLOSE_AUTOCONN = 67;

	public static final int MSG_GET_INVITATION_CODE = 68;

	public static final int MSG_CHECK_INVITATION_CODE = 69;

	public static final int MSG_UNBIND_OTHER_USER = 70;

	/**
	 * Highest value. msg_configs has exactly 72 rows, so view_safe_guard sits at index 71, and a
	 * new message needs value 72 together with a row appended after this one.
	 */
	public static final int MSG_HARDWARE_ONLINE_TIME = 71;
	
	/**
	 * Indexed by the MSG_* constants above. For example, msg_configs[MSG_LOGIN] is row 2:
	 * view_login, activity_main, activity_entry, view_bind_device and view_baby_info. Rows holding
	 * only -1 name no view id but keep every later row aligned with its constant; this applies to
	 * MSG_USER_DEL_EXP, MSG_REPORT_LOC, MSG_BLUETOOTH_UPDATE_BIN and MSG_BLUETOOTH_BABY_MSG.
	 * Removing or reordering a row shifts every later message onto the
	 * wrong targets. The array is public, static and not final, so any class can replace it or
	 * change its rows.
	 */
	public static int[][] msg_configs = new int[][]
			{
			
			{	R.id.view_baby_info,R.id.view_bindlist},
			{	R.id.view_baby_info,R.id.view_setting},
			{	R.id.view_login,R.id.activity_main,R.id.activity_entry, R.id.view_bind_device, R.id.view_baby_info},
			{	R.id.fragment_map},
			{	R.id.fragment_variable},
			{R.id.view_registe_phone, R.id.view_forget_password_phone},
			{R.id.view_registe_phone, R.id.view_forget_password_phone, R.id.view_registe_identycode, R.id.view_forget_password_cdkey},
			{R.id.view_registe_identycode, R.id.view_forget_password_cdkey	},
			{R.id.view_registe_user},
			{R.id.view_bind_device, R.id.view_bind_hand,R.id.view_safe, R.id.view_setting},
			{R.id.view_safe},
			{R.id.view_safe},
			{R.id.view_safe},
			{R.id.view_safe, R.id.view_fencelist},
			{R.id.view_safe},
			{R.id.view_safe, R.id.view_setting},
			{R.id.view_safe},
			{R.id.view_setting},
			{R.id.view_baby_info},
			{R.id.view_setting, R.id.view_safe, R.id.view_monit_baby},
			{R.id.view_personal_settings, R.id.view_system_settings},
			{R.id.view_personal_settings, R.id.view_user_name, R.id.view_setting},
			{R.id.view_monit_baby, R.id.view_baby_name, R.id.view_baby_height,R.id.view_baby_weight,
				R.id.view_sex_select, R.id.view_baby_relation_add, R.id.view_set_baby_face},
			{R.id.view_feedback_edit},
			{R.id.view_bindlist, R.id.view_monit_baby},
			{R.id.view_message},
			{R.id.view_message},
			{R.id.view_fencelist},
			{R.id.view_fencelist},
			{R.id.view_safe},
			{R.id.view_health},
			{R.id.view_about_us, R.id.activity_main},
			{R.id.view_fencelist},
			{R.id.view_forget_password_reset},
			{R.id.activity_track_map},
			{R.id.view_health_pkshare},
			{R.id.view_health},
			{R.id.view_login_acount},
			{-1},
			{R.id.view_safe},
			{R.id.view_safe},
			{R.id.view_safe},
			{R.id.view_safe, R.id.view_health_pkshare, R.id.view_feedback_edit},
			{R.id.view_safe},
			{R.id.activity_track_map},
			{-1},
			{-1},
			{R.id.view_safe},
			{R.id.view_registe_user},
			{-1},
			{R.id.view_baby_relation_add},
			{R.id.view_safe},
			{R.id.activity_entry, R.id.view_login_acount, R.id.view_baby_relation_add,
					R.id.view_forget_password_reset},
			{R.id.view_monit_baby},
			{R.id.view_message},
			{R.id.view_safe, R.id.view_setting},
			{R.id.view_bindlist, R.id.view_message},
			{R.id.view_safe},
			{R.id.view_safe},
			{R.id.view_safe},
			{R.id.view_safe},
			{R.id.view_safe},
			{R.id.view_message},
			{R.id.view_safe, R.id.view_setting, R.id.view_system_settings},
			{R.id.view_health},
			{R.id.view_device_scan},
			{R.id.view_safe},
			{R.id.view_safe},
			{R.id.view_send_invitation_code},
			{R.id.view_check_invitation_code},
			{R.id.view_bindlist},
			{R.id.view_safe_guard},
		};
}
