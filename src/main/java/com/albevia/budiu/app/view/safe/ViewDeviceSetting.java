/*
 * Lets the user pick one of three connection ranges for one device, identified by the MAC that
 * viewHandle receives with action 2. On release the seek bar (0 to 90) snaps to 0, 45 or 90 and
 * stores mode 0, 1 or 2 in AppData per MAC. When Constants marks that MAC as connected, it also
 * sends intensity 0, 3 or 7 through the BluetoothMonitor fetched in onCome. onCome restores the
 * bar from the stored mode, so the MAC must arrive before the view is shown for the saved value to
 * appear.
 */
package com.albevia.budiu.app.view.safe;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.bluetooth.BluetoothMonitor;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiubutton.R;

public class ViewDeviceSetting extends LVCBase implements View.OnClickListener, CallBackClickHandler {
	public final static String TAG = ViewDeviceSetting.class.getSimpleName();
	
	private DialogUtils mDialog = DialogUtils.getInstance();
	
	private SeekBar mSeekbar;
	/**
	 * Index of the entry in the current user's baby list whose MAC matches click_mac, set by
	 * initBabyInfo.
	 */
	private int mID;
	private BluetoothMonitor mBluetoothMonitor;
	/**
	 * 点击蓝牙的mac地址
	 */
	private String click_mac;
	
	public ViewDeviceSetting(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.color_white);
	}
	
	/**
	 * Expects a UserInfo under "obj_cur_user_info" with a non-null baby list. If several entries
	 * match, the last one wins, and with no match mID keeps its old value.
	 */
	private void initBabyInfo(){
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		for(int i = 0; i < userinfo.babylist.length; i++){
			if(click_mac.equals(userinfo.babylist[i].mac)){
				mID = i;
			}
		}
	}
	
	@Override
	public void init() {
		super.init();
		
		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		
		findViewById(R.id.screen).setOnClickListener(this);
		
		mSeekbar = (SeekBar) findViewById(R.id.device_seekbar);
		mSeekbar.setMax(90);
	}
	
	@Override
	public void onCome() {
		changeSkin();
		
		// Fetched once and kept; the release handler calls it, so a range change needs onCome to
		// have run first.
		if (mBluetoothMonitor == null) {
			mBluetoothMonitor = AppContext.getInstance().getBluetoothMonitor();
		}
		
		if (click_mac != null) {
			// The default mode 1 gives 45, the middle position; mode 2 gives 90 and any other
			// value gives 0.
			int distance = AppData.getInstance().getInt("baby_distance_mode_"+click_mac, 1);
			mSeekbar.setProgress(distance == 1 ? 45 : (distance == 2 ? 90 : 0));
		} else {
			mSeekbar.setProgress(0);
		}
		mSeekbar.setOnSeekBarChangeListener(new seekbarChangeListner());
	}
	
	private boolean isConnect(String mac) {
		// A device counts as connected only when the stored status string is exactly "1", and a
		// missing entry counts as "0".
		String connect_status = Constants.getString("baby_connect_status_" + mac, "0");
		if("1".equals(connect_status)){
			return true;
		}
		return false;
	}
	
	@Override
	public void onLeave() {
	
	}
	
	@Override
	public void viewHandle(Request data) {
		if (data != null) {
			switch (data.getIntExtra("view_action_type", -1)) {
				case 2: // mac of the selected device
					Log.i(TAG, "viewHandle VIEW_ACTION_MSG_PHONENUM");
					Bundle bind = data.getBundleExtra("view_action_result");
					if (bind != null) {
						// The MAC stays as before when the bundle is absent, and the index is
						// recomputed only for a non-null MAC.
						click_mac = bind.getString("user_baby_mac");
					}
					if(click_mac != null){
						initBabyInfo();
					}
			
					break;
			}
		}
	}
	
	@Override
	public void netHandle(Request data) {
		Log.e(TAG, "=="+data);
		
	}
	
	@Override
	public void onSkinChange() {
		changeSkin();
	}
	
	public void changeSkin() {
		Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
		Bar.showTitleView(this, R.string.device_setting);
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}
	
	@Override
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view, int position) {
		if (null != view) {
			Request rqt = new Request();
			switch (view.getId()) {
				case R.id.bar_rl_left: {
					Log.i(TAG, "onClickMonkey cancel_button");
					
					rqt.putExtra("view_action_type", 3);
					// Back asks the main activity to handle action 3; no setting is saved here,
					// since the seek bar saves on release.
					updateView(R.id.activity_main, rqt);
					
					break;
				}
				default: {
					break;
				}
			}
		}
	}
	
	public class seekbarChangeListner implements SeekBar.OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(fromUser){
				seekBar.setProgress(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Release snaps to a band: 0 to 30 is far, 31 to 60 is middle and 61 to 90 is near.
			// For example, releasing at 50 snaps to 45, stores mode 1 and sends intensity 3 if
			// connected.
			if(seekBar.getProgress() <= 30){//远距离
				seekBar.setProgress(0);
				if (click_mac != null && isConnect(click_mac)) {
					mBluetoothMonitor.setConnectIntensity(click_mac, 0);
				}
				// The mode is saved even when the device is disconnected, so onCome restores it on
				// the next visit.
				if (click_mac != null) {
					AppData.getInstance().putInt("baby_distance_mode_"+click_mac, 0);
				}
				
			}else if(seekBar.getProgress() <= 60){//中距离
				seekBar.setProgress(45);
				if (click_mac != null && isConnect(click_mac)) {
					mBluetoothMonitor.setConnectIntensity(click_mac, 3);
				}
				if (click_mac != null) {
					AppData.getInstance().putInt("baby_distance_mode_"+click_mac, 1);
				}
				
			}else{//近距离
				seekBar.setProgress(90);
				if (click_mac != null && isConnect(click_mac)) {
					mBluetoothMonitor.setConnectIntensity(click_mac, 7);
				}
				if (click_mac != null) {
					AppData.getInstance().putInt("baby_distance_mode_"+click_mac, 2);
				}
			}
		}
	}
	
}
