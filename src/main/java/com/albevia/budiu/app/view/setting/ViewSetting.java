package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.app.view.login.ViewCheckInvitationCode;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.FileUtil;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.albevia.budiu.framework.widget.CircularImageView;
import com.albevia.budiubutton.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;

/**
 * 主界面第三个页签（我的）：用户和当前宝贝的信息，以及各设置界面的入口。
 * 下拉刷新时重新获取绑定的宝贝列表，并下载宝贝头像。
 */
public class ViewSetting extends LVCBase implements View.OnClickListener, CallBackClickHandler {
	public static final String TAG = ViewSetting.class.getSimpleName();

	private DialogUtils mDialog = DialogUtils.getInstance();
	private SetScrollableView mSetScrollView;
	private CircularImageView mUserAvatar, mBabyAvatar;
	private TextView mUserNickname, mUserPhone, mBabyName;

	public ViewSetting(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.color_white);
	}

	@Override
	public void init() {
		super.init();
		mUserAvatar = (CircularImageView) findViewById(R.id.img_user_avatar_vst);
		mUserNickname = (TextView) findViewById(R.id.tv_user_nickname_vst);
		mUserPhone = (TextView) findViewById(R.id.tv_user_phone_vst);
		mBabyAvatar = (CircularImageView) findViewById(R.id.img_baby_avatar_vst);
		mBabyName = (TextView) findViewById(R.id.tv_baby_name_vst);

		findViewById(R.id.re_personal_vst).setOnClickListener(this);
		findViewById(R.id.re_babylist_vst).setOnClickListener(this);
		findViewById(R.id.re_familiers_vst).setOnClickListener(this);
		findViewById(R.id.re_budiu_store_vst).setOnClickListener(this);
		findViewById(R.id.re_budiu_point_vst).setOnClickListener(this);
		findViewById(R.id.re_faq_vst).setOnClickListener(this);
		findViewById(R.id.re_voice_use_vst).setOnClickListener(this);
		findViewById(R.id.re_system_settings_vst).setOnClickListener(this);

		mSetScrollView = (SetScrollableView) findViewById(R.id.set_scroll_view);
		mSetScrollView.setOnRefreshListener(new SetScrollableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// 在后台线程中回调，请求放到UI线程发出
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						requestBabyList();
					}
				});
			}
		}, getIdentity());
		// 下拉手势由列表的触摸事件交给刷新控件处理
		findViewById(R.id.sv_setting).setOnTouchListener(mSetScrollView);
	}

	@Override
	public void onCome() {
		super.onCome();
		changeSkin();
		showUserInfo();
		showBabyInfo();
	}

	@Override
	public void onLeave() {
		super.onLeave();
	}

	@Override
	public void viewHandle(Request data) {
		if (data == null) {
			return;
		}
		switch (data.getIntExtra("view_action_type", -1)) {
		case 2:
			Bundle bind = data.getBundleExtra("view_action_result");
			// 104：用户或宝贝资料已修改，重新显示
			if (bind != null && bind.getInt("view_action_type", -1) == 104) {
				Log.i(TAG, "viewHandle reload user and baby info");
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						showUserInfo();
						showBabyInfo();
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void netHandle(final Request data) {
		if (data == null) {
			return;
		}
		// 退出登录不论由哪个界面发起，都清除这里显示的用户信息
		if (data.getIntExtra("what_from", -1) == getIdentity()
				|| "user_logout".equals(data.getStringExtra("net_response_api"))) {
			final String api = data.getStringExtra("net_response_api");
			final int type = data.getIntExtra("net_response_type", -1);
			if ("user_logout".equals(api)) {
				if (type == 0) {
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							mUserNickname.setText("");
							mUserPhone.setText("");
							mUserAvatar.setImageResource(R.drawable.default_use);
							mBabyName.setText("");
							mBabyAvatar.setVisibility(View.GONE);
						}
					});
				}
			} else if ("get_bind_list".equals(api)) {
				ThreadHandler.getInstance().send(new Runnable() {
					@Override
					public void run() {
						JsonObject obj = null;
						try {
							obj = (JsonObject) new JsonParser().parse(data.getStringExtra("net_response_result"));
						} catch (Exception e) {
							Log.i(TAG, e);
						}
						switch (type) {
						case 0:
							Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
							if (obj != null) {
								updateBabyList(obj);
							} else {
								Log.i(TAG, "Invalid response data!");
							}
							break;
						case 1:
							Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
							if (obj != null && obj.get("data") != null && obj.get("data").isJsonPrimitive()) {
								final String str = obj.get("data").getAsString();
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
						default:
							break;
						}
						UIHandler.getInstance().post(new Runnable() {
							@Override
							public void run() {
								mSetScrollView.finishRefreshing();
								showBabyInfo();
							}
						});
					}
				});
			} else if ("download_res".equals(api)) {
				// 宝贝头像下载完成
				if (type == 0) {
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							showBabyInfo();
						}
					});
				}
			}
		}
	}

	/**
	 * 请求当前用户绑定的宝贝列表；没有用户时直接结束刷新
	 */
	private void requestBabyList() {
		UserInfo user_info = (UserInfo) Constants.getObject("obj_cur_user_info");
		if (user_info == null || !NetAPI.requestBluetoothList(getIdentity(), user_info.uid)) {
			mSetScrollView.finishRefreshing();
		}
	}

	/**
	 * 保存新的宝贝列表（服务端MAC按字节倒序且无分隔符，转换为 XX:XX:... 格式），并下载宝贝头像
	 */
	private void updateBabyList(JsonObject obj) {
		JsonArray js_babys = obj.get("data").getAsJsonObject().get("babylist").getAsJsonArray();
		BabyInfo[] babys = new Gson().fromJson(js_babys, new TypeToken<BabyInfo[]>() {}.getType());
		UserInfo user_info = (UserInfo) Constants.getObject("obj_cur_user_info");
		if (user_info == null) {
			return;
		}
		final UserInfo new_user = new UserInfo();
		user_info.copy(new_user);
		new_user.babylist = babys;
		for (int i = 0; babys != null && i < babys.length; i++) {
			if (babys[i] == null || TextUtils.isEmpty(babys[i].mac)) continue;
			babys[i].mac = ViewCheckInvitationCode.getValidMac(babys[i].mac);
		}
		UserInfoUtil.saveUserInfo(getContext(), new_user);
		Constants.putObject("obj_cur_user_info", new_user);

		UIHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (new_user.babylist == null
						|| AppContext.getInstance().getDirectoryManager() == null
						|| AppContext.getInstance().getDirectoryManager().getDir(DirType.USER) == null) return;
				String pid = AppData.getInstance().getString("user_phone");
				String path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)
						+ File.separator + MD5Utils.getMD5(pid);
				FileUtil.mkdirs(path);
				for (int i = 0; i < new_user.babylist.length; i++) {
					BabyInfo baby = new_user.babylist[i];
					// 长度为1的头像是内置图标，不用下载
					if (baby == null || TextUtils.isEmpty(baby.mac)
							|| baby.baby_icon == null || baby.baby_icon.length() <= 1
							|| "null".equals(baby.baby_icon)) continue;
					NetAPI.requestDownloadBabyImg(getIdentity(), baby.baby_icon,
							path + File.separator + MD5Utils.getMD5(pid + baby.mac) + ".jpg");
				}
			}
		});
	}

	/**
	 * 显示用户头像和账号
	 */
	private void showUserInfo() {
		String phone = AppData.getInstance().getString("user_phone");
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		if (userinfo == null) {
			return;
		}
		mUserNickname.setText(R.string.persional_settings);
		mUserPhone.setText(phone);
		Bitmap avatar = null;
		if (AppContext.getInstance().getDirectoryManager() != null) {
			String path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)
					+ File.separator + MD5Utils.getMD5(phone) + File.separator + MD5Utils.getMD5(phone) + ".jpg";
			avatar = BitmapFactory.decodeFile(path);
		}
		if (avatar != null && !avatar.isRecycled()) {
			mUserAvatar.setImageBitmap(avatar);
		} else {
			mUserAvatar.setImageResource(R.drawable.default_use);
		}
	}

	/**
	 * 显示当前宝贝的昵称和头像（cur_baby_mac 对应的宝贝，没有则为第一个）
	 */
	private void showBabyInfo() {
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		BabyInfo baby = null;
		if (userinfo != null && userinfo.babylist != null) {
			String cur_mac = AppData.getInstance().getString("cur_baby_mac");
			for (int i = 0; i < userinfo.babylist.length; i++) {
				if (userinfo.babylist[i] == null) continue;
				if (baby == null || (cur_mac != null && cur_mac.equals(userinfo.babylist[i].mac))) {
					baby = userinfo.babylist[i];
				}
			}
		}
		if (baby == null) {
			mBabyName.setText("");
			mBabyAvatar.setVisibility(View.GONE);
			return;
		}
		mBabyName.setText(baby.baby_nickname);
		// "1"~"6" 为内置头像，更长的为已上传的头像，显示本地缓存的文件
		int[] icons = {R.drawable.babyicon1, R.drawable.babyicon2, R.drawable.babyicon3,
				R.drawable.babyicon4, R.drawable.babyicon5, R.drawable.babyicon6};
		String baby_icon = baby.baby_icon;
		Bitmap bmp = null;
		if (baby_icon != null && baby_icon.length() > 1 && AppContext.getInstance().getDirectoryManager() != null) {
			String pid = AppData.getInstance().getString("user_phone");
			String path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)
					+ File.separator + MD5Utils.getMD5(pid) + File.separator + MD5Utils.getMD5(pid + baby.mac) + ".jpg";
			bmp = BitmapFactory.decodeFile(path);
		}
		if (bmp != null) {
			mBabyAvatar.setImageBitmap(bmp);
		} else if (baby_icon != null && baby_icon.length() == 1 && baby_icon.charAt(0) >= '1' && baby_icon.charAt(0) <= '6') {
			mBabyAvatar.setImageResource(icons[baby_icon.charAt(0) - '1']);
		} else {
			mBabyAvatar.setImageResource(R.drawable.default_icon);
		}
		mBabyAvatar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin() {
		Bar.showTitleView(this, R.string.my_title);
		findViewById(R.id.re_personal_vst).setBackgroundResource(R.drawable.item_bg_color_selector);
		findViewById(R.id.re_babylist_vst).setBackgroundResource(R.drawable.item_bg_color_selector);
		findViewById(R.id.re_familiers_vst).setBackgroundResource(R.drawable.item_bg_color_selector);
		findViewById(R.id.re_budiu_store_vst).setBackgroundResource(R.drawable.item_bg_color_selector);
		findViewById(R.id.re_budiu_point_vst).setBackgroundResource(R.drawable.item_bg_color_selector);
		findViewById(R.id.re_faq_vst).setBackgroundResource(R.drawable.item_bg_color_selector);
		findViewById(R.id.re_voice_use_vst).setBackgroundResource(R.drawable.item_bg_color_selector);
		findViewById(R.id.re_system_settings_vst).setBackgroundResource(R.drawable.item_bg_color_selector);
	}

	@Override
	public void onClick(View view) {
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if (view == null) {
			return;
		}
		int view_id = -1;
		switch (view.getId()) {
		case R.id.re_personal_vst:
			view_id = R.id.view_personal_settings;
			break;
		case R.id.re_babylist_vst:
			view_id = R.id.view_baby_list;
			break;
		case R.id.re_familiers_vst:
			view_id = R.id.view_familiers;
			break;
		case R.id.re_budiu_store_vst:
			view_id = R.id.view_budiu_store;
			break;
		case R.id.re_budiu_point_vst:
			view_id = R.id.view_budiu_point;
			break;
		case R.id.re_faq_vst:
			view_id = R.id.view_faq;
			break;
		case R.id.re_voice_use_vst:
			view_id = R.id.view_voice_use;
			break;
		case R.id.re_system_settings_vst:
			view_id = R.id.view_system_settings;
			break;
		default:
			break;
		}
		if (view_id != -1) {
			Log.i(TAG, "onClickMonkey goto " + view_id);
			Request rqt = new Request();
			rqt.putExtra("view_action_type", 0);
			rqt.putExtra("view_action_result", view_id);
			updateView(R.id.activity_main, rqt);
		}
	}
}
