/*
 * Shows a baby's step history as a pager of daily pages, from the first recorded day (index 0) to
 * today (index pagers). onCome registers a Bluetooth callback, then either connects to the current
 * baby's device or asks the server for cur_date's data. netHandle parses the reply on a worker
 * thread and posts UI work back; the first reply rebuilds the pager. Today's hourly chart comes
 * from the chip through a chain of six-hour readSelStep requests. dividedStepCallback passes each
 * block to setTodaySteps or setAllSteps, which request the next block and upload the finished day
 * as JSON. Page changes move cur_date and mCurView together, and onLeave cancels the timer and
 * records the leave time.
 */
package com.albevia.budiu.app.view.health;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.HealthInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.bluetooth.BluetoothMonitor;
import com.albevia.budiu.app.bluetooth.EnableAutoConn;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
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
import com.albevia.budiu.framework.utils.ViewPagerScroller;
import com.albevia.budiu.framework.widget.MyViewPager;
import com.albevia.budiu.framework.widget.NLPullRefreshView;
import com.albevia.budiubutton.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click, page-change, refresh and connect listener; the same instance is passed to
 * the adapter both as owner and as its HealthRefreshView.
 */
public class ViewHealth extends LVCBase implements View.OnClickListener,
		CallBackClickHandler, ViewPager.OnPageChangeListener, HealthRefreshView,
		HealthUtils.DoConnectCallback {
	/**************************** View & Theme ****************************/
	public static final String TAG = ViewHealth.class.getSimpleName();

	/**
	 * Root handed to initView; updateTittleView draws the title bar into it.
	 */
	private ViewGroup mRootView;

	/**
	 * Pages are looked up by tag equal to their index, so getCurView returns null for a page that
	 * is not attached.
	 */
	private MyViewPager viewpager;
	private RelativeLayout re_turnleft;
	private RelativeLayout re_turnright;
	private ImageView img_turnleft;
	private ImageView img_turnright;

	/**
	 * Makes initView run its setup only once.
	 */
	private boolean isInited;// 初始化标识
	/**
	 * Checked by getTodaySteps and the timeout task so chip work stops once the page is left.
	 */
	private boolean isLeave;// 离开页面标识
	/**
	 * Set by onCome when the baby or the day has changed; while true, the next server reply
	 * rebuilds the pager in setInitViewPager, which clears it.
	 */
	private boolean isFirstCome;// 第一次进入界面
	/**
	 * Set when the pager is rebuilt so the onPageSelected caused by that rebuild skips its reload.
	 */
	private boolean isInitViewPager;// 重新设置ViewPager标识

	/**
	 * Day of the page being shown, in the same 8-character form as HealthUtils.todayDate();
	 * stepped one day per page change.
	 */
	private String cur_date;//当前的这一天
	/**
	 * Day on which onCome last reset the view; a mismatch with today forces a full reload.
	 */
	private String date;
	private DialogUtils mDialog = DialogUtils.getInstance();

	/********** Data ***********/
	private HealthData mDataList;// 历史数据
	private ViewPagerAdapter adapter;
	/**
	 * Compared with cur_baby in onCome to detect a switch to another device.
	 */
	private String this_baby = "";//上次显示的宝贝
	private String cur_baby = "";//当前的宝贝
	
	/**
	 * Day being read during the history read; it advances after each finished day is written.
	 */
	private String start_Date;//从芯片获取历史数据的日期

	/**
	 * Grows by one six-hour block per chip reply during today's read.
	 */
	private int[] stepsToday = {};
	/**
	 * Buffer for one past day during the history read; it is reset after the day is written.
	 */
	private int[] stepsDate = {};
	
	/**
	 * Days between the first record and today, so the pager holds pagers+1 pages and today is at
	 * index pagers.
	 */
	private int pagers = 0;//计算与现在的日期差
	/**
	 * Index of the page on screen; onPageSelected compares it with the new index to pick the
	 * direction of cur_date.
	 */
	private int mCurView = 0;

	/**
	 * Latest total from realStepCallback for today; it is zeroed when onCome resets.
	 */
	private int todayStep = 0;// 当天的总步数
	/**
	 * Server reply for today; kept in memory because today's data is not written to files.
	 */
	private HealthInfo healthInfo_today = null;//服务器返回的步数对象

	/*************************** Handler **********************************/
	private HealthUtils healthUtils;//健康管理工具类
	private BluetoothMonitor mBluetoothMonitor;
	/**
	 * Value of HealthUtils.todayHour() when the last full chip read finished; isThisHours compares
	 * it with the current hour.
	 */
	private String mHourGetChip;//芯片中获取当天的最后一个时间
	/**
	 * Hourly counts for today from hour 0 through the current hour, inclusive.
	 */
	private int saveTodayStep[];//保存当天每小时的步数
	/**
	 * Set before every upload; the failure branch of netHandle reads it to tell a failed upload
	 * from a failed download.
	 */
	private boolean isUpData = false;//是否上传

	/*************************** Timer **********************************/
	private Timer timer;
	/**
	 * 15-second watchdog for today's chip read, armed by getTodaySteps through initTimer.
	 */
	private TimerTask mOutTime;

	/**
	 * True only when the monitor exists and reports auto-connect as activated for this mac.
	 */
	public boolean isAutoCon(String mac) {
		if (mBluetoothMonitor != null)
			return (mBluetoothMonitor.deviceAutoConnState(mac) == EnableAutoConn.ENABLE_STATE_ACTIVATED);
		else
			return false;

	}

	/**
	 * Reads a stored per-mac flag; only "1" counts as connected, and a missing value defaults to
	 * "0".
	 */
	private boolean isConnect(String mac) {
		return "1".equals(Constants.getString("baby_connect_status_" + mac,
				"0"));
	}
	
	/**
	 * 判断距离上次离开是否超过5分钟
	 */
	private boolean out5Minutes(String lastTime) {
		// lastTime holds seconds since the epoch, written by onLeave. Example: left at 1000, now
		// 1299 gives 299 s, which is 4 whole minutes, so false; at 1300 it is 5 minutes, so true.
		// A null time counts as more than five minutes.
		if (lastTime != null) {
			long time1 = Long.parseLong(lastTime);
			int time = (int) (System.currentTimeMillis() / 1000 - time1);
			Log.e("zjw", "time===" + time);
			int minutes = time / 60;
			if(minutes < 5){
				return false;
			}else{
				return true;
			}
		}else{
			return true;
		}
		 
	}

	/**
	 * Scans the user's baby list for the entry whose mac equals the stored cur_baby_mac; the last
	 * match wins. Returns null when the user, the list or a match is missing.
	 */
	private BabyInfo getCurBabay() {//设备信息
		BabyInfo babyInfo = null;
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		String curBabyMac = AppData.getInstance().getString("cur_baby_mac", null);
		if (userinfo != null && userinfo.babylist != null) {
			for (int i = 0; i < userinfo.babylist.length; i++) {
				if (curBabyMac.equals(userinfo.babylist[i].mac)) {
					babyInfo = userinfo.babylist[i];
				}
			}
			return babyInfo;
		} else {
			return null;
		}
	}

	/**
	 * Children are stacked vertically.
	 */
	public ViewHealth(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void init() {
		Log.e("zjw", "init");
		// The view itself is the root, so initView searches this view's own children.
		super.init();
		initView(this);
	}

	public void initView(final ViewGroup view_root) {
		// Guarded so that repeat calls do not rebind listeners or replace the adapter.
		if (view_root != null && !isInited) {
			Log.i(TAG, "initView");
			isInited = true;
			mRootView = view_root;
			healthUtils = new HealthUtils();
			re_turnleft = (RelativeLayout) view_root
					.findViewById(R.id.re_turnleft);
			re_turnright = (RelativeLayout) view_root
					.findViewById(R.id.re_turnright);
			img_turnleft = (ImageView) view_root.findViewById(R.id.img_turnleft);
			img_turnright = (ImageView) view_root
					.findViewById(R.id.img_turnright);
			re_turnleft.setOnClickListener(this);
			re_turnright.setOnClickListener(this);

			viewpager = (MyViewPager) view_root.findViewById(R.id.viewpager);
			ViewPagerScroller mPagerScroller = new ViewPagerScroller(
					getContext());
			mPagerScroller.initViewPagerScroll(viewpager);
			viewpager.setOnPageChangeListener(this);
			// Each page view the pager removes is passed to ViewPagerAdapter.release.
			viewpager.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

				@Override
				public void onChildViewAdded(View parent, View child) {

				}

				@Override
				public void onChildViewRemoved(View parent, View child) {
					ViewPagerAdapter.release(child);
				}
			});

			// Starts with a single placeholder page for today, until a server reply gives the real
			// page count; the loop body runs once.
			mDataList = new HealthData();
			for (int i = 0; i < 1; i++) {
				mDataList.add(0, HealthUtils.todayDate(), null);
			}
			adapter = new ViewPagerAdapter(this, mDataList);
			adapter.setHealthRefreshView(this);
			adapter.setData(mDataList);

			viewpager.setAdapter(adapter);
			date = HealthUtils.todayDate();
			// Arrows stay hidden until pagers is known.
			re_turnright.setVisibility(View.INVISIBLE);
			re_turnleft.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin() {
		img_turnleft.setImageResource(R.drawable.turn_left);
		img_turnright.setImageResource(R.drawable.turn_right);
	}

	public void delSkin() {
		;
	}

	@Override
	public void onCome() {
		changeSkin();
		Log.i(TAG, "onCome");
		isLeave = false;
		updateTittleView();
		mBluetoothMonitor = AppContext.getInstance().getBluetoothMonitor();
		mBluetoothMonitor.addOptCallback(mBluetoothOptCallback);
		mBluetoothMonitor.stop();
		cur_baby = AppData.getInstance().getString("cur_baby_mac",null);
		String lastTime = Constants.getString("leave_health_time");
		timer = new Timer();
		// A new baby or a new day resets cur_date, the total and the first-visit flag, so the next
		// server reply rebuilds the pager.
		if(!cur_baby.equals(this_baby)||!date.equals(HealthUtils.todayDate())){
			isFirstCome = true;
			this_baby = cur_baby;
			date = HealthUtils.todayDate();
			cur_date = date;
			todayStep = 0;
			// Posted so the refresh animation starts after the current page has been laid out; it
			// is skipped when no page is attached yet.
			UIHandler.getInstance().post(new Runnable() {
				private boolean isFinish;

				@Override
				public void run() {
					View curView = getCurView();
					if (curView != null) {
						adapter.onRefresh2((NLPullRefreshView) getCurView()
								.findViewById(R.id.refresh_root));
						isFinish = false;
					}
				}
			});
			// With no connection and no auto-connect, HealthUtils is asked to connect, and
			// doConCallback continues the load. Otherwise the server request goes out after 2000
			// ms.
			if(!isConnect(cur_baby) && !isAutoCon(cur_baby)){
				healthUtils.setDoConnectCallback(this);
				healthUtils.doConnect(cur_baby);
			}else{//已连接,从网上获取数据
				if(getCurBabay() != null){
					UIHandler.getInstance().post(new Runnable() {
						
						@Override
						public void run() {
							NetAPI.requestHealthHomeNew(getIdentity(),
									getCurBabay().uid, getCurBabay().mac, cur_date);
						}
					}, 2000);
					
				}
			}
		}
		
		// A return after five minutes or more, without a baby or day change, refreshes the current
		// page. isFirstCome keeps this from stacking on the full reload above.
		if(out5Minutes(lastTime) && !isFirstCome){//超过5分钟
			UIHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {//刷新当前页面
					healthRefresh();
					adapter.onRefresh2((NLPullRefreshView) getCurView().findViewById(R.id.refresh_root));
				}
			});
		}
	}

	@Override
	public void doConCallback() {
		if (getCurBabay() != null) {//判断服务器时候有数据
			if (!adapter.getIsUpdateFinish()) {
				adapter.refreshSucces((NLPullRefreshView) getCurView()
						.findViewById(R.id.refresh_root));
			}
			NetAPI.requestHealthHomeNew(getIdentity(),
					getCurBabay().uid, getCurBabay().mac, cur_date);
		}
	}

	@Override
	public void onLeave() {
		// Undoes onCome's registration and stops the pending timeout, so no chip reply or timer
		// work reaches the view after it is left.
		mBluetoothMonitor.removeOptCallback(mBluetoothOptCallback);
		healthUtils.reMoveBluetoothCallback();

		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(mOutTime != null){
			mOutTime.cancel();
			mOutTime = null;
		}
		isLeave = true;
		// Clearing these lets a chip read that was in progress start again on the next visit.
		isRequestToday = false;
		isRequestAll = false;
		delSkin();
		// Stored in seconds; out5Minutes reads it on the next onCome.
		Constants.putString("leave_health_time", ""+System.currentTimeMillis()/1000);
	}

	@Override
	public void viewHandle(Request data) {
	}

	@Override
	public void netHandle(final Request data) {
		if (data != null
				&& data.getIntExtra("what_from", -1) == getIdentity()) {
			if (!adapter.getIsUpdateFinish() && getCurView() != null&&!isConnect(getCurBabay().mac)) {
				adapter.refreshSucces((NLPullRefreshView) getCurView()
						.findViewById(R.id.refresh_root));
			}
			ThreadHandler.getInstance().send(new Runnable() {
				@Override
				public void run() {
					String result = data
							.getStringExtra("net_response_result");
					JsonParser parser = new JsonParser();
					// Parsed before the response type is checked, so the failure branch parses the
					// result too.
					JsonObject obj = (JsonObject) parser.parse(result);
					// Type 0 is success and type 1 is failure.
					switch (data.getIntExtra("net_response_type", -1)) {
					case 0:// 成功返回
						Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
						if (obj == null) {
							Log.i(TAG, "Invalid response data!");
							return;
						}
						// Download reply: it sets the pager size from firstdate and fills the page
						// for healthinfo.date.
						if ("get_health_data_by_date".equals(data
								.getStringExtra("net_response_api"))) {// 下载
							JsonObject info_obj = obj.get("data")
									.getAsJsonObject();
							Gson gson = new Gson();
							
							final HealthInfo healthinfo = gson.fromJson(info_obj,
									HealthInfo.class);//保存从服务器获取的数据
							/*********************** 界面展示 ****************************/
							UIHandler.getInstance().post(new Runnable() {

								@SuppressLint("InflateParams")
								@Override
								public void run() {
									Log.e("zjw","下载 SUCESS");
									// Page count is the day difference between the first 8
									// characters of firstdate and today. Example: a first record
									// three days ago gives 3, so the pager gets pages 0 to 3 with
									// today at 3.
									int viewpages = HealthUtils.getBetweenDay(
											healthinfo.firstdate.substring(0, 8),
											HealthUtils.todayDate());
									// Stored per mac; setTodaySteps reads it to zero the hours
									// before the first record.
									AppData.getInstance().putString(
											"cur_health_firstdate"
													+ getCurBabay().mac,
											healthinfo.firstdate);
									// Zero or negative means only today exists; on a first visit
									// this also starts the refresh animation on that page.
									if (viewpages <= 0) {
										viewpages = 0;
										if(isFirstCome){
										adapter.onRefresh2((NLPullRefreshView) getCurView()
												.findViewById(
														R.id.refresh_root));
										}
									}
									pagers = viewpages;
									setInitViewPager(pagers);
									
									// These seven fields, in this order, fill the 7-element string
									// arrays that are written here and read back in onPageSelected
									// and healthRefresh.
									String[] stepInfo = { healthinfo.all_steps,//返回上传数据
											healthinfo.title1, healthinfo.title2,
											healthinfo.exaust,
											healthinfo.exe_duration,
											healthinfo.distance,
											healthinfo.rest_duration };
									int[] stepData = HealthUtils//返回上传数据
											.getNetStep(healthinfo);
									if (getCurBabay() != null) {
										Log.e("zjw","getCurBabay().status=" +
													isConnect(getCurBabay().mac));
										// For today with the device connected, the hourly chart
										// comes from the chip (a real-time read plus
										// getTodaySteps) and only the text fields come from the
										// server.
										if (healthinfo.date//是否是当天，当天是否已连接
												.equals(HealthUtils.todayDate())&&isConnect(getCurBabay().mac)) {
											mBluetoothMonitor.readRealStep(getCurBabay().mac);//读取设备实时步数
											getTodaySteps();
											updateViewInfo(healthinfo.date, stepInfo);
										} else {
											updateChart(healthinfo.date, stepData);
											updateViewInfo(healthinfo.date, stepInfo);
										}
									}

									// Past days are cached in two local files, hourly counts and
									// info strings; today is kept only in healthInfo_today because
									// it still changes.
									if (!healthinfo.date//当天数据不保存到本地
											.equals(HealthUtils.todayDate())) {
										HealthUtils.writeStepsToSD_Net(healthinfo.date,
												getCurBabay().mac, stepData);
										HealthUtils.writeStepsToSD(healthinfo.date,
												getCurBabay().mac, stepInfo);
									} else {
										healthInfo_today = healthinfo;
									}

								}
							});

						} else if ("insert_health_data".equals(data
								.getStringExtra("net_response_api"))) {// 上传
							// After a successful upload, a past page is requested again from the
							// server; today's page is left as drawn.
							UIHandler.getInstance().post(new Runnable() {
								@Override
								public void run() {
									Log.e("zjw", "上传 SUCESS");
									if(!cur_date.equals(HealthUtils.todayDate())){
										NetAPI.requestHealthHomeNew(getIdentity(),
												getCurBabay().uid, getCurBabay().mac, cur_date);
									}
								}
							});
						}
						break;

					// The message depends on whether the device is connected. A failed upload only
					// clears isUpData; a failed download with a connected device falls back to
					// reading today from the chip.
					case 1:
						Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
						if(isConnect(getCurBabay().mac)){
							mDialog.showPDautoClose("网络错误，获取数据失败！");
						}else{
							mDialog.showPDautoClose("网络错误，芯片连接异常！");
						}
						if (isUpData){
							isUpData = false;
						}else {
							if(isConnect(getCurBabay().mac)){
							mBluetoothMonitor.readRealStep(getCurBabay().mac);
							getTodaySteps();}
						}
							
						if (!adapter.getIsUpdateFinish()) {
							adapter.refreshSucces((NLPullRefreshView) getCurView()
									.findViewById(R.id.refresh_root));
						}
						break;

					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * Runs only on first arrival. It fills the list with pagers+1 placeholders, installs a new
	 * adapter and jumps to the last page without animation. Example: pagers 3 gives entries 0 to
	 * 3, and mCurView is set to 3 first, so the jump does not move cur_date.
	 */
	private void setInitViewPager(int pagers) {
		if (isFirstCome) {
			mCurView = pagers;
			isInitViewPager = true;
			mDataList = new HealthData();
			for (int i = 0; i <= pagers; i++) {
				mDataList.add(0, cur_date, null);
			}
			adapter = new ViewPagerAdapter(ViewHealth.this,
					mDataList);
			adapter.setHealthRefreshView(ViewHealth.this);
			adapter.setData(mDataList);
			viewpager.setAdapter(adapter);
			// Marks the new adapter as not refreshing, so later getIsUpdateFinish checks do not
			// try to end an animation on it.
			adapter.setUpdateFinish(true);
			viewpager.setCurrentItem(pagers, false);
			isFirstCome = false;
		}
	}

	/**
	 * Posted to the UI thread, and applied to whichever page is current when the post runs.
	 */
	public void updateView(final String date, final HealthInfo healthinfo) {
		UIHandler.getInstance().post(new Runnable() {
			public void run() {
				adapter.updateView(getCurView(), healthinfo);
			}
		});
	}

	/**
	 * For today it prefers the page tagged pagers, even when another page is shown. It falls back
	 * to the current page when no child has that tag. A null steps array draws nothing.
	 */
	public void updateChart(final String date, final int[] steps) {
		if (steps != null) {
			UIHandler.getInstance().post(new Runnable() {
				public void run() {
					if (date.equals(HealthUtils.todayDate())) {
						if(getCurView(pagers)!=null){
						adapter.updateChart(getCurView(pagers), steps, date);
						}else{
						adapter.updateChart(getCurView(), steps, date);
						}
					} else {
						adapter.updateChart(getCurView(), steps, date);
					}
				}
			});
		}
	}

	/**
	 * Same target choice as updateChart, for the text fields.
	 */
	public void updateViewInfo(final String date, final String[] stepsInfo) {
		UIHandler.getInstance().post(new Runnable() {
			public void run() {
				if (date.equals(HealthUtils.todayDate())) {
					if(getCurView(pagers)!=null){
					adapter.updateChartInfo(getCurView(pagers), stepsInfo, date);
					}else{
					adapter.updateChartInfo(getCurView(), stepsInfo, date);
				}
				} else {
					adapter.updateChartInfo(getCurView(), stepsInfo, date);
				}
			}
		});
	}

	/**
	 * Applied only while today's page is the one shown and its view is attached.
	 */
	public void updateTodayCountsSteps(final String date, final int steps) {// 当前步数
		if (cur_date.equals(HealthUtils.todayDate()) && getCurView(pagers) != null) {
			adapter.updateAllStep(getCurView(pagers), steps, date);
		}
	}

	@Override
	public void onClick(View view) {
		// Passed through MonkeyClick, which calls back onClickMonkey with clickid 0.
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.re_turnleft:
				// Index 0 is the oldest day, so left goes back one day; right stops at pagers,
				// which is today.
				if (mCurView != 0) { // 跳到上一页
					viewpager.setCurrentItem(mCurView - 1, true);
				}
				break;
			case R.id.re_turnright:
				if (mCurView != pagers) { // 跳到下一页
					viewpager.setCurrentItem(mCurView + 1, true);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		Log.e("zjw", "arg0="+arg0);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// A swipe ends a pending refresh animation, except during the first load.
		if (!adapter.getIsUpdateFinish()&&!isFirstCome) {
			adapter.refreshSucces((NLPullRefreshView) getCurView().findViewById(
					R.id.refresh_root));
		}
	}

	@Override
	public void onPageSelected(final int arg0) {
		UIHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (mCurView < arg0) {//滑到下一页，日期
					cur_date = HealthUtils.dateAdd(cur_date, 1);
				} else if (mCurView > arg0) {//滑到上一页，日期
					cur_date = HealthUtils.dateAdd(cur_date, -1);
				}
				setmArrow(arg0);//箭头
				mCurView = arg0;
				Log.e("zjw", "arg0=="+arg0+":cur_date="+cur_date+":mCurView=" + mCurView);
				if (isInitViewPager) {//重新加载
					isInitViewPager = false;
				} else {
					// Flip is switched on first and switched off again for past days.
					adapter.setViewFlip((NLPullRefreshView) getCurView().findViewById(
							R.id.refresh_root), true);
					if (cur_date.equals(HealthUtils
							.todayDate())) {
						// Today with a connection is drawn from memory: the total, then the server
						// reply or else the saved hourly chip data. Without a connection it asks
						// the server.
						if(isConnect(getCurBabay().mac)){
							updateTodayCountsSteps(cur_date, todayStep);//重新加载当天步数
							if (healthInfo_today != null) {
								updateView(HealthUtils.todayDate(), healthInfo_today);//重新加载当天其他数据
							} else {
								if(saveTodayStep != null&&saveTodayStep.length>0){
									updateChart(HealthUtils.todayDate(), saveTodayStep);//重新加载当天图
									}
							}
						}else{
								NetAPI.requestHealthHomeNew(getIdentity(),getCurBabay().uid,getCurBabay().mac,cur_date);
						}
					} else {
						adapter.setViewFlip((NLPullRefreshView) getCurView().findViewById(
								R.id.refresh_root), false);
						// A past day is drawn from disk when both files exist. Otherwise the chart
						// is drawn from the hourly file if that read succeeds, a loading state is
						// shown, and the server is asked.
						int[] steps = new int[24];
						String[] stepsInfo = new String[7];
						if (HealthUtils.readstepsFromSD_Net(cur_date,
								getCurBabay().mac, steps)
								&& HealthUtils.readstepsFromSD(cur_date,
										getCurBabay().mac, stepsInfo)) {
							updateChart(cur_date, steps);//SD卡图表
							updateViewInfo(cur_date, stepsInfo);
							Log.e("zjw", "sd 卡");
						} else {
							if (HealthUtils.readstepsFromSD(cur_date,
									getCurBabay().mac, steps)) {
								updateChart(cur_date, steps);//SD卡图表
							}
							adapter.updateLoading(getCurView());
							NetAPI.requestHealthHomeNew(getIdentity(),
									getCurBabay().uid, getCurBabay().mac, cur_date);
							Log.e("zjw", "Net");
						}
					}
				}
			}
		});
	}

	/**
	 * Left is hidden on the oldest page and right on today's page; both are hidden when there is
	 * only one page.
	 */
	private void setmArrow(int position) {// 箭头
		if (pagers == 0) {//没有历史数据，不显示箭头
			re_turnleft.setVisibility(View.INVISIBLE);
			re_turnright.setVisibility(View.INVISIBLE);
		} else if (position == 0) {
			re_turnleft.setVisibility(View.INVISIBLE);
			re_turnright.setVisibility(View.VISIBLE);
		} else if (position == pagers) {
			re_turnleft.setVisibility(View.VISIBLE);
			re_turnright.setVisibility(View.INVISIBLE);
		} else {
			if (re_turnright.isShown() != true) {
				re_turnright.setVisibility(View.VISIBLE);
			}
			if (re_turnleft.isShown() != true) {
				re_turnleft.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Looks up the attached page whose tag equals mCurView.
	 */
	public View getCurView() {
		return viewpager.findViewWithTag(mCurView);
	}

	public View getCurView(int index) {
		return viewpager.findViewWithTag(index);
	}

	public int getCurViewIdx() {
		return mCurView;
	}

	/**
	 * The avatar is taken from a stored file whose path is built from MD5 hashes of the phone
	 * number and of phone plus mac. A baby_icon of "1" to "6" replaces it with a built-in image,
	 * and the default icon is used when nothing loads. The image is rounded with a radius of half
	 * its width.
	 */
	public void updateTittleView() {
		// 用户选中的宝宝信息
		String baby_nickname = "";
		Bitmap bmp_avatar = null;// 宝宝头像
		Bitmap bmp_avatar_rounde = null;
		BabyInfo babyInfo = (BabyInfo) Constants
				.getObject("obj_cur_baby_info");
		if (babyInfo != null) {
			String pid = AppData.getInstance().getString("user_phone");// 宝宝图片映射文件名称
			String dir_path = AppContext.getInstance().getDirectoryManager()
					.getDirPath(DirType.USER)
					+ File.separator
					+ MD5Utils.getMD5(pid)
					+ File.separator + MD5Utils.getMD5(pid + babyInfo.mac) + ".jpg";
			bmp_avatar = BitmapFactory.decodeFile(dir_path);
			// 如果宝宝头像存在
			String baby_Icon = babyInfo.baby_icon;// 宝宝缩略图
			if (baby_Icon.equals("1")) {
				bmp_avatar = ImageUtils.decodeBitmap(getContext(),
						R.drawable.babyicon1, -1, -1);
			} else if (baby_Icon.equals("2")) {
				bmp_avatar = ImageUtils.decodeBitmap(getContext(),
						R.drawable.babyicon2, -1, -1);
			} else if (baby_Icon.equals("3")) {
				bmp_avatar = ImageUtils.decodeBitmap(getContext(),
						R.drawable.babyicon3, -1, -1);
			} else if (baby_Icon.equals("4")) {
				bmp_avatar = ImageUtils.decodeBitmap(getContext(),
						R.drawable.babyicon4, -1, -1);
			} else if (baby_Icon.equals("5")) {
				bmp_avatar = ImageUtils.decodeBitmap(getContext(),
						R.drawable.babyicon5, -1, -1);
			} else if (baby_Icon.equals("6")) {
				bmp_avatar = ImageUtils.decodeBitmap(getContext(),
						R.drawable.babyicon6, -1, -1);
			} else {
				if (bmp_avatar == null) {
					bmp_avatar = ImageUtils.decodeBitmap(getContext(),
							R.drawable.default_icon, -1, -1);
				}
			}
			if (bmp_avatar != null) {
				bmp_avatar_rounde = ImageUtils.getRoundedBitmap(bmp_avatar,
						bmp_avatar.getWidth() / 2, bmp_avatar.getWidth(),
						bmp_avatar.getHeight());
			} else {
				bmp_avatar_rounde = ImageUtils.decodeBitmap(getContext(),
						R.drawable.default_icon, -1, -1);
			}
			// 宝宝昵称
			if (babyInfo.baby_nickname.length() > 5) {
				baby_nickname = babyInfo.baby_nickname.substring(0, 4) + "...";
			} else {
				baby_nickname = babyInfo.baby_nickname;
			}
		}
		Bar.showTitleView(mRootView, Bar.SHOW_AVARTAR_TEXT, baby_nickname, bmp_avatar_rounde);
	}
	
	/**
	 * Builds {"<date><hour>":count,...} with hours numbered from start_time and padded to two
	 * digits. Example: start_time 1 and steps {5,7} give keys date+"01" and date+"02"; hour 10
	 * stays "10". It returns null for an empty date or empty steps.
	 */
	private String getStepsJson(String date,int start_time,int[] steps) {
		Log.e("zjw","上传日期=="+date);
		String steps_json = null;
		if (!TextUtils.isEmpty(date) && steps != null && steps.length > 0) {
			steps_json = "{";
			for (int i = 0; i < steps.length; i++) {
				int step = steps[i];
				if (i != 0) {
					steps_json += ",";
				}
				String hour = start_time + i + "";
				if(start_time + i < 10){
				 hour = "0" + (start_time + i);
				}
				steps_json += "\"" + date + hour + "\"" + ":";
				steps_json += step;
			}
			steps_json += "}";
		}
		Log.e("zjw", "上传：" + steps_json);
		return steps_json;
	}

	
	/************************* 蓝牙协议 *******************************/
	private boolean isRequest = false;// 是否连续向心片请求数据标识
	/**
	 * Send chip blocks to the today chain or the history chain; both are checked under obj or on
	 * the UI thread.
	 */
	private boolean isRequestToday = false;// 是否连续向心片请求数据标识
	private boolean isRequestAll = false;// 是否连续向心片请求数据标识
	/**
	 * Lock shared by writeCallback, dividedStepCallback and getAllSteps around the request flags.
	 */
	public Object obj = new Object();
	/**
	 * Day index and hour offset for readSelStep; the address is day*24+hour. Example: day 3, hour
	 * 12 gives 84.
	 */
	private int weekFlag_All = 0;
	private int hourFlag_All = 0;
	private int weekFlag_Today = 0;
	private int hourFlag_Today = 0;

	private BluetoothMonitor.BluetoothOptCallback mBluetoothOptCallback = new BluetoothMonitor.BluetoothOptCallback() {

		@Override
		public void writeCallback(String mac, String flag, boolean success) {
			Log.e("zjw", "success====" + success+",flag="+flag+",mac="+mac);
			// Only writes whose flag has this prefix change isRequest; a failed write shows a chip
			// error.
			if (flag.startsWith("FF4614")) {
				synchronized (obj) {
					Log.e("zjw", "success====" + success);
					isRequest = success;
					if (!isRequest) {
						mDialog.showPDautoClose("芯片错误，获取数据失败！");
					}
				}
			}
		}

		@Override
		public void realStepCallback(final String mac, final int step, final int dis,
				final int cal) {
			Log.e("zjw", "realStepCallback==" + step);
			UIHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					BabyInfo babyInfo = (BabyInfo) Constants
							.getObject("obj_cur_baby_info");
					if (babyInfo != null&&mac.equals(babyInfo.mac)) {
						todayStep = step;
						updateTodayCountsSteps(cur_date, step);
					}
				}
			});
		}

		@Override
		public void powerCallback(String mac, int battery) {
		}

		@Override
		public void flagCallback(String mac, int flag) {

		}

		@Override
		public void totalStepCallback(String mac, int step) {
		}

		@Override
		public void dividedStepCallback(String mac, int[] steps) {
			synchronized (obj){
				Log.e("zjw", "dividedStepCallback:mac==" + mac +",steps="+ steps);
				BabyInfo babyInfo = (BabyInfo) Constants
						.getObject("obj_cur_baby_info");
				if (babyInfo != null&&mac.equals(babyInfo.mac) && isRequest) {
					for (int i = 0; i < 6; i++) {
						Log.e("zjw", "steps==" + steps[i]);
					}
					isRequest = false;
					if(isRequestAll){
						setAllSteps(mac,steps);
					}
					if(isRequestToday){
						setTodaySteps(mac,steps);
					}
				}
			}
		}

		@Override
		public void timeCallback(String mac, long seconds) {
			BabyInfo babyInfo = (BabyInfo) Constants
					.getObject("obj_cur_baby_info");
			if (babyInfo != null) {
				if (mac.equals(babyInfo.mac)) {
					Log.e("zjw",
							"timeCallback=="
									+ HealthUtils.seconsToDate(seconds / 1000));
				}
			}
		}

		@Override
		public void notifCallback(String mac, String uuid, boolean rst) {
		}

		@Override
		public void readCallback(String mac, String uuid, boolean rst) {
		}
	};

	// 从芯片获取最近几天的历史数据
	private void getAllSteps() {
		synchronized (obj) {
			String getSdLastTime = AppData.getInstance().getString(
					"get_sd_data_" + getCurBabay().mac);
			if (getSdLastTime == null || !getSdLastTime.equals(HealthUtils.todayDate())) {
				stepsDate = new int[] {};
				isRequestAll = true;
				weekFlag_All = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
				hourFlag_All = 0;
				String dateFlag = AppData.getInstance().getString(
						"get_sd_data_" + getCurBabay().mac);//上次从芯片获取的日期
				if (dateFlag != null && !dateFlag.isEmpty()) {
					if (HealthUtils.getBetweenDay(dateFlag, HealthUtils.todayDate()) >= 6) {
						start_Date = HealthUtils.dateAdd(HealthUtils.todayDate(), -6);
					} else {
						start_Date = HealthUtils.dateAdd(dateFlag, 1);
					}
				} else {
					start_Date = HealthUtils.dateAdd(HealthUtils.todayDate(), -6);
				}
				weekFlag_All = Integer.parseInt(HealthUtils.dateGetWeek(start_Date));
				if (weekFlag_All >= 7) {
					weekFlag_All = 0;
				}
				mBluetoothMonitor.readSelStep(getCurBabay().mac, weekFlag_All * 24
						+ hourFlag_All);// 历史数据请求
			}
		}
	}

	/**
	 * Each block adds six hours. When the offset wraps to 0, four blocks make one full day, which
	 * is written to a file, uploaded with hours 01 to 24, and stored as the last read day. The day
	 * index then advances, wrapping 7 to 0, and reading stops once it reaches today's index.
	 */
	private void setAllSteps(final String mac, final int[] steps) {//所有数据
		UIHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				Calendar c = Calendar.getInstance();
				// DAY_OF_WEEK runs from 1 to 7, so this gives 0 to 6, the scale the day index
				// uses.
				int thisday_week = c.get(Calendar.DAY_OF_WEEK) - 1;
				stepsDate = HealthUtils.concat(stepsDate, steps);
				// Example: offset 18 becomes 24 % 24 = 0, which marks the day as complete.
				hourFlag_All = (hourFlag_All + 6) % 24;
				Log.e("zjw","stepsDate=" + stepsDate.length);
				if (hourFlag_All == 0) {// 一天数据读完
					if(weekFlag_All != thisday_week){
						if (HealthUtils.writeStepsToSD(start_Date,
								mac, stepsDate)) {
							isUpData = true;
							Log.e("zjw","上传数据日期："+start_Date);
							String jsonData = getStepsJson(start_Date,1,stepsDate);//上传数据
							NetAPI.requestHealthUploadSteps(getIdentity(),
									getCurBabay().uid, mac, jsonData);
							AppData.getInstance().putString(
									"get_sd_data_" + mac, start_Date);//保存最后获取的时间
							stepsDate = new int[] {};
							start_Date = HealthUtils.dateAdd(start_Date, 1);//现在从芯片获取的日期
							}
						weekFlag_All = (weekFlag_All + 1);// 下一天
						if (weekFlag_All >= 7) {
							weekFlag_All = 0;
						}
					}
				}
				Log.e("zjw", "weekFlag_All="+weekFlag_All+":thisday_week="+thisday_week);
				if (weekFlag_All == thisday_week) {
					isRequestAll = false;
					Log.e("zjw", "历史数据获取完成");
				} else {
					mBluetoothMonitor.readSelStep(mac, weekFlag_All * 24
							+ hourFlag_All);// 历史数据请求
				}
			}
		});
	}

	// 获取当天步数
	private void getTodaySteps() {
		// Posted to the UI thread, where the timeout also runs. It does nothing after leaving or
		// while a read is in progress. If the chip was read this hour it estimates instead;
		// otherwise it starts at hour 0 of today and arms the 15-second timeout.
		UIHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				Log.e("zjw","getTodaySteps");
				if(!isLeave){
					if(!isRequestToday){//正在获取芯片数据，不中断
						if(isThisHours()){//芯片保存过当前的这个时间
							if(!adapter.getIsUpdateFinish()){
								adapter.refreshSucces((NLPullRefreshView) getCurView().findViewById(R.id.refresh_root));
							}
							updateWithOutChip();//不从芯片读取，采用估计数据
						}else{//当前的这个时间没有保存过
							stepsToday = new int[] {};//芯片获取到的一天24小时的steps
							Calendar c = Calendar.getInstance();
							weekFlag_Today = c.get(Calendar.DAY_OF_WEEK) - 1;
							if (weekFlag_Today >= 7) {
								weekFlag_Today = 0;
							}
							hourFlag_Today = 0;
							// A history read in progress blocks a new today read; then only the
							// refresh animation is ended.
							if(!isRequestToday && !isRequestAll){
								isRequestToday = true;
								mBluetoothMonitor.readSelStep(getCurBabay().mac,
										weekFlag_Today * 24 + hourFlag_Today);// 今天24小时历史数据请求
								
								initTimer();
								timer.schedule(mOutTime, 15*1000);
								
							} else if (!adapter.getIsUpdateFinish()) {
								adapter.refreshSucces((NLPullRefreshView) getCurView().findViewById(R.id.refresh_root));
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * True only when the last chip read was in the current hour and the live total is not below
	 * the saved hourly sum. Example: saved hours sum to 500 and todayStep is 480, so false and the
	 * chip is read again.
	 */
	private boolean isThisHours() {
		if(mHourGetChip != null && saveTodayStep != null && saveTodayStep.length > 0){
			int stepcount = 0;
			for (int i = 0; i < saveTodayStep.length; i++) {
				stepcount +=  saveTodayStep[i];
			}
			if(todayStep < stepcount){
				return false;
			}else{
				return (mHourGetChip.equals(HealthUtils.todayHour()));
			}
			
		}else{
			return false;
		}
	}

	/**
	 * Recomputes the last slot, the current hour, as the live total minus the earlier hours.
	 * Example: saved {100,200,50} with todayStep 400 gives a last slot of 400-300=100. It then
	 * redraws and uploads.
	 */
	private void updateWithOutChip() {
		int stepcount = 0;
		for (int i = 0; i < saveTodayStep.length-1; i++) {
			stepcount +=  saveTodayStep[i];
		}
		saveTodayStep[saveTodayStep.length-1] = todayStep-stepcount;
		updateChart(HealthUtils.todayDate(), saveTodayStep);//图表更新
		for (int i = 0; i < saveTodayStep.length; i++) {
			Log.e("zjw1", i+"="+saveTodayStep[i]);
		}
		isUpData = true;
		String jsonData = getStepsJson(HealthUtils.todayDate(),1,saveTodayStep);//上传数据
		NetAPI.requestHealthUploadSteps(
				getIdentity(), getCurBabay().uid, getCurBabay().mac,
				jsonData);
	}

	/**
	 * Cancels any earlier timer and task first, so only one timeout is pending. The task posts its
	 * check to the UI thread, where getTodaySteps also does its work.
	 */
	private void initTimer() {
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(mOutTime != null){
			mOutTime.cancel();
			mOutTime = null;
		}
		timer = new Timer();
		mOutTime = new TimerTask() {
			@Override
			public void run() {
				UIHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						// Fires only if the read is still running after 15 s and the page is still
						// shown; it clears the flag and starts the read again.
						if(isRequestToday && !isLeave){//卡死
							if(!adapter.getIsUpdateFinish()){
								adapter.refreshSucces((NLPullRefreshView) getCurView().findViewById(R.id.refresh_root));
							}
							isRequestToday = false;
							getTodaySteps();
						}
					}
				});
			}
		};
	}
	
	/**
	 * Blocks are taken only while the day index equals today, and more are requested while the
	 * next offset is before the current hour (0 to 23, from HOUR plus 12 after noon). Example: at
	 * hour 14, blocks at 0, 6 and 12 arrive; the offset reaches 18, so reading stops with 18
	 * values.
	 */
	private void setTodaySteps(final String mac, final int[] steps) {
		UIHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {//steps为6小时的数据
				Log.e("zjw","setTodaySteps");
				Calendar c = Calendar.getInstance();
				int thisday_week = c.get(Calendar.DAY_OF_WEEK)-1;//获取今天星期几
				int thisday_hour = c.get(Calendar.HOUR);
				int am_pm = c.get(Calendar.AM_PM);
				if(am_pm == Calendar.PM){
					thisday_hour = thisday_hour + 12;
				}
				hourFlag_Today = (hourFlag_Today+6);//下一个6小时
				if (weekFlag_Today == thisday_week) {
					stepsToday = HealthUtils.concat(stepsToday, steps);//合并6小时步数
					if (hourFlag_Today < thisday_hour) {
						mBluetoothMonitor.readSelStep(getCurBabay().mac, weekFlag_Today
								* 24 + hourFlag_Today);// 今天6小时历史数据
					} else {
						//去掉首次记录之前的小时数据
							String firstDate = AppData.getInstance().getString(
									"cur_health_firstdate"
											+ getCurBabay().mac, null);
							if(firstDate != null && firstDate.substring(0, 8).
									equals(HealthUtils.todayDate())){
									// Characters 8 to 10 of firstdate are read as the hour of the
									// first record, and the hours before it are zeroed.
									int time = Integer.parseInt(firstDate.substring(8, 10));
									for (int i = 0; i < time; i++) {
										stepsToday[i]=0;
									}
							}
						if (!adapter.getIsUpdateFinish()) {
							adapter.refreshSucces((NLPullRefreshView) getCurView().findViewById(R.id.refresh_root));
						}
						stepsToday = getCurChiphour(stepsToday);
						// Keeps hours 0 through the current hour; at hour 14 that is 15 entries.
						saveTodayStep = Arrays.copyOfRange(stepsToday, 0, thisday_hour+1);
						if(cur_date.equals(HealthUtils.todayDate())){
						updateChart(HealthUtils.todayDate(), stepsToday);//图表更新
							for (int i = 0; i < stepsToday.length; i++) {
								Log.e("zjw1",i+"="+stepsToday[i]);
							}
						}
						mHourGetChip = HealthUtils.todayHour();

						int result[] = new int[thisday_hour];
						System.arraycopy(stepsToday, 0, result, 0, thisday_hour);
						isUpData = true;
						String jsonData = getStepsJson(HealthUtils.todayDate(),1,saveTodayStep);
						NetAPI.requestHealthUploadSteps(getIdentity(), getCurBabay().uid, mac,
								jsonData);
						// Today's read is finished. If yesterday's hourly file cannot be read, the
						// history read starts next.
						isRequestToday = false;

						int[] steps1 = new int[24];
						if(!HealthUtils.readstepsFromSD(HealthUtils.dateAdd(HealthUtils.todayDate(), -1),
										getCurBabay().mac, steps1)){
							getAllSteps();
						}
					}
				}
			}
		});
	}

	/**
	 * Appends one slot, then, when todayStep is positive, sets the slot at the current hour to the
	 * live total minus all earlier hours, floored at 0. Example: at hour 14 with a total of 1000
	 * and earlier hours summing to 800, slot 14 becomes 200; with an earlier sum of 1200 it
	 * becomes 0.
	 */
	private int[] getCurChiphour(int[] step) {// 本地当前小时步数
		int[] curHour={0};
		int[] is = HealthUtils.concat(step, curHour);
		if (todayStep > 0) {
			Calendar c = Calendar.getInstance();
			int thisday_hour = c.get(Calendar.HOUR);
			int am_pm = c.get(Calendar.AM_PM);
			if(am_pm == Calendar.PM){
				thisday_hour = thisday_hour + 12;
			}
			int stepcount = 0;
			for (int i = 0; i < thisday_hour; i++) {
				stepcount +=  is[i];
			}
			if(todayStep-stepcount<=0){
				is[thisday_hour] = 0;
			}else{
				is[thisday_hour] = todayStep-stepcount;
			}
		}
		return is;
	}

	/************************* 蓝牙协议 *******************************/

	@Override
	public void healthRefresh() {//页面刷新实现方法
		// Pull-to-refresh handler. A past day reloads from files or the server; today either
		// connects or asks the server, and also shows the live total when connected.
		Log.e("zjw", "healthRefresh");
		if (!cur_date.equals(HealthUtils.todayDate())) {//历史数据，从SD卡上读
			int[] steps = new int[24];
			String[] stepsInfo = new String[7];
			if (HealthUtils.readstepsFromSD_Net(cur_date,
					getCurBabay().mac, steps)
					&& HealthUtils.readstepsFromSD(cur_date,
							getCurBabay().mac, stepsInfo)) {
				updateChart(cur_date, steps);
				updateViewInfo(cur_date, stepsInfo);
				if (!adapter.getIsUpdateFinish()&&getCurView()!=null) {
					adapter.refreshSucces((NLPullRefreshView) getCurView().findViewById(
									R.id.refresh_root));
				}
				Log.e("zjw", "sd 卡");
			} else {
				if (HealthUtils.readstepsFromSD(cur_date,
						getCurBabay().mac, steps)) {
					updateChart(cur_date, steps);
				}
				NetAPI.requestHealthHomeNew(getIdentity(),
						getCurBabay().uid, getCurBabay().mac, cur_date);
				Log.e("zjw", "Net");
			}
		} else {//当天数据，蓝牙芯片读取信息
			UserInfo userinfo = (UserInfo) Constants
					.getObject("obj_cur_user_info");
			if (userinfo != null && getCurBabay() != null) {
				if (!isConnect(cur_baby) && !isAutoCon(cur_baby)) {
					healthUtils.setDoConnectCallback(this);
					healthUtils.doConnect(cur_baby);
				} else {
					NetAPI.requestHealthHomeNew(getIdentity(),
							getCurBabay().uid, getCurBabay().mac, cur_date);
				}
				if (isConnect(getCurBabay().mac)) {
					updateTodayCountsSteps(cur_date, todayStep);
				}
			}
		}

	}

	@Override
	public void healthRefreshFinish() {
		// Swiping is enabled again once a refresh ends.
		viewpager.setScrollble(true);
	}

	/**
	 * Page data kept both as an ordered list and as two lookups between key and info.
	 */
	public static class HealthData {
		private HashMap<String, HealthInfo> mIdx = new HashMap<String, HealthInfo>();// 对象缓存
		private List<HealthInfo> mDataList = new ArrayList<HealthInfo>();
		private HashMap<HealthInfo, String> mKey = new HashMap<HealthInfo, String>();

		/**
		 * Inserts into the list and both maps. Entries with equal info, null included, share one
		 * mKey entry, so getKey returns the key last added for that info.
		 */
		public void add(int idx, String key, HealthInfo info) {
			mDataList.add(idx, info);
			mIdx.put(key, info);
			mKey.put(info, key);
		}

		/**
		 * Updates only the key lookup; the list, size and getKey are unaffected.
		 */
		public void add(String key, HealthInfo info) {
			mIdx.put(key, info);
		}

		public HealthInfo get(String key) {
			return mIdx.get(key);
		}

		public HealthInfo get(int idx) {
			return mDataList.get(idx);
		}

		public String getKey(int idx) {
			return mKey.get(mDataList.get(idx));
		}

		public int size() {
			return mDataList.size();
		}

		public boolean containsKey(String key) {
			return mIdx.containsKey(key);
		}
	}
}
