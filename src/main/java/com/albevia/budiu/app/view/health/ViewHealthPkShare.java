/*
 * Builds a share card showing one day's activity figures for the current device's profile, and
 * sends a snapshot of that card to one of four share targets. viewHandle receives a bundle with
 * action type 2 and stores its strings in fields. A task posted to UIHandler then looks up the
 * child views, loads the profile name and avatar through showUserAvatar, and fills in the labels.
 * A click on a share button is passed to MonkeyClick, and onClickMonkey then posts a task that
 * captures the view with clip and hands the bitmap to the current RootActivity's share helper. The
 * view references stay null until the first type-2 request has been handled, which is why clip
 * checks them before hiding anything.
 */
package com.albevia.budiu.app.view.health;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevia.budiu.RootActivity;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.widget.CircularImageView;
import com.albevia.budiu.share.AppShare;
import com.albevia.budiubutton.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ViewHealthPkShare extends LVCBase implements View.OnClickListener, CallBackClickHandler {
	public static final String TAG = ViewHealthPkShare.class.getSimpleName();
	private DialogUtils mDialog = DialogUtils.getInstance();
	
    private CircularImageView re_share_avatar;
	private ImageView img_share_del;
	private ImageView img_share_hint;
	
	private TextView tv_share_name;
	private TextView tv_steps_value;
	private TextView tv_caloris_value;
	private TextView tv_km_value;
	private TextView tv_share_hint;
	private TextView tv_share_days;
	
	private LinearLayout ly_share;
	
	/**
	 * Keys for the display strings in the incoming bundle. viewHandle reads each one with
	 * getString, so a missing key leaves the matching field null.
	 */
	public static final String SELECT_DATE = "select_date";
	public static final String SELECT_PACE = "select_pace";
	public static final String SELECT_CAL = "select_cal";
	public static final String SELECT_KM = "select_km";
	public static final String SELECT_TIPS = "select_tips";
	public static final String BIND_DAYS = "bind_days";

	private HashMap<String, Object> map = new HashMap<String, Object>();
	private String select_date;
	private String select_pace;
	private String select_cal;
	private String select_km;
	private String select_tips;
	private String bind_days;
	private String key_date;
	/**
	 * Filled by showUserAvatar from the matching device entry. baby_age is parsed from a string,
	 * so a non-numeric age throws NumberFormatException.
	 */
	private int baby_age;
	private String baby_name;
	private String baby_sex;
	
	public ViewHealthPkShare(Context context)   {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.color_white);
    }
	
	 /**
	  * Hides the share bar and the close button, draws the whole view into a new ARGB_8888 bitmap
	  * of its current size, then makes both visible again, so the snapshot shows only the card.
	  * INVISIBLE keeps the layout unchanged, so the remaining content is drawn in place. This must
	  * run after layout: a width or height of zero makes createBitmap throw.
	  */
	 public Bitmap clip() {  

	     if(ly_share!=null){
	    	 ly_share.setVisibility(View.INVISIBLE);}
	     if(img_share_del!=null){
	    	 img_share_del.setVisibility(View.INVISIBLE);}
		 Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		     Canvas canvas = new Canvas(bitmap);
		     draw(canvas); 
		     bitmap = Bitmap.createBitmap(bitmap, 0, 0, getWidth(), getHeight()); 
		     if(ly_share!=null){
		    	 ly_share.setVisibility(View.VISIBLE);}
		     if(img_share_del!=null){
		    	 img_share_del.setVisibility(View.VISIBLE);}
		     return bitmap;  
		}  
	 /**
	  * Looks in the cached user info for every entry whose mac equals the stored current-device
	  * mac and copies its name, age and gender into fields. If several entries match, the last one
	  * wins. The avatar path is the USER directory, then md5(phone), then md5(phone+mac) + ".jpg".
	  * For phone P and mac M that gives userDir/md5(P)/md5(PM).jpg.
	  */
	 private void showUserAvatar() {
			UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
			String pid = AppData.getInstance().getString("user_phone");
			String mac = AppData.getInstance().getString("cur_baby_mac");
			
			if(userinfo != null){
				for(int i =0;i<userinfo.babylist.length;i++){
					
					if(mac.equals(userinfo.babylist[i].mac)){
						baby_name = userinfo.babylist[i].baby_nickname;
						baby_age = Integer.parseInt(userinfo.babylist[i].baby_age);
						baby_sex = userinfo.babylist[i].baby_gender;
					}
					
					
				}
			}
			
			if (userinfo != null && re_share_avatar != null) {
				String path = AppContext.getInstance().getDirectoryManager().getDirPath(
						DirType.USER)
						+ File.separator
						+ MD5Utils.getMD5(pid)
						+ File.separator + MD5Utils.getMD5(pid+mac) + ".jpg";
				// decodeFile returns null when the file is absent or cannot be decoded. In that
				// case the avatar view keeps whatever image it already had.
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (bitmap != null && !bitmap.isRecycled()) {
					re_share_avatar.setImageBitmap(bitmap);
				} else if(baby_age >=6&&"1".equals(baby_sex)){
					// no fallback avatar is set
				}else if(baby_age >=6&&"2".equals(baby_sex)){
				}else if(baby_age <6&&"1".equals(baby_sex)){
				}else if(baby_age <6&&"2".equals(baby_sex)){
				}
			}
		}
	@Override
	public void init(){
		super.init();
		
		findViewById(R.id.re_share1).setOnClickListener(this);
		findViewById(R.id.re_share2).setOnClickListener(this);
		findViewById(R.id.re_share3).setOnClickListener(this);
		findViewById(R.id.re_share4).setOnClickListener(this);
		findViewById(R.id.re_share_del).setOnClickListener(this);
	}
	@Override
	public void onCome() {
		changeSkin();
	}


	@Override
	public void onLeave() {
	}


	@Override
	public void viewHandle(Request data) {
		// Only action type 2 is handled. Any other value, including the default -1 used when the
		// extra is absent, is ignored.
		if(data!=null){
			switch(data.getIntExtra("view_action_type", -1)){
			case 2:
				// The bundle strings are copied into fields here, before the post. The view lookup
				// and text updates are queued on UIHandler and run after viewHandle returns,
				// reading those fields at that time.
				Bundle bundle = data.getBundleExtra("view_action_result");
				select_date = bundle.getString(SELECT_DATE);
				select_pace = bundle.getString(SELECT_PACE);
				select_cal = bundle.getString(SELECT_CAL);
				select_km = bundle.getString(SELECT_KM);
				select_tips = bundle.getString(SELECT_TIPS);
				bind_days = bundle.getString(BIND_DAYS);
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
				// A null date skips the whole refresh, so the view references and label texts stay
				// as they were.
				if (select_date != null) {
					re_share_avatar = ((CircularImageView) findViewById(R.id.img_share_avatar));
					img_share_del = ((ImageView) findViewById(R.id.img_share_del));
					tv_share_name = ((TextView) findViewById(R.id.tv_share_name));
					tv_steps_value = ((TextView) findViewById(R.id.tv_steps_value));
					tv_caloris_value = ((TextView) findViewById(R.id.tv_caloris_value));
					tv_km_value = ((TextView) findViewById(R.id.tv_km_value));
					img_share_hint = ((ImageView) findViewById(R.id.img_share_hint));
					tv_share_hint = ((TextView) findViewById(R.id.tv_share_hint));
					tv_share_days = ((TextView) findViewById(R.id.tv_share_days));
					ly_share = ((LinearLayout) findViewById(R.id.ly_share_bottom));
					// showUserAvatar must run before the name label is set because it fills
					// baby_name. String concatenation renders a null name as the text "null"
					// before the @ and the date.
					showUserAvatar(); 
					tv_share_name.setText(baby_name + "@" + select_date);
					tv_steps_value.setText(select_pace);
					tv_caloris_value.setText(select_cal);
					tv_km_value.setText(select_km);
					tv_share_hint.setText(select_tips);
					tv_share_days.setText(bind_days);
				}
					}
				});
				break;
			default:
				break;
			}
		}
	}


	@Override
	public void netHandle(Request data) {
	}


	@Override
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin(){
	}


	
	@Override
	public void onClick(View v) {
		// Forwards the click to MonkeyClick with click id 0 and position -1, passing this object
		// as the handler argument.
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> adapter, View view, int position) {
		if(view != null){
			Request data = null;
			switch(view.getId()){
			case R.id.re_share_del:{
				// The close button does not hide anything itself. It sends action type 3 to the
				// view with id activity_main.
				data = new Request();
				data.putExtra("view_action_type", 3);
				updateView(R.id.activity_main, data);
				break;
			}
			case R.id.re_share1:{
				UIHandler.getInstance().post(new Runnable(){
					@Override
					public void run() {
						// Each share case decodes the launcher icon at 99 by 99 and takes a full
						// snapshot with clip. The work is posted to the UIHandler queue, so the
						// capture runs after the click callback returns.
						Bitmap bmp_forward = ImageUtils.decodeBitmap(getContext(), R.drawable.ic_launcher, 99, 99);
						Bitmap bmp_share = clip();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();  
						bmp_share.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
						baos.toByteArray();
						((RootActivity)AppContext.getInstance().getCurAct()).getShare().sendImageToWeiXin(AppShare.WEIXIN_TO_FRIENDS, bmp_forward, bmp_share);
					}
				});
				break;
			}	
			case R.id.re_share2:{
				UIHandler.getInstance().post(new Runnable(){
					@Override
					public void run() {
						Bitmap bmp_forward = ImageUtils.decodeBitmap(getContext(), R.drawable.ic_launcher, 99, 99);
						Bitmap bmp_share = clip();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();  
						bmp_share.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
						baos.toByteArray();
						((RootActivity)AppContext.getInstance().getCurAct()).getShare().sendImageToWeiXin(AppShare.WEIXIN_TO_FRIEND, bmp_forward, bmp_share);
					}
				});
				break;
			}
			case R.id.re_share3:{
				UIHandler.getInstance().post(new Runnable(){
					@Override
					public void run() {
						Bitmap bmp_forward = ImageUtils.decodeBitmap(getContext(), R.drawable.ic_launcher, 99, 99);
						// This target receives only the activity and the snapshot; the decoded
						// icon is not passed.
						Bitmap bmp_share = clip();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();  
						bmp_share.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
						baos.toByteArray();
						((RootActivity)AppContext.getInstance().getCurAct()).getShare().sendImageToSinaWB(AppContext.getInstance().getCurAct(), bmp_share);
					}
				});

				break;	
			}
			case R.id.re_share4:{
				
				UIHandler.getInstance().post(new Runnable(){
					@Override
					public void run() {
						Bitmap bmp_forward = ImageUtils.decodeBitmap(getContext(), R.drawable.ic_launcher, 99, 99);
						Bitmap bmp_share = clip();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();  
						bmp_share.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
						baos.toByteArray();
						// This target takes a file path instead of a bitmap, so the snapshot is
						// written to disk first. If the file cannot be opened, the null path is
						// passed on.
						String saveUrl = saveMyBitmap(bmp_share, "budiu_share");
						((RootActivity)AppContext.getInstance().getCurAct()).getShare().sendImageToQzone(AppContext.getInstance().getCurAct(), "步丢", saveUrl);
						
			}
			});
				break;	
			}
			default:
				break;
			}
		}
	}
	
	/**
	 * Writes the bitmap as a quality-100 JPEG to userDir/md5(phone)/bitName.jpg, overwriting any
	 * earlier file of that name, and returns that path. It returns null only when the file cannot
	 * be opened, for example when the md5 subdirectory does not exist. Failures during flush or
	 * close are printed, and the path is still returned.
	 */
	public String saveMyBitmap(Bitmap mBitmap,String bitName){
		String pid = AppData.getInstance().getString("user_phone");
		
		String mBitmap_path = AppContext.getInstance().getDirectoryManager().getDirPath(
				DirType.USER)
				+ File.separator
				+ MD5Utils.getMD5(pid)
				+ File.separator + bitName + ".jpg";
		File f = new File(mBitmap_path);

		FileOutputStream fOut = null;
		try {
			 fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(mBitmap_path == null)
			mBitmap_path = null;
		return mBitmap_path;
	}
}
