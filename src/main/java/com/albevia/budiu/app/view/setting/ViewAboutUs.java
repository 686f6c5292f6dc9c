/*
 * Runs the About screen: it shows the app version, checks a server for a newer version, shares the
 * app through four share targets, and opens a disclaimer page. Each click goes from onClick to
 * MonkeyClick, which is given this view as its callback handler, and onClickMonkey then dispatches
 * on the view id. For the version check, onCome fills curVersion, a click sends it with
 * NetAPI.requestCheckVersion, and netHandle takes the reply. netHandle parses the JSON on
 * ThreadHandler's thread, compares versions, and posts either an up-to-date dialog or an update
 * dialog to UIHandler. The share popup's callback hides the mask and posts one of doShare1 to
 * doShare4.
 */
package com.albevia.budiu.app.view.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.RootActivity;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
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
import com.albevia.budiu.framework.utils.VersionUpdate;
import com.albevia.budiu.framework.widget.SharePopupWindow;
import com.albevia.budiu.share.AppShare;
import com.albevia.budiubutton.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ViewAboutUs extends LVCBase implements View.OnClickListener, CallBackClickHandler {
	public static final String TAG = ViewAboutUs.class.getSimpleName();
	/**
	 * Shared dialog helper: the progress dialog opened by showPDnow in onClickMonkey is closed by
	 * DisMissPDnow in netHandle.
	 */
	private DialogUtils mDialog = DialogUtils.getInstance();
	private Dialog mUpdateDialog = null;
	private FrameLayout mMaskLayer;
	private String testMac="";
	private String error_code="";
	private String uid = "";
	private String mac = "";
	private String nickname = "";
	private String photourl = ""; 
	private String curVersion = "";
	private String phone_str = "";
	private String password_str = "";
	private long time_sys;
    private String cur_system;
    private String cur_version;
    private ImageView img_budiu_logo;
    /**
     * Only the worker runnable in netHandle assigns these, and only to true. The UI runnable it
     * posts afterwards reads them.
     */
    private boolean needUpdate;
    private boolean forceUpdate;

	// 分享弹窗的点击回调
	private SharePopupWindow.PopupWindowCallback sharePageOnClick = new SharePopupWindow.PopupWindowCallback() {
		@Override
		public void onClick(PopupWindow pWin, View v) {
			pWin.dismiss();
			mMaskLayer.setVisibility(View.GONE);
			switch (v.getId()) {
			case R.id.btn_share1:
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						doShare1();
					}
				});
				break;
			case R.id.btn_share2:
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						doShare2();
					}
				});
				break;
			case R.id.btn_share3:
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						doShare3();
					}
				});
				break;
			case R.id.btn_share4:
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						doShare4();
					}
				});
				break;
			default:
				break;
			}
		}
	};

	public ViewAboutUs(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.color_white);
	}

	/**
	 * Returns the versionName of the current activity's package. PackageManager throws
	 * NameNotFoundException if the package can't be found, and onCome catches that.
	 */
	private String getCurVersion() throws Exception{  
		  // 获取packagemanager的实例  
		  PackageManager packageManager = AppContext.getInstance().getCurAct().getPackageManager();  
		  // getPackageName()是当前应用的包名  
		  PackageInfo packInfo = packageManager.getPackageInfo(  
		   AppContext.getInstance().getCurAct().getPackageName(), 0);  
		  String version = packInfo.versionName;  
		  return version;  
	}  
	/**
	 * Builds the title and text from string resources and a 99x99 thumbnail of the launcher icon,
	 * then sends the page URL as a webpage share. doShare2 is the same except for the AppShare
	 * target constant.
	 */
	private void doShare1() {
		String url = "http://mall.example";
		String text = String.format(getResources().getString(
				R.string.share_text));
		String titte = String.format(getResources().getString(
				R.string.share_tittle));
		Bitmap thumbBmp = ImageUtils.decodeBitmap(getContext(),
				R.drawable.ic_launcher, 99,
				99);
		((RootActivity) AppContext.getInstance().getCurAct()).getShare()
				.sendWebpageToWeiXin(AppShare.WEIXIN_TO_FRIENDS, titte, text, url, thumbBmp);
	}

	private void doShare2() {
		String url = "http://mall.example";
		String text = String.format(getResources().getString(
				R.string.share_text));
		String titte = String.format(getResources().getString(
				R.string.share_tittle));
		Bitmap thumbBmp = ImageUtils.decodeBitmap(getContext(),
				R.drawable.ic_launcher, 99,
				99);
		((RootActivity) AppContext.getInstance().getCurAct()).getShare()
				.sendWebpageToWeiXin(AppShare.WEIXIN_TO_FRIEND, titte, text, url, thumbBmp);
	}
	 /**
	  * Same title, text, URL and thumbnail as doShare1, but this share call also gets the current
	  * activity.
	  */
	 private void doShare3() {  
		  // 分享 - 新浪微博  
		  String url = "http://mall.example";  
		  String text = String.format(getResources().getString(R.string.share_text));  
		  String titte = String.format(getResources().getString(R.string.share_tittle));  
		  Bitmap thumbBmp = ImageUtils.decodeBitmap(getContext(), R.drawable.ic_launcher, 99, 99);  
		  ((RootActivity) AppContext.getInstance().getCurAct()).getShare().sendWebToSinaWB(AppContext.getInstance().getCurAct(),titte,text,url,thumbBmp);  
	 } 
	  
	  
		/**
		 * This target takes a file path instead of a bitmap. The thumbnail is encoded to JPEG,
		 * decoded back, written by saveMyBitmap, and the returned path (null if the file could not
		 * be opened) is passed on with a fixed title.
		 */
		private void doShare4() {
		   Bitmap thumbBmp = ImageUtils.decodeBitmap(getContext(),R.drawable.ic_launcher, 99,99);  
		   String text = String.format(getResources().getString(R.string.share_text));
		   ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		   // Quality 100 is the maximum JPEG quality. JPEG has no alpha channel, so the saved icon
		   // loses any transparency.
		   thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
		   byte[] datas = baos.toByteArray();  
		  
		   thumbBmp = Bytes2Bitmap(datas);  
		    ((RootActivity) AppContext.getInstance().getCurAct()).getShare().sendWebToQzone(AppContext.getInstance().getCurAct(), "守护儿童安全", text, saveMyBitmap(thumbBmp,"budiu_logo"));  
		}
		  
		/**
		 * An empty array gives null without decoding; otherwise BitmapFactory decodes the whole
		 * array, and it returns null if the bytes are not a decodable image.
		 */
		public Bitmap Bytes2Bitmap(byte[] b) {  
		    return (b.length != 0) ? BitmapFactory.decodeByteArray(b, 0, b.length) : null;  
		}  

		public String saveMyBitmap(Bitmap mBitmap,String bitName){  
			String pid = AppData.getInstance().getString("user_phone");
			// Path layout is USER dir / MD5 of the stored "user_phone" / bitName + ".jpg"; for
			// bitName "budiu_logo" the file is <USER dir>/<md5>/budiu_logo.jpg.
			String mBitmap_path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)+File.separator+MD5Utils.getMD5(pid)+File.separator+bitName+".jpg";  
		    File f = new File(mBitmap_path);   
		    FileOutputStream fOut = null;   
		    try {   
		            // FileOutputStream does not create the per-user folder, so if it is missing
		            // this throws and the method returns null.
		            fOut = new FileOutputStream(f);   
		    } catch (FileNotFoundException e) {   
		            e.printStackTrace();   
		            return null;
		    }   
		    // Writes at full JPEG quality into the file stream. Errors from flush or close below
		    // are only printed, and the path is still returned.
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
	

	@Override
	public void init() {
		super.init();
		
		// Clicks on the root reach onClickMonkey but match no case there, so they only stop the
		// tap from reaching anything else.
		findViewById(R.id.screen).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.bar_rl_left)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.re_check_update)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.re_share)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.re_mianze)).setOnClickListener(this);
		mMaskLayer = (FrameLayout) findViewById(R.id.fr_mask_layer);
		img_budiu_logo = (ImageView) findViewById(R.id.img_budiu_logo);
	}
	
	@Override
	public void viewHandle(Request data) {

	}
	
	@Override
	public void netHandle(Request data){	
		Log.e(TAG, "==" + data);
		if(data==null) return;
		// The check request is tagged with getIdentity(), so replies meant for other views are
		// dropped here.
		if (data.getIntExtra("what_from", -1) !=getIdentity()) {
			return;
		}
		String api = data.getStringExtra("net_response_api");
		// Only the "version" API is handled. The progress dialog from onClickMonkey is closed
		// before the body is parsed.
		if("version".equals(api)){
			mDialog.DisMissPDnow();
			// Parsing and comparing run off the UI thread; every UI change inside is posted back
			// through UIHandler.
			ThreadHandler.getInstance().send(new Runnable() {
				@Override
				public void run() {
					String result = data.getStringExtra("net_response_result");
					JsonParser parser = new JsonParser();
					JsonObject obj = (JsonObject) parser.parse(result);
					// 0 is success and 1 is failure; any other type does nothing.
					switch (data.getIntExtra("net_response_type", -1)) {
					case 0:
						Log.i(TAG,"netHandle NET_RESPONSE_SUCCESS");  
						
						JsonObject js_data = obj.get("data").getAsJsonObject();
						final String version = js_data.get("version").getAsString();
						final String url =  js_data.get("url").getAsString();
						String force = js_data.get("coerce").getAsString();
						if(!TextUtils.isEmpty(version)) {
							// Compares major, then minor, then patch, as integers. Example:
							// current "1.1.1" and server "1.2.0" have equal majors and 2 > 1
							// minors, so needUpdate becomes true. If either side has fewer than
							// three parts, nothing is compared and needUpdate keeps its value.
							String[] old_m=curVersion.split("\\.");
							String[] new_m=version.split("\\.");
							if(new_m.length>=3 && old_m.length >=3){
								if(Integer.valueOf(new_m[0])>Integer.valueOf(old_m[0])){
									needUpdate=true;
								}else if(Integer.valueOf(new_m[0]).intValue()==Integer.valueOf(old_m[0]).intValue()){
									if(Integer.valueOf(new_m[1])>Integer.valueOf(old_m[1])){
										needUpdate=true;
									}else if(Integer.valueOf(new_m[1]).intValue()==Integer.valueOf(old_m[1]).intValue()){
										if(Integer.valueOf(new_m[2])>Integer.valueOf(old_m[2])){
											needUpdate=true;
										}
									}
								}
								// "coerce" equal to "1" only makes the update forced when an
								// update is also needed.
								if(needUpdate && "1".equals(force)){
									forceUpdate = true;
								}
							}
						}
						
						UIHandler.getInstance().post(new Runnable() {
							@Override
							public void run() {
								// An up-to-date result, or a reply with no download URL, gets a
								// single-button info dialog that just closes itself.
								if (!needUpdate || TextUtils.isEmpty(url)) {
									UIHandler.getInstance().post(new Runnable() {
										@Override
										public void run() {
											mDialog.showDialogCB(true, AppContext.getInstance().getContext().getString(R.string.update_result_text),
					                                  AppContext.getInstance().getContext().getString(R.string.ok), new View.OnClickListener() {
					                                      @Override
					                                      public void onClick(View arg0) {
					                                    	  mDialog.DisMissDialog();
					                                      }
					                                  });							
										}
									});
								} else {
									String txt = String.format("有新版本啦(%s)，快去升级哦！",version);
									// In both dialogs the confirm action opens the download URL in
									// a browser; cancel does nothing in either.
									if (forceUpdate) {
										mUpdateDialog = VersionUpdate.forceUpdateDialog(
												AppContext.getInstance().getCurAct(),
												new VersionUpdate.OnUpdateListener() {
													@Override
													public void onUpdate() {
										            	openBrowser(url);
													}

													@Override
													public void onCancel() {
														
													}
												}, txt);
									} else {
										mUpdateDialog = VersionUpdate
												.updateDialog(AppContext
														.getInstance().getCurAct(),
														new VersionUpdate.OnUpdateListener() {
															@Override
															public void onUpdate() {
																openBrowser(url);
															}

															@Override
															public void onCancel() {
															}
														}, txt);
									}
								}
							}
						});
						break;
					case 1:
						Log.i(TAG,"netHandle NET_RESPONSE_FAILED");  
						if(obj == null){
							 Log.i(TAG,"Invalid response data!");
							 UIHandler.getInstance().post(new Runnable() {			
									@Override
									public void run() {
										mDialog.showToast("Invalid response data");				
									}
							 });
							 return;
						 }
						 // The failure reason is shown as a toast: a primitive "data" value as its
						 // string, any other value as its JSON text, and nothing if the result is
						 // empty.
						 final String str = obj.get("data").isJsonPrimitive() ? obj.get("data").getAsString() : obj.get("data").toString();
						 UIHandler.getInstance().post(new Runnable() {			
								@Override
								public void run() {
									if (!TextUtils.isEmpty(str)) {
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
	
	@Override
	public void onSkinChange() {
		changeSkin();
	}

	/**
	 * Sets up the title bar and loads the logo. delSkin clears the logo drawable in onLeave, and
	 * onCome calls this again to restore it.
	 */
	public void changeSkin(){
		Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
		Bar.showTitleView(this, R.string.about_us);	
		img_budiu_logo.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.login_logo));
		
	}
	public void delSkin(){
		img_budiu_logo.setImageDrawable(null);	
		
	} 
	@Override
	public void onLeave() {	
		super.onLeave();
		delSkin();
	}
	
	@Override
	public void onClick(View view) {
		// Hands the click to MonkeyClick with this view as the CallBackClickHandler; the real
		// handling is in onClickMonkey.
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
		
	}

	@Override
	public void onCome() {
		changeSkin();

			// This string is the fallback shown and sent for the version check. cur_version from the
			// package manager replaces it below when it can be read.
			curVersion = "1.1.1";
			// The runnable reads curVersion when it runs, not when it is posted, so the label
			// shows whatever value the field holds at that moment.
			UIHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					((TextView)findViewById(R.id.tv_budiu_version)).setText(curVersion);
				}
			});
			// Reads the "USER" preferences file for the stored phone id, password and test MAC.
			SharedPreferences settings = AppContext.getInstance().getCurAct().getSharedPreferences("USER", Context.MODE_PRIVATE); 
			phone_str = settings.getString("pid", "");
			password_str = settings.getString("password", ""); 
			testMac = settings.getString("testMac", ""); 
			try {  
				cur_version = getCurVersion();   
				curVersion = cur_version;
				
			} catch (Exception e) {  
				// If the package version can't be read, curVersion keeps its fallback, and that
				// value is what a later update check sends.
				cur_version = null;  
				e.printStackTrace();  
			} 
			
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if (view == null) {
			return;
		}
		Request rqt = new Request();
		switch (view.getId()) {
		// Action type 3 sent to activity_main leaves this page.
		case R.id.bar_rl_left:
			rqt.putExtra("view_action_type", 3);
			updateView(R.id.activity_main, rqt);
			break;
			
		case R.id.re_check_update://检查更新
			if (curVersion != null) {
				mDialog.showPDnow("正在更新数据请稍候...");
				// "2" is sent as a fixed argument next to the current version; getIdentity() lets
				// netHandle recognise the reply.
				NetAPI.requestCheckVersion(getIdentity(), "2", curVersion);
			}
			break;
		case R.id.re_share://分享
			new SharePopupWindow(AppContext.getInstance().getCurAct(), sharePageOnClick, null)
					.showAtLocation(this, android.view.Gravity.BOTTOM, 0, 0);
			break;
		case R.id.re_mianze://免责声明
			// Action type 0 with result R.id.view_voice asks activity_main to open that view.
			rqt.putExtra("view_action_type", 0);
			rqt.putExtra("view_action_result", R.id.view_voice);
			updateView(R.id.activity_main, rqt);
			break;

		}
	}
	/**
	 * Starts an ACTION_VIEW intent on the URL from the version reply, from the current activity.
	 */
	private void openBrowser(String url){
		Intent intent = new Intent();  
        
        intent.setAction("android.intent.action.VIEW");  
  
        Uri content_url = Uri.parse(url);  
  
        intent.setData(content_url);  
  
        AppContext.getInstance().getCurAct().startActivity(intent);  
	}
	private void openApp(){
		
	}
}
