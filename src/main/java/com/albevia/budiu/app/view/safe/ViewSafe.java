/*
 * Runs the main safety screen for the selected baby device. It binds the screen's widgets and
 * shows link state, distance ring, battery warning, location line, unread badge and SOS state, and
 * it turns taps into dialogs, navigation requests and network calls. Shared state comes from
 * Constants (the current user and baby objects) and from AppData per-mac keys such as baby_sos_id_
 * and baby_distance_mode_. SafeLogicCtrl holds the per-device SOS, auto-connect, distance and
 * location state. Server replies reach netHandle, are parsed inside ThreadHandler.send runnables
 * and are applied to widgets through UIHandler posts. init must run before the other methods
 * because it fills every widget field, and onCome and onLeave load and release drawables around
 * each visit.
 */
package com.albevia.budiu.app.view.safe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.MapActivity;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.BabyLocInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.bluetooth.EnableAutoConn;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.app.view.safe.ctrl.SafeLogicCtrl;
import com.albevia.budiu.app.view.safe.ctrl.SOS;
import com.albevia.budiu.framework.bluetooth.util.BluetoothUtils;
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
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.NetworkUtil;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.albevia.budiu.framework.widget.ProgressWheel;
import com.albevia.budiubutton.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 安全脊柱
 */
public class ViewSafe extends LVCBase implements View.OnClickListener,CallBackClickHandler{

	public static final String TAG = ViewSafe.class.getSimpleName();

	private ViewGroup mRootView;/* 根view */
	private RelativeLayout mTopBar;/* 标题 */
	private RelativeLayout mPowerLayout;/* 电量 */
	private RelativeLayout mSOSShow;/* SOS提示 */
	private TextView mSOSText;/* SOS提示 */
	private ImageView mSOSImageView;/* sos按钮 */
	private ImageView iv_user;/* 用户头像 */
	private RelativeLayout ll_dyn_progress;/* SOS Progress */
	private LinearLayout ll_open_autoconn_info; /* 未连接蓝牙设备时提示 */
	private ImageView iv_open_autoconn_img;		/* 未连接蓝牙设备时图标 */
	private TextView tv_open_autoconn_txt;		/* 未连接蓝牙设备时提示 */
	private ImageView iv_right_msg;/* msg */
	private ImageView img_power;/* 电量 */
	private ImageView img_invitation_code;
	private ImageView iv_open_autoconn_device;
	private ImageView img_bg1;
	private ImageView img_bg2;
	private ImageView img_bg3;
	private ImageView img_star1;
	private ImageView img_star2;
	private ImageView img_star3;
	private ImageView iv_remind_off;/* 清空提醒的按钮 */
	private RelativeLayout mNowLoc;/* 当前位置 */
	private ProgressWheel mSosProgressbar;/* sos 动画 */
	
	/**
	 * Address line of the location panel. Its text is also read by showMap, both as an address
	 * fallback and to detect the no-location placeholder.
	 */
	private TextView mBabyLoc;
	private TextView mBabyLocTitle;
	private RelativeLayout mTopRemind;/* 清除提醒 */
	/**
	 * Star popup that appears after each ring change and is hidden again 5 seconds later.
	 */
	private RelativeLayout re_star_dialog;
	private TextView mTopRemindTxt;
	/**
	 * Avatar group that babyIconUpadate moves between the three rings; updateSoSView hides it when
	 * auto-connect is invalid and shows it when activated.
	 */
	private RelativeLayout re_safe_avatar;
	private RelativeLayout re_safe_as;
	private ImageView img_avatar_bg1;
	private ImageView img_avatar_bg2;
	private RelativeLayout mTitleBar; /* 标题栏 */
	private RelativeLayout rl_invitation_code;
	/**
	 * Single dialog helper used for every prompt, toast and progress indicator on this screen;
	 * most paths dismiss what is showing before opening a new dialog.
	 */
	private DialogUtils mDialog = DialogUtils.getInstance();
	/**
	 * Per-device state holder. It is created in the constructor and queried by almost every method
	 * for SOS state, auto-connect state, link state, distance and cached locations.
	 */
	private SafeLogicCtrl mSafeLogic; 				/* 逻辑控制器 */
	private ImageView img_medal;
	private ImageView iv_device;
	/**
	 * Id of the ring (img_bg1, img_bg2 or img_bg3) the avatar currently sits on. It is -1 until
	 * the first distance update, which then treats img_bg2 as the starting ring.
	 */
	private int curSafeGuardBg = -1;
	private PopupWindow pWindow = null;
	private ListView pWindowListView = null;
	/**
	 * Device mac captured by viewHandle for a bind check. It is read later, when the button_exists
	 * reply arrives, so a second request before that reply replaces it.
	 */
	private String mMacStr;
	private Runnable mSearchRunable;
	
	/**
	 * 创建安全视图及其逻辑控制器
	 * @param context
	 */
	public ViewSafe(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mSearchRunable = null;
		// The controller gets a reference to this view at construction, while every widget field
		// is still null; the widgets are filled only by init.
		mSafeLogic = new SafeLogicCtrl(this);
	}
	
	/**
	 * 给标题栏设置用户头像
	 */
	private void setUserIcon(){
		BabyInfo baby = (BabyInfo)Constants.getObject("obj_cur_baby_info");
		Bitmap src_bitmap;
		// With no current baby the role is the empty string, which matches no code and falls
		// through to the other_f portrait.
		String role_icon = baby != null ? baby.role_icon : "";
		// Role codes 1 to 8 each pick one portrait drawable. Any other value, including the empty
		// string, uses other_f, the same image as code 7.
		if(role_icon.equals("1")){
			 src_bitmap = ImageUtils.decodeBitmap(getContext(), R.drawable.father, -1, -1);//父亲
		}
		else if(role_icon.equals("2")){
			 src_bitmap = ImageUtils.decodeBitmap(getContext(), R.drawable.mother, -1, -1);//母亲
		}
		else if(role_icon.equals("3")){
			 src_bitmap = ImageUtils.decodeBitmap(getContext(), R.drawable.grandf_f, -1, -1);
		}
		else if(role_icon.equals("4")){
			 src_bitmap = ImageUtils.decodeBitmap(getContext(), R.drawable.grandf_m, -1, -1);
		}
		else if(role_icon.equals("5")){
			 src_bitmap = ImageUtils.decodeBitmap(getContext(), R.drawable.grandm_f, -1, -1);
		}
		else if(role_icon.equals("6")){
			 src_bitmap = ImageUtils.decodeBitmap(getContext(), R.drawable.grandm_m, -1, -1);
		}
		else if(role_icon.equals("7")){
			 src_bitmap = ImageUtils.decodeBitmap(getContext(), R.drawable.other_f, -1, -1);
		}
		else if(role_icon.equals("8")){
			 src_bitmap = ImageUtils.decodeBitmap(getContext(), R.drawable.other_m, -1, -1);
		}else{
			 src_bitmap = ImageUtils.decodeBitmap(getContext(), R.drawable.other_f, -1, -1);
		}
		// Rounds the portrait with a radius of half its width, so a 120px-wide image gets radius
		// 60. If decoding returns null, the image already in iv_user is kept.
		if (src_bitmap != null) {
			Bitmap bitmap = ImageUtils.getRoundedBitmap(src_bitmap,
					src_bitmap.getWidth() / 2, src_bitmap.getWidth(),
					src_bitmap.getHeight());
			iv_user.setImageBitmap(bitmap);
		}
		
	}
	/**
	 * 更新安全守护动画（宝贝控件距离发生变化的时候）
	 * @param avatarView 宝贝头像控件
	 * @param bgView 目标距离背景控件
	 */
	private void babyIconUpadate(final View avatarView, final View bgView) {
		/**将宝贝图标移动到bgView之上**/
		/**将其他背景设置为off,bgView设置为on**/
		if (curSafeGuardBg < 0) {
			// The first call treats the avatar as already on the middle ring. A first reading that
			// maps to img_bg2 moves nothing, and one that maps to img_bg1 or img_bg3 animates away
			// from the middle.
			curSafeGuardBg = R.id.img_bg2;
		}

		// Lights only the target ring and dims the other two. This runs on every call, even when
		// the ring has not changed; ids other than the three rings change no image.
		switch (bgView.getId()) {
		case R.id.img_bg1://距离近
			img_bg1.setImageDrawable(ImageUtils.getRecyclingDrawable(
					getContext(), R.drawable.safe_bg1_on));
			img_bg2.setImageDrawable(ImageUtils.getRecyclingDrawable(
					getContext(), R.drawable.safe_bg2_off));
			img_bg3.setImageDrawable(ImageUtils.getRecyclingDrawable(
					getContext(), R.drawable.safe_bg3_off));
			break;

		case R.id.img_bg2://距离中
			img_bg1.setImageDrawable(ImageUtils.getRecyclingDrawable(
					getContext(), R.drawable.safe_bg1_off));
			img_bg2.setImageDrawable(ImageUtils.getRecyclingDrawable(
					getContext(), R.drawable.safe_bg2_on));
			img_bg3.setImageDrawable(ImageUtils.getRecyclingDrawable(
					getContext(), R.drawable.safe_bg3_off));
			break;

		case R.id.img_bg3://距离远
			img_bg1.setImageDrawable(ImageUtils.getRecyclingDrawable(
					getContext(), R.drawable.safe_bg1_off));
			img_bg2.setImageDrawable(ImageUtils.getRecyclingDrawable(
					getContext(), R.drawable.safe_bg2_off));
			img_bg3.setImageDrawable(ImageUtils.getRecyclingDrawable(
					getContext(), R.drawable.safe_bg3_on));
			break;
			
		}

		// The move, the star update and the popup run only when the target ring differs from the
		// remembered one. Repeated readings in the same band therefore do not restart the
		// animation.
		if (bgView.getId() != curSafeGuardBg) {
			//curSafeGuardBg表示用来记录宝贝之前的图标位于第几张
			curSafeGuardBg = bgView.getId();
			if (re_star_dialog.isShown()) {
				// Hides any star popup left from the previous move before this move begins.
				re_star_dialog.setVisibility(View.INVISIBLE);
			}
			/**更换宝贝底部背景图标**/
			img_avatar_bg1.setImageDrawable(ImageUtils.getRecyclingDrawable(
					getContext(), R.drawable.img_avatar_bg1_con));
			// Stars follow the new ring: img_bg1 lights three, img_bg2 two and img_bg3 one.
			showGradeStar(curSafeGuardBg);
			/**宝贝移动动画**/
			final ValueAnimator animator = ValueAnimator.ofFloat(avatarView
							.getY()
					- (img_bg2.getY() - avatarView.getHeight() + dip2px(
							getContext(), 8)), bgView.getY()
					- avatarView.getHeight()
					- (img_bg2.getY() - avatarView.getHeight()));
			// The end value simplifies to bgView.getY() minus img_bg2.getY(), so translation is
			// measured from the middle ring. Moving to img_bg2 ends at 0, and a ring 120px below
			// the middle ends at 120. The start value is the avatar's current Y, including any
			// earlier translation, minus the same baseline (img_bg2's Y less the avatar height)
			// and minus 8dp.
			animator.setTarget(avatarView);
			// The move lasts 1000 ms.
			animator.setDuration(1000).start();
			animator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							// Each frame's value becomes translationY, which getY() includes the
							// next time this method computes a start value.
							avatarView.setTranslationY((Float) animation
									.getAnimatedValue());
						}
					});
			animator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// The star popup appears when the move ends and is hidden 5000 ms later
					// through UIHandler.
					re_star_dialog.setVisibility(View.VISIBLE);
					UIHandler.getInstance().post(new Runnable() {

						@Override
						public void run() {
							re_star_dialog.setVisibility(View.INVISIBLE);
						}
					}, 5000);
				}
			});

		}
	}

	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */  
	public static int dip2px(Context context, float dipValue){   
		// Converts dp to pixels and rounds to nearest by adding 0.5 before truncating. At density
		// 2.0, 8dp gives 16.5, which truncates to 16; at density 1.5 it gives 12.5, which
		// truncates to 12.
		final float m = context.getResources().getDisplayMetrics().density;  
		return (int) (dipValue * m + 0.5f);  
	}
	
	/**
	 * 更新距离星级
	 * @param imgId
	 */
	private void showGradeStar(int imgId) {
		// Ids other than the three rings leave all stars as they are.
		switch (imgId) {
		case R.id.img_bg1:
			img_star1.setImageDrawable(ImageUtils.getRecyclingDrawable(
					getContext(), R.drawable.star_on));
			img_star2.setImageDrawable(ImageUtils.getRecyclingDrawable(
					getContext(), R.drawable.star_on));
			img_star3.setImageDrawable(ImageUtils.getRecyclingDrawable(
					getContext(), R.drawable.star_on));
			break;

		case R.id.img_bg2:
			img_star1.setImageDrawable(ImageUtils.getRecyclingDrawable(
					getContext(), R.drawable.star_on));
			img_star2.setImageDrawable(ImageUtils.getRecyclingDrawable(
					getContext(), R.drawable.star_on));
			img_star3.setImageDrawable(ImageUtils.getRecyclingDrawable(
					getContext(), R.drawable.star_off));
			break;

		case R.id.img_bg3:
			img_star1.setImageDrawable(ImageUtils.getRecyclingDrawable(
					getContext(), R.drawable.star_on));
			img_star2.setImageDrawable(ImageUtils.getRecyclingDrawable(
					getContext(), R.drawable.star_off));
			img_star3.setImageDrawable(ImageUtils.getRecyclingDrawable(
					getContext(), R.drawable.star_off));
			break;
		}

	}

	@Override
	public void init() {
		super.init();
		// The root is this view itself, so every lookup below searches this view's own children; a
		// missing id would make the matching field null.
		mRootView = this;

		mTopBar = (RelativeLayout) mRootView.findViewById(R.id.bar);
		mPowerLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_power);
		mSOSShow = (RelativeLayout) mRootView.findViewById(R.id.rl_sos);
		mSOSText = (TextView) mRootView.findViewById(R.id.tv_sos);
		mSOSImageView = (ImageView) mRootView.findViewById(R.id.iv_sos);
		iv_user = (ImageView) mRootView.findViewById(R.id.iv_user);
		ll_dyn_progress = (RelativeLayout) mRootView.findViewById(R.id.ll_dyn_progress);
		ll_open_autoconn_info = (LinearLayout) mRootView.findViewById(R.id.ll_open_autoconn_info);
		iv_open_autoconn_img = (ImageView) mRootView.findViewById(R.id.iv_open_autoconn_img);
		tv_open_autoconn_txt = (TextView) mRootView.findViewById(R.id.tv_open_autoconn_txt);
		iv_right_msg = (ImageView) mRootView.findViewById(R.id.iv_right_msg);
		img_power = (ImageView) mRootView.findViewById(R.id.img_power);
		img_invitation_code = (ImageView) mRootView.findViewById(R.id.img_invitation_code);
		iv_open_autoconn_device = (ImageView) mRootView.findViewById(R.id.iv_open_autoconn_device);
		img_medal = (ImageView) mRootView.findViewById(R.id.img_medal);
		iv_device = (ImageView) mRootView.findViewById(R.id.iv_device);
		img_bg1 = (ImageView) mRootView.findViewById(R.id.img_bg1);
		img_bg2 = (ImageView) mRootView.findViewById(R.id.img_bg2);
		img_bg3 = (ImageView) mRootView.findViewById(R.id.img_bg3);
		img_star1 = (ImageView) mRootView.findViewById(R.id.img_star1);
		img_star2 = (ImageView) mRootView.findViewById(R.id.img_star2);
		img_star3 = (ImageView) mRootView.findViewById(R.id.img_star3);
		re_safe_avatar = (RelativeLayout)mRootView.findViewById(R.id.re_safe_avatar);
		re_star_dialog = (RelativeLayout)mRootView.findViewById(R.id.re_star_dialog);
		img_avatar_bg1 = (ImageView)mRootView.findViewById(R.id.img_avatar_bg1);
		img_avatar_bg2 = (ImageView)mRootView.findViewById(R.id.img_avatar_bg2);
		iv_remind_off = (ImageView) mRootView.findViewById(R.id.iv_remind_off);
		mSosProgressbar = (ProgressWheel) mRootView.findViewById(R.id.sos_progressbar);
		mBabyLocTitle = (TextView) mRootView.findViewById(R.id.tv_now_loc_title);
		mBabyLoc = (TextView) mRootView.findViewById(R.id.tv_now_loc);
		mTopRemind = (RelativeLayout) mRootView.findViewById(R.id.rl_warmtips_ly_as);
		rl_invitation_code = (RelativeLayout)mRootView.findViewById(R.id.rl_invitation_code);
		re_safe_as = (RelativeLayout)mRootView.findViewById(R.id.re_safe_as);
		mTopRemindTxt = (TextView) mRootView.findViewById(R.id.tv_warmtips_comment_as);
		mNowLoc = (RelativeLayout) mRootView.findViewById(R.id.rl_now_loc);
		
		// The location panel starts hidden and blank until updateLocInfoText or updateConnectState
		// fills it.
		mNowLoc.setVisibility(View.INVISIBLE);
		mBabyLocTitle.setText("");
		mBabyLoc.setText("");
		// Each id registered here routes to onClick, which hands the click on to onClickMonkey.
		mSOSShow.setOnClickListener(this);
		mTitleBar = (RelativeLayout) mRootView.findViewById(R.id.bar_ll_title);
		mRootView.findViewById(R.id.rl_right_msg).setOnClickListener(this);
		mRootView.findViewById(R.id.bar_ll_title).setOnClickListener(this);
		mRootView.findViewById(R.id.rl_now_loc).setOnClickListener(this);
		mRootView.findViewById(R.id.iv_remind_off).setOnClickListener(this);
		mRootView.findViewById(R.id.iv_device).setOnClickListener(this);
		mRootView.findViewById(R.id.rl_invitation_code).setOnClickListener(this);
		mRootView.findViewById(R.id.re_safe_grade).setOnClickListener(this);
		mRootView.findViewById(R.id.iv_open_autoconn_device).setOnClickListener(this);
		
		/* 注册事件 */
		IntentFilter adtFilter = new IntentFilter("com.albevia.budiubutton.action.PUSH_CHANGE");
		// A PUSH_CHANGE broadcast rebinds the push id, but only while UserInfoUtil reports a
		// logged-in user.
		getContext().registerReceiver(new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				if (UserInfoUtil.isUserLogined(context)) {
					enablePush();
				}
			}}, 
		adtFilter);
		IntentFilter pushFilter = new IntentFilter("com.albevia.budiubutton.action.PUSH_RECEIVE");
		// The PUSH_RECEIVE intent's extras are not read; the SOS id is taken from the push_sosid
		// constant.
		getContext().registerReceiver(new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				//透传仅仅发来被激活的SOSid，推送广播需要弹出对话框
				
				UserInfo user_info = (UserInfo)Constants.getObject("obj_cur_user_info");
				if (user_info != null) {
					String sosid = Constants.getString("push_sosid");
					if (sosid != null && !TextUtils.isEmpty(sosid)) {
						BabyInfo babyinfo = null;
						// Scans every baby of the current user and keeps the last one whose stored
						// baby_sos_id_<mac> equals the pushed id.
						for(int i=0; i < user_info.babylist.length; i++) {
							if (sosid.equals(AppData.getInstance().getString("baby_sos_id_"+user_info.babylist[i].mac))) {
								babyinfo = user_info.babylist[i];
							}
						}
						
						if(babyinfo != null){
							// Shows the SOS dialog with the device's current link state and
							// requests its latest track. The get_track reply then updates the
							// cached location and, for an unlinked current baby, the location
							// line.
							pushDialog(babyinfo, isConnect(babyinfo.mac));
							NetAPI.requestBluetoothGetTrack(getIdentity(), user_info.uid, babyinfo.mac);
						}						
					}
					
				}
				
			}}, 
		pushFilter);
	}
	
	/**
	 * Only the stored string 1 counts as linked. A missing key reads as 0, which counts as not
	 * linked.
	 */
	private boolean isConnect(String mac) {
		return "1".equals(Constants.getString("baby_connect_status_"+mac, "0"));
	}
	
	private void pushDialog(final BabyInfo baby, final boolean connected) {
		final UserInfo user_info = (UserInfo)Constants.getObject("obj_cur_user_info");
		// Nothing is shown unless the controller reports this device's SOS as activated.
		if (mSafeLogic.getSosState(baby.mac) == SOS.SOS_STATE_ACTIVATED) {
			String content;
			if (!connected) {
				// An unlinked device needs the pushed address for the message; a missing or empty
				// push_address returns without showing any dialog.
				String address = Constants.getString("push_address");
				if (address == null || TextUtils.isEmpty(address)) {
					return ;
				}
				content = getContext().getString(R.string.safe_dialog_content_sos_connected_prompt, baby.baby_nickname, address);
			} else {
				// A linked device uses the same message template with an empty address.
				content = getContext().getString(R.string.safe_dialog_content_sos_connected_prompt, baby.baby_nickname, "");
			}
			
			mDialog.showDialogCB(
					false, 
					content, 
					getContext().getString(R.string.ok), 
					new OnClickListener(){

						@Override
						public void onClick(View v) {
							mDialog.DisMissPDnow();
							// Only a linked device has its SOS cancelled from this OK button; for
							// an unlinked device OK just closes the dialog.
							if (connected) {
								mSafeLogic.cancelSOS(baby.mac);
								String sosid = Constants.getString("push_sosid");
								
								// user_info is the value read when the dialog was built, not when
								// OK is pressed.
								NetAPI.requestBluetoothCloseSOS(getIdentity(), user_info.uid, baby.mac, sosid);
								mDialog.showPDnow(false, "正在获取数据请稍候...");
							}							
						}});
		}
	}
	private void enablePush() {
		BabyInfo baby = (BabyInfo)Constants.getObject("obj_cur_baby_info");
		if(baby != null){
			// Binds the push id to the current baby's uid. It does nothing when there is no
			// current baby or when push_userid is empty.
			String push_id = Constants.getString("push_userid");
			if (!TextUtils.isEmpty(push_id)) {
				Log.d(TAG, "bind_pusher ----> requestBindPusher");
				NetAPI.requestBluetoothBindJPusher(getIdentity(), baby.uid, push_id);
			}
		}		
	}
	
	public void onCome() {
		// Reloads the drawables released by onLeave before the controller is told the screen is
		// showing.
		changeSkin();
		mSafeLogic.comeSafeView();
		String mac = AppData.getInstance().getString("cur_baby_mac");
		//接收到推送也会进入这个
		
		mSafeLogic.updateCurBaby();
		updateNetInfo();
		// On return, the SOS prompt is shown again if the current device is linked and its SOS is
		// still activated.
		if (mSafeLogic.isConnected(mac) && mSafeLogic.getSosState(mac) == SOS.SOS_STATE_ACTIVATED) {
			messagePrompt(mac, true);
		}
	}

	public void onLeave() {
		// Releases drawable references while the screen is away; changeSkin restores them in
		// onCome.
		delSkin();
		mSafeLogic.leaveSafeView();
	}

	public void viewHandle(Request data) {
		if(null != data)
		{
			// view_action_type picks the handling. 0 forwards a navigation target to
			// activity_main, 5 refreshes the current baby after 500 ms, and 2 unpacks a nested
			// Bundle; other values are ignored.
			switch(data.getIntExtra("view_action_type", -1)) /* 根据类型来解析 */
			{
			case 0:
				int view_id = data.getIntExtra("view_action_result", -1);
				// -1 marks a missing target, which is not forwarded.
				if(view_id != -1)
				{
					Request rqt = new Request();
					rqt.putExtra("view_action_type", 0);
					rqt.putExtra("view_action_result", view_id);
					updateView(R.id.activity_main, rqt);
				}
				break;
			case 5:
				Log.i(TAG, "viewHandle VIEW_ACTION_UPDATE");
				// updateCurBaby runs on UIHandler 500 ms later rather than inline.
				UIHandler.getInstance().post(new Runnable(){

					@Override
					public void run() {
						mSafeLogic.updateCurBaby();
					}}, 500);
				break;
			case 2:
				Log.i(TAG, "viewHandle VIEW_ACTION_MSG_DATA");
				Bundle data_ret = data.getBundleExtra("view_action_result");
				// Nested type 105 starts and 106 stops the Bluetooth scan, both posted to
				// UIHandler. Any other nested type is read as a navigation result.
				if (data_ret.getInt("view_action_type") == 105) {
					UIHandler.getInstance().post(new Runnable() {
						
						@Override
						public void run() {
							mSafeLogic.openBluetoothScan();
							
						}
					});
				} else if (data_ret.getInt("view_action_type") == 106) {
					UIHandler.getInstance().post(new Runnable() {
						
						@Override
						public void run() {
							mSafeLogic.closeBluetoothScan();
							
						}
					});
				} else {
					if(null != data_ret)
					{
						int action_type = data_ret.getInt("view_action_type", -1);
						int action_view = data_ret.getInt("view_action_result", -1);
						// Kept in a field because the button_exists reply handled in netHandle
						// reads it to set cur_bind_baby_mac.
						mMacStr = data_ret.getString("user_baby_mac");
						if(action_type == 0)
						{
							// For view_bind_hand, the target view is first told this view's
							// identity (type 7), and then activity_main is asked to switch to it.
							if(action_view == R.id.view_bind_hand)
							{
								Request rqt = new Request();
								rqt.putExtra("view_action_type", 7);
								rqt.putExtra("view_action_result", getIdentity());
								updateView(R.id.view_bind_hand, rqt);
								
								Request data1 = new Request();
								data1.putExtra("view_action_type", 0);
								data1.putExtra("view_action_result", R.id.view_bind_hand);
								updateView(R.id.activity_main, data1);
							}else if(action_view == R.id.view_baby_info){
								// For view_baby_info, the app first asks the server whether the
								// device exists; the button_exists reply in netHandle performs the
								// switch. A missing mac or user shows a toast instead of sending a
								// request.
								UIHandler.getInstance().post(new Runnable() {
									
									@Override
									public void run() {
										if (mMacStr != null) {
											final UserInfo user = (UserInfo)Constants.getObject("obj_cur_user_info");
											if (user != null) {
												mDialog.showPDnow("正在获取数据请稍候...");
												NetAPI.requestUserBluetoothExists(getIdentity(), user.uid, mMacStr);
											}else{
												mDialog.showToast(R.string.usermsg_erro);
											}
										}else{
											mDialog.showToast(R.string.device_erro);
										}
									}
								});
							}
						}
					}
				}
				
				break;
			}
		}
	}

	public void netHandle(final Request data) {
		// Accepts replies addressed to this view's identity, plus any user_logout reply whatever
		// its sender.
		if ((data != null && data.getIntExtra("what_from", -1) == getIdentity()) 
				|| "user_logout".equals(data.getStringExtra("net_response_api"))) {
			// Only the listed APIs enter the shared block. button_exists and user_logout are
			// listed but match no branch inside it; their real handling is in the two later
			// blocks.
			if("bind_pusher".equals(data.getStringExtra("net_response_api"))
					|| "bind_jpush".equals(data.getStringExtra("net_response_api"))
					|| "get_unread_num".equals(data.getStringExtra("net_response_api"))
					|| "get_bind_list".equals(data.getStringExtra("net_response_api"))
					|| "button_exists".equals(data.getStringExtra("net_response_api"))
					|| "get_track".equals(data.getStringExtra("net_response_api"))
					|| "activate_sos".equals(data.getStringExtra("net_response_api"))
					|| "close_sos".equals(data.getStringExtra("net_response_api"))
					|| "user_logout".equals(data.getStringExtra("net_response_api"))
					|| "activate_safe".equals(data.getStringExtra("net_response_api"))
					|| "close_safe".equals(data.getStringExtra("net_response_api"))) {
				// Parsing happens inside ThreadHandler.send; widget changes are posted back
				// through UIHandler.
				ThreadHandler.getInstance().send(new Runnable() {
					
					@Override
					public void run() {
						BabyInfo baby = (BabyInfo)Constants.getObject("obj_cur_baby_info");
						String result = data.getStringExtra("net_response_result");
						final String request_mac = data.getStringExtra("user_baby_mac");
						JsonParser parser = new JsonParser();
						// The reply body is cast to a JsonObject. net_response_type 0 means
						// success and 1 means failure; other types do nothing.
						final JsonObject obj = (JsonObject) parser.parse(result);
						
						switch(data.getIntExtra("net_response_type", -1))
						{
						case 0:
							Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
							if(obj == null)
							{
								Log.i(TAG, "Invalid response data!");
								break;
							}
							// For get_track, the location is stored for the requested mac. The
							// location line is rewritten only when that mac is the current baby
							// and the device is not linked. The role becomes role_me when the
							// record's uid is the logged-in user.
							if("get_track".equals(data.getStringExtra("net_response_api")))
							{
								UIHandler.getInstance().post(new Runnable(){

									@Override
									public void run() {
										JsonObject js_loc = obj.get("data").getAsJsonObject();
										Gson gson = new Gson();
										BabyLocInfo locInfo = gson.fromJson(js_loc, BabyLocInfo.class);
										mSafeLogic.updateBabyLocInfo(request_mac, locInfo);
										BabyInfo baby = (BabyInfo)Constants.getObject("obj_cur_baby_info");
										if(baby != null && !TextUtils.isEmpty(baby.mac) && baby.mac.equals(request_mac)){
											if (!mSafeLogic.isConnected(request_mac)){
												//如果没连接
												String role = locInfo.role;
												UserInfo user_info = (UserInfo)Constants.getObject("obj_cur_user_info");
												if (user_info != null && !TextUtils.isEmpty(user_info.uid) && user_info.uid.equals(locInfo.uid)) {
													role = getContext().getString(R.string.role_me);
												}
												try {
													// ctime is in seconds; a non-numeric value skips the
													// text update.
													updateLocInfoText(Long.parseLong(locInfo.ctime), role, locInfo.address);
												} catch (NumberFormatException ex) {}
											}
										}
									}});
								
								break;
							}else if("get_unread_num".equals(data.getStringExtra("net_response_api"))){
								// For get_unread_num, the count is read here before posting and
								// applied only when the reply's mac is the current baby.
								final String msg_num = obj.get("data").getAsJsonObject().get("num").getAsString();
								if(baby != null && !TextUtils.isEmpty(baby.mac) && baby.mac.equals(request_mac)){
									UIHandler.getInstance().post(new Runnable(){
										
										@Override
										public void run() {
											// A count of 0 hides the badge and stores 0. Any other
											// value stores the parsed count, which defaults to 1
											// if it does not parse, and shows 99+ above 99. For
											// example, 150 stores 150 and shows 99+, while 7
											// stores and shows 7.
											if(!msg_num.equals("0")){
												String txt = msg_num;
												int num = 1;
												try {
													num = Integer.parseInt(msg_num);
												} catch (NumberFormatException ex) {}
												if(num > 99){
													txt = "99+";
												}
												AppData.getInstance().putInt("baby_msg_num_"+request_mac, num);
												showMsgView(mRootView, 3, txt, num);
											}else{
												AppData.getInstance().putInt("baby_msg_num_"+request_mac, 0);
												showMsgView(mRootView, -1, msg_num, 0);
											}
											
										}});
								}
								
								break;
							}else if("get_bind_list".equals(data.getStringExtra("net_response_api"))){
								UIHandler.getInstance().post(new Runnable(){

									@Override
									public void run() {
										// For get_bind_list, a new UserInfo is copied from the
										// current one and given the server's baby list. Each entry
										// is then normalised, saved and published as
										// obj_cur_user_info.
										JsonArray js_babys = obj.get("data").getAsJsonObject().get("babylist").getAsJsonArray();
										Gson gson = new Gson();
										BabyInfo[] babys = gson.fromJson(js_babys, new TypeToken<BabyInfo[]>() {}.getType());
										Log.i(TAG, "babys="+Arrays.toString(babys));
										UserInfo user_info = (UserInfo)Constants.getObject("obj_cur_user_info");
										UserInfo new_user = new UserInfo();
										if(user_info != null)
										{
											user_info.copy(new_user);
											new_user.babylist = babys;
											for(int i = 0; new_user.babylist != null && i < new_user.babylist.length; i++)
											{
												if(new_user.babylist[i]!=null )
												{
													new_user.babylist[i].baby_age = ""+getAge(new_user.babylist[i].baby_birthday);
													if (!TextUtils.isEmpty(new_user.babylist[i].mac)) {
														String new_mac = "";
														// Reverses the 12-character mac's byte pairs and
														// joins them with colons, so AABBCCDDEEFF becomes
														// FF:EE:DD:CC:BB:AA. The input must be at least 12
														// characters long.
														for (int j=5; j > 0; j--) {
															new_mac += new_user.babylist[i].mac.substring(j*2, j*2+2) + ":";
														}
														new_mac += new_user.babylist[i].mac.substring(0, 2);
														
														new_user.babylist[i].mac = new_mac;
														new_user.babylist[i].baby_age = ""+getAge(new_user.babylist[i].baby_birthday);
														// A server SOS id that is neither empty nor 0
														// restores the active SOS state for that device
														// through the controller.
														if (!TextUtils.isEmpty(new_user.babylist[i].sos_id)&&!"0".equals(new_user.babylist[i].sos_id)) {
															mSafeLogic.activateSosSuccess(new_user.babylist[i].mac, new_user.babylist[i].sos_id);
														}
													}
												}
											}
											// The list is saved first and then published, so
											// storage and the shared object hold the same list.
											UserInfoUtil.saveUserInfo(getContext(), new_user);
											Constants.putObject("obj_cur_user_info", new_user);
										}
										// A second pass matches each device's guard switch to the
										// server's safe flag: 1 marks it activated, and any other
										// value marks it cancelled.
										for(int i = 0; new_user.babylist != null && i < new_user.babylist.length; i++)
										{
											if(new_user.babylist[i]!=null )
											{
												String mac = new_user.babylist[i].mac;
												if (!TextUtils.isEmpty(mac)) {
													if ("1".equals(new_user.babylist[i].safe)) {  /* 服务器端防丢器开关 */
														mSafeLogic.activateAutoConnSuccess(mac);
													} else {
														mSafeLogic.cancelAutoConnSuccess(mac);
													}
													
													
												}
											}
										}
									}});
								
								break;
							}else if("bind_pusher".equals(data.getStringExtra("net_response_api"))
									|| "bind_jpush".equals(data.getStringExtra("net_response_api"))){
								// Once push binding succeeds, the unread count for the current
								// baby is requested.
								UIHandler.getInstance().post(new Runnable(){
									
									@Override
									public void run() {
										BabyInfo baby = (BabyInfo)Constants.getObject("obj_cur_baby_info");
										if(baby != null){
											NetAPI.requestBluetoothGetMsgNum(getIdentity(), baby.uid, baby.mac);
										}
										
									}});
								
								break;
							}else if("activate_sos".equals(data.getStringExtra("net_response_api"))) {
								// A successful activate_sos stores the returned sos_id through the
								// controller, and then the progress dialog is closed.
								String sos_id = obj.get("data").getAsJsonObject().get("sos_id").getAsString();
								mSafeLogic.activateSosSuccess(request_mac, sos_id);
								UIHandler.getInstance().post(new Runnable(){
									
									@Override
									public void run() {
										mDialog.DisMissDialog();
									}});
								break;
								
							} else if ("close_sos".equals(data.getStringExtra("net_response_api"))) {
								// A successful close_sos clears the SOS state through the
								// controller before the dialog closes.
								mSafeLogic.closeSosSuccess(request_mac);
								UIHandler.getInstance().post(new Runnable(){
									
									@Override
									public void run() {
										mDialog.DisMissDialog();
									}});
								break;
							} else if ("activate_safe".equals(data.getStringExtra("net_response_api"))) {
								// For activate_safe and close_safe, data 1 means success. Any
								// other value takes the controller's failed path even though the
								// request itself returned success.
								String success = obj.get("data").getAsString();
								if("1".equals(success)) {
									mSafeLogic.activateAutoConnSuccess(request_mac);
								} else {
									mSafeLogic.activateAutoConnFailed(request_mac);
								}
								
								UIHandler.getInstance().post(new Runnable(){
									
									@Override
									public void run() {
										mDialog.DisMissDialog();
									}});
								break;
							} else if ("close_safe".equals(data.getStringExtra("net_response_api"))) {
								String success = obj.get("data").getAsString();
								if("1".equals(success)) {
									mSafeLogic.cancelAutoConnSuccess(request_mac);
								} else {
									mSafeLogic.cancelAutoConnFailed(request_mac);
								}
								
								UIHandler.getInstance().post(new Runnable(){
									
									@Override
									public void run() {
										mDialog.DisMissDialog();
									}});
							}
							break;
							
						case 1:
							Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
							if(obj == null)
							{
								Log.i(TAG, "Invalid response data!");
							}
							// The failure text is the data field when the body parsed, and empty
							// otherwise. Each branch rolls back the pending state in the
							// controller and then shows this text after closing the dialog.
							String str = "";
							if(obj != null)
							{
								str = obj.get("data").getAsString();
							}
							Log.i(TAG, " "+str);
							
							// The failed activate_sos rolls back to the state before activation.
							if ("activate_sos".equals(data.getStringExtra("net_response_api"))) {
								mSafeLogic.activateSosFailed(request_mac);
								final String s = str;
								UIHandler.getInstance().post(new Runnable(){
									
									@Override
									public void run() {
										mDialog.DisMissDialog();
										mDialog.showPDautoClose(s);
									}});
								break;
								
							} else if ("close_sos".equals(data.getStringExtra("net_response_api"))) {
								// The failed close_sos keeps the SOS as the controller decides,
								// and the server's message is shown.
								mSafeLogic.closeSosFailed(request_mac);
								final String s = str;
								UIHandler.getInstance().post(new Runnable(){
									
									@Override
									public void run() {
										mDialog.DisMissDialog();
										mDialog.showPDautoClose(s);
									}});
								break;
								
							} else if ("activate_safe".equals(data.getStringExtra("net_response_api"))) {
								mSafeLogic.activateAutoConnFailed(request_mac);
								final String s = str;
								UIHandler.getInstance().post(new Runnable(){
									
									@Override
									public void run() {
										mDialog.DisMissDialog();
										mDialog.showPDautoClose(s);
									}});
								break;
								
							} else if ("close_safe".equals(data.getStringExtra("net_response_api"))) {
								mSafeLogic.cancelAutoConnFailed(request_mac);
								final String s = str;
								UIHandler.getInstance().post(new Runnable(){
									
									@Override
									public void run() {
										mDialog.DisMissDialog();
										mDialog.showPDautoClose(s);
									}});
							}
							break;
						}
					}});
			}
			// button_exists is parsed again here. Data 1 stores the pending mac as
			// cur_bind_baby_mac and opens view_baby_info; any other value shows no_num_erro.
			if("button_exists".equals(data.getStringExtra("net_response_api"))){
				ThreadHandler.getInstance().send(new Runnable(){
					
					@Override
					public void run() {
						String result = data.getStringExtra("net_response_result");
						JsonParser parser = new JsonParser();
						JsonObject obj = (JsonObject) parser.parse(result);
						
						switch(data.getIntExtra("net_response_type", -1))
						{
						case 0:
							Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
							if(obj == null)
							{
								Log.i(TAG, "Invalid response data!");
								UIHandler.getInstance().post(new Runnable(){
									
									@Override
									public void run() {
										mDialog.DisMissPDnow();
										mDialog.showPDautoClose("Invalid response data");
									}});
								break;
							}
							UIHandler.getInstance().post(new Runnable(){

								@Override
								public void run() {
									mDialog.DisMissPDnow();
								}});
							String ret = obj.get("data").getAsString();
							if ("1".equals(ret)) {
								// Uses mMacStr, which was set by the viewHandle request that
								// started this check.
								AppData.getInstance().putString("cur_bind_baby_mac", mMacStr);
								 Request data1 = new Request();   
								 data1.putExtra("view_action_type", 0);   
								 data1.putExtra("view_action_result", R.id.view_baby_info);   
								 updateView(R.id.activity_main, data1);  
							} else {							
								UIHandler.getInstance().post(new Runnable(){

									@Override
									public void run() {
										String cue_txt = AppContext.getInstance().getContext().getString(R.string.no_num_erro);
										mDialog.showPDautoClose(cue_txt);
									}});
							}
							break;
						case 1:
							Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
							if(obj == null)
							{
								Log.i(TAG, "Invalid response data!");
								UIHandler.getInstance().post(new Runnable(){
									
									@Override
									public void run() {
										mDialog.DisMissPDnow();
										mDialog.showPDautoClose("Invalid response data");
									}});
								break;
							}
							// On failure, the server's message is shown only when it is non-empty,
							// after the progress dialog closes.
							final String str = obj.get("data").getAsString();
							UIHandler.getInstance().post(new Runnable(){
								
								@Override
								public void run() {
									mDialog.DisMissPDnow();
									if(!TextUtils.isEmpty(str)){
										mDialog.showPDautoClose(str);
									}
								}});
							break;
						}
					}});
			}
			//用户退出
			if("user_logout".equals(data.getStringExtra("net_response_api"))) {
				// On logout success, the controller's logout runs; failure is only logged.
				ThreadHandler.getInstance().send(new Runnable(){
									
					@Override
					public void run() {
						String result = data.getStringExtra("net_response_result");
						JsonParser parser = new JsonParser();
						JsonObject object = (JsonObject)parser.parse(result);
						
						switch(data.getIntExtra("net_response_type", -1)) {
						case 0:
							Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
							mSafeLogic.logout();
							break;
						case 1:
							Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
							break;
						default:
							break;
						
						}
					}});
			}
		}
	}

	public void onSkinChange() {
		changeSkin();
	}
	
	public void changeSkin()
	{
		// Reloads every themed drawable from resources. All three rings are dimmed first, and then
		// the ring matching curSafeGuardBg is lit again.
		String mac = AppData.getInstance().getString("cur_baby_mac");
		mSafeLogic.getAutoConnState(mac);
		iv_open_autoconn_img.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.open_autoconn_img));
		iv_right_msg.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.message));
		img_power.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.power));
		img_invitation_code.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(),R.drawable.administor));
		iv_open_autoconn_device.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(),R.drawable.safe_avatar_offguard));
		img_bg1.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(),R.drawable.safe_bg1_off));
		img_bg2.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(),R.drawable.safe_bg2_off));
		img_bg3.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(),R.drawable.safe_bg3_off));
		if (curSafeGuardBg == img_bg1.getId()) {
			img_bg1.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(),R.drawable.safe_bg1_on));
		} else if (curSafeGuardBg == img_bg2.getId()) {
			img_bg2.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(),R.drawable.safe_bg2_on));
		} else if (curSafeGuardBg == img_bg3.getId()) {
			img_bg3.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(),R.drawable.safe_bg3_on));
		}
		// The avatar base image shows whether the device in cur_baby_mac is linked.
		if (mSafeLogic.isConnected(mac)) {
			img_avatar_bg1.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(),R.drawable.img_avatar_bg1_con));
		} else {
			img_avatar_bg1.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(),R.drawable.img_avatar_bg1_discon));
		}
		
		iv_remind_off.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(),R.drawable.remind_off));
		img_medal.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(),R.drawable.safe_medal));
		img_avatar_bg2.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(),R.drawable.img_avatar_bg2));
	}
	
	public void delSkin()
	{
		// Clears the same images changeSkin sets, plus the user and device portraits, which
		// setUserIcon and updateTittleView fill again.
		iv_user.setImageDrawable(null);
		iv_open_autoconn_img.setImageDrawable(null);
		iv_right_msg.setImageDrawable(null);
		img_power.setImageDrawable(null);
		img_invitation_code.setImageDrawable(null);
		iv_remind_off.setImageDrawable(null);
		img_medal.setImageDrawable(null);
		img_avatar_bg1.setImageDrawable(null);
		img_avatar_bg2.setImageDrawable(null);
		iv_device.setImageDrawable(null);
		img_bg1.setImageDrawable(null);
		img_bg2.setImageDrawable(null);
		img_bg3.setImageDrawable(null);
	}

	/**
	 * Passes the view and this handler to MonkeyClick; the actual handling is in onClickMonkey.
	 */
	public void onClick(View view) {
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}
	
	@Override
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view,
            int position) {
        String mac;
        if(view != null)
        {
        	final UserInfo user_info = (UserInfo)Constants.getObject("obj_cur_user_info");
            // Every branch acts on the device in cur_baby_mac. rqt is prefilled with type 0 for
            // the branches that navigate.
            mac = AppData.getInstance().getString("cur_baby_mac");
            Request rqt = new Request();
            rqt.putExtra("view_action_type", 0);
        	switch(view.getId())
            {
        	case R.id.bar_ll_title:
        	    if (mTitleBar != null) {
    	            showPopupWindow(mTitleBar);
        	    }
        		
        		break;
        		/* 防丢开关 */
        	case R.id.iv_device:
        	case R.id.iv_open_autoconn_device:
        			// Taps are ignored while an enable or cancel request is pending, so one device
        			// has at most one guard request waiting for a reply.
        			int autoconn_state = mSafeLogic.getAutoConnState(mac);
        			if (autoconn_state != EnableAutoConn.ENABLE_STATE_ACTIVATING &&
        					autoconn_state != EnableAutoConn.ENABLE_STATE_CANCEL) { //正在开启或关闭请求返回之前不能重复点击
		        		if (user_info != null) {
		        			// If not activated, the device is marked activating locally and the
		        			// open request is sent at once. If activated, the user is asked to
		        			// confirm before closing.
		        			if (mSafeLogic.getAutoConnState(mac) != EnableAutoConn.ENABLE_STATE_ACTIVATED) { //未开启图形守护
		        				mSafeLogic.activateAutoConn(mac);
		        				NetAPI.requestBluetoothOpenAutoConn(getIdentity(), user_info.uid, mac);
			        			
			        		} else { //开启图形守护，需要关闭
			        			String message = getResources().getString(
			        					R.string.txt_cancal_autoconn);
			        			String ok = getResources().getString(R.string.ok);
			        			String cancel = getResources().getString(R.string.cancel);
			        			mDialog.DisMissPDnow();
			        			mDialog.showDialogCBB(
			        					false,
			        					message, 
			        					ok, 
			        					cancel, 
			        					new OnClickListener(){
			        						
											@Override
											public void onClick(View v) {
												mDialog.DisMissPDnow();
												final UserInfo user_info = (UserInfo)Constants.getObject("obj_cur_user_info");
												if (user_info != null) {
													// cancelAutoConn marks the cancel as pending before
													// the request, so the check at the top blocks repeat
													// taps until close_safe replies.
													mSafeLogic.cancelAutoConn(mac);
													mDialog.showPDnow(false, "正在获取数据请稍候...");
													
													NetAPI.requestBluetoothCloseAutoConn(getIdentity(), user_info.uid, mac);
												}									
											}}, 
			        					new OnClickListener(){

											@Override
											public void onClick(View v) {
												mDialog.DisMissDialog();
											}});
			        		}
		        		}
        			}
	        		break;
        		/* 星级呈现 */
        	case R.id.re_safe_grade:
        		// The star area tells view_safe_guard to refresh (type 2) and then navigates
        		// there.
        		Request rqt_safetime = new Request();
 	            rqt_safetime.putExtra("view_action_type", 2);
 	            updateView(R.id.view_safe_guard, rqt_safetime);
 	            rqt.putExtra("view_action_type", 0);
				rqt.putExtra("view_action_result", R.id.view_safe_guard);
				updateView(R.id.activity_main, rqt);
        		break;
            case R.id.rl_right_msg:
            	// Opening messages hides the unread badge immediately, before any new count
            	// arrives.
            	showMsgView(mRootView, -1, "", 0);
            	rqt.putExtra("view_action_result", R.id.view_message);
               	updateView(R.id.activity_main, rqt);
            	break;           
            case R.id.rl_invitation_code:
            	Request rqt_code = new Request();
 	            rqt_code.putExtra("view_action_type", 2);
 	            updateView(R.id.view_send_invitation_code, rqt_code);
            	rqt.putExtra("view_action_type", 0);
				rqt.putExtra("view_action_result", R.id.view_send_invitation_code);
				updateView(R.id.activity_main, rqt);				
            	break;
            case R.id.rl_sos: //寻宝按钮
            	int state = mSafeLogic.getSosState(mac);
            	// SOS taps are ignored while an activate or cancel is pending. Without a network,
            	// only a notice is shown.
            	if (state != SOS.SOS_STATE_ACTIVATING &&
    					state != SOS.SOS_STATE_CANCEL) {
            		if (!NetworkUtil.isNetAvailable(NetworkUtil.getNetworkType(AppContext.getInstance().getContext()))) {
        				mDialog.showPDautoClose("网络状态不稳定,无法获取数据");
        				break;
        			}
	        		if (user_info != null) {
	        			String sos_id = AppData.getInstance().getString("baby_sos_id_"+mac);
	        			// An empty stored sos id means no search is active, so the dialog offers
	        			// to start one; otherwise it offers to cancel.
	        			if (TextUtils.isEmpty(sos_id)) {//没有激活寻宝状态
	        				String name = "";
		        			BabyInfo baby = (BabyInfo)Constants.getObject("obj_cur_baby_info");
		        			/* 取宝贝名字 */
		        			if(baby != null && !TextUtils.isEmpty(baby.baby_nickname)) {
		        				name = baby.baby_nickname;
		        			}
		        			int content_id = R.string.safe_dialog_content_sos;
		        			int img_id = R.drawable.safe_dialog_img_sos;
		        			String message = getResources().getString(content_id, name);
		        			String ok = getResources().getString(R.string.ok);
		        			String cancel = getResources().getString(R.string.cancel);
		        			mDialog.DisMissPDnow();
		        			mDialog.showImgDialogCBB(
		        					false,
		        					message,
		        					img_id,
		        					ok, 
		        					cancel, 
		        					new OnClickListener(){
		        						
		        						@Override
		        						public void onClick(View v) {
		        							mDialog.DisMissDialog();
		        							// activateSos sets the pending state before the
		        							// request. The activate_sos reply later stores the id
		        							// or rolls back.
		        							mSafeLogic.activateSos(mac);
		        							final UserInfo user_info = (UserInfo)Constants.getObject("obj_cur_user_info");
		        							if (user_info != null) {
		        								mDialog.showPDnow(false, "正在获取数据请稍候...");
		        								
		        								NetAPI.requestBluetoothActivateSOS(getIdentity(), user_info.uid, mac);
		        								 // The button animation starts only when a user
		        								 // exists and the request was sent.
		        								 showButtonAnim();
		        							}									
		        						}}, 
		        					new OnClickListener(){
		        						
		        						@Override
		        						public void onClick(View v) {
		        							mDialog.DisMissDialog();
		        						}});
	        			} else {
	        				int img_id = R.drawable.safe_dialog_img_sos;
	        				String message = getResources().getString(R.string.safe_dialog_content_cancle_sos);
		        			String ok = getResources().getString(R.string.ok);
		        			String cancel = getResources().getString(R.string.cancel);
		        			mDialog.DisMissPDnow();
		        			mDialog.showImgDialogCBB(
		        					false,
		        					message,
		        					img_id,
		        					ok, 
		        					cancel, 
		        					new OnClickListener(){
		        						
		        						@Override
		        						public void onClick(View v) {
		        							final UserInfo user_info = (UserInfo)Constants.getObject("obj_cur_user_info");
		        							if (user_info != null) {
		        								// This OK handler does not dismiss the dialog
		        								// itself, and it reads the stored sos id at tap
		        								// time.
		        								String sos_id = AppData.getInstance().getString("baby_sos_id_"+mac);
		        								mSafeLogic.cancelSOS(mac);
		        								NetAPI.requestBluetoothCloseSOS(getIdentity(), user_info.uid, mac, sos_id);
		        							}									
		        						}}, 
		        					new OnClickListener(){
		        						
		        						@Override
		        						public void onClick(View v) {
		        							mDialog.DisMissDialog();
		        						}});
	        			}
	        		}
            	}
	            break;
            case R.id.rl_now_loc:
            	/* 定位按钮 */
            	showMap();
            	break;
            case R.id.iv_remind_off:
            	showCloseRemindDialog();    
            	break;       	
            }
        }
	}
	


	public void updateTittleView()
	{
		Log.d(TAG, "updateTittleView");
		String baby_nickname="";
		
		BabyInfo babyInfo = (BabyInfo)Constants.getObject("obj_cur_baby_info");
		Bitmap bmp_avatar=null;			
		Bitmap bmp_avatar_rounde=null;
		if (babyInfo != null) {
			String pid = AppData.getInstance().getString("user_phone");
			// Custom avatar path: the USER directory, then the MD5 of user_phone, then the MD5 of
			// user_phone plus the mac, with .jpg added.
			String dir_path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)+File.separator+MD5Utils.getMD5(pid)+ File.separator +MD5Utils.getMD5(pid+babyInfo.mac)+".jpg";
			bmp_avatar=BitmapFactory.decodeFile(dir_path);
			String baby_Icon="";
			baby_Icon=babyInfo.baby_icon;
			// Preset icon codes 1 to 6 override any saved file. default_icon is used only when no
			// code matched and the file did not decode.
			if(baby_Icon.equals("1")){
				bmp_avatar = ImageUtils.decodeBitmap(getContext(), R.drawable.babyicon1, -1, -1);
			}
			else if(baby_Icon.equals("2")){
				bmp_avatar = ImageUtils.decodeBitmap(getContext(), R.drawable.babyicon2, -1, -1);
			}
			else if(baby_Icon.equals("3")){
				bmp_avatar = ImageUtils.decodeBitmap(getContext(), R.drawable.babyicon3, -1, -1);
			}
			else if(baby_Icon.equals("4")){
				bmp_avatar = ImageUtils.decodeBitmap(getContext(), R.drawable.babyicon4, -1, -1);
			}
			else if(baby_Icon.equals("5")){
				bmp_avatar = ImageUtils.decodeBitmap(getContext(), R.drawable.babyicon5, -1, -1);
			}
			else if(baby_Icon.equals("6")){
				bmp_avatar = ImageUtils.decodeBitmap(getContext(), R.drawable.babyicon6, -1, -1);
			}
			else if(bmp_avatar==null){
				bmp_avatar = ImageUtils.decodeBitmap(getContext(), R.drawable.default_icon, -1, -1);
			}
			
			
			if(bmp_avatar!=null){
				bmp_avatar_rounde = ImageUtils.getRoundedBitmap(bmp_avatar, bmp_avatar.getWidth()/2, bmp_avatar.getWidth(), bmp_avatar.getHeight());
			}else{
				bmp_avatar_rounde = ImageUtils.decodeBitmap(getContext(), R.drawable.default_icon, -1, -1);
			}
			// Names longer than five characters are cut to the first four plus "...". A
			// six-character name shows four characters and "...", while a five-character name
			// shows in full.
			if (babyInfo.baby_nickname.length() > 5) {
				baby_nickname = babyInfo.baby_nickname.substring(0, 4)+"...";
			} else {
				baby_nickname = babyInfo.baby_nickname;
			}
		} else {
			Log.e(TAG, "cur baby info is null");
		}
		// The title is still updated, with an empty name and a null image, when there is no
		// current baby.
		Bar.showTitleView(mRootView, Bar.SHOW_ALL, baby_nickname, bmp_avatar_rounde);
		if(babyInfo == null || !isConnect(babyInfo.mac)){
				img_avatar_bg1.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.img_avatar_bg1_discon));
		}else{
				img_avatar_bg1.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.img_avatar_bg1_con));
		}
		// The device button uses the unrounded bitmap, falling back to default_icon.
		if(bmp_avatar!=null){
			iv_device.setImageBitmap(bmp_avatar);
		}else{
			iv_device.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.default_icon));
		}
	}


	public void updateView()
	{
		UserInfo user_info = (UserInfo)Constants.getObject("obj_cur_user_info");
		BabyInfo babyInfo = (BabyInfo)Constants.getObject("obj_cur_baby_info");
		if(user_info != null)
		{
			// Each baby's age is recomputed from its birthday on every refresh.
			for(int i = 0; user_info.babylist != null && i < user_info.babylist.length; i++)
			{
				if(user_info.babylist[i]!=null )
				{
				user_info.babylist[i].baby_age = ""+getAge(user_info.babylist[i].baby_birthday);
				}
			}
		}
		
		updateTittleView();
		setUserIcon();
		if(babyInfo != null) {
			updateConnectState(babyInfo.mac);
			// The invitation-code button is visible only when admin is 1.
			if(babyInfo.admin.equals("1")){//admin 为1，有添加验证码权限
				rl_invitation_code.setVisibility(View.VISIBLE);
			}else{
				rl_invitation_code.setVisibility(View.INVISIBLE);
			}
			// The remind banner is refreshed by the controller when it reports one for this
			// device, and hidden otherwise.
			if (mSafeLogic.showRemind(babyInfo.mac)) {
				mSafeLogic.updateRemind(babyInfo.mac);
			} else {
				hideTopRemind();
			}
			// Both requests' replies, get_unread_num and get_track, are applied by netHandle.
			NetAPI.requestBluetoothGetMsgNum(getIdentity(), babyInfo.uid, babyInfo.mac);
			NetAPI.requestBluetoothGetTrack(getIdentity(), babyInfo.uid, babyInfo.mac);
		}
		boolean isBootoothOn = BluetoothUtils.isBluetoothOn(getContext());
		// When Bluetooth is off, view_main is asked to handle it with a type 2 request that wraps
		// a Bundle of type 17.
		if(isBootoothOn == false) {
			Request rqt = new Request();
			Bundle rqt_data = new Bundle();
			rqt_data.putInt("view_action_type", 17);
			rqt.putExtra("view_action_type", 2);
			rqt.putExtra("view_action_result", rqt_data);
			updateView(R.id.view_main, rqt);
		}
	}
	
	public void updateNetInfo() {
		// Hides the badge first; the unread request sent after push binding brings it back.
		showMsgView(mRootView, -1, null, 0);
		
		UserInfo user_info = (UserInfo)Constants.getObject("obj_cur_user_info");
		enablePush();
		if (user_info != null) {
			NetAPI.requestBluetoothList(getIdentity(), user_info.uid);
		}
	}
	
	public void updateConnectState(String mac) {
		BabyInfo baby = (BabyInfo)Constants.getObject("obj_cur_baby_info");
		// Ignores any mac other than the current baby's.
		if(baby != null && !TextUtils.isEmpty(baby.mac) && baby.mac.equals(mac)) {
        	updateSoSView(mac);
        	showPowerView(mSafeLogic.getPower(mac));
        	if (mSafeLogic.isConnected(mac)) {
        		// When linked, RSSI reading starts and the location line shows the phone's own
        		// address, as role_me, at the current time.
        		mSafeLogic.startReadRssi(mac);
        		updateLocInfoText(System.currentTimeMillis()/1000, getContext().getString(R.string.role_me), mSafeLogic.getPhoneAddress());
        	} else {
        	    // When not linked, RSSI stops and the last cached server location is shown. If
        	    // none is cached, the panel is hidden and blanked.
        	    mSafeLogic.stopReadRssi(mac);
        		BabyLocInfo locInfo = mSafeLogic.getBabyLocInfo(baby.mac);
        		if (locInfo != null) {
        			String role = locInfo.role;
        			UserInfo user_info = (UserInfo)Constants.getObject("obj_cur_user_info");
        			if (user_info != null && !TextUtils.isEmpty(user_info.uid) && user_info.uid.equals(locInfo.uid)) {
        				role = getContext().getString(R.string.role_me);
        			}
        			try {
        				updateLocInfoText(Long.parseLong(locInfo.ctime), role, locInfo.address);
					} catch (NumberFormatException e) {
					}
        			
        		} else {
        			mNowLoc.setVisibility(View.INVISIBLE);
        			mBabyLocTitle.setText("");
        			mBabyLoc.setText("");
        		}
        	}
		}
	}
	
	
	
	public void updateDistance(String mac, int monitor_distance, Double distance) { //更新图行守护
		// Null readings are dropped, and readings for devices other than cur_baby_mac are ignored.
		if (distance == null) {
			return;
		}
        Log.v(TAG, "distance - " + distance);
        String curBabyMac = AppData.getInstance().getString("cur_baby_mac", null);
        if (curBabyMac != null && curBabyMac.equals(mac)) {
	        // baby_distance_mode_<mac> defaults to 1. Mode 0 always uses the near ring. Mode 1
	        // splits at 7, so 7 is near and 7.5 is middle. Mode 2 is near up to 4, middle above 4
	        // up to 15, and far above 15, so 10 is middle and 16 is far. Other modes change
	        // nothing.
	        int distance_type =AppData.getInstance().getInt("baby_distance_mode_" + mac, 1);
			switch (distance_type) {
			case 0:
				babyIconUpadate(re_safe_avatar, img_bg1);
				break;

			case 1:
				if (distance <= 7) {
					babyIconUpadate(re_safe_avatar, img_bg1);
				} else {
					babyIconUpadate(re_safe_avatar, img_bg2);
				}
				break;

			case 2:
				if (distance <= 4) {
					babyIconUpadate(re_safe_avatar, img_bg1);
				} else if (distance > 4 && distance <= 15) {
					babyIconUpadate(re_safe_avatar, img_bg2);
				} else if (distance > 15) {
					babyIconUpadate(re_safe_avatar, img_bg3);
				}
				break;
				
			default:
				break;
			}
        }
	}

	/**
	 * 更新当前寻宝按钮状态
	 * @param mac
	 */
	public void updateSoSView(String mac) {
		// The layout follows the guard state first. Activating shows only the progress area.
		// Invalid hides the avatar and SOS and shows the connect prompt. Any other state shows the
		// progress area and then decides the SOS display.
		int autoconn_state = mSafeLogic.getAutoConnState(mac);
		if (autoconn_state == EnableAutoConn.ENABLE_STATE_ACTIVATING) { //正在开启自动守护
			mSOSShow.setVisibility(View.INVISIBLE);
			ll_dyn_progress.setVisibility(View.VISIBLE);
			ll_open_autoconn_info.setVisibility(View.INVISIBLE);
		} else if (autoconn_state == EnableAutoConn.ENABLE_STATE_INVALID) {
			img_avatar_bg1.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.img_avatar_bg1_discon));
			re_safe_avatar.setVisibility(View.INVISIBLE);
			mSOSShow.setVisibility(View.INVISIBLE);
			ll_dyn_progress.setVisibility(View.INVISIBLE);
			ll_open_autoconn_info.setVisibility(View.VISIBLE);
		} else {
			if (autoconn_state == EnableAutoConn.ENABLE_STATE_ACTIVATED) {
				re_safe_avatar.setVisibility(View.VISIBLE);
			}
			ll_dyn_progress.setVisibility(View.VISIBLE);
			ll_open_autoconn_info.setVisibility(View.INVISIBLE);
			boolean activated = false;
			// The progress wheel is visible exactly when SOS is activated.
			if (mSafeLogic.getSosState(mac) == SOS.SOS_STATE_ACTIVATED) {
				activated = true;
			}
			showSearchButton(activated);
			// With no SOS, a linked device hides the SOS button and replays the last distance so
			// the avatar ring is correct; an unlinked device shows the SOS button.
			if (mSafeLogic.getSosState(mac) == SOS.SOS_STATE_INVALID) {
				if (mSafeLogic.isConnected(mac)) {
					mSOSShow.setVisibility(View.INVISIBLE);
					if (mSafeLogic.getDistance(mac) != null) {
						mSafeLogic.updateDistance(mac, mSafeLogic.getDistance(mac));
					}
					
				} else {
					mSOSShow.setVisibility(View.VISIBLE);
					mSOSText.setText(R.string.txt_sos);
					// The label is 19dip when screenwidth exceeds 480 and 17dip otherwise.
					if (Constants.getInt("screenwidth") > 480) {
						mSOSText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
					} else {
						mSOSText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
					}
					mSOSText.setTextColor(0xff333333);					
				}
				
			} else {
				/* sos 状态 */
				mSOSShow.setVisibility(View.VISIBLE);
				// An activated SOS shows the search text in light grey at 17dip; other SOS states
				// show the normal label.
				if (activated) {
					mSOSText.setText(R.string.txt_sos_search);
					mSOSText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
					mSOSText.setTextColor(0xffd9d9d9);
				} else {
					mSOSText.setText(R.string.txt_sos);
					if (Constants.getInt("screenwidth") > 480) {
						mSOSText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
					} else {
						mSOSText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
					}
					mSOSText.setTextColor(0xff333333);
				}
				// In SOS states, the distance is replayed only when the device is linked and a
				// reading exists.
				if (mSafeLogic.isConnected(mac) && mSafeLogic.getDistance(mac) != null) { //连接后显示图形守护距离
					/* 寻宝图形守护 */
					mSafeLogic.updateDistance(mac, mSafeLogic.getDistance(mac));
				}
				
			}
		}
		
		
	}

	
	
	private void showButtonAnim()
	{
		// Plays scale_alpha on the SOS image with bg_circle as its background during the run. At
		// the end it restores sos_bg_selector and shows the progress wheel.
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.scale_alpha);
		mSOSImageView.setAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				mSOSImageView.setBackgroundResource(R.drawable.bg_circle);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mSOSImageView.setBackgroundResource(R.drawable.sos_bg_selector);
				showSearchButton(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
		});
		anim.start();
		// The label switches to the search text at once, at 15dip, and fades with sos_alpha.
		mSOSText.setText(R.string.txt_sos_search);
		mSOSText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		mSOSText.setTextColor(0xffd9d9d9);
		
		Animation txt_anim = AnimationUtils.loadAnimation(getContext(), R.anim.sos_alpha);
		mSOSText.setAnimation(txt_anim);
		txt_anim.start();
	}	
	private void showSearchButton(boolean show)
	{
		if(mSosProgressbar != null)
		{
			mSosProgressbar.setVisibility(show == true ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * 显示电量
	 */
	public void showPowerView(int power) {
		// The low-battery layout is shown below 20: a value of 19 shows it and 20 hides it.
		if (power < 20) {
			mPowerLayout.setVisibility(View.VISIBLE);
		} else {
			mPowerLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 显示未读消息
	 * @param view
	 * @param show_type
	 * @param text
	 * @param num
	 */
	public void showMsgView(View view, int show_type, String text, int num)
	{
		RelativeLayout msg = (RelativeLayout) view.findViewById(R.id.re_msg_num);
		RelativeLayout msg1 = (RelativeLayout) view.findViewById(R.id.re_bg_num1);
		RelativeLayout msg2 = (RelativeLayout) view.findViewById(R.id.re_bg_num2);
		TextView tv = (TextView) view.findViewById(R.id.tv_msg_num);
		// num 0 or show_type -1 hides the badge. With type 3, counts from 1 to 99 use the small
		// badge and counts above 99 use the wide one. Other combinations, such as a negative
		// count, leave it unchanged. text is shown as given, so callers pass 99+ for large counts.
		if((num == 0)||(show_type == -1)){
			msg.setVisibility(View.INVISIBLE);
		}else{	
			if((num > 0)&&(num <= 99)&&(show_type == 3)){
				msg.setVisibility(View.VISIBLE);
				msg1.setVisibility(View.VISIBLE);
				msg2.setVisibility(View.GONE);
				tv.setText(text);				
			}else{
				if((num > 99)&&(show_type == 3)){
					msg.setVisibility(View.VISIBLE);	
					msg1.setVisibility(View.GONE);
					msg2.setVisibility(View.VISIBLE);
					tv.setText(text);	
				}
			}			
		}		
	}
	
	/**
	 * 更新宝贝地理信息显示
	 * @param time
	 * @param role
	 * @param address
	 */
	public void updateLocInfoText(long time, String role, String address) {
		BabyInfo baby = (BabyInfo) Constants
				.getObject("obj_cur_baby_info");
		// Does nothing when there is no current baby mac.
		if(baby != null && !TextUtils.isEmpty(baby.mac)){
			mNowLoc.setVisibility(View.VISIBLE);
			if (mSafeLogic.isConnected(baby.mac)) {
				// A linked device always shows now minus 5 seconds, whatever time was passed in.
				time = System.currentTimeMillis()/1000 - 5; /* 在线的时候更新定位显示 */
			}
			String time_txt = "";
			// A time of 0 or less leaves the time part empty.
			if (time > 0) {
				time_txt = getFollowTimeTxt(time*1000);
			}
			// now_loc_title takes the time and the role; the no-role template takes only the time.
			if (!TextUtils.isEmpty(role)) {
				mBabyLocTitle.setText(String.format(getResources()
						.getString(R.string.now_loc_title),
						time_txt,
						role));
			} else {
				mBabyLocTitle.setText(String.format(getResources()
						.getString(R.string.now_loc_title_no_role),
						time_txt));
			}
			// Only the address is bold. For a 10-character address the span covers positions 0 to
			// 10, and the space and suffix stay plain. Otherwise the placeholder text is set, and
			// showMap checks for it before opening the map.
			if (!TextUtils.isEmpty(address)) {
				int len = address.length();
				String str = address + " "
						+ getResources().getString(R.string.now_loc_suffix);

				SpannableString sp = new SpannableString(str);
				StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
				sp.setSpan(boldSpan, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mBabyLoc.setText(sp);
				mBabyLoc.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_black_icon, 0);
			} else {
				mBabyLoc.setText("无法获取位置");
				mBabyLoc.setCompoundDrawables(null, null, null, null);
			}
		}				
	}
	
	
	private void promptOutOfDistance(final String mac) {
		UIHandler.getInstance().post(new Runnable() {

			@Override
			public void run() {
				// Shown only when the controller has no remind for this mac. The last matching
				// baby supplies the name, and an unknown mac shows an empty name.
				if (!mSafeLogic.existRemind(mac)) { //第一次超出范围弹出悬浮框“宝贝超出安全距离”
					UserInfo user_info = (UserInfo)Constants.getObject("obj_cur_user_info");
					BabyInfo[] babylist = user_info.babylist;
					BabyInfo baby = null;
					for(int i=0; babylist != null && i < babylist.length; i++) {
						if(!TextUtils.isEmpty(mac)&&mac.equals(babylist[i].mac)) {
							baby = babylist[i];
						}
					}
					String name = "";
					if(baby != null && !TextUtils.isEmpty(baby.baby_nickname)) {
						name = baby.baby_nickname;
					}
					
					String message = "宝贝"+name+"超出安全距离";
					String ok = getResources().getString(R.string.safe_dialog_btn_i_know);
					mDialog.DisMissPDnow();
					mDialog.showDialogCB(
							false,
							message,
							ok,	
							new OnClickListener(){
								
								@Override
								public void onClick(View v) {
									mDialog.DisMissDialog();
								}});
				}
			}});
		
	}

	/**
	 * 上报宝贝的连接或断开消息
	 * 
	 * @param mac
	 * @param connected
	 */
	public void sendConnectState(String mac, boolean connected) {
		UIHandler.getInstance().post(new Runnable() {

			@Override
			public void run() {
				UserInfo user_info = (UserInfo) Constants
						.getObject("obj_cur_user_info");
				// Stops when there is no user or baby list. A mac that matches no baby sends
				// nothing.
				if (user_info == null || user_info.babylist == null) {
					return;
				}
				BabyInfo[] babylist = user_info.babylist;
				BabyInfo baby = null;
				for (int i = 0; i < babylist.length; i++) {
					if (!TextUtils.isEmpty(mac)
							&& mac.equals(babylist[i].mac)) {
						baby = babylist[i];
					}
				}
				if (baby != null) {
					String lat = "0";
					String lng = "0";
					String txt = "建立连接";
					if (!connected) {
						txt = "断开连接";
					}

					Double[] curLoc = mSafeLogic.getPhoneLatlng();
					String address = mSafeLogic.getPhoneAddress();
					String radius = String.valueOf(mSafeLogic.getPhoneRadius());
					// Coordinates default to 0. Otherwise they are formatted to at most six
					// decimals with US symbols, so the separator is always a dot; 12.3456789
					// becomes 12.345679.
					if (curLoc != null && curLoc.length >= 2) {
						lat = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US)).format(curLoc[0]);
						lng = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US)).format(curLoc[1]);
					}
					// The event time is sent in whole seconds since the epoch, and the phone's
					// radius is sent as text.
					NetAPI.requestBluetoothInsertMsg(getIdentity(),
							user_info.uid, baby.mac, lng, lat, txt, address,
							String.valueOf(System.currentTimeMillis() / 1000),
							radius);
				}
			}
		});
	}

	/**
	 * 提示宝贝的寻宝或连接状态
	 * @param mac
	 * @param connected
	 */
	public void messagePrompt(final String mac, final boolean connected) {
		
		UIHandler.getInstance().post(new Runnable(){
			
			@Override
			public void run() {
				UserInfo user_info = (UserInfo)Constants.getObject("obj_cur_user_info");
				if(user_info == null) {
					return;
				}
				BabyInfo[] babylist = user_info.babylist;
				BabyInfo baby = null;
				for(int i=0; babylist != null && i < babylist.length; i++) {
					if(!TextUtils.isEmpty(mac)&&mac.equals(babylist[i].mac)) {
						baby = babylist[i];
					}
				}
				if (baby == null) {
					return;
				}

				// An existing remind suppresses the prompt unless SOS is activated.
				if (mSafeLogic.existRemind(mac) && mSafeLogic.getSosState(mac) != SOS.SOS_STATE_ACTIVATED) {
					return;
				}
				
				mDialog.DisMissPDnow();
				String name = "";
				if (baby != null && !TextUtils.isEmpty(baby.baby_nickname)) {
					name = baby.baby_nickname;
				}
				String sos_id = AppData.getInstance().getString("baby_sos_id_"+mac);
				// The SOS dialog needs both the activated state and a stored sos id. When the
				// device is unlinked, the message includes the last cached address, or an empty
				// one when nothing is cached.
				if (mSafeLogic.getSosState(mac) == SOS.SOS_STATE_ACTIVATED&&!TextUtils.isEmpty(sos_id)) {
					/* 寻宝状态弹框 */
					String content;
					if (!connected) {
						BabyLocInfo info = mSafeLogic.getBabyLocInfo(mac);
						if (info == null) {
							content = getContext().getString(R.string.safe_dialog_content_sos_connected_prompt, name, "");
						} else {
							content = getContext().getString(R.string.safe_dialog_content_sos_connected_prompt, name, info.address);
						}
					} else {
						content = getContext().getString(R.string.safe_dialog_content_sos_connected_prompt, name, "");
					}
					
					mDialog.showDialogCB(
							false, 
							content, 
							getContext().getString(R.string.ok), 
							new android.view.View.OnClickListener(){
								@Override
								public void onClick(View v) {
									mDialog.DisMissPDnow();
									// OK cancels SOS only for a linked device, sending the sos id
									// read when the dialog was built.
									if (connected) {
										mSafeLogic.cancelSOS(mac);
										NetAPI.requestBluetoothCloseSOS(getIdentity(), user_info.uid, mac, sos_id);
										mDialog.showPDnow(false, "正在获取数据请稍候...");
									}							
								}});
				} else {
					long cur_time = System.currentTimeMillis()/1000;
					long bind_time = cur_time;
					try {
						// The prompt is suppressed for 10 s after binding: a bind_time of 1000
						// becomes 1010, so nothing is shown until now passes 1010. An unparsable
						// bind_time leaves it equal to now, so the prompt is shown.
						bind_time = Long.parseLong(baby.bind_time) + 10;
					} catch(Exception ex) {
						
					}
					if (bind_time > cur_time) {
						/* 绑定10s内不弹 */
						return;
					}
					int content_id = R.string.safe_dialog_content_disconnect;
					int img_id = R.drawable.safe_dialog_img_disconnect;
					// For the current device, the avatar base is first set to disconnected. When
					// linked it is switched to connected below, and the remembered ring is lit
					// again.
					String cur_mac = AppData.getInstance().getString("cur_baby_mac");
					if(cur_mac.equals(mac)){
						img_avatar_bg1.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.img_avatar_bg1_discon));
					}
					if(connected){
						content_id = R.string.safe_dialog_content_connected;
						img_id = R.drawable.safe_dialog_img_connected;
						if(cur_mac.equals(mac)){
							img_avatar_bg1.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.img_avatar_bg1_con));
							switch (curSafeGuardBg) {
							case R.id.img_bg1:
								img_bg1.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.safe_bg1_on));
								break;

							case R.id.img_bg2:
								img_bg2.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.safe_bg2_on));
								break;

							case R.id.img_bg3:
								img_bg3.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(),R.drawable.safe_bg3_on));
								break;
							
							}	
						}
					}
					String message = getResources().getString(content_id, name);
					String ok = getResources().getString(R.string.safe_dialog_btn_i_know);
					String cancel = getResources().getString(R.string.safe_dialog_btn_delay_prompt);
					// Both branches show the same image dialog with one button, which only closes
					// it.
					if(baby != null && !TextUtils.isEmpty(baby.mac)){
						final String mac1= baby.mac;
						mDialog.showImgDialogCB(
								false,
								message,
								img_id,
								ok,	
								new OnClickListener(){
								
							@Override
							public void onClick(View v) {
								mDialog.DisMissDialog();
							}});
					}else{
						mDialog.showImgDialogCB(
								false,
								message,
								img_id,
								ok,	
								new OnClickListener(){
								
							@Override
							public void onClick(View v) {
								mDialog.DisMissDialog();
						}});
					}
					
				}
			}
		}
		);
		
	}

	/**
	 * 隐藏顶部提醒
	 */
	public void hideTopRemind() {
		mTopRemind.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示顶部提醒
	 * 
	 * @param min
	 */
	public void showTopRemind(int min) {
		mTopRemind.setVisibility(View.VISIBLE);
		// The text is the minute count followed by the remind string; for example, 5 gives "5"
		// then the string.
		mTopRemindTxt.setText(min
				+ getContext().getResources().getString(R.string.remind));
	}

	/**
	 *  用户（所有者）确认提醒
	 */
	private void showCloseRemindDialog() {
		mDialog.DisMissPDnow();
		mDialog.showDialogCBB(
				false, 
				getContext().getString(R.string.on_remind), 
				getContext().getString(R.string.ok), 
				getContext().getString(R.string.cancel), 
				new OnClickListener(){
					
					@Override
					public void onClick(View v) {
						mDialog.DisMissDialog();
						BabyInfo baby = (BabyInfo) Constants.getObject("obj_cur_baby_info");
						if(baby != null && !TextUtils.isEmpty(baby.mac)) {
							// Confirming removes the remind for the current baby and hides the
							// banner; cancelling only closes the dialog.
							mSafeLogic.removeRemind(baby.mac);
							hideTopRemind();
						}
					}}, 
				new OnClickListener(){

					@Override
					public void onClick(View v) {
						mDialog.DisMissDialog();
					}});
	}
	
	public void addBaby() {
		// Navigates activity_main to view_bind_select.
		Request rqt1 = new Request();
		rqt1.putExtra("view_action_type", 0);
		rqt1.putExtra("view_action_result", R.id.view_bind_select);
		updateView(R.id.activity_main, rqt1);
	}
	
	
	public void changeCurBaby(BabyInfo baby) {
		if (mSafeLogic != null) {
			// Hands the new current baby to the controller, which owns the switch.
			mSafeLogic.changeCurBaby(baby);
		}
	}
	

	private void showPopupWindow(View anchor) {
	    UserInfo user = (UserInfo) Constants.getObject("obj_cur_user_info");
	    BabyInfo object = (BabyInfo) Constants.getObject("obj_cur_baby_info");
	    List<BabyInfo> list = new ArrayList<>();
        // No popup is built here. With at least one bound baby, type 15 is sent to view_main;
        // otherwise msg_baby_no is shown.
        if (user != null && user.babylist != null && user.babylist.length > 0) {
            Request rst = new Request();
            rst.putExtra("view_action_type", 15);
            updateView(R.id.view_main, rst);
        } else {
            mDialog.showToast(R.string.msg_baby_no);
        }
	}
	
	private void showMap()
	{
		Activity act = AppContext.getInstance().getCurAct();
		if(act != null)
		{
			Intent i = new Intent(act, MapActivity.class);
			Double[] loc = null;
			String address = null;
			String time = null;
			String tip_txt = null;
			int radius = 0;
			double[] arr_loc;
			BabyInfo baby = (BabyInfo) Constants.getObject("obj_cur_baby_info");
			if (baby != null) {
				// When linked, location, time and radius come from the phone, with the on-screen
				// address as a fallback. When not linked, they come from the cached server record.
				if (mSafeLogic.isConnected(baby.mac)) {
					loc = mSafeLogic.getPhoneLatlng();
					address = mSafeLogic.getPhoneAddress();
					if (TextUtils.isEmpty(address)) {
						if (mBabyLoc != null) {
							address = mBabyLoc.getText().toString();
						}
					}
					time = mSafeLogic.getPhoneLocTime();
					radius = mSafeLogic.getPhoneRadius();
				} else {
					BabyLocInfo locInfo = mSafeLogic.getBabyLocInfo(baby.mac);
					if (locInfo != null) {
						String[] lnglat = locInfo.lnglat.split(",");
						address = locInfo.address;
						time = locInfo.ctime;
						try {
							radius = (int) Double.parseDouble(locInfo.r);
						} catch(Exception ex) {
							ex.printStackTrace();
						}
						// lnglat is stored as longitude,latitude and reordered to latitude first,
						// so "a,b" becomes {b, a}.
						loc = new Double[] {Double.parseDouble(lnglat[1]),Double.parseDouble(lnglat[0])};
					}
				}
				tip_txt = String.format(getResources().getString(R.string.now_loc_title_no_role), baby.baby_nickname);
			}
			String loc_txt = mBabyLoc.getText().toString();
			// The map opens only with a location and a real address line; the placeholder set by
			// updateLocInfoText blocks it.
			if (loc != null && !TextUtils.isEmpty(loc_txt) && !"无法获取位置".equals(loc_txt)) {
				long create_time = 0;
				try {
					// time is in seconds. An unparsable value leaves 0, which getFollowTimeTxt
					// formats as a day count before today.
					create_time = Long.parseLong(time) * 1000;
				} catch(Exception ex) {
					ex.printStackTrace();
				}
				arr_loc = new double[] { loc[0].doubleValue(), loc[1].doubleValue() };
				i.putExtra("cur_baby_location", arr_loc);
				i.putExtra("cur_baby_address", address);
				i.putExtra("cur_baby_time", getFollowTimeTxt(create_time));
				i.putExtra("cur_baby_tiptxt", tip_txt);
				i.putExtra("cur_baby_radius", radius);
				act.startActivity(i);
			}
		}
	}
	
	 private int getAge(String birthday){
		    /**
		     * 根据用户出生日期获得年龄
		     */
	        Date date=new Date();
	        Calendar calendar   =   Calendar.getInstance();  
	        calendar.setTime(date);
	        int nowYear=  calendar.get(Calendar.YEAR);
	        // Month and day are packed as month*100+day so they compare as one number; month index
	        // 5, day 20 gives 520.
	        int dayNow = calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
	        SimpleDateFormat   sdf= new SimpleDateFormat("yyyy-MM-dd");
	        Date brithday=null;
	        try {
	        	brithday   =   sdf.parse(birthday);
	            calendar.setTime(brithday);
	        } catch (Exception ex) {
	        	Log.i(TAG, ex);
	        	return 0;
	        }
            int brithdayYear=calendar.get(Calendar.YEAR);
            int age=0;
            // Age is the year difference, minus one if this year's birthday has not yet passed. A
            // difference of 3 with birthday key 520 and today's key 310 gives 2. Unparsable input
            // returns 0, and so does a birth year that is not before the current year.
            if(brithdayYear<nowYear){
            	age=nowYear-brithdayYear;
            	if (calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH) > dayNow) {
            		age--;
            	}
            }
            return age;  
	    }
	 
	 /**
	  * 生成定位时间的提示文字（今天或几天前）
	  */
		private String getFollowTimeTxt(long create_time) {
			Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
			long now_ms = cal.getTimeInMillis();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			String m, d;
			if (month < 10) {
				m = "0" + Integer.toString(month);
			} else {
				m = Integer.toString(month);
			}
			
			if (day < 10) {
				d = "0" + Integer.toString(day);
			} else {
				d = Integer.toString(day);
			}	
			 
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			long time_today = 0;
			String time_txt = "";
			try {
				// time_today is today's local midnight in milliseconds, rebuilt by formatting
				// today's date and parsing it back.
				Date date = sdf.parse(year + "-" + m + "-" + d);
				time_today = date.getTime();	
				
				// The mmm_hh resource holds the SimpleDateFormat pattern for the time part. A
				// parse or pattern failure leaves time_today at 0 and the time text empty.
				SimpleDateFormat sdf1 = new SimpleDateFormat(getResources()
						.getString(R.string.mmm_hh));
				
				time_txt = sdf1.format(new Date(create_time));
				
			} catch(Exception ex) {
				Log.i(TAG, ex);
			}
			
			String ret = "";
			// A time at or after midnight today gives the time label followed by the time.
			if (create_time >= time_today) { //今天
				ret = getResources().getString(R.string.time) + " " + time_txt;
			} else { //距今天数
				// Earlier times become a day count. The gap is rounded up to whole hours and then
				// up to whole days. A gap of 30 hours before midnight is 1 day plus 6 hours, so it
				// shows 2; a gap of 1 ms rounds up to 1 hour, so it shows 1.
				int hour = new Long((time_today - create_time + 1000 * 60 * 60 - 1)/1000/60/60).intValue();
				day = hour / 24 + (hour % 24 > 0 ?1:0);
				ret = day + getContext().getString(R.string.time_day)+" "+time_txt;
			}
			return ret;
		}

	public void connectRetryRemind(final String mac) {
		UIHandler.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				// Looks up the device by mac, but the message is fixed and asks the user to
				// restart the phone's Bluetooth; OK only dismisses it.
				UserInfo user_info = (UserInfo) Constants.getObject("obj_cur_user_info");
				if (user_info == null) {
					return;
				}
				BabyInfo[] babylist = user_info.babylist;
				BabyInfo baby = null;
				for (int i = 0; babylist != null && i < babylist.length; i++) {
					if (!TextUtils.isEmpty(mac) && mac.equals(babylist[i].mac)) {
						baby = babylist[i];
					}
				}
				
				mDialog.DisMissPDnow();
				String baby_nickname = "";
				if (baby != null && !TextUtils.isEmpty(baby.baby_nickname)) {
					baby_nickname = baby.baby_nickname;
				}
				String content = "蓝牙设备异常，请重启手机蓝牙";
				mDialog.showDialogCB(
						false,
						content,
						getContext().getString(R.string.ok), 
						new OnClickListener(){

							@Override
							public void onClick(View v) {
								mDialog.DisMissPDnow();
							}});
				
			}
		});
	}
}
