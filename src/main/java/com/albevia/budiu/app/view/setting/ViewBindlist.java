/*
 * Shows the users bound to one baby device and lets the viewer unbind or report them through a
 * swipe menu. A `viewHandle` request of type 2 supplies the device mac. From it the view finds the
 * baby's index `mID` and asks the server for the bound-user list. `netHandle` handles the
 * "get_kin", "report_user" and "rm_bind" responses. It parses them on a worker thread and posts
 * each UI change back to the UI thread. A successful unbind fetches the list again and lowers the
 * stored bound-user count. The fields `click_mac`, `mID` and `adminPosition` carry state between
 * these steps, and `onLeave` clears `click_mac`.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.User;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.SwipeMenu.SwipeMenu;
import com.albevia.budiu.framework.SwipeMenu.SwipeMenuCreator;
import com.albevia.budiu.framework.SwipeMenu.SwipeMenuItem;
import com.albevia.budiu.framework.SwipeMenu.SwipeMenuListView;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.albevia.budiubutton.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ViewBindlist extends LVCBase implements View.OnClickListener,
		CallBackClickHandler {
	public static final String TAG = ViewBindlist.class.getSimpleName();
	static final String KEY_BIND_PATH = "path";
	static final String KEY_PHONE = "phone";
	static final String KEY_BIND_ROLE = "role";
	static final String KEY_BIND_LAST = "last";
	static final String KEY_BIND_GENDER = "gender";
	static final String KEY_CREATE_TIME = "create_time";
	static final String KEY_UPDATE_TIME = "update_time";
	static final String KEY_REALATION = "relation";
	static final String KEY_BIND_TIME = "bind_time";
	
	/**
	 * Index in the server's user array of the user whose phone matches the baby's phone. If no
	 * user matches, it keeps its previous value.
	 */
	private int adminPosition;
	private DialogUtils mDialog = DialogUtils.getInstance();
	private SwipeMenuListView lv_bindlist;
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ArrayList noSmoothList = new ArrayList();
	/**
	 * Index into `babylist` of the baby whose mac is `click_mac`. It is set only by
	 * `initBabyInfo`, and if no mac matches it keeps its previous value.
	 */
	private int mID;
	private String click_mac;
	private int unBindPosition;

	public ViewBindlist(Context context) {
		super(context);
		setOrientation(VERTICAL);

		setBackgroundResource(R.color.color_white);
	}

	/**
	 * Scans the whole array without stopping, so with duplicate macs the last match wins. It
	 * expects `click_mac` to be non-null, which both callers check first.
	 */
	private void initBabyInfo() {
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		for (int i = 0; i < userinfo.babylist.length; i++) {
			if (click_mac.equals(userinfo.babylist[i].mac)) {
				mID = i;
			}
		}
	}

	/**
	 * Turns the server's users into rows for `BindAdapter`, reusing the shared `list`. It returns
	 * null when no current user is stored. A null array gives an empty list, and null entries are
	 * skipped.
	 */
	private ArrayList initBindlist(User[] user) {
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		if (userinfo == null) {
			return null;
		} else {
			list.clear();
		}

		if (user != null) {
			for (int i = 0; i < user.length; i++) {
				if (user[i] != null) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					// Matches users to the baby's `phone` field to find `adminPosition`; `mID`
					// must already be set by `initBabyInfo`.
					if(user[i].phone.equals(userinfo.babylist[mID].phone)){
						adminPosition = i;
					}
					// The relation label is the baby's nickname, the literal 的, and the user's
					// role.
					map.put(KEY_REALATION,	userinfo.babylist[mID].baby_nickname + "的" + user[i].role);
					map.put(KEY_PHONE, user[i].phone);
					map.put(KEY_BIND_ROLE, user[i].role);
					map.put(KEY_BIND_GENDER, user[i].gender);
					map.put(KEY_CREATE_TIME, user[i].create_time);
					map.put(KEY_UPDATE_TIME, user[i].update_time);
					map.put(KEY_BIND_TIME, user[i].bind_time);
					// Only the row from the last array index gets `KEY_BIND_LAST`, holding that
					// index. With 3 users, only `user[2]`'s row gets the value 2, and if that
					// entry is null no row has it.
					if (i == user.length - 1) {
						map.put(KEY_BIND_LAST, i);
					}
					list.add(map);

				}
			}

		}
		return list;
	}

	@Override
	public void init() {
		super.init();
		((RelativeLayout) findViewById(R.id.bar_rl_left)).setOnClickListener(this);
		lv_bindlist = (SwipeMenuListView) findViewById(R.id.lv_bindlist);

	}

	@Override
	public void onCome() {
		super.onCome();
		changeSkin();

	}

	@Override
	public void viewHandle(Request data) {
		if (data != null) {
			// Only action type 2 is handled. This is the request `ViewBabylist` sends with the mac
			// in the "user_baby_mac" entry of its "view_action_result" bundle.
			int requestType = data.getIntExtra("view_action_type", -1);
			switch (requestType) {
			// 请求获取绑定人的list
			case 2:
				Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
				Bundle bind = data.getBundleExtra("view_action_result");
				if (bind != null) {
					click_mac = bind.getString("user_baby_mac");
				}
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						// With no mac, nothing is requested. Otherwise the progress dialog stays
						// up until `netHandle` receives the reply tagged with this view's
						// identity.
						if (click_mac != null) {
							UserInfo userinfo = (UserInfo) Constants
									.getObject("obj_cur_user_info");
							initBabyInfo();
							BabyInfo baby1 = userinfo.babylist[mID];								
							mDialog.showPDnow("正在更新数据请稍候...");
							NetAPI.requestBindRelationList(getIdentity(),
									baby1.uid, baby1.mac);
						}
					}

				});
				break;
			}
		}

	}

	@Override
	public void onLeave() {
		// Clearing the mac makes a late "rm_bind" reply skip its refresh and count update, and the
		// next type 2 request must supply a mac again.
		click_mac = null;

	}

	@Override
	public void netHandle(final Request data) {
		Log.e(TAG, "==" + data);
		if (data != null) {
			int orgID = data.getIntExtra("what_from", -1);
			// Only replies whose "what_from" equals this view's identity are handled, which
			// matches the identity passed to each `NetAPI` call.
			if (orgID == getIdentity()) {
				if ("get_kin".equals(data.getStringExtra("net_response_api"))
						|| "report_user".equals(data
								.getStringExtra("net_response_api"))
						|| "rm_bind".equals(data
								.getStringExtra("net_response_api"))) {
					// The progress dialog is dismissed for any of the three APIs, whether the call
					// succeeded or failed, before parsing starts.
					mDialog.DisMissPDnow();
					// JSON parsing runs on the `ThreadHandler` thread; every view or dialog change
					// below is posted back through `UIHandler`.
					ThreadHandler.getInstance().send(new Runnable() {
						@Override
						public void run() {
							String result = data
									.getStringExtra("net_response_result");

							JsonParser parser = new JsonParser();
							JsonObject obj = (JsonObject) parser.parse(result);
							// The log lines mark type 0 as success and type 1 as failure; any
							// other value does nothing.
							switch (data.getIntExtra("net_response_type", -1)) {
							case 0:
								Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
								if ("get_kin".equals(data
										.getStringExtra("net_response_api"))) {
									// The users are read from the `data.user` array of the reply.
									JsonArray js_user = obj
											.get("data").getAsJsonObject()
											.get("user").getAsJsonArray();
									Gson gson = new Gson();
									 final User[] user = gson.fromJson(js_user,
											new TypeToken<User[]>() {
											}.getType());
									Log.i(TAG, "user=" + Arrays.toString(user));
									final UserInfo userinfo = (UserInfo) Constants
											.getObject("obj_cur_user_info");
									UIHandler.getInstance().post(new Runnable() {
													@Override
													public void run() {
														// The adapter, menu creator and listener are
														// installed together on the UI thread, and the
														// listener captures this `user` array.
														BindAdapter bindAdapter = new BindAdapter(
																getContext(),
																initBindlist(user));
														lv_bindlist.setAdapter(bindAdapter);
														 SwipeMenuCreator creator = new SwipeMenuCreator() {
															 @Override
															 public void create(SwipeMenu menu) {
																 // Only the admin may unbind other users
																 if(userinfo.babylist[mID].admin.equals("1")){
																	 SwipeMenuItem unbindItem = new SwipeMenuItem(
																	 getContext());
																	 unbindItem.setBackground(new ColorDrawable(0xff02dfd4));
																	 unbindItem.setWidth(dp2px(72));
																	 unbindItem.setTitle("解除绑定");
																	 unbindItem.setTitleSize(16);
																	 unbindItem.setTitleColor(Color.WHITE);
																	 menu.addMenuItem(unbindItem);}
																
																 SwipeMenuItem reportItem = new SwipeMenuItem(getContext());
																 reportItem.setBackground(new ColorDrawable(0xffff207c));
																 reportItem.setTitle("举报");
																 reportItem.setWidth(dp2px(72));
																 reportItem.setTitleSize(16);
																 reportItem.setTitleColor(Color.WHITE);
																 menu.addMenuItem(reportItem);
																 }

														 };
														 lv_bindlist.setMenuCreator(creator);
														 lv_bindlist.setTouchSmooth(adminPosition,false);
														 lv_bindlist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
															 @Override
															 public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
																 // Non-admins get only the report item, so their
																 // index 0 is report; admins get unbind at 0 and
																 // report at 1. That is why index 0 checks the admin
																 // flag again.
																 switch (index) {
																 case 0:
																	 if(userinfo.babylist[mID].admin.equals("1")){
																	 // The menu position indexes the server's `user`
																	 // array directly.
																	 unBindUser(userinfo.uid, userinfo.babylist[mID].mac, user[position].uid);
																	 }else{
																		 reportMsg(userinfo.uid,userinfo.babylist[mID].baby_nickname+ "的" + user[position].role +user[position].phone); 
																	 }
																	 break;
																 case 1:
																	 reportMsg(userinfo.uid,userinfo.babylist[mID].baby_nickname+ "的" + user[position].role +user[position].phone);
																	 break;
																 }
																 return false;
															 }
														 });

													}
												});
								}
								if ("report_user".equals(data.getStringExtra("net_response_api"))) {
									UIHandler.getInstance().post(new Runnable() {
														@Override
														public void run() {
															mDialog.showPDautoClose("举报成功！");
														}
													});
								}else if("rm_bind".equals(data.getStringExtra("net_response_api"))){
									UIHandler.getInstance().post(new Runnable() {
										@Override
										public void run() {
											// After a successful unbind, the same request as
											// `viewHandle` type 2 is sent again to reload the
											// list.
											if (click_mac != null) {
												UserInfo userinfo = (UserInfo) Constants
														.getObject("obj_cur_user_info");
												initBabyInfo();
												BabyInfo baby1 = userinfo.babylist[mID];								
												mDialog.showPDnow("正在更新数据请稍候...");
												NetAPI.requestBindRelationList(getIdentity(),
														baby1.uid, baby1.mac);
												
									            // `new_userinfo` is filled by `userinfo.copy`, then
									            // edited, saved with `UserInfoUtil` and stored back
									            // under the key that other views read.
									            UserInfo new_userinfo = new UserInfo();
									            userinfo.copy(new_userinfo);
												
								                // One fewer bound user after unbinding
								                int bindnum =  Integer.parseInt(new_userinfo.babylist[mID].num);			                                          
								                bindnum = bindnum -1;
								                new_userinfo.babylist[mID].num = bindnum  + "";

								                UserInfoUtil.saveUserInfo(getContext(), new_userinfo);
								                Constants.putObject("obj_cur_user_info",new_userinfo);
								                
												Request request = new Request();
												// Action 5 is sent to the monitor view after the
												// updated user info has been stored.
												request.putExtra("view_action_type", 5);
												updateView(R.id.view_monit_baby,request);
											}
										}

									});

								
								}
								break;
							case 1:
								Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
								if (obj == null) {
									Log.i(TAG, "Invalid response data!");
									UIHandler.getInstance().post(
											new Runnable() {
												public void run() {
													mDialog.showToast("Invalid response data");
												};
											});
									break;
								} else {
									// A primitive "data" value is shown as its string; an object
									// or array is shown as its JSON text. An empty string shows no
									// toast.
									final String str = obj.get("data").isJsonPrimitive()
											? obj.get("data").getAsString() : obj.get("data").toString();
									UIHandler.getInstance().post(new Runnable() {
										@Override
										public void run() {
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
				if ("download_res"
						.equals(data.getStringExtra("net_response_api"))) {
				}
			}
		}

	}

	/**
	 * Converts using the display density and truncates, e.g. 72 dp at density 2.0 gives 144 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	
	/**
	 * Returns without a request on null or empty input. Otherwise the reply arrives in `netHandle`
	 * as "report_user" and shows a confirmation.
	 */
	public void reportMsg(String uid,String msg) {
		if (uid == null || msg == null || TextUtils.isEmpty(uid) || TextUtils.isEmpty(msg)) {
			return;
		}
		mDialog.showPDnow("正在更新数据请稍候...");
		NetAPI.requestBluetoothReportUser(getIdentity(), uid, msg);

	}

	/**
	 * Returns without a request if any id is null or empty. The reply arrives as "rm_bind" and
	 * triggers the refresh in `netHandle`.
	 */
	public void unBindUser(String uid, String babyMac, String userId) {
		if (uid == null || babyMac == null || userId == null || TextUtils.isEmpty(uid) 
				|| TextUtils.isEmpty(babyMac) || TextUtils.isEmpty(userId)) {
			return;
		}
		mDialog.showPDnow("正在更新数据请稍候...");
		NetAPI.requestUnbindOtherUser(getIdentity(), uid, babyMac, userId);

	}
	
	@Override
	public void onSkinChange() {
		changeSkin();

	}

	public void changeSkin() {
		Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
		Bar.showTitleView(this, R.string.relatives);
	}

	@Override
	public void onClick(View view) {
		MonkeyClick.getInstance()
				.onClick(0, null, null, null, view, -1, this);

	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if (view != null) {
			Request rqt = new Request();
			switch (view.getId()) {
			case R.id.bar_rl_left:
				Log.i(TAG, "onClickMonkey cancel_button");
				// Action 3 to the main activity with no result, the same request `ViewBabylist`
				// sends for its back button.
				rqt.putExtra("view_action_type", 3);
				updateView(R.id.activity_main, rqt);
				break;

			}
		}

	}

}
