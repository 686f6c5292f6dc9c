/*
 * Shows and edits the settings of one bound device entry, chosen by its MAC, inside the app's view
 * framework. Other views pass the MAC in through viewHandle. That looks the entry up in the shared
 * current UserInfo, fills the labels and keeps the entry as mCurBabyInfo. Clicks on rows either
 * open another view, first handing it the same MAC and then asking the main activity to show it,
 * or start a server call here: edit birthday, edit avatar or unbind. Answers reach netHandle, are
 * parsed on a worker thread, written back to the shared and saved UserInfo, and shown through the
 * UI handler.
 */
package com.albevia.budiu.app.view.setting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.User;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.bluetooth.BluetoothMonitor;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.cropimage.ChangeAvatar;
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
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.albevia.budiu.framework.utils.YouUpUploadTask;
import com.albevia.budiu.framework.widget.CancelCallback;
import com.albevia.budiu.framework.widget.DatePickerDialog;
import com.albevia.budiu.framework.widget.DatePickerPopupWindow;
import com.albevia.budiubutton.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ViewMonitBaby extends LVCBase implements View.OnClickListener, CallBackClickHandler{
	public static final String TAG = ViewMonitBaby.class.getSimpleName();
	/**
	 * Shared dialog helper that shows the progress dialog before each server call; netHandle
	 * dismisses it when the answer arrives.
	 */
	private DialogUtils mDialog = DialogUtils.getInstance();
	private ChangeAvatar mChangeAvatarView;
	private FrameLayout p_changeAvatarPage, mMaskLayer;
	private ImageView babyicon_go_amb,
						 img_babyname_go_amb,
						 babyrelation_go_amb,
						 bindlist_go_amb,
						 babymac_go_amb,
						 safe_go_amb,
						 img_baby_name,
						 img_babyrelation,
						 img_bindlist,
						 img_baby_mac,
						 img_safe_setting,
						 mBabyAvater;
	/**
	 * Path of the source image to crop. fromCamera sets it before the camera starts, and
	 * viewHandle sets it from the gallery result.
	 */
	private String mAvatarFileName = "";
	/**
	 * Holds the element of the shared babylist array itself, not a copy, so fields set on it in
	 * netHandle change the current UserInfo before that is copied and saved.
	 */
	private BabyInfo mCurBabyInfo;
	private TextView 	mBabyName,
						mBabyRelation,
						mBabyBirthday,
						mBabyBindcount,
						mBabyHeight,
						mBabyWeight,
						mBabyMac;
	private Calendar cal = null;
	private DatePickerPopupWindow datepicker;
	/**
	 * Birthday string sent by the edit request; on a successful set_button_info answer it is
	 * written into mCurBabyInfo and the birthday label.
	 */
	private String setBirthday = "";
	private Date date;
	/**
	 * Date picker state, with month and day both 1-based, as initCal and setCal store them.
	 */
	private int  year,month,day;
	/**
	 * click_mac is the MAC key of the shown entry and is passed to every sub-view and server call;
	 * babyhicon is the icon value sent with the next edit request.
	 */
	private String babyhicon,click_mac,nextAdminPhone;
	
	public ViewMonitBaby(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.color_white);
	}
	
	/**
	 * Resets the picker state to today; onCome calls this before a stored birthday may overwrite
	 * it.
	 */
	private void initCal() {
		date = new Date();
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH)+1;
		day = c.get(Calendar.DAY_OF_MONTH);
		
	}
	
	//打开时更新生日
	private void setCal(String date) {
		// Expects "yyyy-MM-dd". On a ParseException the picker fields and setBirthday stay
		// unchanged.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dt = sdf.parse(date);
			Calendar cal = Calendar.getInstance(); //获取时间
			cal.setTime(dt);
			year = cal.get(Calendar.YEAR);
			month	= cal.get(Calendar.MONTH)+1;
			day = cal.get(Calendar.DAY_OF_MONTH);
			// Rebuilt without zero padding, so a parsed month 03 and day 05 become "-3-5" in
			// setBirthday.
			setBirthday = year+"-"+month+"-"+day;
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends setBirthday with every other field copied from the current entry. Without a current
	 * entry nothing is sent and no progress dialog opens.
	 */
	private void updateBirthday() {
		UserInfo userInfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		if(mCurBabyInfo != null) {
			// The set_button_info answer writes babyhicon back to baby_icon, so the current icon is kept.
			babyhicon = mCurBabyInfo.baby_icon;
			mDialog.showPDnow("正在更新数据请稍候...");
			NetAPI.requestEditBabyinfo(getIdentity(), mCurBabyInfo.uid, mCurBabyInfo.mac, mCurBabyInfo.baby_nickname, "1", mCurBabyInfo.role, babyhicon, mCurBabyInfo.role_icon, setBirthday, mCurBabyInfo.baby_height, mCurBabyInfo.baby_weight);
		}
	}
	/**
	 * Date popup callback: it always dismisses the popup and hides the mask, but only the re_ok
	 * button applies the picked date and sends it.
	 */
	private DatePickerPopupWindow.DatePopupWindowCallback dpOnClick = new DatePickerPopupWindow.DatePopupWindowCallback() {
		@Override
		public void onClick(PopupWindow popWin, View v) {
			popWin.dismiss();
			mMaskLayer.setVisibility(View.GONE);
			switch(v.getId()) {
			case R.id.re_ok:
				setBirthday = ((DatePickerPopupWindow)popWin).getDate();
				setCal(setBirthday);
				updateBirthday();
				break;
			}
		}
	};
	
	
	/**
	 * Fills the labels from the babylist entry whose MAC equals click_mac and makes it the current
	 * entry. Needs a non-null current UserInfo and click_mac; both viewHandle callers check
	 * click_mac. If no entry matches, labels and mCurBabyInfo keep their old values.
	 */
	private void initBabyInfo(){
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		for(int i=0;i<userinfo.babylist.length;i++){
			if(click_mac.equals(userinfo.babylist[i].mac)){
				// Names over 15 characters are cut to 12 plus "...", so a 20-character name shows
				// as 15 characters.
				if(userinfo.babylist[i].baby_nickname.length()>15){
					mBabyName.setText((userinfo.babylist[i].baby_nickname).subSequence(0, 12) + "..." );
				}else {
					mBabyName.setText(userinfo.babylist[i].baby_nickname);
				}
				
				mBabyRelation.setText(userinfo.babylist[i].role);
				mBabyBirthday.setText(userinfo.babylist[i].baby_birthday);
				mBabyHeight.setText(userinfo.babylist[i].baby_height);
				mBabyWeight.setText(userinfo.babylist[i].baby_weight);
				mBabyBindcount.setText(userinfo.babylist[i].num);
				if(!TextUtils.isEmpty(userinfo.babylist[i].mac)){
					// Shown in the reversed, separator-free form from getValidMac.
					mBabyMac.setText(getValidMac(userinfo.babylist[i].mac));
				}
				
				mCurBabyInfo = userinfo.babylist[i];
				showUserAvatar();
			}
		}
	}
	
	/**
	 * Reads six two-character groups at offsets 0, 3, 6, ... 15 and joins them in reverse order,
	 * so "11:22:33:44:55:66" becomes "665544332211". Input must have at least 17 characters, or
	 * substring throws.
	 */
	public static String getValidMac(String mac){
		String new_mac = "";
		for(int j=5;j>=0;j--){
			new_mac = new_mac + mac.substring(j*3,j*3+2);
		}
		return new_mac;
	}
	
	/**
	 * Shows the crop page for mAvatarFileName. The crop output is written to the same local path
	 * that the upload reads and showUserAvatar decodes: USER dir, MD5 of the stored phone, then
	 * MD5 of phone plus MAC with ".jpg".
	 */
	private void showChangeAvatarPage() {
		if(mChangeAvatarView == null) {
			// Created lazily; the hide animation listener sets it back to null, so every opening
			// builds a fresh one.
			mChangeAvatarView = new ChangeAvatar(AppContext.getInstance().getCurAct(), new CancelCallback() {
				@Override
				public void cancel() {
					hideChangeAvatarPage();
				}

				@Override
				public void ok() {
					hideChangeAvatarPage();
					UserInfo userInfo = (UserInfo) Constants.getObject("obj_cur_user_info");
					BabyInfo babyinfo = mCurBabyInfo;
					if(babyinfo != null){
						
						String pid = AppData.getInstance().getString("user_phone");
						String mac = mCurBabyInfo.mac;
						
						String img_path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER) + File.separator + MD5Utils.getMD5(pid) + File.separator;
						// Uploads the cropped local file under the remote name "/" +
						// MD5(phone+MAC) + ".jpg"; the listener gets the resulting URL.
						YouUpUploadTask yp_yun=new YouUpUploadTask(img_path + MD5Utils.getMD5(pid+mac)  + ".jpg",File.separator + MD5Utils.getMD5(pid+mac) + ".jpg",
								new YouUpUploadTask.YPUploadListener(){

									@Override
									public void uploadFinish(String imgrul) {
										// With a null URL no edit request is sent, so the server
										// and the shared entry keep the old icon.
										if(imgrul != null){
											babyhicon = imgrul;
											BabyInfo babyinfo = mCurBabyInfo;
											if(babyinfo != null){
												// Resets setBirthday to the stored birthday, because
												// the success handler writes setBirthday into the
												// entry; a picked but unsent date would otherwise
												// overwrite it.
												setBirthday = babyinfo.baby_birthday;
												mDialog.showPDnow("正在更新数据请稍候...");
												NetAPI.requestEditBabyinfo(getIdentity(), babyinfo.uid, babyinfo.mac, babyinfo.baby_nickname, "1", babyinfo.role, babyhicon, babyinfo.role_icon, setBirthday,babyinfo.baby_height, babyinfo.baby_weight);
											}
										}
									}

						});
					yp_yun.execute(); 
						// Redraws before the upload's answer; the local file is only used when the
						// entry's baby_icon is longer than one character.
						showUserAvatar();
						Request rqt = new Request();
						Bundle relation_data = new Bundle();
						// Asks view_setting to refresh through its inner action type 104.
						relation_data.putInt("view_action_type", 104);
						rqt.putExtra("view_action_type", 2);
						rqt.putExtra("view_action_result", relation_data);
						updateView(R.id.view_setting, rqt);
				}
			}
			});
			mChangeAvatarView.init(R.layout.change_avatar);
		}
		// Without the page container nothing is shown, though the avatar view is still built.
		if(p_changeAvatarPage != null) {
			p_changeAvatarPage.removeAllViews();
			p_changeAvatarPage.addView(mChangeAvatarView);
			UserInfo userInfo = (UserInfo) Constants.getObject("obj_cur_user_info");
			String pid = AppData.getInstance().getString("user_phone");
			if(mCurBabyInfo != null){
				String mac = mCurBabyInfo.mac;
				String out_path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER) + File.separator + MD5Utils.getMD5(pid) + File.separator;
				// Opens only with a current entry, since the output path needs its MAC.
				mChangeAvatarView.open(mAvatarFileName, out_path + MD5Utils.getMD5(pid+mac)+ ".jpg");
			}
			Animation ins = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
			p_changeAvatarPage.startAnimation(ins);
			p_changeAvatarPage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only starts the exit animation; hiding and releasing happen in changeAvatarPageAnimation
	 * when it ends.
	 */
	public void hideChangeAvatarPage() {
		if(p_changeAvatarPage != null) {
			Animation ous = AnimationUtils.loadAnimation(getContext(), R.anim.top_out);
			ous.setAnimationListener(changeAvatarPageAnimation);
			p_changeAvatarPage.startAnimation(ous);
		}
	}
	
	Animation.AnimationListener changeAvatarPageAnimation = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Hides the page, closes the avatar view, detaches it from its parent and drops the
			// reference so the next showChangeAvatarPage creates a new one.
			if(p_changeAvatarPage != null) {
				p_changeAvatarPage.setVisibility(View.INVISIBLE);
				if(mChangeAvatarView != null) {
					mChangeAvatarView.close();
					
					if(mChangeAvatarView.getParent() != null) {
						((ViewGroup)mChangeAvatarView.getParent()).removeView(mChangeAvatarView);
					}
					mChangeAvatarView = null;
				}
			}
		}
	};
	/**
	 * Starts the camera only when external storage is mounted and the picture directory exists;
	 * otherwise it returns without any message.
	 */
	private void fromCamera() {
		// 表示SD卡是MEDIA_MOUNTED，即可拍照
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if(AppContext.getInstance().getDirectoryManager().getDir(DirType.PICTURE) != null) {
				try {
					// 将文件放在SD卡里作为缓存
					mAvatarFileName = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.PICTURE) + File.separator+ String.valueOf(new Date().getTime()) + ".jpg";
					File f = new File(mAvatarFileName);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri u = Uri.fromFile(f);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					intent.putExtra("from_view", getIdentity());
					// Request code 102 matches the camera case that viewHandle checks.
					AppContext.getInstance().getCurAct().startActivityForResult(intent, 102);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Request code 101 matches the gallery case in viewHandle, which receives the picked path in
	 * the result bundle.
	 */
	private void fromGallery() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.putExtra("from_view", getIdentity());
		AppContext.getInstance().getCurAct().startActivityForResult(intent, 101);
	}
	
	
	@SuppressWarnings("deprecation")
	private void showUserAvatar() {
		UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
		String pid = AppData.getInstance().getString("user_phone");
		if(userinfo != null && mCurBabyInfo != null){
			String mac = mCurBabyInfo.mac;
			if(mBabyAvater != null) {		
				if(mCurBabyInfo != null) {		
					String path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)
							+ File.separator + MD5Utils.getMD5(pid) + File.separator + MD5Utils.getMD5(pid+mac) + ".jpg";
					// Decoded up front; BitmapFactory.decodeFile returns null when the file is
					// missing or unreadable, and then the image is left unchanged.
					Bitmap bmp = BitmapFactory.decodeFile(path);
					Bitmap src_bmp = null;
					String baby_icon = mCurBabyInfo.baby_icon;
					if("1".equals(baby_icon)){
						src_bmp = ImageUtils.decodeBitmap(getContext(), R.drawable.babyicon1, -1, -1);
					}else if("2".equals(baby_icon)){
						src_bmp = ImageUtils.decodeBitmap(getContext(), R.drawable.babyicon2, -1, -1);
					}else if("3".equals(baby_icon)){
						src_bmp = ImageUtils.decodeBitmap(getContext(), R.drawable.babyicon3, -1, -1);
					}else if("4".equals(baby_icon)){
						src_bmp = ImageUtils.decodeBitmap(getContext(), R.drawable.babyicon4, -1, -1);
					}else if("5".equals(baby_icon)){
						src_bmp = ImageUtils.decodeBitmap(getContext(), R.drawable.babyicon5, -1, -1);
					}else if("6".equals(baby_icon)){
						src_bmp = ImageUtils.decodeBitmap(getContext(), R.drawable.babyicon6, -1, -1);
					}else if(baby_icon != null && baby_icon.length() >1){
						src_bmp = bmp;
					}else{
						src_bmp =ImageUtils.decodeBitmap(getContext(), R.drawable.default_icon, -1, -1);
					}
					if(src_bmp != null) {
						// Uses half the width as corner radius, which for a square bitmap gives a
						// circle.
						Bitmap roundedBitmap = ImageUtils.getRoundedBitmap(src_bmp, src_bmp.getWidth() / 2, src_bmp.getWidth(), src_bmp.getHeight());
						
						mBabyAvater.setImageBitmap(roundedBitmap);
					}
					
				}
			}
		}
	}
	
	/**
	 * Picks the phone of the other user with the largest bind_time; ties go to the later one,
	 * since the test is <=. With users self(50), B(30), C(40) it returns C's phone. With one user
	 * or fewer the field keeps its previous value, possibly null. A non-numeric bind_time makes
	 * parseInt throw NumberFormatException.
	 */
	private String getNextAdminPhone(User[] users){
		UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
        int creatTime = 0;
		if(users.length>1){	
			for(User user : users){
				if(!user.uid.equals(userinfo.uid) && creatTime <= Integer.parseInt(user.bind_time)){
					creatTime = Integer.parseInt(user.bind_time);
					nextAdminPhone = user.phone;
				}
			}	
		}
		
		return nextAdminPhone;
	}
	@Override
	public void init() {
		super.init();
		mBabyBirthday = (TextView) findViewById(R.id.tv_birthday_value_amb);
		mBabyName = (TextView) findViewById(R.id.tv_babyname_value_amb);
		mBabyRelation = (TextView) findViewById(R.id.tv_babyrelation_value_amb);
		mBabyBindcount = (TextView) findViewById(R.id.tv_bindlist_value_amb);
		mBabyMac = (TextView) findViewById(R.id.tv_mac_value_amb);
		mBabyHeight = (TextView) findViewById(R.id.tv_height_value_amb);
		mBabyWeight = (TextView) findViewById(R.id.tv_weight_value_amb);
		mBabyAvater = (ImageView) findViewById(R.id.img_baby_icon_amb);
		findViewById(R.id.screen).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.bar_rl_left)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_baby_icon_ly_amb)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_babyname_ly_amb)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_mac_amb)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_babyrelation_ly_amb)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_bindlist_ly_amb)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_birthday_ly_amb)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_height_ly_amb)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_weight_ly_amb)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_baby_ly_qrcode)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_flowmeter_ly_amb)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_unbind_ly_amb)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_safe_setting)).setOnClickListener(this);

		mMaskLayer = (FrameLayout) findViewById(R.id.fr_mask_layer);
		p_changeAvatarPage = (FrameLayout) findViewById(R.id.change_avatar_page);
		babyicon_go_amb = (ImageView)findViewById(R.id.babyicon_go_amb);
		img_babyname_go_amb = (ImageView)findViewById(R.id.img_babyname_go_amb);
		babyrelation_go_amb = (ImageView)findViewById(R.id.babyrelation_go_amb);
		bindlist_go_amb = (ImageView)findViewById(R.id.bindlist_go_amb);
		babymac_go_amb = (ImageView)findViewById(R.id.babymac_go_amb);
		img_baby_name = (ImageView)findViewById(R.id.img_baby_name);
		img_babyrelation = (ImageView)findViewById(R.id.img_babyrelation);
		img_bindlist = (ImageView)findViewById(R.id.img_bindlist);
		img_baby_mac = (ImageView)findViewById(R.id.img_baby_mac);
		img_safe_setting = (ImageView)findViewById(R.id.img_safe_setting);
		safe_go_amb = (ImageView)findViewById(R.id.safe_go_amb);
	}
	
	@Override
	public void viewHandle(Request data) {
		if(data != null) {
			switch(data.getIntExtra("view_action_type", -1)) {
			// 换头像
			case 2:
				Log.i(TAG, "viewHandle VIEW_ACTION_MSG_CHANGE_AVATAR");
				Bundle avatar_data = data.getBundleExtra("view_action_result");
				
				if(avatar_data != null) {
					int action_type = avatar_data.getInt("view_action_type", -1);
					if(action_type == 101) {
						// 图库
						mAvatarFileName = avatar_data.getString("view_action_result");
						UIHandler.getInstance().post(new Runnable() {
							@Override
							public void run() {
								showChangeAvatarPage();
							}
						});
					}else if(action_type == 102) {
						// 相机
						UIHandler.getInstance().post(new Runnable() {
							@Override
							public void run() {
								showChangeAvatarPage();
							}
						});
					}else if(action_type == 5){
						click_mac = avatar_data.getString("user_baby_mac");
						UIHandler.getInstance().post(new Runnable() {
							@Override
							public void run() {
								if(click_mac != null){
									initBabyInfo();
								}
							}
						});
					}else if(action_type == 104){
						click_mac = avatar_data.getString("user_baby_mac");
						UIHandler.getInstance().post(new Runnable() {
							@Override
							public void run() {
								if(click_mac != null){
									initBabyInfo();
								}
							}
						});
						
					}
					
				}
				break;
			//更新数据绑定的按钮
				case 5:
					Log.i(TAG, "viewHandle VIEW_ACTION_UPDATE");
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
							for(int i=0;i<userinfo.babylist.length;i++){
								if(click_mac.equals(userinfo.babylist[i].mac)){
									mBabyBindcount.setText(userinfo.babylist[i].num);
								}								
							}
						}
					});
				break;
			}
		}
	}
	
	@Override
	public void netHandle(Request data) {
		Log.e(TAG, "=="+data);
		if(data != null && data.getIntExtra("what_from", -1) == getIdentity()) {
			if("unbind_button".equals(data.getStringExtra("net_response_api"))
					|| "set_button_info".equals(data.getStringExtra("net_response_api")) 
					|| "get_kin".equals(data.getStringExtra("net_response_api"))) {
				// Dismissed on the calling thread before parsing, so a failed parse does not leave
				// the progress dialog open.
				mDialog.DisMissPDnow();
				
				// Parsing and saving run on the worker thread; each label change is posted back to
				// the UI handler.
				ThreadHandler.getInstance().send(new Runnable() {
					@Override
					public void run() {
						String result = data.getStringExtra("net_response_result");
						JsonParser parser = new JsonParser();
						final JsonObject obj = (JsonObject) parser.parse(result);
						switch(data.getIntExtra("net_response_type", -1)) {
							case 0:
								Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
								if("unbind_button".equals(data.getStringExtra("net_response_api"))){
									UserInfo new_userinfo = new UserInfo();
									UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
									if(userinfo != null  && mCurBabyInfo != null){
										// delete fills new_userinfo without the entry of this MAC;
										// that object is saved and becomes the shared current
										// UserInfo.
										userinfo.delete(new_userinfo,mCurBabyInfo.mac);
										UserInfoUtil.saveUserInfo(getContext(), new_userinfo);
										Constants.putObject("obj_cur_user_info", new_userinfo);
										Request rqt = new Request();
										rqt.putExtra("view_action_type", 3);
										// Same request the back button sends to the main activity.
										updateView(R.id.activity_main, rqt);
										Request rqt1 = new Request();
										Bundle username_data = new Bundle();
										username_data.putInt("view_action_type", 104);
										username_data.putString("user_baby_mac", click_mac);
										rqt1.putExtra("view_action_type", 2);
										rqt1.putExtra("view_action_result", username_data);
										// Tells the settings view to refresh with inner type 104
										// and the removed MAC.
										updateView(R.id.view_setting, rqt1);
										//断开蓝牙连接
										BluetoothMonitor monitor = AppContext.getInstance().getBluetoothMonitor();
										if(monitor != null) {
											monitor.closeDevice(click_mac);
										}							
								}
									
								}else if("set_button_info".equals(data.getStringExtra("net_response_api"))){
									UserInfo new_userinfo = new UserInfo();
									UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
									if(mCurBabyInfo != null) {
										// Applies the values that were sent; the entry is the one
										// inside the shared UserInfo, so the copy below carries
										// them.
										mCurBabyInfo.baby_icon = babyhicon;
										mCurBabyInfo.baby_birthday = setBirthday;
										Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS" + mCurBabyInfo.baby_age);
									}
									// Copied into a new object, which is saved and replaces the
									// shared reference.
									userinfo.copy(new_userinfo);
									UserInfoUtil.saveUserInfo(getContext(), new_userinfo);
									Constants.putObject("obj_cur_user_info", new_userinfo);
									UIHandler.getInstance().post(new Runnable() {
									@Override
									public void run() {
										mBabyBirthday.setText(setBirthday);
										showUserAvatar();
									}
								});
							}else if("get_kin".equals(data.getStringExtra("net_response_api"))) {
								// Reads the user list from data.user; more than one user means the
								// prompt names the next admin's phone.
								JsonArray js_user = obj.get("data").getAsJsonObject().get("user").getAsJsonArray();
								Gson gson = new Gson();
								User[] user = gson.fromJson(js_user, new TypeToken<User[]>(){}.getType());
								if(user.length>1){	
									showPromptDialog(String.format(AppContext.getInstance().getContext().getResources().getString(R.string.unbind_text1), getNextAdminPhone(user)));
								}else{
									showPromptDialog(AppContext.getInstance().getContext().getResources().getString(R.string.unbind_text2));
								}
							}
								break;
							case 1:
								Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
								
								if(obj == null) {
									Log.i(TAG, "Invalid response data!");
									
									UIHandler.getInstance().post(new Runnable() {
										@Override
										public void run() {
											mDialog.showToast("Invalid response data");
										}
									});
									return;
								}
								
								// A primitive "data" is shown as its string; an object or array is
								// shown as JSON text.
								final String str = obj.get("data").isJsonPrimitive() ? obj.get("data").getAsString() : obj.get("data").toString();
								
								UIHandler.getInstance().post(new Runnable() {
									@Override
									public void run() {
										if(!TextUtils.isEmpty(str)) {
											mDialog.showToast(str);
										}
									}
								});
								
								break;
						}
					}
				});
			}
		}
	}
	
	@Override
	public void onCome() {
		changeSkin();
		initCal(); //初始化日期
		
		//初始化时生日的日期赋值
		if(mCurBabyInfo != null) {
			if(mCurBabyInfo.baby_birthday != null && !mCurBabyInfo.baby_birthday.equals("0000-00-00")){
				setCal(mCurBabyInfo.baby_birthday);
			}	
			mCurBabyInfo.baby_age = String.valueOf(getAge(mCurBabyInfo.baby_birthday));
		}
		showUserAvatar();
	}

	@Override
	public void onLeave() {
		// Clears the row icons while the view is away; onCome sets them again through changeSkin.
		delSkin();
	}
	
	@Override
	public void onSkinChange() {
		changeSkin();
	}
	
	/**
	 * Sets the bar and the row icon drawables; also runs on a skin change.
	 */
	public void changeSkin() {
		Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
		Bar.showTitleView(this, R.string.baby_settings);
		babyicon_go_amb.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.right_grey_icon));
		img_babyname_go_amb.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.right_grey_icon));
		babyrelation_go_amb.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.right_grey_icon));
		bindlist_go_amb.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.right_grey_icon));
		babymac_go_amb.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.right_grey_icon));
		safe_go_amb.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.right_grey_icon));
		img_baby_name.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.baby_name));
		img_babyrelation.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.baby_relation));
		img_bindlist.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.baby_bindlist));
		img_baby_mac.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.babymac_id));
		img_safe_setting.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.baby_saferange));

	}
	
	public void delSkin() {
		babyicon_go_amb.setImageDrawable(null);
		img_babyname_go_amb.setImageDrawable(null);
		babyrelation_go_amb.setImageDrawable(null);
		bindlist_go_amb.setImageDrawable(null);
		safe_go_amb.setImageDrawable(null);
		img_baby_name.setImageDrawable(null);
		img_babyrelation.setImageDrawable(null);
		img_bindlist.setImageDrawable(null);
		img_baby_mac.setImageDrawable(null);
		img_safe_setting.setImageDrawable(null);

	}
	
	@Override
	public void onClick(View view) {
		 // Passes this view as the callback handler; the click itself is handled in onClickMonkey.
		 MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}
	
	@Override
	  public void onClickMonkey(int clickid, String par1, String par2,
					AdapterView<?> parent, View view, int position) {
			  if(view != null) {
				 Request rqt = new Request();
				 Bundle babyface_bind;
				
				switch(view.getId()) {
				// 返回
				case R.id.bar_rl_left:
					rqt.putExtra("view_action_type", 3);
					updateView(R.id.activity_main, rqt);

					break;
				case R.id.re_baby_icon_ly_amb:
					 babyface_bind = new Bundle();
					 babyface_bind.putString("user_baby_mac", click_mac);
					 rqt.putExtra("view_action_type", 2);
					 rqt.putExtra("view_action_result", babyface_bind);
					updateView(R.id.view_set_baby_face, rqt);
					Request babyface_rqt = new Request();
					babyface_rqt.putExtra("view_action_type", 0);
					babyface_rqt.putExtra("view_action_result", R.id.view_set_baby_face);
					updateView(R.id.activity_main, babyface_rqt);
					break;
				case R.id.re_babyname_ly_amb:			
					Log.i(TAG, "onClickMonkey babyname_button");
					Bundle bind = new Bundle();
					bind.putString("user_baby_mac", click_mac);
					rqt.putExtra("view_action_type", 2);
					rqt.putExtra("view_action_result", bind);
					updateView(R.id.view_baby_name, rqt);
					Request rqt1 = new Request();
					rqt1.putExtra("view_action_type", 0);
					rqt1.putExtra("view_action_result", R.id.view_baby_name);
					updateView(R.id.activity_main, rqt1);
					break;
				case R.id.re_safe_setting:
					Bundle bind_device = new Bundle();
					bind_device.putString("user_baby_mac", click_mac);
					rqt.putExtra("view_action_type", 2);
					rqt.putExtra("view_action_result", bind_device);
					updateView(R.id.view_device_setting, rqt);
					Request safe_setting_rqt = new Request();
					safe_setting_rqt.putExtra("view_action_type", 0);
					safe_setting_rqt.putExtra("view_action_result", R.id.view_device_setting);
					updateView(R.id.activity_main, safe_setting_rqt);
					break;
				case R.id.re_mac_amb:
					Log.i(TAG, "onClickMonkey babymac_button");
					break;
				case R.id.re_babyrelation_ly_amb:
					Log.i(TAG, "onClickMonkey babyrelation_button");
					
					Bundle babyrelation_bind = new Bundle();
					babyrelation_bind.putString("user_baby_mac", click_mac);
					// The relation editor also gets the current label text.
					babyrelation_bind.putString("this_baby_relation", mBabyRelation.getText().toString());
					rqt.putExtra("view_action_type", 2);
					rqt.putExtra("view_action_result", babyrelation_bind);
					updateView(R.id.view_baby_relation_add, rqt);
					Request babyrelation_rqt1 = new Request();
					babyrelation_rqt1.putExtra("view_action_type", 0);
					babyrelation_rqt1.putExtra("view_action_result", R.id.view_baby_relation_add);
					updateView(R.id.activity_main, babyrelation_rqt1);
					break;
				case R.id.re_bindlist_ly_amb:

					Bundle bindlist_bind = new Bundle();
					bindlist_bind.putString("user_baby_mac", click_mac);
					rqt.putExtra("view_action_type", 2);
					rqt.putExtra("view_action_result", bindlist_bind);
					updateView(R.id.view_bindlist, rqt);
					Request bindlist_bind_rqt1 = new Request();
					bindlist_bind_rqt1.putExtra("view_action_type", 0);
					bindlist_bind_rqt1.putExtra("view_action_result", R.id.view_bindlist);
					updateView(R.id.activity_main, bindlist_bind_rqt1);
					break;
				case R.id.re_birthday_ly_amb:		
					// The picker gets a zero-based month and day: month 3, day 5 are set as 2 and
					// 4.
					DatePickerDialog alertdialog = new DatePickerDialog(AppContext.getInstance().getCurAct());		
					alertdialog.show();
					alertdialog.setYear(year);
					alertdialog.setMonth(month-1);
					alertdialog.setDay(day-1);
					
					alertdialog.setPositiveButton("确认", new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {						
							int cur_month = alertdialog.getMonth()+1;
							int	cur_day = alertdialog.getDay()+1;
							year =  alertdialog.getYear();
							month = cur_month;
							day = cur_day;	
							// Adds one back to each, so a picker reading of 2 and 4 gives "-3-5".
							// The new values also stay in year, month and day for the next
							// opening.
							setBirthday = alertdialog.getYear()+"-"+cur_month+"-"+cur_day;
						    updateBirthday();
							alertdialog.dismiss();
						}
					});
								
					break;		
				//身高
				case R.id.re_height_ly_amb:
					Log.i(TAG, "onClickMonkey babyheight_button");
					Bundle height_bind =  new Bundle();
				    height_bind.putString("user_baby_mac", click_mac);
				    rqt.putExtra("view_action_type", 2);
				    rqt.putExtra("view_action_result", height_bind);
					updateView(R.id.view_baby_height, rqt);
					Request height_rqt1 = new Request();
					height_rqt1.putExtra("view_action_type", 0);
					height_rqt1.putExtra("view_action_result", R.id.view_baby_height);
					updateView(R.id.activity_main, height_rqt1);
					break;
				//体重
				case R.id.re_weight_ly_amb:
					Log.i(TAG, "onClickMonkey babyweight_button");
					Bundle weight_bind =  new Bundle();
					weight_bind.putString("user_baby_mac", click_mac);
					rqt.putExtra("view_action_type", 2);
					rqt.putExtra("view_action_result", weight_bind);
					updateView(R.id.view_baby_weight, rqt);
					Request weight_rqt1 = new Request();
					weight_rqt1.putExtra("view_action_type", 0);
					weight_rqt1.putExtra("view_action_result", R.id.view_baby_weight);
					updateView(R.id.activity_main, weight_rqt1);
					break;
					//二维码
				case R.id.re_baby_ly_qrcode:
					Log.i(TAG, "onClickMonkey babyqrcode_button");
					Request qr_rqt = new Request();
				 	Bundle qrbind = new Bundle();
				 	qrbind.putString("user_baby_mac", click_mac);
				 	qr_rqt.putExtra("view_action_type", 2);
				 	qr_rqt.putExtra("view_action_result", qrbind);
					updateView(R.id.view_baby_qr, qr_rqt);
					Request qr_rqt1 = new Request();
					qr_rqt1.putExtra("view_action_type", 0);
					qr_rqt1.putExtra("view_action_result", R.id.view_baby_qr);
					updateView(R.id.activity_main, qr_rqt1);
					break;
					//流量计
				case R.id.re_flowmeter_ly_amb:
					Log.i(TAG, "onClickMonkey babyrelation_button");
					Request flowmeter_rqt = new Request();
				 	Bundle flowmeterbind = new Bundle();
				 	flowmeterbind.putString("user_baby_mac", click_mac);
				 	flowmeter_rqt.putExtra("view_action_type", 2);
				 	flowmeter_rqt.putExtra("view_action_result", flowmeterbind);
					updateView(R.id.view_flowmeter, flowmeter_rqt);
					Request flowmeter_rqt1 = new Request();
					flowmeter_rqt1.putExtra("view_action_type", 0);
					flowmeter_rqt1.putExtra("view_action_result", R.id.view_flowmeter);
					updateView(R.id.activity_main, flowmeter_rqt1);
					break;
				//解绑
				case R.id.re_unbind_ly_amb:
					
					// Users who are not admins get the confirm prompt at once. Admins first ask
					// for the bind relation list, and the get_kin answer then shows the prompt
					// with the next admin's phone.
					if(!mCurBabyInfo.admin.equals("1")){ //是普通用户
						showPromptDialog(AppContext.getInstance().getContext().getResources().getString(R.string.cancel_bind));
					}else{ //是管理员
						UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
						NetAPI.requestBindRelationList(getIdentity(), userinfo.uid, click_mac);
					}

					break;								 
			 }
		  }
    }
		  
	  /**
	   * Two-button dialog. Confirm shows the progress dialog and sends the unbind request for
	   * click_mac; cancel only closes the dialog.
	   */
	  private void showPromptDialog(String text) {
		  mDialog.showDialogCBB(true, text, AppContext.getInstance().getContext().getString(R.string.ok), AppContext.getInstance().getContext().getString(R.string.cancel), new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mDialog.DisMissDialog();
					UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
					mDialog.showPDnow("正在更新数据请稍候...");
					NetAPI.requestBluetoothUnbind(getIdentity(),userinfo.uid, click_mac);
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mDialog.DisMissDialog();
				}
			});
	  }
	  
		/**
		 * Age is the number of birthdays passed. It is 0 for the current or a future year, and on
		 * any parse failure, including a null birthday.
		 */
		private int getAge(String birthday){
			Date date = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			// Encodes month and day as month*100+day with the zero-based month, so comparing two
			// such values gives date order within a year.
			int dayNow = calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
			Date brithday = null;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				brithday = sdf.parse(birthday);
				calendar.setTime(brithday);
				// With birth month index 5, day 20 (520), today 310 and a three-year gap, the
				// birthday has not yet come, so the age is 3 - 1 = 2.
				if(calendar.get(Calendar.YEAR) < year){
					return year - calendar.get(Calendar.YEAR)
							- (calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH) > dayNow ? 1 : 0);
				}
			} catch (Exception e) {
				Log.i(TAG, e);
			}				
			return 0;
		}
}
