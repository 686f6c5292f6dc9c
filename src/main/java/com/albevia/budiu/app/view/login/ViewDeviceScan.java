/*
 * Runs the screen for pairing a new Bluetooth LE light device. A tap on the scan image checks
 * Bluetooth, slides the bottom panel away, plays a chain of GIF animations and starts ScanCtr
 * monitoring. ScanCtr reports back through the ScanCtrListener callbacks at the end of the file,
 * which swap the bottom button group with showButton and the animation with showGifAnim.
 * Confirming asks the server for its time, and netHandle writes that time to the device through
 * BluetoothMonitor. Navigation requests go to the login or the main activity, depending on whether
 * the parent is a LoginView.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.LoginView;
import com.albevia.budiu.RootView;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.bluetooth.BluetoothMonitor;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.bluetooth.util.BluetoothUtils;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.gif.AnimationListener;
import com.albevia.budiu.framework.gif.GifDrawable;
import com.albevia.budiu.framework.gif.GifImageView;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.albevia.budiu.framework.view.AppFrameLayoutView;
import com.albevia.budiubutton.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 页面：如何使用新呼吸灯
 */
public class ViewDeviceScan extends LVCBase implements View.OnClickListener,
		CallBackClickHandler,AppFrameLayoutView.ViewBackPressed,ScanCtrListener{

	public final static String TAG = ViewDeviceScan.class.getSimpleName();
	
	/**
	 * One dialog helper instance shared by every message and callback dialog on this screen.
	 */
	private DialogUtils mDialog= DialogUtils.getInstance();
	private RelativeLayout re_bottom_items;
	private RelativeLayout re_bottom_next;
	private RelativeLayout re_bottom_confirm;
	private RelativeLayout re_about_budiu;
	private RelativeLayout re_retry_step;
	private RelativeLayout re_light_led;
	private RelativeLayout re_only_retry;
	/**
	 * Container for all bottom button groups; showButton hides it entirely for an unrecognised
	 * type.
	 */
	private FrameLayout fr_bottom_items;
	private ImageView img_scandevice;
	private TextView tv_bind_status;	//绑定状态
	private ScanCtr scanCtr;
	private boolean  isLeave;
	/**
	 * True when the current user has no babies; it decides whether the items panel is shown, and
	 * whether it is slid away when a scan starts.
	 */
	private boolean isShowBottom;
	
	/**
	 * Button group types read by showButton; any other value, including BTN_TYPE_UNKNOWN, hides
	 * the whole bottom frame.
	 */
	private final static int BTN_TYPE_UNKNOWN = 0;
	private final static int BTN_TYPE_RETRY = 1;
	private final static int BTN_TYPE_NEXT=2;
	private final static int BTN_TYPE_ITEMS = 3;
	private final static int BTN_TYPE_ONLYRETRY = 4;
	
	private GifImageView img_device_scan_gif;
	/**
	 * Every branch of showGifAnim stops this drawable before replacing it, so only one GIF plays
	 * at a time.
	 */
	private GifDrawable curDrawable;		//当前播放的动画
	private GifDrawable startDrawable;
	private GifDrawable scanDrawable;
	private GifDrawable connectedDrawable;
	private GifDrawable lightLedDrawable;
	private GifDrawable successDrawable;
	/**
	 * GIF types for showGifAnim; in onCome, START chains to SCAN and CONNECTED chains to LIGHT_LED
	 * when they complete.
	 */
	private final static int GIF_TYPE_START = 0;
	private final static int GIF_TYPE_SCAN = 1;
	private final static int GIF_TYPE_CONNECTED = 2;
	private final static int GIF_TYPE_LIGHT_LED = 3;
	private final static int GIF_TYPE_SUCCESS = 4;
	
	/**
	 * Device identifier passed to BluetoothMonitor.writeTime after the server time arrives.
	 */
	private String cur_device;
	
	/**
	 * ViewDeviceScan的构造函数
	 * 
	 * @param context 上下文指针.
	 */
	public ViewDeviceScan(Context context)
	{
		super(context);
		// Child views are looked up in init, not here, so init must run before onCome or any click
		// handling.
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_white);
	}
	
	@Override
	public void init() {
		super.init();
		// Registers this view as the controller's listener, so the ScanCtr callbacks further down
		// arrive here; the views are then cached and all clicks are routed to onClick.
		scanCtr = new ScanCtr();
		scanCtr.setScanCtrListener(this);
		img_scandevice = (ImageView) findViewById(R.id.img_device_scan);
		img_device_scan_gif = (GifImageView) findViewById(R.id.img_device_scan_gif);
		re_bottom_items = (RelativeLayout) findViewById(R.id.re_bottom_items);
		re_bottom_next = (RelativeLayout) findViewById(R.id.re_next_step);
		re_bottom_confirm = (RelativeLayout) findViewById(R.id.re_confirm_step);
		re_about_budiu = (RelativeLayout) findViewById(R.id.re_about_budiu);
		re_retry_step = (RelativeLayout) findViewById(R.id.re_retry_step);
		re_light_led = (RelativeLayout) findViewById(R.id.re_light_led);
		fr_bottom_items = (FrameLayout) findViewById(R.id.fr_bottom_items);
		re_only_retry = (RelativeLayout) findViewById(R.id.re_only_retry);
		tv_bind_status = (TextView)findViewById(R.id.tv_bind_status);
		
		img_scandevice.setOnClickListener(this);
		re_bottom_next.setOnClickListener(this);
		re_about_budiu.setOnClickListener(this);
		re_bottom_confirm.setOnClickListener(this);
		re_retry_step.setOnClickListener(this);
		re_only_retry.setOnClickListener(this);
		// These views only need click handling, so they are not kept in fields.
		findViewById(R.id.re_budiu_store).setOnClickListener(this);
		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		findViewById(R.id.re_quit).setOnClickListener(this);
		findViewById(R.id.screen).setOnClickListener(this);
	}
	/**
	 * Each known type shows the frame and exactly one child group: RETRY shows the light-LED
	 * group, NEXT the next button, ITEMS the items panel, ONLYRETRY the lone retry button.
	 * re_bottom_confirm is never toggled here.
	 */
	private void showButton(int type){
		if(type == BTN_TYPE_RETRY){
			re_only_retry.setVisibility(View.GONE);
			fr_bottom_items.setVisibility(View.VISIBLE);
			re_bottom_items.setVisibility(View.GONE);
			re_bottom_next.setVisibility(View.GONE);
			re_light_led.setVisibility(View.VISIBLE);
		}else if(type == BTN_TYPE_NEXT){
			re_only_retry.setVisibility(View.GONE);
			fr_bottom_items.setVisibility(View.VISIBLE);
			re_bottom_items.setVisibility(View.GONE);
			re_bottom_next.setVisibility(View.VISIBLE);
			re_light_led.setVisibility(View.GONE);
		}else if(type == BTN_TYPE_ITEMS){
			re_only_retry.setVisibility(View.GONE);
			fr_bottom_items.setVisibility(View.VISIBLE);
			re_bottom_items.setVisibility(View.VISIBLE);
			re_bottom_next.setVisibility(View.GONE);
			re_light_led.setVisibility(View.GONE);
		}else if (type == BTN_TYPE_ONLYRETRY) {
			re_only_retry.setVisibility(View.VISIBLE);
			fr_bottom_items.setVisibility(View.VISIBLE);
			re_bottom_items.setVisibility(View.GONE);
			re_bottom_next.setVisibility(View.GONE);
			re_light_led.setVisibility(View.GONE);	
		}else{
			// For example, BTN_TYPE_UNKNOWN (0) reaches this branch and hides only the frame,
			// leaving the child groups as they were.
			fr_bottom_items.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Makes the GIF view visible, then swaps in the drawable for the type. If that drawable is
	 * null because creation failed in onCome, nothing new plays, but the status text for START,
	 * CONNECTED and SUCCESS still changes.
	 */
	private void showGifAnim(int gifType){
		if(img_device_scan_gif!=null){
			img_device_scan_gif.setVisibility(View.VISIBLE);
			switch (gifType) {
			case GIF_TYPE_START:
				tv_bind_status.setText(R.string.bind_device_near);
				if(startDrawable!=null){
	                if (curDrawable != null) {
	                	 curDrawable.stop();
	                }
	                img_device_scan_gif.setImageDrawable(startDrawable);
	                curDrawable = startDrawable;
	                startDrawable.start();
				}
				break;
			case GIF_TYPE_SCAN:
				if(scanDrawable!=null){
	                if (curDrawable != null) {
	                	 curDrawable.stop();
	                }
	                img_device_scan_gif.setImageDrawable(scanDrawable);
	                curDrawable = scanDrawable;
	                scanDrawable.start();		
				}
				break;
			case GIF_TYPE_CONNECTED:
				tv_bind_status.setText("请确保呼吸灯正常闪烁");
				if(connectedDrawable!=null){
	                if (curDrawable != null) {
	                	 curDrawable.stop();
	                }
	                img_device_scan_gif.setImageDrawable(connectedDrawable);
	                curDrawable = connectedDrawable;
	                connectedDrawable.start();				
				}
				break;
			case GIF_TYPE_LIGHT_LED:
				if(lightLedDrawable!=null){
					if (curDrawable != null) {
	                	 curDrawable.stop();
	                }
	                img_device_scan_gif.setImageDrawable(lightLedDrawable);
	                curDrawable = lightLedDrawable;
	                lightLedDrawable.start();
				}
				break;
			case GIF_TYPE_SUCCESS:
				tv_bind_status.setText("绑定成功！");
				if(successDrawable!=null){
					if (curDrawable != null) {
	                	 curDrawable.stop();
	                }
	                img_device_scan_gif.setImageDrawable(successDrawable);
	                curDrawable = successDrawable;
	                successDrawable.start();
				}
				break;
			default:
				break;
			}
	     }
	}
	
	public void onCome()
	{
	
		// Registers for back presses with whichever of the two parent types hosts this view; any
		// other parent is not registered.
		if(getParent()!=null){
			if(getParent() instanceof RootView)
			{
				((RootView)getParent()).setViewBackPressed(this);
			}else if(getParent() instanceof LoginView){
				((LoginView)getParent()).setViewBackPressed(this);
			}
		}
		
		changeSkin();
		// successDrawable is the last one created, so a non-null value means all five GIFs were
		// built and can be reused on later visits. An exception partway through leaves it null,
		// and the next onCome builds the set again.
		if (successDrawable == null) {
		try {
			startDrawable = new GifDrawable(getContext().getResources(), R.drawable.bind_start);
			scanDrawable = new GifDrawable(getContext().getResources(), R.drawable.bind_scan);
			connectedDrawable = new GifDrawable(getContext().getResources(), R.drawable.bind_connected);
			lightLedDrawable = new GifDrawable(getContext().getResources(), R.drawable.bind_light_led);
			successDrawable = new GifDrawable(getContext().getResources(), R.drawable.bind_success);
			
			// When the intro GIF finishes, the scan GIF is queued through UIHandler rather than
			// swapped inside the drawable's own callback.
			startDrawable.addAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationUpdate(Bitmap bmp) {
				}
				@Override
				public void onAnimationCompleted() {
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							showGifAnim(GIF_TYPE_SCAN);
						}
					});
				}
			});
			
			// Light-LED and scan do not chain onward; when they complete they only set themselves
			// running again.
			lightLedDrawable.addAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationUpdate(Bitmap bmp) {
				}
				
				@Override
				public void onAnimationCompleted() {
					lightLedDrawable.setRunning(true);
				}
			});
			
			// After the connected GIF finishes, the screen moves on to the light-LED instruction
			// animation.
			connectedDrawable.addAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationUpdate(Bitmap bmp) {
				}
				
				@Override
				public void onAnimationCompleted() {
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							showGifAnim(GIF_TYPE_LIGHT_LED);
						}
					});
				}
			});
			
			
			scanDrawable.addAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationUpdate(Bitmap bmp) {
				}
				@Override
				public void onAnimationCompleted() {
					scanDrawable.setRunning(true);
				}
			});
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		// The user is read from the global Constants store; when it is null, the screen is not
		// reset and initScanMonitor is not called.
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		if (userinfo != null) {

			// For example, a babylist of length 2 gives isShowBottom false, and
			// showButton(BTN_TYPE_UNKNOWN) hides the bottom frame; a null or empty list shows the
			// items panel.
			if (userinfo.babylist != null && userinfo.babylist.length > 0) {
				isShowBottom = false;
			} else {
				isShowBottom = true;
			}
			if (isShowBottom) {
				showButton(BTN_TYPE_ITEMS);
			} else {
				showButton(BTN_TYPE_UNKNOWN);
			}
			tv_bind_status.setText("");
			// Resets to the idle state. A clickable scan image is the marker that no scan is
			// running, which onLeave checks.
			img_device_scan_gif.setVisibility(View.INVISIBLE);
			img_scandevice.setVisibility(View.VISIBLE);
			img_scandevice.setClickable(true);
			// Prepares the monitor on each arrival, before any startMonitor from a scan tap.
			scanCtr.initScanMonitor();
		}
	}
	
	
	/**
	 * Same idle reset as onCome, without the monitor setup, and it also clears the fill-after
	 * slide left by slideBottomView and any animation on the scan image.
	 */
	private void initScan(){
		re_bottom_items.clearAnimation();
		if (isShowBottom) {
			showButton(BTN_TYPE_ITEMS);
		} else {
			showButton(BTN_TYPE_UNKNOWN);
		}
		tv_bind_status.setText("");
		img_device_scan_gif.setVisibility(View.INVISIBLE);
		img_scandevice.setVisibility(View.VISIBLE);
		img_scandevice.clearAnimation();
		img_scandevice.setClickable(true);
	}

	
	public void onLeave()
	{
		delSkin();
		isLeave = true;
		if (curDrawable != null) {
			curDrawable.stop();
		}
		// An unclickable scan image means scanAnim started a scan, so only then is monitoring
		// stopped.
		if (!img_scandevice.isClickable()) {
			scanCtr.stopMonitor();
		}
		img_scandevice.clearAnimation();
		re_bottom_items.clearAnimation();
	}
	/**{@inheritDoc}*/
	public void viewHandle(Request data)
	{
		
	}
	/**{@inheritDoc}*/
	public void netHandle(final Request data)
	{
		Log.e(TAG, "=="+data);
		if (data != null)
		{
			int net_what_request = data.getIntExtra("what_from", -1);
			// Only responses tagged with this view's identity are handled; onConfirm passes
			// getIdentity() when it requests the time.
			if(net_what_request == this.getIdentity()){
				String strApi = data.getStringExtra("net_response_api");
				if("get_server_time".equals(strApi)){ //获取服务器当前时间
					// Parsing runs through ThreadHandler, and the device write is posted back
					// through UIHandler.
					ThreadHandler.getInstance().send(new Runnable() {
						@Override
						public void run() {
							String result = data.getStringExtra("net_response_result");
							JsonParser parser = new JsonParser();
							final JsonObject obj = (JsonObject) parser.parse(result);
							// Per the log lines, 0 is a successful response and 1 is a failed one;
							// other values are ignored.
							switch (data.getIntExtra("net_response_type", -1)){
							case 0:{
								Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
								if(obj==null){
									Log.i(TAG, "Invalid response data!");
									break;
								}
								if("get_server_time".equals(data.getStringExtra("net_response_api")))
								{
									JsonObject data = obj.get("data").getAsJsonObject();
									if(data !=null){
										// The value is multiplied by 1000 before writing, so a
										// sync_time of 1500 is written as 1500000.
										final Long sync_time = data.get("sync_time").getAsLong();
										if(sync_time !=null){
											UIHandler.getInstance().post(new Runnable() {
												@Override
												public void run() {
													BluetoothMonitor bluetoothMonitor = AppContext.getInstance().getBluetoothMonitor();
													if(bluetoothMonitor !=null){
														bluetoothMonitor.writeTime(cur_device,sync_time*1000);
													}
												}
											});
										}
									}
								}
							}
								break;
							case 1:{
								Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
								UIHandler.getInstance().post(new Runnable() {
									@Override
									public void run() {
										// A failed request makes re_bind_finish clickable again.
										findViewById(R.id.re_bind_finish).setClickable(true);
									}
								});
								if(obj==null){
									Log.i(TAG, "Invalid response data!");
									break;
								}
							}
								break;

							default:
								break;
							}
						}
					}
					);
				}
			}	
		}
	}
	
	/**{@inheritDoc}*/
	public void onSkinChange()
	{
		changeSkin();
	}
	
	/**
	 * ViewDeviceScan界面跟随皮肤改变而改变.
	 */
	public void changeSkin()
	{
		// Called from onCome and onSkinChange; it sets the title, the back button and the scan
		// image resource.
		Bar.showTitleView(this, R.string.add_new_button);
		Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
		findViewById(R.id.bar_rl_left).setVisibility(View.VISIBLE);
		img_scandevice.setImageResource(R.drawable.button_add);
	}
	
	/**
	 * ViewDeviceScan去除跟随皮肤改变而改变.
	 */
	public void delSkin()
	{
		// Releases the scan image drawable on leave; changeSkin sets it again on the next onCome.
		img_scandevice.setImageDrawable(null);;
	}
	
	/**{@inheritDoc}*/
	public void onClick(View view)
	{
		// Hands the view and this handler to MonkeyClick; the handling for each view is in
		// onClickMonkey.
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}
	
	/**{@inheritDoc}*/
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view, int position)
	{
		if (view != null)
		{
			// One request object is shared by the cases. The view_action_type values 0, 3 and 4
			// are chosen per case, and the target activity is chosen by parent type.
			Request rqt = new Request();
			switch(view.getId()){
			case R.id.img_device_scan:
				//点击进入扫描搜索
				boolean mIsBluetoothOn = BluetoothUtils.isBluetoothOn(AppContext.getInstance().getCurAct());
				boolean mIsBluetoothLePresent = BluetoothUtils.isBluetoothLeSupported(AppContext.getInstance().getCurAct());
				// Both checks must pass. With Bluetooth off, the "turn on Bluetooth" message is
				// shown even if LE is also unsupported.
				if(mIsBluetoothOn){
					if(mIsBluetoothLePresent){
						 UIHandler.getInstance().post(new Runnable() {
							  
							  @Override
							  public void run() {
								  // scanAnim runs first and marks the scan image unclickable,
								  // which records that this monitor must later be stopped.
								  scanAnim();
								  scanCtr.startMonitor();
							  }
						  });	
					}else{
						mDialog.DisMissPDnow();
						mDialog.showPDautoClose("硬件不支持蓝牙4.0！");
					}
				}else{
					mDialog.DisMissPDnow();
					mDialog.showPDautoClose("请先开启蓝牙！");
				}
				break;
			case R.id.re_about_budiu:
				Log.i(TAG, "onClickMonkey budiustore_button");
				rqt.putExtra("view_action_type", 0);
				rqt.putExtra("view_action_result", R.id.view_know_budiu);
				if(getParent() !=null &&getParent() instanceof LoginView){
					updateView(R.id.activity_login, rqt);
				}else{
					updateView(R.id.activity_main, rqt);
				}
				break;
			case R.id.re_quit:{
					// Logs the user out. Under a LoginView it goes straight to the login view;
					// otherwise it sends two requests in order, type 4 to the main view and then
					// type 0 to the login view.
					UserInfoUtil.setUserLogined(getContext(), false);
					rqt.putExtra("view_action_type", 4);
					if(getParent() !=null &&getParent() instanceof LoginView){
						rqt.putExtra("view_action_result", R.id.view_login);
						updateView(R.id.activity_login,rqt);
					}else{
						rqt.putExtra("view_action_result", R.id.view_main);
						updateView(R.id.activity_main,rqt);
						
						Request rqt2 = new Request();
						rqt2.putExtra("view_action_type", 0);
						rqt2.putExtra("view_action_result", R.id.view_login);
						updateView(R.id.activity_main, rqt2);
					}
				}
				break;
			case R.id.re_confirm_step:
				onConfirm();
				break;
			case R.id.re_retry_step:
			case R.id.re_only_retry:
				// Both retry buttons reset the UI and then stop monitoring; initScan makes the
				// scan image clickable again first.
				initScan();
				scanCtr.stopMonitor();
				break;
			case R.id.re_next_step:
				onNext();
				break;
			case R.id.re_budiu_store:
				Log.i(TAG, "onClickMonkey budiustore_button");
				rqt.putExtra("view_action_type", 0);
				rqt.putExtra("view_action_result", R.id.view_budiu_store);
				if(getParent() !=null &&getParent() instanceof LoginView){
					updateView(R.id.activity_login, rqt);
				}else{
					updateView(R.id.activity_main, rqt);
				}
				break;
			case R.id.bar_rl_left:
				
				Log.i(TAG, "onClickMonkey cancel_button");
				rqt.putExtra("view_action_type", 3);
				if(getParent() !=null &&getParent() instanceof LoginView){
					updateView(R.id.activity_login, rqt);
				}else{
					updateView(R.id.activity_main, rqt);
				}
				break;
			default:
				break;
			
			}
		}
	
	}
	
	/**
	 * The image becomes unclickable to mark the scan as running. The items panel slides only when
	 * it is shown, and after 90 ms, matching the slide duration, the retry-only group and the
	 * intro GIF replace it.
	 */
	private void scanAnim() {
		img_scandevice.setClickable(false);
		if(isShowBottom){
			this.slideBottomView(re_bottom_items);
		}
		UIHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				re_bottom_items.clearAnimation();
	        	showButton(BTN_TYPE_ONLYRETRY);
	        	showGifAnim(GIF_TYPE_START);
	        	img_scandevice.setVisibility(View.INVISIBLE);
			}
		},90);
	}
	/*
	 * 移动View
	 */
	public void slideBottomView(View view) {
		AnimationSet scan_bottom_ationset = new AnimationSet(true);
		// Moves the view down by its own height, from top to bottom, and fillAfter keeps it there
		// until clearAnimation runs.
		TranslateAnimation trans_bottom = new TranslateAnimation(0, 0, 0, view.getBottom() - view.getTop());
		trans_bottom.setDuration(90);
		scan_bottom_ationset.addAnimation(trans_bottom);
		scan_bottom_ationset.setFillAfter(true);
		view.startAnimation(scan_bottom_ationset);
	}
	/**
	 * 确认绑定
	 */
	public void onConfirm(){
		// The monitor is configured before its state is checked. Only when it is both connected
		// and successful does the screen request server time, show the next button and play the
		// success GIF; otherwise nothing on screen changes.
		scanCtr.configMonitor();
		if(scanCtr.isConnect()&&scanCtr.isSuccess()){
			NetAPI.requestServerTime(this.getIdentity()); // 请求服务器时间进行配置
			showButton(BTN_TYPE_NEXT);
			showGifAnim(GIF_TYPE_SUCCESS);
		}
	}
	/**
	 * 进入宝宝画像选择
	 */
	public void onNext(){
		// Navigates to the baby face screen, then stops monitoring once the request has been sent.
		Request rqt = new Request();
		rqt.putExtra("view_action_type", 0);
		rqt.putExtra("view_action_result", R.id.view_set_baby_face);
		if(getParent() !=null &&getParent() instanceof LoginView){
			updateView(R.id.activity_login, rqt);
		}else{
			updateView(R.id.activity_main, rqt);
		}
		scanCtr.stopMonitor();
	}

	@Override
	public boolean onViewBackPressed()
	{
		return false;
	}

	@Override
	public void scanFail() {
	}

	@Override
	public void connectSucess() {
		
	}

	@Override
	public void connectFail() {
	}

	@Override
	public void connectOutTime() {
		   // The dialog's OK button dismisses it and returns the screen to idle through initScan;
		   // monitoring is not stopped here.
		   Log.e("dev","connectOutTime");
		    mDialog.DisMissPDnow();
			mDialog.showDialogCB(false, getResources().getString(R.string.device_scan_hint), getResources()
					.getString(R.string.ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.DisMissPDnow();
					initScan();
				}
			});
	}

	@Override
	public void disConnect() {
		
		mDialog.DisMissPDnow();
		mDialog.showDialogCB(false, getResources().getString(R.string.device_disconnect), getResources()
				.getString(R.string.ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.DisMissPDnow();
				initScan();
				
			}
		});
		// The buttons are hidden as soon as the dialog opens; initScan brings back the right group
		// after OK is tapped.
		showButton(BTN_TYPE_UNKNOWN);
	}

	@Override
	public void ctrLED() {
		// The retry/light-LED group and the connected GIF are shown; that GIF then chains to the
		// light-LED animation.
		showButton(BTN_TYPE_RETRY);
		showGifAnim(GIF_TYPE_CONNECTED);
		
	}

	@Override
	public void toMoreDevice() {
		mDialog.DisMissPDnow();
		mDialog.showDialogCB(false, getResources().getString(R.string.device_count_much_more), getResources()
				.getString(R.string.ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.DisMissPDnow();
				initScan();
			}
		});
		// Same pattern as disConnect: the buttons are hidden now, and initScan restores the idle
		// state after OK.
		showButton(BTN_TYPE_UNKNOWN);
		
	}
}
