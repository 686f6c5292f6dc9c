/*
 * Hosts the app's main screen. On creation it sends the user to EntryActivity if the application
 * is not initialized; otherwise it registers a push-change receiver, starts a repeating push-setup
 * timer, installs the view manager into the root container and opens a RootView showing the main
 * view. viewHandle dispatches view requests by an integer action type. netHandle parses only this
 * activity's own version-check reply on a worker thread and shows an update dialog on the UI
 * thread. startActivityForResult records the requesting view in mFromView so that onActivityResult
 * can route picture, camera, login and scan results back to it.
 */
package com.albevia.budiu;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.ComponentControler;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.VersionUpdate;
import com.albevia.budiu.framework.view.AppView;
import com.albevia.budiu.framework.view.AppViewActivity;
import com.albevia.budiu.share.AppShare;
import com.albevia.budiubutton.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Function:基础Activity类
 */
public class RootActivity extends AppViewActivity{
    private final static String TAG = RootActivity.class.getSimpleName();
    /**
     * Created at the end of appBoot, so it stays null when appBoot returns early through
     * restart().
     */
    private AppShare mShare = null;
    /**
     * Id of the view that launched the pending picture, camera or login activity. It is taken from
     * the "from_view" extra in startActivityForResult for codes 101, 102 and 1002, and -1 means no
     * view is waiting.
     */
    private int mFromView = -1;  // 产生该请求的UI对象ID 
    /**
     * Set only to true, by the version-check worker in netHandle. The UI runnable posted from
     * there reads it to decide whether to show a dialog.
     */
    private boolean needUpdate;
    /**
     * Set only when an update is needed and the server's "coerce" field is "1"; it selects the
     * forced dialog over the normal one.
     */
    private boolean forceUpdate;
    
    /**
     * Refreshed from the primary view at the start of gotoView before it is compared with the
     * target id.
     */
    private int mCurViewId = -1;        //当前UI对象ID
    
    /**   
     * restart:应用未初始化时重新进入EntryActivity   
     * @return 是否已重新启动
     */  
    private boolean restart(){
        getSharedPreferences("USER", Context.MODE_PRIVATE);  
        Log.i(TAG, "restart");
        if (((BudiuApplication)getApplication()).isInited() == false) {
            Log.i(TAG, "restart now");
            startActivity(new Intent(this, EntryActivity.class));
            finish();
            return true;
        }
        return false;
    }
    
    /**
     * Reads a string from the application's manifest meta-data. It returns null when either
     * argument is null, the package lookup fails, there is no meta-data bundle, or the key is
     * absent.
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return apiKey;
    }
    
    /*PUSH服务器请求用户ID（机器id）*/
    Runnable pushmanager = new Runnable() {
		@Override
		public void run() {
	        JPushInterface.resumePush(AppContext.getInstance().getContext());
	        // 设置极光推送
	        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(RootActivity.this);
	        builder.statusBarDrawable = R.drawable.ic_launcher;
	        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
	        builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS; // 设置为铃声、震动或闪屏
	        JPushInterface.setPushNotificationBuilder(1,builder);
	        
	        /*为推送服务设置别名*/
	        UserInfo user_info=(UserInfo)Constants.getObject("obj_cur_user_info");
	        if(user_info != null){
	        	JPushInterface.setAlias(RootActivity.this, user_info.uid, new TagAliasCallback() {
		            @Override
		            public void gotResult(int responseCode, String alias, Set<String> tags) {
		                if(responseCode==0){
		                    // The alias is stored only when the callback reports response code 0.
		                    Constants.putString("push_channelid",alias);
		                }
		            }
		        });
	        }  
	        
	        String push_regid = JPushInterface.getRegistrationID(RootActivity.this);
	        // Once a non-empty registration ID exists, it is saved and PUSH_CHANGE is broadcast.
	        // The receiver from appBoot then stops the timer, so the task repeats only until the
	        // ID is available.
	        if(!TextUtils.isEmpty(push_regid)){
	        	Constants.putString("push_userid", push_regid);
	        	sendBroadcast(new Intent("com.albevia.budiubutton.action.PUSH_CHANGE"));
	        }
		};
	};
	
	Handler mPushHandler = null;
	Timer mPushRequestTimer = null;
	
	/**
	 * Any running timer is cancelled first, so a second call does not leave two timers firing. The
	 * handler is created once and binds to the calling thread's looper.
	 */
	private void startPushRequestTimer(){
		if(mPushHandler == null) mPushHandler = new Handler();
		if(mPushRequestTimer != null){
			mPushRequestTimer.cancel();
			mPushRequestTimer = null;
		}
		mPushRequestTimer = new Timer();
		// The TimerTask runs on the Timer's own thread, so the work is posted to mPushHandler,
		// which was created on the calling thread. The first run comes after 100 ms. The task
		// repeats every 60 seconds until the PUSH_CHANGE broadcast stops the timer.
		mPushRequestTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mPushHandler.post(pushmanager);
			}
		}, 100, 1000*60);
	}
	
	/**
	 * Each step checks for null, so this can run more than once, from the receiver and again from
	 * onDestroy. Clearing mPushHandler makes the next start create a fresh handler.
	 */
	private void stopPushRequestTimer(){
		if(mPushHandler != null){
			mPushHandler.removeCallbacks(pushmanager);
		}
		mPushHandler = null;
		
		if(mPushRequestTimer != null){
			mPushRequestTimer.cancel();
			mPushRequestTimer = null;
		}
	}
	
	/**
	 * Assigned only in appBoot, so it is still null when restart() ended setup early; that is why
	 * onDestroy checks it.
	 */
	BroadcastReceiver pushRequestReceiver;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	 // The identity is set before the super call, so it is already in place while the base
    	 // class runs.
    	 setIdentity(R.id.activity_main);
         super.onCreate(savedInstanceState);
         Log.i(TAG, "onCreate");
         
         AppData.getInstance().putString("app_run_scene","app_scene_main");
         
         /*APP系统启动初始化*/
         boolean appboot_result = appBoot();
         // The rest runs only when appBoot completed, because mShare exists only then.
         if(!appboot_result){
            MobclickAgent.updateOnlineConfig(this);
        	if(savedInstanceState != null){
        		/*从保存的状态恢复时恢复分享*/
        		mShare.resume(getIntent());
        	}
         }
    }
       
    @Override
	protected void onNewIntent(Intent intent) {
    	 setIdentity(R.id.activity_main);
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, so the share resume below sees it and
		// not the one that first started the activity.
		setIntent(intent);
        Log.i(TAG, "onNewIntent");
        AppData.getInstance().putString("app_run_scene","app_scene_main");
        
		mShare.resume(getIntent());
	}

	/**   
     * appBoot:APP启动后初始化数据   
     * @return 是否已重新启动
     */  
    private boolean appBoot(){
        // Set before the restart check so that AppContext names this activity, which openBrowser
        // and the update dialogs use.
        AppContext.getInstance().setCurAct(this);
        if(restart()){//应用未初始化，已跳转重新启动
            return true;
        }
        
        pushRequestReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				stopPushRequestTimer();
			}
		};
		
        // This receiver stops the push timer the first time the PUSH_CHANGE action from
        // pushmanager arrives.
        IntentFilter adtFilter = new IntentFilter("com.albevia.budiubutton.action.PUSH_CHANGE");   
        registerReceiver(pushRequestReceiver, adtFilter);
        
        // The timer starts after the receiver is registered, so a broadcast from the first run,
        // 100 ms later, is not missed.
        startPushRequestTimer();
        
        // The layout must be set before install, because fl_root_container lives in activity_root.
        setContentView(R.layout.activity_root);
        // Registers this activity under its identity; onDestroy removes it.
        ComponentControler.getInstance().addUIObservable(getIdentity(),this);
        getAppViewManager().install(R.id.fl_root_container, true);

        /**
         * 进入首页面
         */
        Request rqt = new Request(RootView.class);
        // The first page is a RootView hosting the main view.
        rqt.putExtra("view_id_key", R.id.view_main);
        getAppViewManager().startView(rqt);
        
        mShare = new AppShare();
        mShare.initShareInstance(this);
        return false;
    }
   
    @Override
    public void onStart() {
        super.onStart();
    }
  
    @Override
    public void onResume() {
        super.onResume();
        AppContext.getInstance().setCurAct(this);
        
        MobclickAgent.onResume(this);
        
        // On every resume, an action type 5 request is sent to the invitation-code view ahead of
        // other queued UI work.
        UIHandler.getInstance().postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				Request update = new Request();
				update.putExtra("view_action_type", 5);
				updateView(R.id.view_send_invitation_code, update);
			}
		});
        
    	//检查更新
        String curVersion = "1.1.1";
        // The version check runs at most once per day. The stored marker is a yyyyMMdd string from
        // nowTime(), and its "" default never matches, so the first launch always checks. The
        // marker is written only on a successful reply, so a failed request is retried on the next
        // resume.
        String updateTime = AppData.getInstance().getString("last_update_prompt_time", "");
        if(updateTime != null && !updateTime.equals(nowTime())){
        	NetAPI.requestCheckVersion(getIdentity(), "2", curVersion);
        }
    	
    	// A stored map intent is launched on every resume for as long as it stays stored.
    	Intent map_intent=(Intent)Constants.getObject(Constants.OBJ_CUR_MAP_INTENT);
    	if(map_intent!=null){
    		startActivity(map_intent);
    	}
    }
  
    @Override
    public void onPause() {
        super.onPause();
        
        MobclickAgent.onPause(this);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        setContentView(R.layout.activity_null);
        ComponentControler.getInstance().delUIObservable(getIdentity());
        
        if(pushRequestReceiver!=null){
			unregisterReceiver(pushRequestReceiver);
		}
        stopPushRequestTimer();
    }

	@Override
	public void onFinish() {
		moveTaskToBack(true);	// 程序放入后台,保留下次启动
	}
	
	// 处理界面请求
	@Override
	public void viewHandle(final Request data) {
		// Dispatch on "view_action_type": 0 goes to a view, 3 presses back, 4 starts a RootView
		// with startView's true flag, and 6 forwards the request to the main view. Other values
		// and a null request are ignored.
		if (data != null) {
			switch (data.getIntExtra("view_action_type", -1)) {
				case 0: {	// 界面跳转的请求
					Log.i(TAG, "viewHandle VIEW_ACTION_GOTO");
					final int view_id = data.getIntExtra("view_action_result", -1);
					// For the login target, the main view first gets an action 6 request for
					// view_safe; then LoginActivity opens and this activity finishes. It is posted
					// at the front so it runs before other queued UI work.
					if(view_id == R.id.view_login){
						/*进入登录界面*/
						UIHandler.getInstance().postAtFrontOfQueue(new Runnable() {
							@Override
							public void run() {
								Request rst = new Request();
		                        rst.putExtra("view_action_type", 6);
		                        rst.putExtra("view_action_result", R.id.view_safe);
		                        updateView(R.id.view_main, rst);
								Intent intent=new Intent();
								intent.setClass(RootActivity.this, LoginActivity.class);
								startActivity(intent);
								finish();
							}
						});
					}
					else{
						UIHandler.getInstance().post(new Runnable() {
							@Override
							public void run() {
								// -1 means no target. gotoView also ignores a target that is
								// already current.
								if (view_id != -1) {
									gotoView(view_id);
								}
							}
						});
					}
					break;
				}
				case 3: {	// 返回键处理
					UIHandler.getInstance().postAtFrontOfQueue(new Runnable() {
						@Override
						public void run() {
							onBackPressed();
						}
					});
					break;
				}
				case 4: {
					UIHandler.getInstance().postAtFrontOfQueue(new Runnable() {
						@Override
						public void run() {
							// The target id is read inside the runnable and may be -1 if the extra
							// is missing.
							int view_id = data.getIntExtra("view_action_result", -1);
							Request rqt = new Request();
							rqt.setClass(RootView.class);
							rqt.putExtra("view_id_key", view_id);
							getAppViewManager().startView(rqt, true);
						}
					});
					break;
				}
				case 6:
					//中转用户事务
					UIHandler.getInstance().post(new Runnable() {

						@Override
						public void run() {
							// The original request is forwarded unchanged to the main view.
							updateView(R.id.view_main, data);
						}
					});
				default:
					break;
			}
		}
	}
	
	@Override
	public void netHandle(final Request data) {
		// 只处理本页面发起的版本检查请求
		if(data!=null){
    		// "what_from" must equal this activity's identity, so replies to requests sent by
    		// other components are dropped. Among the rest, only the "version" api is handled.
    		int api_type=data.getIntExtra("what_from", -1);
    		if(api_type!=getIdentity()){
    			return;
    		}
    		else{
    			String api = data.getStringExtra("net_response_api");
    	        if ("version".equals(api)) {
    	        	// JSON parsing runs on the ThreadHandler worker; showing the dialog is posted
    	        	// back to UIHandler.
    	        	ThreadHandler.getInstance().send(new Runnable() {
    					@Override
    					public void run() {
    						String result = data.getStringExtra("net_response_result");
    						JsonParser parser = new JsonParser();
    	                    JsonObject obj = (JsonObject) parser.parse(result);
    	                    
    	                    // 0 is success and 1 is failure; other response types do nothing.
    	                    switch (data.getIntExtra("net_response_type", -1)) {
    	                        case 0: {
    	                            Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
    	                            
    	                            //每天打开APP，询问一次升级
    	                            AppData.getInstance().putString("last_update_prompt_time", nowTime());
    	                            
    	                            // The reply must carry "data" with string fields "version",
    	                            // "url" and "coerce".
    	                            JsonObject js_data = obj.get("data").getAsJsonObject();
    	                            final String version = js_data.get("version").getAsString();
    	                            final String url = js_data.get("url").getAsString();
    	                            String force = js_data.get("coerce").getAsString();
    	                            String old_version = "1.1.1";
    	                            if (!TextUtils.isEmpty(version)) {
    	                                // Versions are compared numerically as major, minor,
    	                                // patch. For example, server "1.2.0" against "1.1.1" has
    	                                // equal majors (1), then minor 2 > 1, so needUpdate is
    	                                // set; "1.1.1" against itself sets nothing. A version with
    	                                // fewer than three parts is not compared.
    	                                String[] old_m = old_version.split("\\.");
    	                                String[] new_m = version.split("\\.");

    	                                if (new_m.length >= 3 && old_m.length >= 3) {
    	                                    if (Integer.valueOf(new_m[0]) > Integer.valueOf(old_m[0])) {
    	                                        needUpdate = true;
    	                                    } else if (Integer.valueOf(new_m[0]) == Integer.valueOf(old_m[0])) {
    	                                        if (Integer.valueOf(new_m[1]) > Integer.valueOf(old_m[1])) {
    	                                            needUpdate = true;
    	                                        } else if (Integer.valueOf(new_m[1]) == Integer.valueOf(old_m[1])) {
    	                                            if (Integer.valueOf(new_m[2]) > Integer.valueOf(old_m[2])) {
    	                                                needUpdate = true;
    	                                            }
    	                                        }
    	                                    }
    	                                    if(needUpdate && "1".equals(force)){
    	                                    	forceUpdate = true;
    	                                    }
    	                                }
    	                            }
    	                            UIHandler.getInstance().post(new Runnable() {
    									@Override
    									public void run() {
    		                                    // A dialog appears only when an update is needed and
    		                                    // a URL was given. Confirming either dialog opens
    		                                    // the URL in a browser; cancelling does nothing.
    		                                    if(needUpdate && !TextUtils.isEmpty(url)){
    		                                    	String txt = String.format("有新版本啦(%s)，快去升级哦！", version);
    		                                    	if(forceUpdate){
    		                                    		VersionUpdate.forceUpdateDialog(AppContext.getInstance().getCurAct(), new VersionUpdate.OnUpdateListener() {
    														@Override
    														public void onUpdate() {
    															openBrowser(url);
    														}
    														@Override
    														public void onCancel() {
    														}
    													}, txt);
    		                                    	}
    		                                    	else{
    		                                    		VersionUpdate.updateDialog(AppContext.getInstance().getCurAct(), new VersionUpdate.OnUpdateListener() {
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
    	                        }
    	                        case 1: {
    	                            Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
    	                            if (obj == null) {
                                        Log.i(TAG, "Invalid response data!");
                                    }
    	                            break;
    	                        }
    	                    }
    					}
    				});
    	            
    	        }
    		}
    	}
	}
	
	/**
	 * The view intent is started from the activity that AppContext holds as current, which may
	 * differ from this one.
	 */
	private void openBrowser(String url){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		AppContext.getInstance().getCurAct().startActivity(intent);
	}
        
	/**
	 * Returns today's local date as an eight-character yyyyMMdd string, used only as the
	 * once-per-day check marker.
	 */
	private String nowTime(){
		long now_second = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now_second);
		Date date = c.getTime();
		return sdf.format(date);
    }

    /**
     * mCurViewId is first synced from the primary view's identity. A new RootView for the target
     * starts only if that id differs, so repeated requests for the current view do nothing.
     */
    public void gotoView(int view_id) {
        AppView cur_view =  getAppViewManager().getPrimaryView();
		if(cur_view != null){
        	this.mCurViewId = cur_view.getIdentity();
        }
        if(mCurViewId != view_id){
            int old_view_id = mCurViewId;
            this.mCurViewId = view_id;
            Request rqt = new Request(RootView.class);
            rqt.putExtra("view_id_key", view_id);
            getAppViewManager().startView(rqt);
        }
    }
        
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Log.i(TAG,"onWindowFocusChanged");
        // The status bar height is measured only while the stored value is 0 and the window has
        // focus, using the top of the visible display frame. The screen height below is recorded
        // on every focus change.
        if(0==Constants.getInt("statusbarheight") && hasFocus){
        	// 获取状态栏高度
            Rect frame = new Rect();
        	this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            Constants.putInt("statusbarheight", frame.top);
            frame = null;
        }
        
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        /*记录屏幕高度*/
        Constants.putInt("toscreenheught", windowManager.getDefaultDisplay().getHeight());
    }

    public int getFromView() {
        return mFromView;
    }

    public AppShare getShare() {
        return mShare;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The share object sees every result first, whatever the request code.
        mShare.onActivityResult(requestCode, resultCode, data);
        
        // Results go back to views as an outer action type 2 request with an inner bundle. For
        // login (1002), the inner type is 105 on RESULT_OK and 106 otherwise, and it is sent only
        // if mFromView is set.
        if (requestCode == 1002) {	// SSO 登录
            int from_view = getFromView();
            if(from_view != -1){
            	Request rqt = new Request();
            	Bundle rqt_data = new Bundle();
            	if (resultCode != Activity.RESULT_OK) {
            		rqt_data.putInt("view_action_type", 106);
            	}
            	else{
            		rqt_data.putInt("view_action_type", 105);
            	}
            	rqt.putExtra("view_action_type", 2);
            	rqt.putExtra("view_action_result", rqt_data);
            	updateView(from_view, rqt);
            }
        } else if (requestCode == 1000) {	// 扫描结果
        	if (resultCode == Activity.RESULT_OK && data != null) {	//成功
        		//标示从扫描进入的View
                int come_from = -1;		//当前发起请求的VIEW
                
                //从扫描结果分析出来的扫描类型
                int result_type = data.getIntExtra("zxing_scan_result_type", -1);
                // The originating view comes from the result's own extras, and only when their
                // action type is 7. Otherwise come_from stays -1 and that id is passed to
                // updateView.
                if(data.getIntExtra("view_action_type", -1)==7){
                	come_from = data.getIntExtra("view_action_result", -1);
                }
                
                Request rqt = new Request();
                Bundle scan_data = new Bundle();
                // Scan type 1 leads to the bind view, type 0 leads to the baby info view with the
                // scanned data as "user_baby_mac", and any other type sends nothing.
                switch (result_type){
                case 1:
                	scan_data.putInt("view_action_type", 0);
                	scan_data.putInt("view_action_result", R.id.view_bind_hand);
                	scan_data.putString("view_action_mflag", "view_action_main");
                	
                	rqt.putExtra("view_action_type", 2);
                	rqt.putExtra("view_action_result", scan_data);
                	updateView(come_from, rqt);
                	break;
                case 0:
                	String mac = data.getStringExtra("zxing_scan_result_data");
                	scan_data.putString("user_baby_mac", mac);
                	scan_data.putInt("view_action_type", 0);
                	scan_data.putInt("view_action_result", R.id.view_baby_info);
                	scan_data.putString("view_action_mflag", "view_action_main");
                	
                	rqt.putExtra("view_action_type", 2);
                	rqt.putExtra("view_action_result", scan_data);
                	updateView(come_from, rqt);
                	break;
                default:
                	break;
                }
            }
        } else {
        	 int from_view = getFromView();
             if(from_view != -1){	// 存在发起请求的页面
            	 if (requestCode == 101) {// 选择图片
                     if (resultCode == Activity.RESULT_OK && null != data) {
                         String path = null;
                         /* 看资料的头像 */
                         Uri uri = data.getData();
                         // A uri with an authority is resolved through MediaStore's DATA column. A
                         // uri without one is used as a plain file path. A null or empty cursor, or
                         // one without the column, shows a toast and sends nothing to the view.
                         if (!TextUtils.isEmpty(uri.getAuthority())) {
                             Cursor cursor = getContentResolver().query(uri,
                                     new String[] { MediaStore.Images.Media.DATA },
                                     null, null, null);
                             if (null == cursor) {
                                 Toast.makeText(this, R.string.getpicture_fail, Toast.LENGTH_LONG).show();
                                 return;
                             }
                             int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                             if (!cursor.moveToFirst() || column_index == -1) {
                                 cursor.close();
                                 Toast.makeText(this, R.string.getpicture_fail, Toast.LENGTH_LONG).show();
                                 return;
                             }
                             path = cursor.getString(column_index);
                             cursor.close();
                             Log.i(TAG, "path" + "=" + path);
                         } else {
                             // Without an authority, the uri's path is used directly as the file
                             // path.
                             path = uri.getPath();
                             Log.i(TAG, "path" + "=" + path);
                         }
                         
                         Request rqt = new Request();
                         Bundle avatar_data = new Bundle();
                         // Inner type 101 carries the picture's file path to the requesting view.
                         avatar_data.putInt("view_action_type", 101);
                         avatar_data.putString("view_action_result", path);
                         rqt.putExtra("view_action_type", 2);
                         rqt.putExtra("view_action_result", avatar_data);
                         updateView(from_view, rqt);
                     }
                 }
                 else if (requestCode == 102) {	// 选相机拍照
                     // Camera results carry no path; the output location was set by EXTRA_OUTPUT
                     // when the camera was launched.
                     if (resultCode == Activity.RESULT_OK) {
                         Request rqt = new Request();
                         Bundle avatar_data = new Bundle();
                         avatar_data.putInt("view_action_type", 102);
                         rqt.putExtra("view_action_type", 2);
                         rqt.putExtra("view_action_result", avatar_data);
                         updateView(from_view, rqt);
                     }
                 }
            }
        }
    }
    
    /**
     * For 101, 102 and 1002, a fresh intent copies only selected fields: the action, plus the type
     * for 101, and EXTRA_OUTPUT and orientation for 102. So "from_view" is consumed here into
     * mFromView and not forwarded. Other codes pass the intent through unchanged and leave
     * mFromView as it was.
     */
    @Override
	public void startActivityForResult(Intent intent_w, int requestCode) {
    	Intent intent = new Intent();
    	
    	if(requestCode==102){
    		intent.setAction(intent_w.getAction());
    		intent.putExtra(MediaStore.EXTRA_OUTPUT,(Parcelable)intent_w.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    		intent.putExtra("orientation",intent_w.getIntExtra("orientation", 0));
    		
    		mFromView = intent_w.getIntExtra("from_view", -1);
    	}
    	else if (requestCode == 101) {
    		intent.setAction(intent_w.getAction());
            intent.setType(intent_w.getType());
            
            mFromView = intent_w.getIntExtra("from_view", -1);
       }
    	else if (requestCode == 1002){
            intent.setAction(intent_w.getAction());
                   
            mFromView = intent_w.getIntExtra("from_view", -1);
	    }
    	else if(requestCode == 1000){
    		intent = intent_w;
    	}
    	else{
    		intent = intent_w;
    	}
		super.startActivityForResult(intent, requestCode);
	}
    
}
