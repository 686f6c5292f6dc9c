/*
 * Runs the splash screen, plays a welcome GIF while app start-up work proceeds, then routes the
 * user to the guide, login or main screen and closes itself. init copies sound assets and waits on
 * a worker thread, while the application is initialised on the calling thread. switchScene makes
 * the routing decision, and on a cold start it may fire an auto-login request. The reply comes
 * back through netHandle, which stores the user and baby data in AppData and picks the next
 * activity. The static isInited flag is shared across instances, so a re-created entry screen
 * skips start-up and restores the stored scene.
 */
package com.albevia.budiu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.gif.AnimationListener;
import com.albevia.budiu.framework.gif.GifDrawable;
import com.albevia.budiu.framework.gif.GifImageView;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.ComponentControler;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.ui.UIObservable;
import com.albevia.budiu.framework.ui.UIObservableHandler;
import com.albevia.budiu.framework.utils.FileUtil;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.albevia.budiubutton.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;

public class EntryActivity extends Activity implements com.albevia.budiu.framework.ui.UIObservableHandler{

    public static final String TAG = EntryActivity.class.getSimpleName();
    public static final int MSG_SUC		= 0x01;
    public static final int MSG_EXIT	= 0x02;
    
	/**
	 * Set to true at the end of init and never cleared in this class, so it lasts for the rest of
	 * the process.
	 */
	public static boolean isInited = false;

	private GifDrawable welcomeDrawable;
	private ImageView welcomeView;
	/**
	 * Set on the UI handler 500 ms after the GIF completes; init's worker loop polls it.
	 */
	private boolean playGifEnd = false;
	
	/**
	 * Stays -1 until onCreate sets it. It is both the registration key with ComponentControler and
	 * the tag that netHandle matches replies against.
	 */
	private int mIdentity = -1;
	
    private com.albevia.budiu.framework.ui.UIObservable mObservable;
    
    private boolean goto_main = false;
    
	public void fullscreenWindowMode() {
		Log.i(TAG, "fullscreenWindowMode");
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN; // 设置全屏
		getWindow().setAttributes(params);
		// 添加下面2条语句，手机菜单下拉时，不会把系统操作栏顶下去（当不存在系统操作栏时也不会出现黑边）。 
		final int FULL_SCREEN = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		getWindow().addFlags(FULL_SCREEN);
	}
	
	/**
	 * 设置本View的 identity标识 一定要用resource中的id（因为view和activity，fragment对应，且id为唯一）
	 * @param id R.id.xxx;
	 */
	public void setIdentity(int id){
		mIdentity = id;
	}
	
	/**
	 * 获取本View的 identity标识 
	 * @return R.id.xxx;
	 */
	public int getIdentity(){
		return mIdentity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");
        // requestWindowFeature must run before setContentView, otherwise the framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		fullscreenWindowMode();
        // This must come before addUIObservable, because the registration is keyed by
        // getIdentity().
        setIdentity(R.id.activity_entry);
        
        goto_main = false;
		mObservable = new UIObservable();
		mObservable.registObserver();
		ComponentControler.getInstance().addUIObservable(getIdentity(), this);
		
		setContentView(R.layout.activity_entry);
		
		welcomeView = (ImageView)findViewById(R.id.gif_welcome);
		
		// When the process is already initialised, no splash work is needed and the stored scene
		// is resumed straight away.
		if (isInited) {
			Log.v(TAG, "ininted create");
			switchScene(false);
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
		//初始化GIF启动动画
		if (welcomeView != null && welcomeView instanceof GifImageView) {
			GifImageView iv = (GifImageView)welcomeView;
			// The drawable is rebuilt on every start. Resetting it first means a failed decode
			// leaves null, which the delayed start below checks for.
			welcomeDrawable = null;
			try {
				welcomeDrawable = new GifDrawable(getResources(), R.drawable.welcome);
				welcomeDrawable.addAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationUpdate(Bitmap bmp) {
						
					}
					
					@Override
					public void onAnimationCompleted() {
						//播放完GIF后，延时标记动画结束
						UIHandler.getInstance().post(new Runnable() {
							@Override
							public void run() {
								playGifEnd = true;
							}
						}, 500);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
			iv.setImageDrawable(welcomeDrawable);
			
			// Playback starts 300 ms after the drawable is attached to the view.
			new android.os.Handler().postDelayed(new Runnable() {			
				@Override
				public void run() {
					if (welcomeDrawable != null) {
						welcomeDrawable.start();
					}
				}
			}, 300);
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Log.v(TAG, "onResume");
		if (isInited) {
			switchScene(false);
		} else {
			//因为初始化和显示GIF启动动画同时进行
			//所以一旦启动画面播放完毕后，无论是否已初始化，都会进入主场景
			new Handler().post(new Runnable() {			
				@Override
				public void run() {
					init();
				}
			});
		}
	}
	
	@Override
	protected void onDestroy(){
		// Detaching the drawable before calling the application's gc lets the GIF frames be
		// released.
		if (welcomeView != null) {
			welcomeView.setImageDrawable(null);
			((BudiuApplication)getApplication()).gc();
		}
		mObservable.unregistObserver();
		mObservable = null;
		super.onDestroy();
		// Unregistration uses the same identity key as onCreate, so mIdentity must not change
		// while the activity lives.
		ComponentControler.getInstance().delUIObservable(getIdentity());
	}
	
	/**
	 * Hands asset copying and waiting to ThreadHandler, then runs initApp synchronously on the
	 * current (UI) thread. switchScene(true) therefore fires once initApp has finished or the GIF
	 * has ended, whichever comes first.
	 */
	private void init() {
		ThreadHandler.getInstance().send(new Runnable() {			
			@Override
			public void run() {
				String file_dir = getFilesDir().getAbsolutePath();
				// The existence check and the copy use the same path string, so each asset is
				// copied only when that target is absent.
				if (!new File(file_dir+"boot.mp3").exists()) {
					FileUtil.readAssetFile(getAssets(), "boot.mp3", file_dir+"boot.mp3");
				}
				if (!new File(file_dir+"alarm3.mp3").exists()) {
					FileUtil.readAssetFile(getAssets(), "alarm3.mp3", file_dir+"alarm3.mp3");
				}
				if (!new File(file_dir+"push.mp3").exists()) {
					FileUtil.readAssetFile(getAssets(), "push.mp3", file_dir+"push.mp3");
				}
				if (!new File(file_dir+"connected.mp3").exists()) {
					FileUtil.readAssetFile(getAssets(), "connected.mp3", file_dir+"connected.mp3");
				}
				
				
				// The loop ends as soon as either flag is true, checking every 50 ms.
				while(!isInited && !playGifEnd) {//等待启动程序初始化完成,或者GIF动画播放完毕
					try { Thread.sleep(50); } catch (Exception e) { }
				}
				
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						switchScene(true);
					}
				});
			}
		});
		
		BudiuApplication app = (BudiuApplication)getApplication();
		app.initApp();
		// This is set only after initApp returns, which releases the worker loop above if the GIF
		// has not finished yet.
		isInited = true;
	}
	
	/**
	 * 进入主场景
	 * @param first true：程序第一次启动
	 * 		  false：从后台切换回来
	 */
	private void switchScene(boolean first) {
		Log.v(TAG, "switchScene");
		boolean firstlogin;
		// The default of true means a fresh install takes this branch once and clears the flag.
		// This branch starts the next screen without finishing the entry activity.
		firstlogin = AppData.getInstance().getBoolean("app_first_login", true);
		if (firstlogin) {// 是否第一次登陆
			Log.v(TAG, "switchScene firstlogin");
			AppData.getInstance().putBoolean("app_first_login", false);
			Intent intent = new Intent(this, ((BudiuApplication) getApplication()).isFirstRun() ? GuideActivity.class : LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			
			if (first) {		
				Log.v(TAG, "switchScene first");
				//第一次启动，先请求用户登陆，登陆成功后，再进入主场景
				isEntryMainScene(getUserInfo());
				if (UserInfoUtil.isUserLogined(this)) {
					Log.v(TAG, "switchScene requestBluetoothUserLogin");
					String pid = AppData.getInstance().getString("user_phone");
					String pwd = AppData.getInstance().getString("user_password");
					//本地有存账号信息，自动登录一次
					NetAPI.requestBluetoothUserLogin(getIdentity(), pid, pwd);
				} else {
					Log.v(TAG, "switchScene LoginActivity");
					//本地没有存账号信息，直接进入登录界面
					intent.setClass(this, LoginActivity.class);
					intent.setAction(Constants.APP_BOOT);
					doFinish(intent);
				}
			} else {
				Log.v(TAG, "switchScene resume scene");
				//从后台切换过来时，进入用户退后台前停留的场景
				String run_scene = AppData.getInstance().getString("app_run_scene");
				if ("app_scene_guide".equals(run_scene)) {
					Log.v(TAG, "switchScene resume GuideActivity");
					intent.setClass(this, GuideActivity.class);
				} else if ("app_scene_login".equals(run_scene)) {
					Log.v(TAG, "switchScene resume LoginActivity");
					intent.setClass(this, LoginActivity.class);
				} else {
					Log.v(TAG, "switchScene resume RootActivity");
					intent.setClass(this, RootActivity.class);
				}
				
				doFinish(intent);
			}
		}
	}
	
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        goto_main = false; 
        Log.d(TAG, "onNewIntent");
        setIntent(intent);
    }

	
	@Override
	public void updateView(int target, Request data) {
		if (mObservable != null) {
			mObservable.updateData(getIdentity(), target, data);
		}
	}
	
	@Override
	public void viewHandle(Request rqt) {
		
	}

	@Override
	public void netHandle(final Request data) {
		// Replies tagged for another component, or untagged (-1), are dropped before any parsing.
		if (data == null || data.getIntExtra("what_from", -1) != getIdentity())
			return;
		if ("user_login".equals(data.getStringExtra("net_response_api"))) {
			ThreadHandler.getInstance().send(new Runnable() {			
				@Override
				public void run() {
					final String result = data.getStringExtra("net_response_result");
					
					JsonParser parser = new JsonParser();
					JsonObject obj = (JsonObject)parser.parse(result);
					// Type 0 is success and 1 is failure. Whatever the type, the navigation
					// runnable posted below still runs.
					switch (data.getIntExtra("net_response_type", -1)) {
					case 0:
						Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
						if (obj == null) {
							Log.i(TAG, "Invalid response data!");
						} else {				
							Gson gson = new Gson();
							final UserInfo info = gson.fromJson(obj.get("data"), UserInfo.class);
							if (info != null) {		
								Constants.putObject("obj_cur_user_info", info);
								UserInfoUtil.saveUserInfo(EntryActivity.this, info);
								
								if (info.babylist != null && info.babylist.length>0) {
									goto_main = true;
									final String pid = AppData.getInstance().getString("user_phone");
									String cur_baby_mac = AppData.getInstance().getString("cur_baby_mac");
									// With no stored current MAC, the first baby's MAC is
									// converted the same way, so the loop below can match and
									// store it.
									if (cur_baby_mac == null && info.babylist[0] != null && !TextUtils.isEmpty(info.babylist[0].mac)) {
										String new_mac = "";
										// Example: server MAC "112233445566" gives j=5 "66:", j=4
										// "55:", then "44:", "33:", "22:", and finally "11",
										// producing "66:55:44:33:22:11". The source must have at
										// least 12 characters.
										for (int j=5; j>0; j--) {
											new_mac += info.babylist[0].mac.substring(j*2, j*2+2) + ":";							
										}
										new_mac += info.babylist[0].mac.substring(0, 2);
										cur_baby_mac = new_mac;
									}
									for (int i=0; i<info.babylist.length; i++) {
										if (info.babylist[i] == null || TextUtils.isEmpty(info.babylist[i].mac)) continue;
										info.babylist[i].status = "0";
										
										// 服务端MAC按字节倒序且无分隔符，转换为 XX:XX:... 格式
										String new_mac = "";
										for (int j=5; j>0; j--) {
											new_mac += info.babylist[i].mac.substring(j*2, j*2+2) + ":";							
										}
										new_mac += info.babylist[i].mac.substring(0, 2);
										info.babylist[i].mac = new_mac;
										if (info.babylist[i].mac.equals(cur_baby_mac)) {
											AppData.getInstance().putString("cur_baby_mac", info.babylist[i].mac);
										}
										String sos_id = "";
										// A missing sos_id or "0" is stored as an empty string,
										// keyed by the converted MAC.
										if (!TextUtils.isEmpty(info.babylist[i].sos_id) && !"0".equals(info.babylist[i].sos_id)) {
											sos_id = info.babylist[i].sos_id;
										}
										AppData.getInstance().putString("baby_sos_id_"+info.babylist[i].mac, sos_id);
									}
									// Saved again so the stored user info holds the colon-form
									// MACs produced above.
									UserInfoUtil.saveUserInfo(EntryActivity.this, info);
									UIHandler.getInstance().post(new Runnable() {										
										@Override
										public void run() {
											// If the user directory is unavailable, no avatars are
											// downloaded.
											if (AppContext.getInstance().getDirectoryManager().getDir(DirType.USER) == null) return;
											// Avatars go under userDir/MD5(phone), and each file
											// is named MD5(phone + mac).jpg.
											final String path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER) + File.separator + MD5Utils.getMD5(pid);
											FileUtil.mkdirs(path);	
											String yp_http = "http://images.example";
											
											for (int i=0; i<info.babylist.length; i++) {
												if (info.babylist[i] == null 
														|| TextUtils.isEmpty(info.babylist[i].baby_icon)
														|| TextUtils.isEmpty(info.babylist[i].mac)
														|| "null".equals(info.babylist[i].baby_icon)) continue;
												NetAPI.requestDownloadBabyImg(getIdentity(), yp_http + info.babylist[i].baby_icon
														, path + File.separator + MD5Utils.getMD5(pid+info.babylist[i].mac) + ".jpg");
												
											}
										}
									});
								}		
								Constants.putObject("obj_cur_user_info", info);
							}
						}			
						break;
					case 1:
						Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
						break;
					}
					
					UIHandler.getInstance().post(new Runnable() {						
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.setAction(Constants.APP_BOOT);
							String run_scene = AppData.getInstance().getString("app_run_scene");
							// Login is chosen when the stored scene was login and nobody is logged
							// in, or when the stored user has no babies. Otherwise Root is chosen.
							// Calling isEntryMainScene here queues the avatar downloads again.
							if  (("app_scene_login".equals(run_scene) && !UserInfoUtil.isUserLogined(EntryActivity.this)) || !isEntryMainScene(getUserInfo())) {
								intent.setClass(EntryActivity.this, LoginActivity.class);
							} else {
								intent.setClass(EntryActivity.this, RootActivity.class);
							}
							doFinish(intent);
						}
					});			
				}
			});
		}
	}
	
	/**
	 * Returns true only when the JSON has a "data" object whose babylist is non-empty. It also
	 * caches the user, sets statuses to "0" and may store cur_baby_mac. Unlike netHandle, it does
	 * not convert MACs; it compares them as stored.
	 */
	private boolean isEntryMainScene(String result) {
		if (result != null && !TextUtils.isEmpty(result)) {
			JsonParser parser = new JsonParser();
			JsonObject obj = (JsonObject)parser.parse(result);
			Gson gson = new Gson();
			final UserInfo info = gson.fromJson(obj.get("data"), UserInfo.class);
			if (info != null) {
				Constants.putObject("obj_cur_user_info", info);
				if (info.babylist != null && info.babylist.length>0) {	
					final String pid = AppData.getInstance().getString("user_phone");
					String cur_baby_mac = AppData.getInstance().getString("cur_baby_mac");
					// The fallback is the first baby's MAC as stored, with no reformatting.
					if (cur_baby_mac == null && info.babylist[0] != null) {
						cur_baby_mac = info.babylist[0].mac;
					}
					for (int i=0; i<info.babylist.length; i++) {
						if (info.babylist[i] == null) continue;
						info.babylist[i].status = "0";
						if (!TextUtils.isEmpty(info.babylist[i].mac) && info.babylist[i].mac.equals(cur_baby_mac)) {
							AppData.getInstance().putString("cur_baby_mac", info.babylist[i].mac);
						}
					}
					
					UIHandler.getInstance().post(new Runnable() {										
						@Override
						public void run() {
							if (AppContext.getInstance().getDirectoryManager().getDir(DirType.USER) == null) return;
							final String path = AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER) + File.separator + MD5Utils.getMD5(pid);
							FileUtil.mkdirs(path);	
							String yp_http = "http://images.example";
							
							for (int i=0; i<info.babylist.length; i++) {
								if (info.babylist[i] == null 
										|| TextUtils.isEmpty(info.babylist[i].baby_icon)
										|| TextUtils.isEmpty(info.babylist[i].mac)
										|| "null".equals(info.babylist[i].baby_icon)) continue;
								NetAPI.requestDownloadBabyImg(getIdentity(), yp_http + info.babylist[i].baby_icon
										, path + File.separator + MD5Utils.getMD5(pid+info.babylist[i].mac) + ".jpg");
								
							}
						}
					});
					
					return true;
				}
			}
		}
		return false;		
	}
	
	/**
	 * Wraps the stored UserInfo as {"data": ...} so isEntryMainScene can read the same shape as a
	 * server reply. If serialisation throws, "{}" is returned, which gives a null "data" and
	 * therefore a false result.
	 */
	private String getUserInfo() {
		UserInfo user_info  = UserInfoUtil.getUserInfo(this);
		JsonObject data = new JsonObject();
		try {		
			Gson gson = new Gson();
			JsonElement json = gson.toJsonTree(user_info, UserInfo.class);
			data.add("data", json);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return data.toString();
	}
	
	private void doFinish(Intent intent) {
		// Finishing right after the start keeps the entry screen off the back stack.
		startActivity(intent);
		finish();
	}
	
	
}
