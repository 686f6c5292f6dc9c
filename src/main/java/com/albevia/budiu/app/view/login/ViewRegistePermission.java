/*
 * Shows whether Bluetooth and location are enabled on a sign-up screen and only lets the user
 * finish once Bluetooth is on and Bluetooth LE is supported. onCome draws the current state, picks
 * the back button and finish label from whether the parent is a LoginView, and starts a timer that
 * re-checks Bluetooth every second. onLeave stops that timer, and viewHandle lets another view
 * push a Bluetooth result in. Clicks go through MonkeyClick to onClickMonkey, which sends the user
 * either to the bind-select view or to the main view.
 */
package com.albevia.budiu.app.view.login;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.LoginView;
import com.albevia.budiu.app.bluetooth.BluetoothMonitor;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.bluetooth.util.BluetoothUtils;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiubutton.R;

import java.util.Timer;
import java.util.TimerTask;

public class ViewRegistePermission extends LVCBase implements View.OnClickListener,
		CallBackClickHandler {
	/**
	 * Used as the log tag in viewHandle and onClickMonkey.
	 */
	public static final String TAG = ViewRegisteUser.class.getSimpleName();

	private ImageView img_bluetooth;
	private ImageView img_gps;
	private ImageView img_permission_error;
	private TextView tv_permission_tip2;

	private String mPhoneNum;
	private String mCDKey;
	private DialogUtils mDialog = DialogUtils.getInstance();
	/**
	 * Created in onCome and cancelled and set to null in onLeave, so at most one timer runs while
	 * the view is shown.
	 */
	private Timer timer=null;
	private TimerTask timertask=null;

	public ViewRegistePermission(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.color_white);
	}

	/**
	 * Returns true when either the GPS or the network provider is enabled, so network-only
	 * location also counts as on.
	 */
	public static final boolean isOPen(final Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS定位是否开启
		boolean gps = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		// 判断网络定位是否开启
		boolean network = locationManager
				.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
		return gps || network;
	}

	/**
	 * 强制帮用户打开GPS
	 */
	public static final void openGPS(Context context) {
		// Sends a broadcast to the system Settings app's widget provider through a PendingIntent;
		// a CanceledException is only printed and not passed on.
		Intent GPSIntent = new Intent();
		GPSIntent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
		GPSIntent.setData(Uri.parse("custom:3"));
		try {
			PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hooks up the back bar, the screen, both permission rows and the finish button to this
	 * listener, and caches the views that onCome and the timer update later.
	 */
	@Override
	public void init() {
		super.init();
		((RelativeLayout) findViewById(R.id.bar_rl_left))
				.setOnClickListener(this);
		findViewById(R.id.screen).setOnClickListener(this);
		findViewById(R.id.re_bluetooth_permission).setOnClickListener(this);
		findViewById(R.id.re_gps_permission).setOnClickListener(this);
		findViewById(R.id.btn_finshregiste_button_aru).setOnClickListener(this);
		img_bluetooth = (ImageView) findViewById(R.id.img_bluetooth_permission);
		img_gps = (ImageView) findViewById(R.id.img_gps_permission);

		img_permission_error = (ImageView) findViewById(R.id.img_permission_tip);
		tv_permission_tip2 = (TextView) findViewById(R.id.tv_permission_tip2);

	}

	/**
	 * Same check as isOPen: with GPS off but the network provider on, this returns true and the
	 * GPS icon shows as on.
	 */
	private boolean isGpsOPen(final Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS定位是否开启
		boolean gps = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		// 判断网络定位是否开启
		boolean network = locationManager
				.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
		return gps || network;
	}

	/**
	 * changeSkin sets img_bluetooth to a skin icon first, and the status check below then replaces
	 * it, so this order keeps the real Bluetooth state on screen.
	 */
	@Override
	public void onCome() {
		changeSkin();
		boolean mIsBluetoothOn = BluetoothUtils.isBluetoothOn(getContext());
		boolean mIsBluetoothLePresent = BluetoothUtils
				.isBluetoothLeSupported(getContext());
		if(mIsBluetoothOn && mIsBluetoothLePresent) {
			img_bluetooth.setImageResource(R.drawable.permission_on);
			img_permission_error.setVisibility(View.INVISIBLE);
			tv_permission_tip2.setText(getResources().getString(
					R.string.regist_permission3));
		} else {
			img_bluetooth.setImageResource(R.drawable.permission_off);
			img_permission_error.setVisibility(View.VISIBLE);
			tv_permission_tip2.setText(getResources().getString(
					R.string.regist_permission2));
		}
		if (isGpsOPen(getContext())) {
			img_gps.setImageResource(R.drawable.permission_on);
		} else {
			img_gps.setImageResource(R.drawable.permission_off);
		}
		// Inside a LoginView the back bar is shown and the button reads register_finsh; anywhere
		// else the back bar is hidden, its listener is removed, and the button reads finish.
		if (getParent() != null && getParent() instanceof LoginView) {
			findViewById(R.id.bar_rl_left).setOnClickListener(this);
			findViewById(R.id.bar_rl_left).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_finshregiste_button_aru))
					.setText(R.string.register_finsh);
		} else {
			findViewById(R.id.bar_rl_left).setOnClickListener(null);
			findViewById(R.id.bar_rl_left).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.btn_finshregiste_button_aru))
					.setText(R.string.finish);
		}

		// 定时器  1s循环一遍
		if(timertask == null) {
			// java.util.Timer runs this task on its own background thread, so the view changes are
			// posted through UIHandler instead of being made here.
			timertask = new TimerTask() {
				@Override
				public void run() {
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							boolean mIsBtOn = BluetoothUtils.isBluetoothOn(getContext());
							boolean mIsBtLePresent = BluetoothUtils.isBluetoothLeSupported(getContext());
							if (mIsBtOn && mIsBtLePresent) {
								img_bluetooth.setImageResource(R.drawable.permission_on);
								img_permission_error.setVisibility(View.INVISIBLE);
								tv_permission_tip2.setText(getResources().getString(
										R.string.regist_permission3));
							} else {
								img_bluetooth.setImageResource(R.drawable.permission_off);
								img_permission_error.setVisibility(View.VISIBLE);
								tv_permission_tip2.setText(getResources().getString(
										R.string.regist_permission2));
							}
						}
					});


				}
			};
		}

		if(timer == null) {
			timer = new Timer();
			// A delay of 0 with a 1000 ms period means the first check runs at once and then
			// repeats every second until onLeave.
			timer.schedule(timertask, 0, 1000); //1s循环
		}

	}

	/**
	 * delSkin drops the images that changeSkin set, and onCome sets them again when the view
	 * returns.
	 */
	@Override
	public void onLeave() {
		delSkin();
		// 关闭定时器
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		// A cancelled TimerTask cannot be scheduled again, so it is set to null here, which makes
		// onCome build a new one next time.
		if (timertask != null) {
			timertask.cancel();
			timertask = null;
		}
	}

	/**
	 * UI单个处理
	 */
	@Override
	public void viewHandle(Request data) {
		if (null != data) {
			// Only action type 2 is handled; the Bundle under view_action_result carries its own
			// type, and 105 shows Bluetooth as on while any other value shows it as off.
			switch (data.getIntExtra("view_action_type", -1)) {
			case 2:
				Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
				final Bundle bind = data.getBundleExtra("view_action_result");
				UIHandler.getInstance().post(new Runnable() {

					@Override
					public void run() {
						// A missing bundle leaves the view as it is.
						if (bind != null) {
							if (bind.getInt("view_action_type") == 105) {
								img_bluetooth
										.setImageResource(R.drawable.permission_on);
								img_permission_error
										.setVisibility(View.INVISIBLE);
								tv_permission_tip2
										.setText(getResources()
												.getString(
														R.string.regist_permission3));
							} else {
								img_bluetooth
										.setImageResource(R.drawable.permission_off);
								img_permission_error
										.setVisibility(View.VISIBLE);
								tv_permission_tip2
										.setText(getResources()
												.getString(
														R.string.regist_permission2));
							}
						}
					}
				});

				break;
			}
		}
	}

	/**
	 * NET单个处理
	 */
	@Override
	public void netHandle(Request data) {
	}

	/**
	 * 皮肤
	 */
	@Override
	public void onSkinChange() {
		changeSkin();
	}

	/**
	 * 换肤
	 */
	public void changeSkin() {

		// Loads the Bluetooth and error icons through ImageUtils and sets the bar's left button
		// and login title.
		img_bluetooth.setImageDrawable(ImageUtils.getRecyclingDrawable(
				getContext(), R.drawable.unsave_pwd_icon));
		img_permission_error.setImageDrawable(ImageUtils.getRecyclingDrawable(
				getContext(), R.drawable.permission_error));
		Bar.showLeftView(this, Bar.SHOW_BUTTON,
				R.drawable.left_white_icon);
		Bar.showTitleView(this, R.string.login);

	}

	/**
	 * 删皮肤
	 */
	public void delSkin() {

		img_bluetooth.setImageDrawable(null);
		img_permission_error.setImageDrawable(null);

	}

	/**
	 * Invoked when the view has been clicked.
	 * 
	 * @param v
	 *            The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		// Every click is passed to MonkeyClick, which calls back into onClickMonkey with the
		// clicked view.
		MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
	}

	/**
	 * UI统一监控CALL
	 */
	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if (null == view) {
			return;
		}

		// Both states are read from the activity that AppContext reports as current, once per
		// click, and only the finish button uses them.
		boolean mIsBluetoothOn = BluetoothUtils.isBluetoothOn(AppContext
				.getInstance().getCurAct());
		boolean mIsBluetoothLePresent = BluetoothUtils
				.isBluetoothLeSupported(AppContext.getInstance().getCurAct());

		switch (view.getId()) {
		case R.id.re_bluetooth_permission:
			// Asks the user to turn Bluetooth on if needed, and passes this view's id with the
			// request.
			BluetoothUtils.askUserToEnableBluetoothIfNeeded(
					AppContext.getInstance().getCurAct(),
					R.id.view_registe_permission);
			break;
		case R.id.bar_rl_left:
			Log.i(TAG, "onClickMonkey back_button");
			// The back action sends type 3 to the login activity, but only when this view sits
			// inside a LoginView.
			if (getParent() != null && getParent() instanceof LoginView) {
				Request rqt = new Request();
				rqt.putExtra("view_action_type", 3);
				updateView(R.id.activity_login, rqt);
			}
			break;
		case R.id.btn_finshregiste_button_aru:
			Log.i(TAG, "onClickMonkey next_button");
			// Bluetooth must be on and LE must be supported, in that order; otherwise an
			// auto-closing dialog asks the user to turn Bluetooth on, or says the hardware lacks
			// Bluetooth 4.0.
			if (mIsBluetoothOn) {
				if (mIsBluetoothLePresent) {
					if (getParent() != null && getParent() instanceof LoginView) {
						Request rqt = new Request();
						// Type 0 with a view id as the result tells the login activity to switch
						// to the bind-select view.
						rqt.putExtra("view_action_type", 0);
						rqt.putExtra("view_action_result",
								R.id.view_bind_select);
						updateView(R.id.activity_login, rqt);
					} else {
						// Outside LoginView, the shared BluetoothMonitor is stopped if one exists
						// before the main view is told to update.
						BluetoothMonitor mBluetoothMonitor = AppContext
								.getInstance().getBluetoothMonitor();
						if (mBluetoothMonitor != null) {
							mBluetoothMonitor.stop();
						}

						Request rqt = new Request();
						Bundle rqt_data = new Bundle();
						rqt_data.putInt(
								"view_action_type",
								18);
						// The main view gets type 2 with a nested Bundle whose own type is 18, the
						// same two-level form that viewHandle reads.
						rqt.putExtra("view_action_type", 2);
						rqt.putExtra("view_action_result", rqt_data);
						updateView(R.id.view_main, rqt);
					}
				} else {
					mDialog.showPDautoClose("硬件不支持蓝牙4.0！");
				}
			} else {
				mDialog.showPDautoClose("请先开启蓝牙！");
			}

			break;

		}
	}
}
