/*
 * Lets the user choose a baby avatar: either a built-in face in a looping ViewPager, or a custom
 * photo taken with the camera or picked from the gallery. Selecting a page sets babyhicon to a
 * face index, an uploaded URL or null. The camera page opens a source dialog, and viewHandle
 * receives the picker result and opens the ChangeAvatar crop view. A confirmed crop is saved under
 * a per-phone folder, uploaded with YouUpUploadTask and shown on page 6. The confirm button then
 * either sends an edit request for an existing baby, whose reply netHandle applies to the cached
 * user info, or moves on to the baby-name view.
 */
package com.albevia.budiu.app.view.login;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.LoginView;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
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
import com.albevia.budiubutton.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for its own widgets, as the MonkeyClick callback and as the pager's
 * page listener, so clicks and page changes land in methods of this class.
 */
public class ViewSetBabyFace extends LVCBase implements View.OnClickListener,CallBackClickHandler,ViewPager.OnPageChangeListener
{
	public static final String TAG = ViewSetBabyFace.class.getSimpleName();
	private DialogUtils	mDialog = DialogUtils.getInstance();
	
	/**
	 * Mac of the baby being edited. Non-empty means edit mode: the button reads OK and confirming
	 * calls the server. Empty means new-baby setup. It is set from viewHandle and reset to "" in
	 * onLeave.
	 */
	private String mMac;
	/**
	 * Index of mMac in the cached user's babylist. initBabyInfo finds it, and both the edit
	 * request and the list patch in netHandle use it.
	 */
	private int mID;
	
	private ImageView img_cricle_green;
	
	private TextView tv_set_baby_face;//完成
	
	private ViewPager vp_setbaby_face;

	
	/**
	 * Drawables of the eleven pages. Index 5 is the camera button, and index 6 is the slot whose
	 * image showUserAvatar replaces with the custom avatar. Pages 0-1 repeat pages 7-8 and pages
	 * 9-10 repeat pages 2-3, so the wrap in onPageSelected jumps between identical images.
	 */
	private int []  babyfaces;
	private int []  babyfaces_set;
	
	/**
	 * Page views in pager order, rebuilt on every onCome and shared with the adapter, which adds
	 * and removes these same instances.
	 */
	private ArrayList<View> list_babyfaces = new ArrayList<View>(); 
	
	private RelativeLayout re_view_pagers;
	
	private AdapterBabyFace adapterbf;
	
	/**
	 * Image view of page 6, where the cropped custom avatar is displayed.
	 */
	private ImageView img_curface;//选中的头像

	/**
	 * Host container for the crop view; it is shown with an animation and hidden again once its
	 * exit animation ends.
	 */
	private FrameLayout	p_changeAvatarPage;
	
	/**
	 * Crop view, created lazily in showChangeAvatarPage and discarded after each hide, so every
	 * crop starts with a fresh instance.
	 */
	private ChangeAvatar mChangeAvatarView;//切图view
	
	/**
	 * Icon value the confirm button submits: a digit string for a built-in face, an uploaded URL
	 * for the custom avatar, or null while the camera page is selected, which blocks confirming.
	 */
	private String babyhicon;
	/**
	 * URL returned by the last successful upload. Page 6 maps to it when present and to "4"
	 * otherwise. Cleared on every onCome.
	 */
	private String babyhicon_upload;
	
	public ViewSetBabyFace(Context context)
	{
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.color.color_white);
	}
	
	//获取当前宝贝在用户宝贝列表中的位置
	private void initBabyInfo()
	{
		UserInfo userinfo = null;
		userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		// There is no break, so if the mac appears more than once the last match wins; if it is
		// absent, mID keeps its previous value.
		for(int i=0;i<userinfo.babylist.length; i++)
		{
			if(mMac.equals(userinfo.babylist[i].mac))
			{
				mID = i;
			}
		}
	}
	
	//显示切图view
	private void showChangeAvatarPage()
	{

		
		// The crop view's ok callback runs the whole save pipeline. It hides the page, reads the
		// cropped file MD5(mac).jpg, writes a 36dp copy to MD5(pid+mac).jpg, uploads that copy,
		// redraws page 6 and notifies the settings view.
		if(mChangeAvatarView == null)
		{
			mChangeAvatarView = new ChangeAvatar(AppContext.getInstance().getCurAct(), new CancelCallback() 
			{
				@Override
				public void cancel() 
				{
					hideChangeAvatarPage();
				}

				@Override
				public void ok() 
				{
					hideChangeAvatarPage();
					
					
					// The mac falls back to the stored cur_bind_baby_mac when no baby is being
					// edited. saveBitmap, showUserAvatar and the code below use the same rule, so
					// all of them resolve the same file names.
					String pid = AppData.getInstance().getString("user_phone");
					String mac = null;
					if(mMac != null && !TextUtils.isEmpty(mMac))
					{
						mac = mMac;
					}
					else
					{
						mac = AppData.getInstance().getString("cur_bind_baby_mac");
					}
					Log.e("dbg", "mac=="+mac);
					String img_path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER) + File.separator + MD5Utils.getMD5(pid) + File.separator ;
					// Decodes the cropped image within 36dp by 36dp bounds. saveBitmap stores this
					// small version under the pid+mac name, which is the file the upload below
					// sends.
					Bitmap bmp = ImageUtils.decodeBitmap(img_path + MD5Utils.getMD5(mac)+".jpg", ImageUtils.dip2px(getContext(), 36), ImageUtils.dip2px(getContext(), 36));
					if(bmp != null)
					{
						saveBitmap(bmp);
					}

					
					// The listener, not this method, receives the URL. When it is non-null it
					// becomes both the current and the uploaded icon and is stored as
					// cur_bind_baby_icon; until then page 6 still maps to "4".
					YouUpUploadTask yp_yun = new YouUpUploadTask(img_path + MD5Utils.getMD5(pid+mac)+".jpg",File.separator + MD5Utils.getMD5(pid+mac)+".jpg",new YouUpUploadTask.YPUploadListener() 
					{
						
						@Override
						public void uploadFinish(String url) 
						{
							if(url != null)
							{
								babyhicon = url;
								babyhicon_upload = url;
								AppData.getInstance().putString("cur_bind_baby_icon", babyhicon);
							}						
						}
					});
					yp_yun.execute();

					// Redraws page 6 from the full-size cropped file and jumps the pager to it.
					showUserAvatar();
					
					// Tells the settings view about the avatar change with an outer action 2
					// carrying an inner bundle of action 104, the same nesting viewHandle reads
					// for its own messages.
					Request rqt = new Request();
					Bundle relation_data = new Bundle();
					relation_data.putInt("view_action_type", 104);
					rqt.putExtra("view_action_type", 2);
					rqt.putExtra("view_action_result", relation_data);
					
					updateView(R.id.view_setting, rqt);
				}
			});
			mChangeAvatarView.init(R.layout.change_avatar);
		}

		// Without the host container nothing is shown, although the crop view has still been
		// created.
		if(p_changeAvatarPage != null)
		{
			p_changeAvatarPage.removeAllViews();
			p_changeAvatarPage.addView(mChangeAvatarView);
			
			String pid = AppData.getInstance().getString("user_phone");
			String mac = null;
			if(mMac != null && !TextUtils.isEmpty(mMac))
			{
				mac = mMac;
			}
			else
			{
				mac = AppData.getInstance().getString("cur_bind_baby_mac");
			}
			String out_path= AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER) + File.separator + MD5Utils.getMD5(pid) + File.separator ;
			// Crops from baby_icon_url (the camera file path or gallery URI string) into <USER
			// dir>/MD5(phone)/MD5(mac).jpg; the ok callback above reads that output.
			mChangeAvatarView.open(baby_icon_url, out_path + MD5Utils.getMD5(mac)+".jpg");
			
			Animation ins = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
			p_changeAvatarPage.startAnimation(ins);
			p_changeAvatarPage.setVisibility(View.VISIBLE);
		}
	}
	
	//保存到本地
	public void saveBitmap(Bitmap bm) {
        // Writes the bitmap to USER/MD5(pid)/MD5(pid+mac).jpg, deleting any existing file first;
        // failures are only logged.
        String pid = AppData.getInstance().getString("user_phone");
		String mac = null;
		if(mMac != null && !TextUtils.isEmpty(mMac))
		{
			mac = mMac;
		}
		else
		{
			mac = AppData.getInstance().getString("cur_bind_baby_mac");
		}
		String img_path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER) + File.separator + MD5Utils.getMD5(pid) + File.separator ;
		Log.e(TAG, "保存图片");
        File f = new File(img_path, MD5Utils.getMD5(pid+mac)+".jpg");
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            // Encodes as PNG, for which Bitmap.compress ignores the quality value of 90.
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            Log.i(TAG, "已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
      }
	
	//关闭切图view
	public void hideChangeAvatarPage()
	{
		// The hide is finished in the animation listener below, so the container stays visible
		// until top_out completes.
		if(p_changeAvatarPage != null)
		{
			Animation ous = AnimationUtils.loadAnimation(getContext(), R.anim.top_out);
			ous.setAnimationListener(changeAvatarPageAnimation);
			p_changeAvatarPage.startAnimation(ous);
		}
	}
	
	Animation.AnimationListener changeAvatarPageAnimation = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation) 
		{


		}
		@Override
		public void onAnimationEnd(Animation animation)
		{
			// Runs after top_out ends: hides the container, closes and detaches the crop view, and
			// drops it so showChangeAvatarPage builds a new one next time.
			if(p_changeAvatarPage != null)
			{
				p_changeAvatarPage.setVisibility(View.INVISIBLE);
				if(mChangeAvatarView != null)
				{
					mChangeAvatarView.close();
					if(mChangeAvatarView.getParent()!=null){
						((ViewGroup) mChangeAvatarView.getParent()).removeView(mChangeAvatarView);
					}
					mChangeAvatarView = null;
				}
			}
		}
		@Override
		public void onAnimationRepeat(Animation animation) 
		{

		}
	};
	
    /**
     * Source image for cropping: the camera output path set in fromCamera, or the gallery URI
     * string set in viewHandle for action 101.
     */
    private String baby_icon_url ;
	private void fromCamera() 
	{
		// Does nothing when external storage is not mounted or the picture directory is
		// unavailable, so the camera choice then has no effect.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && ((AppContext.getInstance().getDirectoryManager().getDir(DirType.PICTURE) != null))) 
		{
			try {
				// The millisecond timestamp gives each capture its own file name.
				baby_icon_url = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.PICTURE) + File.separator + String.valueOf(new Date().getTime()) + ".jpg";// 这样保证了每张图片都不同名
				File f = new File(baby_icon_url);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri u = Uri.fromFile(f);
				intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				intent.putExtra("from_view", getIdentity());
				// 102 is also the action_type for which viewHandle crops baby_icon_url without
				// reading any path from the result, so the file requested here as EXTRA_OUTPUT is
				// the one cropped.
				AppContext.getInstance().getCurAct().startActivityForResult(intent, 102);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Starts an image picker with request code 101. viewHandle's action_type 101 branch takes the
	 * chosen URI string from its bundle into baby_icon_url.
	 */
	private void fromGallery()
	{		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");			
		intent.putExtra("from_view", getIdentity());			
		AppContext.getInstance().getCurAct().startActivityForResult(intent, 101);
	}

	
	//显示用户自定义的头像图片。
	private void showUserAvatar()
	{
		// Shows the cropped file MD5(mac).jpg on page 6, scaled to 190dp and rounded with a radius
		// of half its width. Without that file it rounds the default_use drawable instead. Nothing
		// changes while no user info is cached.
		String pid = AppData.getInstance().getString("user_phone");
		String mac = null;
		if(mMac != null && !TextUtils.isEmpty(mMac)){
			mac = mMac;
		}
		else{
			mac = AppData.getInstance().getString("cur_bind_baby_mac");
		}
		UserInfo userinfo = null;
		userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		if(userinfo != null){
			if(img_curface != null){
				String path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER) + File.separator +  MD5Utils.getMD5(pid) +  File.separator + MD5Utils.getMD5(mac)+".jpg";
				Bitmap avatar = BitmapFactory.decodeFile(path); 
				if(avatar != null && !avatar.isRecycled()){
					avatar = ImageUtils.resizeBitmap(avatar, dp2px(190), dp2px(190)); 
					Bitmap bitmap = ImageUtils.getRoundedBitmap(avatar, avatar.getWidth()/2, avatar.getWidth(), avatar.getWidth()); 
					img_curface.setImageBitmap(bitmap); 
				}else{
					avatar = ImageUtils.decodeBitmap(getContext(), R.drawable.default_use, -1, -1); 
					Bitmap bitmap = ImageUtils.getRoundedBitmap(avatar, avatar.getWidth()/2, avatar.getWidth(), avatar.getWidth()); 
					img_curface.setImageBitmap(bitmap); 
				}
			}
			// If the pager was on another page, this jump fires onPageSelected(6), which picks
			// babyhicon_upload or "4" for the custom slot.
			vp_setbaby_face.setCurrentItem(6, false);
		}

	}
	
	  /**
	   * Converts dp to pixels with the display density, truncating; for example, 190dp at density
	   * 2.0 gives 380px.
	   */
	  private int dp2px(int dp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics()));
	}
	/**
	 * Wires the back button, the confirm button and the screen to onClick, and finds the widgets
	 * that onCome and later methods dereference.
	 */
	@Override
	public void init()
	{
		super.init();
		((RelativeLayout)findViewById(R.id.bar_rl_left)).setOnClickListener(this);
		
		((RelativeLayout)findViewById(R.id.re_set_baby_face)).setOnClickListener(this);
		
		findViewById(R.id.screen).setOnClickListener(this);
		
		img_cricle_green=(ImageView) findViewById(R.id.img_cricle_green);
		
		tv_set_baby_face = (TextView) findViewById(R.id.tv_set_baby_face);
		
		re_view_pagers = (RelativeLayout) findViewById(R.id.re_view_pagers);
		
		p_changeAvatarPage = (FrameLayout) findViewById(R.id.fr_change_avatar_page);
		vp_setbaby_face = (ViewPager) findViewById(R.id.vp_setbaby_face);
		vp_setbaby_face.setOnPageChangeListener(this);
		// Keeps two pages on each side of the current one alive, so the neighbours of the centred
		// face stay laid out.
		vp_setbaby_face.setOffscreenPageLimit(2);
		// Touches on the surrounding layout are forwarded to the pager, so swipes outside the
		// pager's own bounds still turn pages.
		re_view_pagers.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return vp_setbaby_face.dispatchTouchEvent(event);
			}
		});
		
	}
	/**
	 * Resets the icon choice, labels the button by mode, and rebuilds all eleven page views and a
	 * new adapter. After 100ms it scrolls to the camera page, whose selection sets babyhicon to
	 * null.
	 */
	@Override
	public void onCome()
	{
		super.onCome();
		changeSkin();
		babyhicon_upload = null;
		babyhicon =  null;
		if(mMac != null && mMac.length()>0){
			tv_set_baby_face.setText(getResources().getString(R.string.ok));
		}else{
			tv_set_baby_face.setText(getResources().getString(R.string.next_step));
		}
		
		list_babyfaces.clear();
		babyfaces = new int[]{
									R.drawable.babyicon5,
									R.drawable.babyicon6,
									R.drawable.babyicon1,
									R.drawable.babyicon2,
									R.drawable.babyicon3,
									R.drawable.set_babyface_camera,
									R.drawable.babyicon4,
									R.drawable.babyicon5,
									R.drawable.babyicon6,
									R.drawable.babyicon1,
									R.drawable.babyicon2									
										};
		babyfaces_set = new int[]{
											R.drawable.babyicon5,
											R.drawable.babyicon6,
											R.drawable.babyicon1,
											R.drawable.babyicon2,
											R.drawable.babyicon3,
											R.drawable.set_babyface_camera,
											R.drawable.babyicon1,
											R.drawable.babyicon4,
											R.drawable.babyicon5,
											R.drawable.babyicon6,
											R.drawable.babyicon1,
											R.drawable.babyicon2
													};
		for(int i = 0;i<babyfaces.length;i++){
			View view = LayoutInflater.from(getContext()).inflate(R.layout.item_set_baby_face, null);
			initViewPager(view,babyfaces[i]);
			list_babyfaces.add(view);
		}
		// Page 6's image view is kept so showUserAvatar can later put the custom avatar there.
		img_curface = (ImageView) list_babyfaces.get(6).findViewById(R.id.img_baby_face_item);
		adapterbf = new AdapterBabyFace(list_babyfaces);
		vp_setbaby_face.setAdapter(adapterbf);
		UIHandler.getInstance().post(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				vp_setbaby_face.setCurrentItem(5, true);
				
			}
		},100);
	}
	
	/**
	 * Sets the page image and makes only the camera page clickable: set_babyface_camera appears
	 * once in babyfaces, at index 5, so exactly one page gets the listener.
	 */
	private void initViewPager(View view,int id)
	{
		((ImageView) view.findViewById(R.id.img_baby_face_item)).setImageResource(id);
		ImageView img  = (ImageView) view.findViewById(R.id.img_baby_face_item);
		if(id == babyfaces[5]){
			img.setOnClickListener(this);
		}
	}

	@Override
	public void onSkinChange()
	{
		super.onSkinChange();
		changeSkin();
	}
	/**
	 * Applies themed images: the green circle plus the title bar's back icon and title.
	 * onSkinChange reapplies them.
	 */
	public void changeSkin(){
		img_cricle_green.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.circle_green));

		Bar.showLeftView(this, Bar.SHOW_BUTTON , R.drawable.left_white_icon);
		Bar.showTitleView(this, R.string.select_icon);	
	}
	public void delSkin(){
		img_cricle_green.setImageDrawable(null);
	}
	
	
	/**
	 * Releases the circle image and clears mMac, so the next visit starts in new-baby mode unless
	 * viewHandle supplies a mac.
	 */
	@Override
	public void onLeave() {
		super.onLeave();
		delSkin();
		mMac="";
	}
	/**
	 * Hands the click to MonkeyClick with this view as callback; the handling itself happens in
	 * onClickMonkey.
	 */
	@Override
	public void onClick(View v)
	{

		MonkeyClick.getInstance().onClick(0, null, null,null, v, -1, this);
	}
  
	@Override
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View v, int position)
	{
		if(v == null)
		{
			return;
		}
		
		Request	rqt = new Request();
		switch(v.getId())
		{
			case R.id.bar_rl_left:
				// Action 3 goes to whichever container holds this view, the login screen or the
				// main activity.
				rqt.putExtra("view_action_type", 3);
				if(getParent() != null && getParent() instanceof LoginView)
				{
					updateView(R.id.activity_login, rqt);
				}
				else
				{
					updateView(R.id.activity_main, rqt);
				}
				break;
				
			case R.id.re_set_baby_face:
				// babyhicon is null while the camera page is selected, so the user is told to
				// choose first.
				if(babyhicon == null){
					mDialog.showPDautoClose("请选择宝贝头像！");
				}else{
					AppData.getInstance().putString("cur_bind_baby_icon", babyhicon);
					// Edit mode resends the cached baby record from babylist[mID] with only the
					// icon replaced, under a progress dialog.
					if(mMac != null && mMac.length()>0){
						UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
						BabyInfo babyinfo = userinfo.babylist[mID];
						if(babyhicon != null && !TextUtils.isEmpty(babyhicon)){
							mDialog.showPDnow("正在获取数据请稍候...");
							NetAPI.requestEditBabyinfo(getIdentity(), babyinfo.uid,babyinfo.mac,babyinfo.baby_nickname,"1",babyinfo.role,babyhicon,babyinfo.role_icon, babyinfo.baby_birthday,babyinfo.baby_height,babyinfo.baby_weight);
						}
					}else{
						// New-baby mode moves on to the baby-name view instead. The request
						// carries no icon; the choice travels through cur_bind_baby_icon, stored
						// above.
						rqt.putExtra("view_action_type", 0);
						rqt.putExtra("view_action_result", R.id.view_baby_name_add);
						
						if(getParent() != null && getParent() instanceof LoginView){
							updateView(R.id.activity_login, rqt);
						}else{
							updateView(R.id.activity_main, rqt);
						}
					}
				}
				break;
			case R.id.img_baby_face_item:
				// Offers camera, gallery or cancel; each button closes the dialog first.
				mDialog.showSelectDialog(true
										, AppContext.getInstance().getContext().getString(R.string.please_select)
										, AppContext.getInstance().getContext().getString(R.string.camera)
										, AppContext.getInstance().getContext().getString(R.string.gallery)
										, new View.OnClickListener(){
											@Override
											public void onClick(View arg0)
											{
												mDialog.DisMissPopDialog();
												fromCamera();
												
											}},
											new View.OnClickListener(){
												@Override
												public void onClick(View arg0)
												{
													mDialog.DisMissPopDialog();
													fromGallery();
												}},
												new View.OnClickListener(){
													@Override
													public void onClick(View arg0)
													{
														mDialog.DisMissPopDialog();
													}});
				break;
		}
	}

	
	/**
	 * Receives the picker results. For inner action 101 the URI string becomes baby_icon_url; for
	 * 102 the camera file already named in baby_icon_url is used. Both open the crop page through
	 * the UI handler.
	 */
	@Override
	public void viewHandle(final Request data) 
	{
		if(data != null)
		{
			final int action = data.getIntExtra("view_action_type", -1);
			switch(action)
			{
				case 2:
					Log.i(TAG, "viewHandle VIEW_ACTION_MSG_CHANGE_AVATAR");
					Bundle avatar_data = data.getBundleExtra("view_action_result");
					if(avatar_data != null)
					{
						int action_type = avatar_data.getInt("view_action_type", -1);
						String click_mac = null;
						click_mac = avatar_data.getString("user_baby_mac");
						if(action_type == 101)
						{
							baby_icon_url = avatar_data.getString("view_action_result");//图库返回的uri地址							
							UIHandler.getInstance().post(new Runnable() 
							{
								
								@Override
								public void run() 
								{
									showChangeAvatarPage();
								}
							});
						}
						else if(action_type == 102)
						{
							UIHandler.getInstance().post(new Runnable() 
							{
								@Override
								public void run() 
								{
									showChangeAvatarPage();
								}
							});
						}
						// A mac in the bundle switches to edit mode for that baby and looks up its
						// list index.
						if(click_mac != null && click_mac.length()>0)
						{
							mMac = click_mac;
							initBabyInfo();
						}
						
					}
					break;
				default:
					break;
					
			}
			
		}
	}
	
	
	
	/**
	 * Handles only replies addressed to this view and named set_button_info. The work runs through
	 * ThreadHandler, while failure dialogs are posted to the UI handler.
	 */
	@Override
	public void netHandle(final Request data) 
	{
		if(data != null)
		{
			if(data.getIntExtra("what_from", -1) == getIdentity())
			{
				String	process_api = data.getStringExtra("net_response_api");
				if("set_button_info".equals(process_api))
				{
					ThreadHandler.getInstance().send(new Runnable() 
					{
						@Override
						public void run() 
						{
							mDialog.DisMissPDnow();
							String result = data.getStringExtra("net_response_result");
							JsonParser parser = new JsonParser();
							JsonObject obj = null;
							// The cast assumes the reply text parses to a JSON object.
							obj = (JsonObject) parser.parse(result);
							
							// Type 0 is success and type 1 is failure, as the log lines name them.
							switch(data.getIntExtra("net_response_type", -1))
							{
								case 0:
									Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
									if("set_button_info".equals(data.getStringExtra("net_response_api")))
									{
										UserInfo new_userinfo = new UserInfo();
										BabyInfo new_babyinfo = new BabyInfo();
										UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
										BabyInfo babyInfo = (BabyInfo) Constants.getObject("obj_cur_baby_info");
										String cur_mac = AppData.getInstance().getString("cur_baby_mac");
										// copy is called on the cached objects with fresh ones as
										// argument. The fresh copies are patched and then replace
										// the cached ones, and the user info is also saved through
										// UserInfoUtil.
										userinfo.copy(new_userinfo);
										babyInfo.copy(new_babyinfo);
										// The separate current-baby cache is patched only when the
										// edited baby is the current one.
										if(cur_mac != null && cur_mac.equals(new_userinfo.babylist[mID].mac))
										{	
											new_babyinfo.baby_icon = babyhicon;
											Constants.putObject("obj_cur_baby_info", new_babyinfo);
										} 
										new_userinfo.babylist[mID].baby_icon = babyhicon;
										UserInfoUtil.saveUserInfo(getContext(), new_userinfo);
										Constants.putObject("obj_cur_user_info", new_userinfo);
										// For a non-blank icon it closes this view, sends the
										// monitoring view action 104 with the baby's mac, and
										// sends the safety view action 5.
										if(!TextUtils.isEmpty(babyhicon.trim())){
											Request back = new Request();
											back.putExtra("view_action_type", 3);
											updateView(R.id.activity_main, back);
											Request rqt1 = new Request();
											Bundle username_data1 = new Bundle();
											username_data1.putInt("view_action_type", 104);
											username_data1.putString("user_baby_mac", mMac);
											rqt1.putExtra("view_action_type", 2);
											rqt1.putExtra("view_action_result", username_data1);
											updateView(R.id.view_monit_baby, rqt1);
											
											Request update = new Request();
											update.putExtra("view_action_type", 5);
											updateView(R.id.view_safe, update);
										}
									}
									
									break;
								case 1:
									Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
									// With no parsed object the generic message is shown;
									// otherwise the server's data field is shown when non-empty.
									if(obj == null)
									{
										Log.i(TAG, "Invalid response data!");
										UIHandler.getInstance().post(new Runnable() 
										{
											
											@Override
											public void run() 
											{										
												mDialog.DisMissPDnow();
												mDialog.showPDautoClose("Invalid response data");
											}
										});
										break;
									}
									final String str = obj.get("data").getAsString();
									UIHandler.getInstance().post(new Runnable() 
									{
										
										@Override
										public void run() 
										{
											mDialog.DisMissPDnow();
											if(!TextUtils.isEmpty(str))
											{
												mDialog.showPDautoClose(str);
											}
										}
									});
									break;
								default:
									break;
							}
						}
					});
				}
				
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	/**
	 * Invalidates the pager on every scroll step so it redraws during the swipe.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int positionOffsetPixels) {
		if(vp_setbaby_face != null){
			vp_setbaby_face.invalidate();
		}
	}
	
	  /**
	   * Serves the prebuilt page views as they are, and each view is its own key, so the adapter
	   * never inflates anything.
	   */
	  class AdapterBabyFace extends PagerAdapter
	  {
			private List<View> mViews;
			private View mCurrentView;
			public AdapterBabyFace(List<View> mViews) {
				this.mViews = mViews;
			}



			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				
				// Adding at index 0 and returning the same view keeps the identity that
				// isViewFromObject compares.
				container.addView(mViews.get(position), 0);
				return mViews.get(position);
			}
			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public int getItemPosition(Object object)
			{
				// Every page is rebuilt on notifyDataSetChanged.
				return POSITION_NONE;
			}
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the page view found at the same position in the shared list.
				container.removeView(mViews.get(position)); 
		    }
			/**
			 * Records the page the pager treats as current, readable through getPrimaryItem.
			 */
			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) 
			{
				mCurrentView = (View) object;

			}
			
			

			public View getPrimaryItem() 
			{
				return mCurrentView;
			}
			@Override
			public Object instantiateItem(View view, int position) 
			{
				view.setId(position);
				Log.e("dbg", "index==="+position);
				return null;
			}
		 
		}  

	/**
	 * Keeps the pager looping and maps the page to an icon value. With 11 pages, positions 0 and 1
	 * jump to 8, and positions 9 and 10 jump to 2, between identical images.
	 */
	@Override
	public void onPageSelected(int arg0) 
	{
		Log.e("dbg", "arg0=="+arg0);
		if(list_babyfaces.size()>=2)
		{
			if(arg0<2)
			{
				arg0 = list_babyfaces.size()-3;
				vp_setbaby_face.setCurrentItem(arg0, false);
			}else if(arg0>list_babyfaces.size()-3)
			{
				vp_setbaby_face.setCurrentItem(2, false);
				arg0 = 2;
			}
			
		}
		// Resulting values: 2, 3 and 4 give "1", "2" and "3"; 7 and 8 give "5" and "6"; 5 (camera)
		// gives null; 6 gives the uploaded URL or "4". For example, swiping from 2 to 1 jumps to 8
		// and yields "6".
		if(arg0<5)
		{
			babyhicon = Integer.toString(arg0-1);
		}
		if(arg0>5)
		{
			babyhicon = Integer.toString(arg0-2);
		}
		if(arg0 == 5){
			babyhicon = null;
		}
		if(arg0 == 6){
			if(babyhicon_upload != null){
				babyhicon = babyhicon_upload;
			}else{
				babyhicon = "4";
			}
		}
		
		Log.e("dbg", "arg0=="+arg0+",babyhicon="+babyhicon);
	}
	
}
