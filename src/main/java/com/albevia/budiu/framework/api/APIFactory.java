/*
 * Builds a lookup table from short endpoint names to full request URLs. Each name constant is both
 * the lookup key and the last path segment of its URL. The static block fills the shared url_map
 * once, when the class is initialized, by appending each registered name to the domain from
 * getButtonAPIDomain. Callers then pass a name to getAPI to get the URL. Names the static block
 * does not register, such as BAIDU_PUSH, DOWNLOAD_RES or NAME_RES_URL, have no entry, so getAPI
 * returns null for them.
 */
package com.albevia.budiu.framework.api;

import java.util.concurrent.ConcurrentHashMap;

public class APIFactory {
	/**
	 * Charset name in the form that the standard URL encoding and decoding calls take.
	 */
	public static final String URL_ENCODE  	= "UTF-8" ;
	/**
	 * The Unicode byte order mark as a one-character string, for code that needs to find or strip
	 * it at the start of response text.
	 */
	public static final String UTF8_BOM =  "\uFEFF";

	////////////////
	//user related
	////////////////

	public static final String USER_IS_EXISTS = "user_exists" ;
	/**
	 * Each value here becomes a URL path segment as is, so changing a value changes both the key
	 * callers look up and the server path; for example USER_BIND_BUTTON maps to BUTTON_DOMAIN
	 * followed by "bind_button".
	 */
	public static final String USER_BIND_BUTTON = "bind_button" ;
	public static final String USER_BLUETOOTH_EXISTS = "button_exists" ;
	public static final String USER_BLUETOOTH_LOGIN = "user_login" ;
	public static final String USER_BLUETOOTH_UNBIND = "unbind_button" ;
	public static final String USER_BLUETOOTH_LIST = "get_bind_list" ;
	public static final String USER_BLUETOOTH_REPORT_USER = "report_user" ;
	public static final String USER_BLUETOOTH_INSERT_TRACK = "insert_track" ;
	public static final String USER_BLUETOOTH_GET_TRACK = "get_track" ;
	public static final String USER_BLUETOOTH_GET_MSG_NUM = "get_unread_num" ;
	public static final String USER_BLUETOOTH_INSERT_MSG = "insert_msg" ;
	public static final String USER_BLUETOOTH_GET_MSG = "get_msg" ;
	public static final String USER_BLUETOOTH_ACTIVATE_SOS = "activate_sos";
	public static final String USER_BLUETOOTH_CLOSE_SOS = "close_sos";
	public static final String USER_BLUETOOTH_DEL_MSG = "del_msg";
	public static final String USER_BLUETOOTH_BIND_PUSHER = "bind_pusher";
	public static final String USER_BLUETOOTH_BIND_JPUSHER = "bind_jpush";

	public static final String USER_VERCODE = "get_vercode" ;
	public static final String USER_CODEEXIT = "code_exit" ;
	public static final String USER_SET_PASSWORD = "user_edit" ;

	public static final String USER_LOGOUT = "user_logout" ;

	/////////////////
	//Blue Tooth related
	/////////////////
	public static final String BLUETOOTH_USER_REGISTER = "user_register" ;

	////////////////
	//url domain
	////////////////

	public static final String BUTTON_DOMAIN        = "http://bluetooth.example/button/";//正式
	
	/**
	 * Ends with a slash like BUTTON_DOMAIN, so appending a name gives a complete path; url_map
	 * entries are built only from getButtonAPIDomain, which returns BUTTON_DOMAIN.
	 */
	public static final String BUTTON_DOMAIN_TEST   = "http://tbluetooth.example/button/";//测试

//////////////////
	//button
//////////////////
	public static final String BAIDU_PUSH            = "baidu_push";
	/**
	 * UPDATE_BIN gets a url_map entry in the static block; BAIDU_PUSH above does not.
	 */
	public static final String UPDATE_BIN            = "update_bin";

	public static final String SET_BUTTON_INFO = "set_button_info";

	public static final String DOWNLOAD_RES   = "download_res";

	public static final String GET_HEALTH_BY_DATE   = "get_health_data_by_date";
	public static final String INSERT_HEALTH_DATA   = "insert_health_data";

	public static final String GET_SERVER_TIME   = "get_server_time";

	public static final String RM_BIND   = "rm_bind";

////////////
	//safe!
	public static final String CLOSE_AUTO_CONN   = "close_safe";
	public static final String OPEN_AUTO_CONN   = "activate_safe";
    public static final String GET_INVITATION_CODE = "bind_invite";
    public static final String VERIFY_INVITE = "verify_invite";
	public static final String BABY_BIND_LIST = "get_kin";
	public static final String SET_FEED_BACK = "set_feedback";
	public static final String CHECK_UPDATE = "version";
	public static final String UPLOAD_USER_LOC_JSON = "bat_insert_track";
	/**
	 * This name and NAME_RES_LOCAL_PATH below are never put in url_map, so getAPI returns null for
	 * either of them.
	 */
	public static final String NAME_RES_URL = "res_url";
	public static final String NAME_RES_LOCAL_PATH = "name_res_local_path";
	public static final String SAFE_TIME = "safe_time";
	
	/**
	 * Every url_map entry is built through this method, so the domain it returns decides the host
	 * for all of them; the domain must keep its trailing slash because names are appended with no
	 * separator.
	 */
	private static String getButtonAPIDomain(){
		return BUTTON_DOMAIN;
	}
	
	/**
	 * Filled only in the static initializer below and read through getAPI. ConcurrentHashMap makes
	 * concurrent reads safe and rejects null keys, so a lookup with a null name throws
	 * NullPointerException instead of returning null.
	 */
	public static ConcurrentHashMap<String, String> url_map = new ConcurrentHashMap<String, String>();
	static {
		// Each put maps a name to the domain plus that same name; for example the USER_IS_EXISTS
		// key gets the value BUTTON_DOMAIN + "user_exists".
		url_map.put(USER_IS_EXISTS, new StringBuffer(getButtonAPIDomain()).append(USER_IS_EXISTS).toString());
		url_map.put(USER_SET_PASSWORD, new StringBuffer(getButtonAPIDomain()).append(USER_SET_PASSWORD).toString());
		url_map.put(USER_BLUETOOTH_INSERT_TRACK, new StringBuffer(getButtonAPIDomain()).append(USER_BLUETOOTH_INSERT_TRACK).toString());

//////////////
		//button
		//////////////
		url_map.put(BLUETOOTH_USER_REGISTER, new StringBuffer(getButtonAPIDomain()).append(BLUETOOTH_USER_REGISTER).toString());
		url_map.put(UPDATE_BIN, new StringBuffer(getButtonAPIDomain()).append(UPDATE_BIN).toString());
		url_map.put(USER_BLUETOOTH_BIND_PUSHER, new StringBuffer(getButtonAPIDomain()).append(USER_BLUETOOTH_BIND_PUSHER).toString());
		url_map.put(USER_BLUETOOTH_BIND_JPUSHER, new StringBuffer(getButtonAPIDomain()).append(USER_BLUETOOTH_BIND_JPUSHER).toString());

		url_map.put(USER_BIND_BUTTON, new StringBuffer(getButtonAPIDomain()).append(USER_BIND_BUTTON).toString());
		url_map.put(USER_BLUETOOTH_EXISTS, new StringBuffer(getButtonAPIDomain()).append(USER_BLUETOOTH_EXISTS).toString());
		url_map.put(USER_BLUETOOTH_LOGIN, new StringBuffer(getButtonAPIDomain()).append(USER_BLUETOOTH_LOGIN).toString());
		url_map.put(USER_BLUETOOTH_UNBIND, new StringBuffer(getButtonAPIDomain()).append(USER_BLUETOOTH_UNBIND).toString());
		url_map.put(USER_BLUETOOTH_DEL_MSG, new StringBuffer(getButtonAPIDomain()).append(USER_BLUETOOTH_DEL_MSG).toString());
		url_map.put(USER_BLUETOOTH_LIST, new StringBuffer(getButtonAPIDomain()).append(USER_BLUETOOTH_LIST).toString());
		url_map.put(USER_BLUETOOTH_REPORT_USER, new StringBuffer(getButtonAPIDomain()).append(USER_BLUETOOTH_REPORT_USER).toString());
		url_map.put(USER_BLUETOOTH_GET_TRACK, new StringBuffer(getButtonAPIDomain()).append(USER_BLUETOOTH_GET_TRACK).toString());
		url_map.put(USER_BLUETOOTH_GET_MSG, new StringBuffer(getButtonAPIDomain()).append(USER_BLUETOOTH_GET_MSG).toString());
		url_map.put(USER_BLUETOOTH_GET_MSG_NUM, new StringBuffer(getButtonAPIDomain()).append(USER_BLUETOOTH_GET_MSG_NUM).toString());
		url_map.put(USER_BLUETOOTH_ACTIVATE_SOS, new StringBuffer(getButtonAPIDomain()).append(USER_BLUETOOTH_ACTIVATE_SOS).toString());
		url_map.put(USER_BLUETOOTH_CLOSE_SOS, new StringBuffer(getButtonAPIDomain()).append(USER_BLUETOOTH_CLOSE_SOS).toString());
		url_map.put(USER_BLUETOOTH_INSERT_MSG, new StringBuffer(getButtonAPIDomain()).append(USER_BLUETOOTH_INSERT_MSG).toString());
		
		// The key is the string "bat_insert_track", not the constant's name, so
		// getAPI(UPLOAD_USER_LOC_JSON) returns a URL ending in bat_insert_track.
		url_map.put(UPLOAD_USER_LOC_JSON, new StringBuffer(getButtonAPIDomain()).append(UPLOAD_USER_LOC_JSON).toString());
		
		url_map.put(USER_VERCODE, new StringBuffer(getButtonAPIDomain()).append(USER_VERCODE).toString());
		url_map.put(USER_CODEEXIT, new StringBuffer(getButtonAPIDomain()).append(USER_CODEEXIT).toString());
		url_map.put(CHECK_UPDATE, new StringBuffer(getButtonAPIDomain()).append(CHECK_UPDATE).toString());
		url_map.put(BABY_BIND_LIST, new StringBuffer(getButtonAPIDomain()).append(BABY_BIND_LIST).toString());
		url_map.put(SET_BUTTON_INFO, new StringBuffer(getButtonAPIDomain()).append(SET_BUTTON_INFO).toString());
		url_map.put(SET_FEED_BACK, new StringBuffer(getButtonAPIDomain()).append(SET_FEED_BACK).toString());
		url_map.put(USER_LOGOUT, new StringBuffer(getButtonAPIDomain()).append(USER_LOGOUT).toString());
		url_map.put(GET_HEALTH_BY_DATE, new StringBuffer(getButtonAPIDomain()).append(GET_HEALTH_BY_DATE).toString());
		url_map.put(INSERT_HEALTH_DATA, new StringBuffer(getButtonAPIDomain()).append(INSERT_HEALTH_DATA).toString());
		url_map.put(GET_SERVER_TIME, new StringBuffer(getButtonAPIDomain()).append(GET_SERVER_TIME).toString());
		
////////////////
		//safe !
	///////////////
		url_map.put(OPEN_AUTO_CONN, new StringBuffer(getButtonAPIDomain()).append(OPEN_AUTO_CONN).toString());
		// A second put with an existing key would replace the earlier URL; every key registered in
		// this block is a distinct string, so no entry is overwritten.
		url_map.put(CLOSE_AUTO_CONN, new StringBuffer(getButtonAPIDomain()).append(CLOSE_AUTO_CONN).toString());
		url_map.put(GET_INVITATION_CODE, new StringBuffer(getButtonAPIDomain()).append(GET_INVITATION_CODE).toString());
		url_map.put(VERIFY_INVITE, new StringBuffer(getButtonAPIDomain()).append(VERIFY_INVITE).toString());
		url_map.put(RM_BIND, new StringBuffer(getButtonAPIDomain()).append(RM_BIND).toString());
		url_map.put(SAFE_TIME, new StringBuffer(getButtonAPIDomain()).append(SAFE_TIME).toString());
	}

	/**
	 * Looks up by string value, so getAPI("get_msg") and getAPI(USER_BLUETOOTH_GET_MSG) return the
	 * same URL. It returns null for any name without an entry and throws NullPointerException when
	 * api_key is null, because ConcurrentHashMap does not accept null keys.
	 */
	public static String getAPI(String api_key){
		return url_map.get(api_key);
	}
}
