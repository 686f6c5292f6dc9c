/*
 * Personal settings screen that shows the user's avatar and phone and runs the avatar change flow.
 * Tapping the avatar row offers camera or gallery, which start an external activity with request
 * code 102 or 101. viewHandle then takes action type 2 with inner type 101 or 102 and opens the
 * ChangeAvatar crop page inside p_changeAvatarPage; confirming it uploads the local JPEG, redraws
 * the avatar and sends inner type 104 to the settings view. Inner type 104 coming in updates the
 * shown nickname, and the remaining rows send back, name-view or quit requests to the main
 * activity.
 */
package com.albevia.budiu.app.view.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.cropimage.ChangeAvatar;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.YouUpUploadTask;
import com.albevia.budiu.framework.widget.CancelCallback;
import com.albevia.budiu.framework.widget.CircularImageView;
import com.albevia.budiu.framework.widget.ImageCropPopupWindow;
import com.albevia.budiubutton.R;

import java.io.File;
import java.util.Date;

public class ViewPersonalSettings extends LVCBase  implements View.OnClickListener, CallBackClickHandler {
	public static final String TAG = ViewPersonalSettings.class.getSimpleName();
	
	/**
	 * Source image for the crop page: set to a time-based JPEG path when the camera is started, or
	 * replaced by the path delivered with inner action 101.
	 */
	private String mAvatarFileName = "";
	private TextView phone, nickname;
	/**
	 * Nickname delivered with inner action 104, kept in a field so the posted Runnable can read it
	 * later.
	 */
	private String return_name = "";
	private CircularImageView userAvatar;
	private DialogUtils	mDialog = DialogUtils.getInstance();
	private FrameLayout p_changeAvatarPage;
	private ChangeAvatar mChangeAvatarView;
	private FrameLayout mMaskLayer;
	/**
	 * Set from the upload listener to the URL it reports.
	 */
	private String hicon;
	
	public ViewPersonalSettings(Context context) 
	{
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.color.color_white);
		
	}

	/**
	 * 显示更换头像页面
	 */
	private void showChangeAvatarPage() 
	{
		// The crop view is created on demand and cleared again when the hide animation ends, so
		// each opening builds a fresh ChangeAvatar with its layout.
		if (mChangeAvatarView == null) 
		{
			mChangeAvatarView = new ChangeAvatar(AppContext.getInstance().getCurAct(), new CancelCallback() 
			{
				@Override
				public void cancel() {
					hideChangeAvatarPage();
				}

				@Override
				public void ok() 
				{
					hideChangeAvatarPage();
					
					String pid = AppData.getInstance().getString("user_phone");
					AppData.getInstance().getString("cur_bind_baby_mac");
					// Avatar path is the USER dir, then md5(phone) as a folder, then
					// md5(phone).jpg; the crop output below and showUserAvatar use the same path,
					// so all three must stay in step.
					String img_path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)+File.separator+MD5Utils.getMD5(pid)+File.separator;
					// Uploads that local file under the remote name separator plus md5(phone).jpg;
					// the listener only keeps a non-null URL and shows a progress dialog when a
					// current user info object exists.
					YouUpUploadTask yp_yun = new YouUpUploadTask(img_path+ MD5Utils.getMD5(pid) + ".jpg", File.separator+MD5Utils.getMD5(pid) + ".jpg", new YouUpUploadTask.YPUploadListener(){

						@Override
						public void uploadFinish(String url) {
							if(null != url)
							{
								UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
								hicon = url;
								if(null != userinfo)
								{
									mDialog.showPDnow("正在更新数据请稍候...");
								}
							}
						}
						
					});
					yp_yun.execute();
					
					// Runs right after execute without waiting for the upload, redrawing from the
					// local file.
					showUserAvatar();
					
					// Informs the settings view with action type 2 wrapping inner type 104, the
					// same two-level shape viewHandle reads.
					final Request rqt= new Request();
					Bundle relation_data = new Bundle();
					relation_data.putInt("view_action_type", 104);
					rqt.putExtra("view_action_type", 2);
					rqt.putExtra("view_action_result", relation_data);
					updateView(R.id.view_setting, rqt);
				}

			});
			mChangeAvatarView.init(R.layout.change_avatar);
		}
		// Without the container found in init, nothing is shown, though the crop view is still
		// created.
		if (p_changeAvatarPage != null) {
			p_changeAvatarPage.removeAllViews();
			p_changeAvatarPage.addView(mChangeAvatarView);
			String pid = AppData.getInstance().getString("user_phone");
			AppData.getInstance().getString("cur_bind_baby_mac");
			String out_path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)+File.separator+MD5Utils.getMD5(pid)+File.separator;
			// Opens the crop page on the chosen source image and writes the result to the
			// md5-named path that ok() and showUserAvatar also use.
			mChangeAvatarView.open(mAvatarFileName, out_path+ MD5Utils.getMD5(pid) + ".jpg");
			Animation ins = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
			p_changeAvatarPage.startAnimation(ins);
			p_changeAvatarPage.setVisibility(View.VISIBLE);
		}
	}
	public void hideChangeAvatarPage() 
	{
		if (p_changeAvatarPage != null) 
		{
			// The page is made invisible only after this out animation ends, in
			// changeAvatarPageAnimation.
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
		public void onAnimationEnd(Animation animation) {
			// After the out animation, hides the container, closes the crop view, detaches it from
			// its parent and clears the field so the next showChangeAvatarPage builds a new one.
			if (p_changeAvatarPage != null) {
				p_changeAvatarPage.setVisibility(View.INVISIBLE);
				if (mChangeAvatarView != null) 
				{
					mChangeAvatarView.close();
					if (mChangeAvatarView.getParent() != null) {
						((ViewGroup) mChangeAvatarView.getParent()).removeView(mChangeAvatarView);
					}
					mChangeAvatarView = null;
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};
	 /**
	  * Popup callback that closes the popup and the mask layer, then starts the camera with
	  * request 102 or a gallery pick with request 101, in the same way as fromCamera and
	  * fromGallery.
	  */
	 private ImageCropPopupWindow.PopupWindowCallback avatarPageOnClick = new ImageCropPopupWindow.PopupWindowCallback() 
	 {
			@Override
			public void onClick(PopupWindow pWin, View v) 
			{
				pWin.dismiss();
				mMaskLayer.setVisibility(View.GONE);
				switch (v.getId()) 
				{
				// 拍照
				case R.id.btn_camera:
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
							&& AppContext.getInstance().getDirectoryManager().getDir(DirType.PICTURE) != null)
						try 
						{
							mAvatarFileName = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.PICTURE) + File.separator + String.valueOf(new Date().getTime()) + ".jpg";
							File f = new File(mAvatarFileName);
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							Uri u = Uri.fromFile(f);
							intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
							intent.putExtra("from_view", getIdentity());
							AppContext.getInstance().getCurAct().startActivityForResult(intent, 102);
						} catch (android.content.ActivityNotFoundException ex) {
							ex.printStackTrace();
						}
					break;
				// 从照片中获取
				case R.id.btn_gallery:
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_PICK);
					intent.setType("image/*");
					intent.putExtra("from_view", getIdentity());
					AppContext.getInstance().getCurAct().startActivityForResult(intent, 101);
					break;
				}
			}
		};
		
		private void fromCamera()
		{
			// The camera starts only when external storage is mounted and the picture directory is
			// available; otherwise nothing happens and mAvatarFileName keeps its old value.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
					&& AppContext.getInstance().getDirectoryManager().getDir(DirType.PICTURE) != null)
				try {
					// The file name is the current time in milliseconds plus .jpg in the picture
					// dir; the camera is told to write there through EXTRA_OUTPUT, and inner
					// action 102 later uses this path as the crop source.
					mAvatarFileName = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.PICTURE) + File.separator + String.valueOf(new Date().getTime()) + ".jpg";
					File f = new File(mAvatarFileName);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri u = Uri.fromFile(f);
					intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					intent.putExtra("from_view", getIdentity());
					AppContext.getInstance().getCurAct().startActivityForResult(intent, 102);
				} catch (android.content.ActivityNotFoundException ex) {
					ex.printStackTrace();
				}
		}
		/**
		 * A gallery pick has no output path; viewHandle takes the chosen file path from inner
		 * action 101.
		 */
		private void fromGallery() {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			intent.putExtra("from_view", getIdentity());
			AppContext.getInstance().getCurAct().startActivityForResult(intent, 101);
		}
	 
	 
	/**
	 * Nothing is drawn unless a current user info object and the avatar view both exist; a missing
	 * or undecodable file falls back to the default drawable.
	 */
	private void showUserAvatar()
	{
		String Phone = AppData.getInstance().getString("user_phone");
		UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
		if(null == userinfo || null == userAvatar)
		{
			return;
		}
		String path = AppContext.getInstance().getDirectoryManager()
				.getDirPath(DirType.USER)+File.separator+ MD5Utils.getMD5(Phone)+File.separator + MD5Utils.getMD5(Phone)+ ".jpg";
		
		Bitmap avatar = BitmapFactory.decodeFile(path);
		if(null != avatar && !avatar.isRecycled())
		{
			userAvatar.setImageBitmap(avatar);
		}else
		{
			userAvatar.setImageResource(R.drawable.default_use);
		}
	}
	
	@Override
	public void init() 
	{
		super.init();
		userAvatar = (CircularImageView) findViewById(R.id.img_user_avatar);
		phone = (TextView) findViewById(R.id.tv_account_phone);
		nickname = (TextView) findViewById(R.id.tv_user_nickname);
		
		((RelativeLayout) findViewById(R.id.bar_rl_left)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.bar_rl_right)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_quit_vp)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_user_avatar)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.re_user_nickname)).setOnClickListener(this);
        p_changeAvatarPage = (FrameLayout) findViewById(R.id.fr_change_avatar_page);
        mMaskLayer = (FrameLayout) findViewById(R.id.fr_mask_layer);
        // Consuming every touch stops taps from reaching the views underneath while the mask is
        // visible; it starts hidden.
        mMaskLayer.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
        });
        mMaskLayer.setVisibility(View.GONE);
	}

	@Override
	public void viewHandle(Request data) 
	{
		if (null == data) 
		{return;}
		// Only action type 2 is handled; any other value, including the -1 default when the extra
		// is missing, is ignored.
		int action_type = data.getIntExtra("view_action_type", -1);
		switch (action_type) {
			case 2:
				Log.i(TAG, "viewHandle VIEW_ACTION_MSG_CHANGE_AVATAR");
				Bundle avatar_data = null;
				avatar_data = data.getBundleExtra("view_action_result");
				if (null != avatar_data)
				{
					int _actionType = avatar_data.getInt("view_action_type", -1);
					if(_actionType == 101)
					{
						mAvatarFileName = avatar_data.getString("view_action_result");	
						// Both image cases post to UIHandler to open the crop page instead of
						// opening it in the caller.
						UIHandler.getInstance().post(new Runnable()
						{
							@Override
							public void run() 
							{
								showChangeAvatarPage();
							}
						});
					}else if(_actionType == 102)
					{
						UIHandler.getInstance().post(new Runnable()
						{
							@Override
							public void run() 
							{
								showChangeAvatarPage();
							}
						});
					}else if(_actionType == 104)
					{
						return_name = avatar_data.getString("view_action_result");
						UIHandler.getInstance().post(new Runnable()
						{
							@Override
							public void run() 
							{
								if(null != return_name)
								{
									// Names longer than 15 characters are cut to 12 plus three
									// dots, so a 20-character name shows as 15 characters; names
									// of up to 15 show whole.
									if(return_name.length() > 15)
									{
										nickname.setText(return_name.substring(0, 12) + "...");
									}else
									{
										nickname.setText(return_name);
									}										
								}
							}
						});
					}
				}

				break;
		}
	}
	
	
	@Override
	public void onCome() 
	{
		changeSkin();
		// Avatar and phone are filled only when a current user info object is stored; otherwise
		// the previous content stays.
		UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
		if(null != userinfo)
		{
			showUserAvatar();
			String Phone = AppData.getInstance().getString("user_phone");
			phone.setText(Phone);
		}
	}

	@Override
	public void onLeave() {
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	@SuppressWarnings("deprecation")
	public void changeSkin() 
	{
		Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
		Bar.showTitleView(this, R.string.persional_settings);
		ImageView img = (ImageView) findViewById(R.id.img_right_skip_avatar);
		img.setImageResource(R.drawable.right_grey_icon);
		img = (ImageView) findViewById(R.id.img_right_skip_nickname);
		img.setImageResource(R.drawable.right_grey_icon);
		((RelativeLayout) findViewById(R.id.re_quit_vp)).setBackgroundResource(R.drawable.item_bg_color_selector);
		((RelativeLayout) findViewById(R.id.re_user_nickname)).setBackgroundResource(R.drawable.item_bg_color_selector);
		((RelativeLayout) findViewById(R.id.re_user_avatar)).setBackgroundResource(R.drawable.item_bg_color_selector);
	}

	@Override
	public void onClick(View view) {
		// Clicks go to MonkeyClick with this handler; onClickMonkey below holds the handling for
		// each row.
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view, int position) {
		if (view != null)
		{
			Request rqt = new Request();
			switch (view.getId())
			{
				case R.id.bar_rl_left:
					// The back arrow sends action type 3 to the main activity view.
					rqt.putExtra("view_action_type", 3);
					updateView(R.id.activity_main, rqt);
				break;
				case R.id.bar_rl_right:
				break;
				case R.id.re_user_avatar:
					mDialog.showSelectDialog(true, AppContext.getInstance().getContext().getString(R.string.please_select), AppContext.getInstance().getContext().getString(R.string.camera), 
							AppContext.getInstance().getContext().getString(R.string.gallery), new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									mDialog.DisMissPopDialog();
									fromCamera();
								}
							},
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									mDialog.DisMissPopDialog();
									fromGallery();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									mDialog.DisMissPopDialog();
								}

							});
				break;
				case R.id.re_user_nickname:
					Log.i(TAG, "onClickMonkey username_button");
					// Action type 0 carries the target view id, here the user name view; quit
					// below uses the same shape.
					rqt.putExtra("view_action_type", 0);
					rqt.putExtra("view_action_result", R.id.view_user_name);
					updateView(R.id.activity_main, rqt);
		        break;
				case  R.id.re_quit_vp:
					Log.i(TAG, "onClickMonkey quit_button");
					// Quit sends two requests in order to the main activity: action type 4 with
					// the login view id, then action type 0 with the same id.
					rqt.putExtra("view_action_type", 4);
					rqt.putExtra("view_action_result", R.id.view_login);
					updateView(R.id.activity_main, rqt);
		        	Request rqt1 = new Request();
		        	rqt1.putExtra("view_action_type", 0);
		        	rqt1.putExtra("view_action_result", R.id.view_login);
		        	updateView(R.id.activity_main, rqt1);
				break;
			}
		}
	}
}
