/*
 * Wraps each server API the app calls in a static method that checks the required arguments,
 * builds a Params object through APIParams, and passes it to requestService with a view list taken
 * from MsgConfig.msg_configs. requestService looks up an AbstractService for the parameters' API
 * key through NetFactory and starts the request with a ResultHandle callback. Each of the three
 * callbacks (success, progress and failure) packs the outcome into a Request tagged with the API
 * key and a type code. If the parameters carry a mac, the callback adds a reformatted copy of it.
 * It then publishes the Request through the CommonObservable singleton to the calling component
 * and views. A true return only means the request was started, and results arrive later through
 * that observable.
 */
package com.albevia.budiu.app.net;

import android.text.TextUtils;

import com.albevia.budiu.app.config.MsgConfig;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.api.Params;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.net.AbstractService;
import com.albevia.budiu.framework.net.NetFactory;
import com.albevia.budiu.framework.net.ResultHandle;
import com.albevia.budiu.framework.ui.CommonObservable;

/**
 * Holds no instance state because every member is static, and the only shared object the callbacks
 * touch is the CommonObservable singleton.
 */
public class NetAPI {
	@SuppressWarnings("unused")
	private static final String TAG = NetAPI.class.getSimpleName();
	/**
	 * Builds the message that observers receive. net_response_api holds the API key.
	 * net_response_type holds the code the callbacks pass: 0 for success, 1 for failure, 2 for
	 * progress. net_response_result holds the response text or the progress string.
	 */
	private static Request getRequest(String key, int type, String result){
		Request rqt = new Request();
		rqt.putExtra("net_response_api", key);
		rqt.putExtra("net_response_type", type);
		rqt.putExtra("net_response_result", result);
		return rqt;
	}
	/**
	 * Returns false when no service is found for the API key or when views is null, and in that
	 * case nothing is published. component_id, params and views are captured by the anonymous
	 * callback, so these same objects are used when results arrive later.
	 */
	private static boolean requestService(final int component_id,final Params params,final int [] views){
		// The service is picked by params.getAPIKey(), so the APIParams builder a public method
		// uses decides which backend handles the call. The views array only decides who is
		// notified.
		AbstractService service = NetFactory.createServiceInstance(params.getAPIKey());
		if(service != null && params != null && views != null){
			// These callbacks may run after this method has already returned true. All three
			// repeat the same steps and differ only in the type code and the result text.
			service.request(params, new ResultHandle() {
				@Override
				public void netRequestSuccess(String result) {
					// Type 0 marks success, and result is the response text handed over by the
					// service.
					Request rqt = NetAPI.getRequest(params.getAPIKey(), 0, result);
					String request_mac = params.get("mac");
					// The mac parameter is read as twelve characters with no separators. The loop
					// takes pairs starting at index 10 and moving down to index 2, then appends
					// the first pair. So "AABBCCDDEEFF" becomes "FF:EE:DD:CC:BB:AA". Characters
					// after the twelfth are ignored, and a shorter value makes substring throw.
					if(!TextUtils.isEmpty(request_mac)){
						// 按字节倒序并以冒号分隔
						String new_mac = "";
						for (int j = 5; j > 0; j--)
							new_mac += request_mac.substring(j*2, j*2+2)+ ":";
						new_mac += request_mac.substring(0, 2);
						// Stored under user_baby_mac, while the mac in its original form stays
						// inside net_response_params.
						rqt.putExtra("user_baby_mac", new_mac);
					}
					// The full request parameter map travels with the response, so observers can
					// read the arguments that produced it.
					rqt.putExtra("net_response_params", params.getParams());
					// All three callbacks end here, and CommonObservable receives the component_id
					// and the views array chosen by the public method.
					CommonObservable.getInstance().updateNetData(component_id, views, rqt);
				}
				
				@Override
				public void netRequestProgress(int len, int size) {
					// Formats len over size as a percentage with no decimals in a field two
					// characters wide. For example, len 50 and size 200 give "25%", and len 1 and
					// size 20 give " 5%". When size is 0 the result is "-1%", which avoids a
					// division by zero.
					String progress = String.format("%2.0f%%", (size > 0?len*1.0/size*100:-1));
					// Type 2 marks progress, so observers must not treat this text as a response
					// body.
					Request rqt = NetAPI.getRequest(params.getAPIKey(), 2, progress);
					String request_mac = params.get("mac");
					if(!TextUtils.isEmpty(request_mac)){
						// 按字节倒序并以冒号分隔
						String new_mac = "";
						for (int j = 5; j > 0; j--)
							new_mac += request_mac.substring(j*2, j*2+2)+ ":";
						new_mac += request_mac.substring(0, 2);
						rqt.putExtra("user_baby_mac", new_mac);
					}
					rqt.putExtra("net_response_params", params.getParams());
					CommonObservable.getInstance().updateNetData(component_id, views, rqt);
				}
				
				@Override
				public void netRequestFailed(String result) {
					// Type 1 marks failure, and result is whatever text the service reports. The
					// mac and the parameters are attached just as on success, so the failing call
					// can still be identified.
					Request rqt = NetAPI.getRequest(params.getAPIKey(), 1, result);
					String request_mac = params.get("mac");
					if(!TextUtils.isEmpty(request_mac)){
						// 按字节倒序并以冒号分隔
						String new_mac = "";
						for (int j = 5; j > 0; j--)
							new_mac += request_mac.substring(j*2, j*2+2)+ ":";
						new_mac += request_mac.substring(0, 2);
						rqt.putExtra("user_baby_mac", new_mac);
					}
					rqt.putExtra("net_response_params", params.getParams());
					CommonObservable.getInstance().updateNetData(component_id, views, rqt);
				}
			});
			// True here only means the request was handed to the service, not that it succeeded.
			return true;
		}
		return false;
	}
	/**
	 * 根据指定的URL下载图片
	 * @param component_id 指定由某特定模块发起的请求；
	 * @param url 指定下载的图片地址；
	 * @param path 下载时指定的本地存放图片的路径；
	 * @return 该方法有异步执行时返回ture，否则(参数不合法或者未找到API指向的服务)返回false。
	 */
	public static boolean requestDownloadUserImg(int component_id, String url, String path) {
		// Both arguments must be non-empty. Otherwise false is returned before any Params is built
		// or any service is looked up.
		if(TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) return false;
		Params params = APIParams.getDownloadResParam(url, path);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_DOWNLOAD_USER_IMG]);
	}
	/**
	 * 根据指定的URL下载图片
	 * @param component_id 指定由某特定模块发起的请求；
	 * @param url 指定下载的图片地址；
	 * @param path 下载时指定的本地存放图片的路径；
	 * @return 该方法有异步执行时返回ture，否则(参数不合法或者未找到API指向的服务)返回false。
	 */
	public static boolean requestDownloadBabyImg(int component_id, String url, String path) {
		// This uses the same download params as requestDownloadUserImg. Only the views that
		// receive the result differ: MSG_DOWNLOAD_BABY_IMG here versus MSG_DOWNLOAD_USER_IMG.
		if(TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) return false;
		Params params = APIParams.getDownloadResParam(url, path);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_DOWNLOAD_BABY_IMG]);
	}
	/**
	 * 根据用户的手机号，请求判断该手机用户是否已经注册。
	 * @param pid
	 */
	public static boolean requestUserIsExists(int component_id, String pid) {
		// The phone number is the only argument, and if it is empty or null nothing is sent.
		if(TextUtils.isEmpty(pid)) return false;
		Params params = APIParams.getUserIsExistsParam(pid);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_USERISEXISTS]);
	}
	/**
	 * 请求短信验证码。
	 * @param pid
	 */
	public static boolean requestUserVercode(int component_id, String pid) {
		if(TextUtils.isEmpty(pid)) return false;
		Params params = APIParams.getUserVercodeParam(pid);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_GETVERCODE]);
	}
	/**
	 * 检验用户上传的短信验证码。
	 * @param pid
	 * @param cdkey 待验证码
	 */
	public static boolean requestUserVercodeExist(int component_id, String pid, String cdkey) {
		// Both the phone number and the code are required. The code itself is judged by the
		// server, and its answer reaches the MSG_VERCODEEXIST views.
		if(TextUtils.isEmpty(pid) || TextUtils.isEmpty(cdkey)) return false;
		Params params = APIParams.getUserVercodeExistParam(pid, cdkey);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_VERCODEEXIST]);
	}
	/**
	 * 编辑baby_info信息。
	 * @param uid
	 * @param serno
	 * @param name
	 * @param gender
	 * @param relation
	 * @param babyicon
	 * @param role_icon
	 * @param birthday
	 * @param height
	 * @param weight
	 * @return
	 */
	public static boolean requestEditBabyinfo(int component_id, String uid, String serno, String name, String gender, String relation, String babyicon, String role_icon, String birthday, String height, String weight) {
		// uid, serno, name, gender, relation and role_icon must be non-empty. birthday, height and
		// weight are only checked for null, so empty strings for those three are still sent.
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(serno) ||
			TextUtils.isEmpty(name) ||TextUtils.isEmpty(gender) ||
			TextUtils.isEmpty(relation) ||TextUtils.isEmpty(role_icon) ||
			birthday == null || height == null || weight == null)  return false;
		// babyicon is optional. A null or the literal text "null" is sent as an empty string, and
		// any other value is sent unchanged.
		if(babyicon == null || "null".equals(babyicon)) babyicon = "";
		Params params = APIParams.getGetEditBabyParam(uid, serno, name, gender, relation, babyicon, role_icon, birthday, height, weight);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_EDIT_BABY]);
	}
	/**
	 * 反馈意见。
	 * @param uid
	 * @param f_type 类型
	 * @param f_text
	 * @param f_class
	 */
	public static boolean requestFeedBack(int component_id, String uid, String f_type, String f_text, String f_class) {
		// All four feedback fields must be non-empty before a request is built.
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(f_type) ||
			TextUtils.isEmpty(f_text) || TextUtils.isEmpty(f_class))  return false;
		Params params = APIParams.getGetFeedBackParam(uid, f_type, f_text, f_class);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_FEED_BACK]);
	}
	/**
	 * Needs both uid and serno, and the response goes to the MSG_BABY_BINDLIST views.
	 */
	public static boolean requestBindRelationList(int component_id, String uid, String serno) { 
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(serno))  return false;
		Params params = APIParams.getGetBindRelationListParam(uid, serno);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BABY_BINDLIST]);
	}
	public static boolean requestCheckVersion(int component_id, String system, String version) { 
		// system and version are forwarded to APIParams unchanged, and an empty value in either
		// one stops the call.
		if(TextUtils.isEmpty(system) || TextUtils.isEmpty(version))  return false;
		Params params = APIParams.getGetCheckVersionParam(system, version);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_CHECK_VERSION]);
	}
	public static boolean requestSetPwd(int component_id, String pid, String password, String vercode) { 
		// The phone number, new password and verification code are all required, and the result is
		// delivered to the MSG_RESET_PWD views.
		if(TextUtils.isEmpty(pid) || TextUtils.isEmpty(password)  || TextUtils.isEmpty(vercode))  return false;
		Params params = APIParams.getSetPwdParam(pid, password, vercode);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_RESET_PWD]);
	}
	/**
	 * 上报地理位置
	 * @param component_id
	 * @param mac
	 * @param lng
	 * @param lat
	 * @return
	 */
	public static boolean requestReportLoc(int component_id, String mac, String lng, String lat){ 
		// lng and lat are sent as the strings given. Only emptiness is checked here, with no
		// numeric range check.
		if(TextUtils.isEmpty(mac) || TextUtils.isEmpty(lng)  || TextUtils.isEmpty(lat))  return false;
		Params params = APIParams.getReportLocParam(mac, lng, lat);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_REPORT_LOC]);
	}
	/**
	 * 蓝牙设备注册
	 * @param component_id
	 * @param telephone
	 * @param pwd
	 * @param vercode
	 * @return
	 */
	public static boolean requestBluetoothUserRegister(int component_id, String telephone, String pwd, String vercode) { 
		// Requires the same three fields as the password reset. It uses a different APIParams
		// builder and is delivered to the MSG_BLUETOOTH_REGISTE views.
		if(TextUtils.isEmpty(telephone) || TextUtils.isEmpty(pwd)  || TextUtils.isEmpty(vercode))  return false;
		Params params = APIParams.getBluetoothUserRegisterParam(telephone, pwd, vercode);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BLUETOOTH_REGISTE]);
	}
	/**
	 * 判断该设备是否已经注册使用
	 * @param component_id
	 * @param uid
	 * @param mac
	 * @return
	 */
	public static boolean requestUserBluetoothExists(int component_id, String uid, String mac) { 
		// Only uid is required. mac is passed on even when empty or null.
		if(TextUtils.isEmpty(uid)) return false;
		Params params = APIParams.getUserBluetoothExistsParam(uid, mac);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BLUETOOTH_DEVICE_EXIST]);
	}
	/**
	 * 登录蓝牙设备
	 * @param component_id
	 * @param telephone
	 * @param pwd
	 * @return
	 */
	public static boolean requestBluetoothUserLogin(int component_id, String telephone, String pwd) { 
		// Login needs both the phone number and the password to be non-empty.
		if(TextUtils.isEmpty(telephone) || TextUtils.isEmpty(pwd))  return false;
		Params params = APIParams.getBluetoothUserUserLoginParam(telephone, pwd);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BLUETOOTH_LOGIN]);
	}
	/**
	 * 将设备关联至用户推送的接口。
	 * @param component_id
	 * @param uid
	 * @param deviceid
	 * @param channel_id
	 * @param user_id
	 * @return
	 */
	public static boolean requestBluetoothBindPusher(int component_id, String uid, String deviceid, String channel_id, String user_id) { 
		// All four identifiers are required here. requestBluetoothBindJPusher, by contrast, takes
		// only uid and deviceid.
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(deviceid) || TextUtils.isEmpty(channel_id) || TextUtils.isEmpty(user_id))  return false;
		Params params = APIParams.getBluetoothBindPusherParam(uid, deviceid, channel_id, user_id);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BLUETOOTH_BIND_PUSHER]);
	}
	/**
	 * 将用户关联至推送的接口。
	 * @param component_id
	 * @param uid
	 * @param deviceid
	 * @return
	 */
	public static boolean requestBluetoothBindJPusher(int component_id, String uid, String deviceid) { 
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(deviceid))  return false;
		// This shares MSG_BLUETOOTH_BIND_PUSHER with requestBluetoothBindPusher.
		Params params = APIParams.getBluetoothBindJPusherParam(uid, deviceid);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BLUETOOTH_BIND_PUSHER]);
	}
	/**
	 * 绑定设备。
	 * @param component_id
	 * @param uid
	 * @param mac
	 * @param babygender
	 * @param bluetooth
	 * @param icon
	 * @param nickname
	 * @param babyrole
	 * @param role_icon
	 * @param lng
	 * @param lat
	 * @return
	 */
	public static boolean requestBluetoothBindBaby(int component_id, String uid, String mac, String babygender, String bluetooth, String icon, String nickname, String babyrole, String role_icon, String lng, String lat) { 
		// Only uid, mac, bluetooth and babygender are required. The remaining fields are passed
		// on even when empty or null.
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(mac)  || TextUtils.isEmpty(bluetooth) || TextUtils.isEmpty(babygender))  return false;
		Params params = APIParams.getBluetoothBindBabyParam(uid, mac, babygender, bluetooth, icon, nickname, babyrole, role_icon, lng, lat);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BLUETOOTH_BIND_BUTTON]);
	}
	/**
	 * 升级固件
	 * @param component_id
	 * @param cur_version
	 * @return
	 */
	public static boolean requestFirmwareUpdate(int component_id, String cur_version) { 
		// Only the current firmware version is sent, and no user or device id is part of this
		// request.
		if(TextUtils.isEmpty(cur_version)) return false;
		Params params = APIParams.getFirmwareUpdateParam(cur_version);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BLUETOOTH_UPDATE_BIN]);
	}
	/**
	 * 解除绑定
	 * @param component_id
	 * @param uid
	 * @param deviceid
	 * @return
	 */
	public static boolean requestBluetoothUnbind(int component_id, String uid, String deviceid) {
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(deviceid))  return false;
		Params params = APIParams.getUserBluetoothUnbindParam(uid, deviceid);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BLUETOOTH_UNBIND]);
	}
	/**
	 * Sends uid, deviceid and msgid, all required, and the server's answer arrives through the
	 * MSG_BLUETOOTH_DEL_MSG views.
	 */
	public static boolean requestBluetoothDelMsg(int component_id, String uid, String deviceid, String msgid) {
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(deviceid) || TextUtils.isEmpty(msgid))  return false;
		Params params = APIParams.getUserBluetoothDelMsgParam(uid, deviceid, msgid);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BLUETOOTH_DEL_MSG]);
	}
	public static boolean requestBluetoothList(int component_id, String uid) {
		// Only uid is needed to request the list.
		if(TextUtils.isEmpty(uid))  return false;
		Params params = APIParams.getUserBluetoothListParam(uid);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BLUETOOTH_LIST]);
	}
	/**
	 * 举报
	 * @param component_id
	 * @param uid
	 * @param msg
	 * @return
	 */
	public static boolean requestBluetoothReportUser(int component_id, String uid, String msg) {
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(msg))  return false;
		Params params = APIParams.getUserBluetoothReportUserParam(uid, msg);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BLUETOOTH_REPORT_USER]);
	}
	/**
	 * 历史轨迹
	 * @param component_id
	 * @param uid
	 * @param deviceid
	 * @return
	 */
	public static boolean requestBluetoothGetTrack(int component_id, String uid, String deviceid) {
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(deviceid))  return false;
		Params params = APIParams.getUserBluetoothGetTrackParam(uid, deviceid);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BLUETOOTH_GET_TRACK]);
	}
	public static boolean requestBluetoothGetMsg(int component_id, String uid, String deviceid, String start, String end, String type) {
		// All five arguments must be non-empty, including the start, end and type filters. They
		// are forwarded as strings without being parsed.
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(deviceid) || TextUtils.isEmpty(start) || TextUtils.isEmpty(end) || TextUtils.isEmpty(type))  return false;
		Params params = APIParams.getUserBluetoothGetMsgParam(uid, deviceid, start, end, type);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BLUETOOTH_GET_MSG]);
	}
	public static boolean requestBluetoothGetMsgNum(int component_id, String uid, String deviceid) {
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(deviceid))  return false;
		Params params = APIParams.getUserBluetoothGetMsgNumParam(uid, deviceid);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BLUETOOTH_GET_MSG_NUM]);
	}
	/**
	 * 激活SOS报警
	 * @param component_id
	 * @param uid
	 * @param deviceid
	 * @return
	 */
	public static boolean requestBluetoothActivateSOS(int component_id, String uid, String deviceid) {
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(deviceid))  return false;
		Params params = APIParams.getUserBluetoothActitateSOSParam(uid, deviceid);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BLUETOOTH_ACTIVATE_SOS]);
	}
	/**
	 * 关闭SOS报警
	 * @param component_id
	 * @param uid
	 * @param deviceid
	 * @param sos_id
	 * @return
	 */
	public static boolean requestBluetoothCloseSOS(int component_id, String uid, String deviceid, String sos_id) {
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(deviceid) || TextUtils.isEmpty(sos_id))  return false;
		Params params = APIParams.getUserBluetoothCloseSOSParam(uid, deviceid, sos_id);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BLUETOOTH_CLOSE_SOS]);
	}
	public static boolean requestBluetoothInsertMsg(int component_id, String uid, String deviceid, String lng, String lat, String title, String content, 
			String ctime, String radius) {
		// Every one of the eight fields must be non-empty, ctime and radius included.
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(deviceid) || TextUtils.isEmpty(lng) || TextUtils.isEmpty(lat) || TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(ctime) || TextUtils.isEmpty(radius))  return false;
		// This shares MSG_BLUETOOTH_UPLOAD_JSON with requestBluetoothUploadUserLoc, so both responses are
		// delivered to the same views.
		Params params = APIParams.getUserBluetoothInsertMsgParam(uid, deviceid, lng, lat, title, content, ctime, radius);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BLUETOOTH_UPLOAD_JSON]);
	}
	/**
	 * Takes one preassembled string and forwards it unchanged. This method checks only that it is
	 * non-empty and does not split or inspect it.
	 */
	public static boolean requestBluetoothUploadUserLoc(int component_id, String deviceid_lng_lat) {
		if(TextUtils.isEmpty(deviceid_lng_lat))  return false;
		Params params = APIParams.getUserBluetoothUploadLocJsonParam(deviceid_lng_lat);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BLUETOOTH_UPLOAD_JSON]);
	}
	
	/**
	 * 登出
	 * @param component_id
	 * @param uid
	 * @return
	 */
	public static boolean requestBluetoothLogout(int component_id, String uid) {
		// Logout needs only uid.
		if(TextUtils.isEmpty(uid))  return false;
		Params params = APIParams.getUserBluetoothLogoutParam(uid);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_BLUETOOTH_LOGOUT]);
	}
	/**
	 * 获取运动首页数据
	 * @param component_id
	 * @param uid
	 * @param serno
	 * @param date
	 * @return
	 */
	public static boolean requestHealthHomeNew(int component_id, String uid, String serno, String date) {
		// The date is passed as a string, and its format is not checked here.
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(serno) || TextUtils.isEmpty(date))  return false;
		Params params = APIParams.getHealthHomeNew(uid, serno, date);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_HEALTH_HOME]);
	}
	/**
	 * 上传健康数据
	 * @param component_id
	 * @param uid
	 * @param serno
	 * @param json
	 * @return
	 */
	public static boolean requestHealthUploadSteps(int component_id, String uid, String serno, String json) {
		// json is passed as given. Only emptiness is checked, not whether the text parses.
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(serno) || TextUtils.isEmpty(json))  return false;
		Params params = APIParams.getHealthUpdateSteps(uid, serno, json);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_HEALTH_UPLOAD_STEPS]);
	}
	/**
	 * 同步服务器时间
	 * @param component_id
	 * @return
	 */
	public static boolean requestServerTime(int component_id) {
		// There are no arguments to check, so this method always reaches requestService. It
		// returns false only when no service is found or the views entry is null.
		Params params = APIParams.getServerTime();
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_GET_SERVER_TIME]);
	}
	/**
	 * 设备开启自动连接。
	 * @param uid 必填
	 * @param deviceid 必填，设备mac地址
	 */
	public static boolean requestBluetoothOpenAutoConn(int component_id, String uid, String deviceid) {
		// Opening and closing auto-connection take the same two required arguments. They differ
		// only in the APIParams builder and the views notified.
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(deviceid))  return false;
		Params params = APIParams.getOpenAutoConnParam(uid, deviceid);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_SAFE_OPEN_AUTOCONN]);
	}
	/**
	 * 设备关闭自动连接。
	 * @param uid 必填
	 * @param deviceid 必填，设备mac地址
	 */
	public static boolean requestBluetoothCloseAutoConn(int component_id, String uid, String deviceid) {
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(deviceid))  return false;
		Params params = APIParams.getCloseAutoConnParam(uid, deviceid);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_SAFE_CLOSE_AUTOCONN]);
	}
	/**
	 * 获取表盘邀请码。
	 * @param uid
	 * @param deviceid 设备id。
	 */
	public static boolean requestGetInvitationCode(int component_id, String uid, String deviceid) {
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(deviceid))  return false;
		Params params = APIParams.getInvitationCode(uid, deviceid);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_GET_INVITATION_CODE]);
	}
	/**
	 * 检测表盘邀请码。
	 * @param vcode 邀请码。
	 */
	public static boolean requestCheckInvitationCode(int component_id, String vcode) {
		// The invitation code is the only argument, and no uid is sent with the check.
		if(TextUtils.isEmpty(vcode))  return false;
		Params params = APIParams.getCheckInvitationCode(vcode);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_CHECK_INVITATION_CODE]);
	}
	/**
	 * 解除其他用户与设备的绑定。
	 * @param uid
	 * @param deviceid 设备id。
	 * @param ruid 被解除绑定的用户。
	 */
	public static boolean requestUnbindOtherUser(int component_id, String uid, String deviceid, String ruid) {
		// uid identifies the caller and ruid the user being removed, and all three arguments are
		// required.
		if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(deviceid) || TextUtils.isEmpty(ruid))  return false;
		Params params = APIParams.getUnbindOtherUser(uid, deviceid, ruid);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_UNBIND_OTHER_USER]);
	}
	/**
	 * 查询指定的设备上次与服务器的连接时间。
	 * @param deviceid 设备id。
	 */
	public static boolean requestHardwareOnlineTime(int component_id, String deviceid) {
		// Only a device id is required, so this query does not depend on a uid.
		if(TextUtils.isEmpty(deviceid))  return false;
		Params params = APIParams.getHardwareOnlineTime(deviceid);
		return requestService(component_id, params, MsgConfig.msg_configs[MsgConfig.MSG_HARDWARE_ONLINE_TIME]);
	}
}
