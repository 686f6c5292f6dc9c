/*
 * Scans for nearby Bluetooth devices the current user has not bound, connects to the strongest
 * one, and confirms it with repeated signal readings before saving its address. startMonitor
 * starts scanning and arms a five-second one-shot timer. While the timer runs, discovery fills a
 * map of candidates; when it fires, getCurDevice picks one and connects. After connecting, getRssi
 * issues five reads one second apart, and all five must come back at -60 or stronger for isSuccess
 * to be set and the LED command sent. Failed connects and drops of an unconfirmed device go
 * through reTryMonitor, which allows one restart before reporting a timeout to the listener.
 */
package com.albevia.budiu.app.view.login;

import android.text.TextUtils;

import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.bluetooth.BluetoothMonitor;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.UIHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ScanCtr {
	public static final String TAG = ScanCtr.class.getSimpleName();
	private BluetoothMonitor mBluetoothMonitor ;
	private String cur_device ="";
	private boolean isSuccess;
	private boolean isConnect;
	private boolean isReady;
	/**
	 * Number of accepted RSSI readings needed to confirm a device. It equals the five reads
	 * getRssi schedules, so one weak or missing reading stops confirmation on that connection.
	 */
	private int checkNum = 5;
	private int passNum;
	private Timer timer;
	private TimerTask taskConnect;
	/**
	 * startMonitor sets this to 1, and reTryMonitor restarts only while it is below 2, so a
	 * session gets exactly one restart before connectOutTime is reported.
	 */
	private int reTryConnect;
	private boolean isStartAnim;
	
	private ScanCtrListener scanCtrListener;
	/**
	 * Maps candidate addresses to their last discovery RSSI. discovery fills it and getCurDevice
	 * reads it, removing each address it tries so that a later pick falls to the next strongest.
	 */
	HashMap<String,Integer> list = new HashMap<String,Integer>();
	/**
	 * outTimeSync serialises the reading count in rssiInfo, and mReadyLock guards isReady.
	 */
	private Object outTimeSync = new Object();
	private Object mReadyLock = new Object();
	
	public void initScanMonitor(){
		if(mBluetoothMonitor == null){
			mBluetoothMonitor = AppContext.getInstance().getBluetoothMonitor();
		}
	}
	
	public void startMonitor(){
		// Setup is posted through UIHandler, the same path the callbacks use to change this state.
		UIHandler.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				if(mBluetoothMonitor == null){
					mBluetoothMonitor = AppContext.getInstance().getBluetoothMonitor();
				}
				if(mBluetoothMonitor != null){
					reTryConnect = 1;
					mBluetoothMonitor.start();
					mBluetoothMonitor.setCallback(mBluetoothCallback);
					startConnectTimer();
				}
			}
		});
		
	}
	public void stopMonitor(){
		UIHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				stopConnectTimer();
				if(mBluetoothMonitor != null){
					mBluetoothMonitor.stop();
					mBluetoothMonitor.disconnect(cur_device);
					mBluetoothMonitor.removeCallback(mBluetoothCallback);
				}
			}
		});
		
		
	}
	
	public void reTryMonitor(){
		UIHandler.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				if(mBluetoothMonitor != null){
					mBluetoothMonitor.stop();
					mBluetoothMonitor.disconnect(cur_device);
					mBluetoothMonitor.removeCallback(mBluetoothCallback);
					// reTryConnect starts at 1, so the first retry restarts scanning and raises it
					// to 2. The second retry ends the attempt through connectOutTime.
					if(reTryConnect >=2){
						scanCtrListener.connectOutTime();
						
					}else{
						mBluetoothMonitor.start();
						mBluetoothMonitor.setCallback(mBluetoothCallback);
						startConnectTimer();
						reTryConnect++;
					}
				}
				
			}
		});
	}

	/**
	 * Acts only on a device that is both confirmed and still connected. It sends the current
	 * clock, then the step start and activation commands.
	 */
	public void configMonitor(){
		if(isSuccess && isConnect){
			mBluetoothMonitor.writeTime(cur_device, System.currentTimeMillis());
			mBluetoothMonitor.startStep(cur_device);
			mBluetoothMonitor.writeActivate(cur_device);
		}
	}
	
	private BluetoothMonitor.BluetoothInfoCallback mBluetoothCallback = new BluetoothMonitor.BluetoothInfoCallback() {
		
		@Override
		public void rssiInfo(String addr, int rssi, double distance) {
			Log.e("onReadRemoteRssi", "rssiInfo =====" + rssi);
			
			synchronized(outTimeSync) {
				if(addr!=null && addr.equals(cur_device)){
					if(cur_device != null && cur_device.equals(addr)){
						// signal too weak: drop this device and let the disconnect path retry
						if(rssi<-60){
							UIHandler.getInstance().post(new Runnable() {
								
								@Override
								public void run() {
									if(mBluetoothMonitor!=null){
										mBluetoothMonitor.disconnect(cur_device);
									}
								}
							});
							return ;
						}
						// passNum is reset to 0 in connected, so this counts accepted readings for
						// the current connection. For example, readings of -55, -50, -58, -52 and
						// -57 reach 5 and confirm the device, while a single -65 drops it first.
						passNum++;
						if(passNum == checkNum){
							isSuccess = true;
							AppData.getInstance().putString("cur_bind_baby_mac", cur_device);
							UIHandler.getInstance().post(new Runnable() {
									
								@Override
								public void run() {
									stopConnectTimer();
									mBluetoothMonitor.ctrlLED(cur_device, 8, 0xff);
									scanCtrListener.ctrLED();
								}
							});
						}
					}
				}
			}
		}
		
		@Override
		public void ready(String addr) {
			synchronized(mReadyLock) {
				isReady = true;
			}
		}
		
		@Override
		public boolean discovery(String addr, int version, int rssi) {
			// collect nearby devices that are not bound yet
			if(!TextUtils.isEmpty(addr)){
				// Only unbound devices stronger than -60 become candidates. A repeat discovery
				// overwrites the stored RSSI.
				if(!isBindMac(addr)){
					if(rssi > -60){
						list.put(addr, rssi);
					}
				}
			}
			return true;
		}
		
		@Override
		public void disconnect(final String addr) {
			if(addr!=null && addr.equals(cur_device)){
				Log.e("zjw", "disconnect");
				UIHandler.getInstance().post(new Runnable() {
					
					@Override
					public void run() {
						isConnect = false;
						synchronized(mReadyLock) {
							isReady = false;
						}
						// A confirmed device that drops ends the session and tells the listener.
						// An unconfirmed one counts as a failed attempt and goes to reTryMonitor.
						if(isSuccess){
							stopMonitor();
							scanCtrListener.disConnect();
							isSuccess = false;
						}else{
							reTryMonitor();
						}
					}
				});
			}
		}
		
		@Override
		public void disconnectAll() {
		}
		
		@Override
		public void connectFailed(String addr) {
			Log.e("zjw", "connectFailed::mac="+addr);
			if(addr!=null && addr.equals(cur_device)){
				Log.e("zjw", "connectFailed");
				UIHandler.getInstance().post(new Runnable() {
					
					@Override
					public void run() {
						isConnect = false;
						reTryMonitor();
					}
				});
			}
			
		}
		
		@Override
		public void connected(String addr) {
			if(addr!=null && addr.equals(cur_device)){
				Log.e("zjw", "connected");
				UIHandler.getInstance().post(new Runnable() {
					
					@Override
					public void run() {
						passNum =0;
						isConnect = true;
						getRssi(cur_device);
					}
				});
			}
		}
		
		@Override
		public void connectRetryRemind(String addr) {
			
		}
		
		@Override
		public void bluetoothON() {
		}
		
		@Override
		public void bluetoothOFF() {
			
		}

		@Override
		public void connectedDevices(ArrayList devices) {
			
		}
	};
	
	/**
	 * Schedules reads at 1, 2, 3, 4 and 5 seconds. Each read checks isConnect when it runs, so
	 * reads after a disconnect are skipped.
	 */
	private void getRssi(final String addr){
		for (int i = 0; i < 5; i++) {
			UIHandler.getInstance().post(new Runnable() {
				
				@Override
				public void run() {
					if(isConnect && mBluetoothMonitor!=null){
						mBluetoothMonitor.readRssi(addr);
					}
				}
			},(i + 1)*1000);
		}
	}
	
	private void getCurDevice(){
		
		HashMap<String,Integer> list_now = list;
		Log.e("zjw","list_now====="+list_now.size());
		if(list_now.size() > 0){
			// More than 30 candidates is reported as too many devices instead of picking one.
			if(list_now.size() >30){
				UIHandler.getInstance().post(new Runnable() {
					
					@Override
					public void run() {
						
						stopConnectTimer();
						reTryScan();
						isSuccess = false;
						scanCtrListener.toMoreDevice();
						
					}
				});
				
			}else{
				// pick the device with the strongest signal
				int rssi = -200;
				// Starting from -200, the strictly greatest value wins, so {A:-50, B:-40} selects
				// B. On equal values, the first entry in HashMap iteration order is kept.
				Iterator<Map.Entry<String, Integer>> iterator = list_now.entrySet().iterator();
				while(iterator.hasNext()){
					Map.Entry<String, Integer> entry=iterator.next();
					if(entry.getValue() > rssi){
						rssi = entry.getValue();
						cur_device = entry.getKey();
					}
				}
				Log.e("zjw","connect"+cur_device);
				list_now.remove(cur_device);
				UIHandler.getInstance().post(new Runnable() {
					
					@Override
					public void run() {
						if(mBluetoothMonitor != null){
							mBluetoothMonitor.connect(cur_device,1);
						}
					}
				});
			}
		}else{
			// No candidates after the five-second scan counts as a failed attempt.
			UIHandler.getInstance().post(new Runnable() {
				
				@Override
				public void run() {
					reTryMonitor();
				}
			});
		}
	}
	
	private void connectOutTime(){
	}
	private void reTryScan(){
		synchronized(mReadyLock) {
			isReady = false;
		}
		if(mBluetoothMonitor != null && cur_device != null){
			mBluetoothMonitor.disconnect(cur_device);
		}
	}
	
	/**
	 * Cancels any earlier timer so only one pick is pending. It then runs getCurDevice once, five
	 * seconds later, by posting from a daemon timer thread through UIHandler.
	 */
	private void startConnectTimer(){
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(taskConnect!=null){
			taskConnect.cancel();
			taskConnect = null;
		}
		
		timer = new Timer(true);
		taskConnect = new TimerTask() {
			@Override
			public void run() {
				UIHandler.getInstance().post(new Runnable() {
					
					@Override
					public void run() {
						getCurDevice();
						
					}
				});
			}
		};
		
		timer.schedule(taskConnect, 1000*5);
	}
	
	private void stopConnectTimer(){
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(taskConnect!=null){
			taskConnect.cancel();
			taskConnect = null;
		}
	}
	private void stopTimer(){
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(taskConnect!=null){
			taskConnect.cancel();
			taskConnect = null;
		}
	}
	
	
	/**
	 * True when the address equals the mac of any baby in the user info stored under
	 * obj_cur_user_info. A null or empty baby list means unbound.
	 */
	private boolean isBindMac(String mac){
		boolean isbind = false;
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		if(userinfo.babylist != null && userinfo.babylist.length>0){
			for(int i=0;i<userinfo.babylist.length;i++){
				if(mac.equals(userinfo.babylist[i].mac)){
					isbind = true;
				}
			}
		}
		return isbind;
	}
	public boolean isSuccess(){
		return isSuccess;
	}
	
	public boolean isConnect(){
		return isConnect;
	}
	
	public void setScanCtrListener(ScanCtrListener listener){
		scanCtrListener = listener;
	}
}
