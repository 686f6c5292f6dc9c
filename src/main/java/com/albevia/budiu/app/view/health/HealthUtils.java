/*
 * Pairs a Bluetooth connect helper for the current baby's device with static helpers for date
 * strings, hourly step arrays and per-day data files. doConnect registers mBluetoothCallback on
 * the shared BluetoothMonitor and schedules a delayed connect. Monitor events then reach the
 * caller through DoConnectCallback, so setDoConnectCallback must be called before those events
 * arrive. The date helpers use local-time yyyyMMdd or yyyyMMddHH strings. Step data lives in files
 * under the user directory, in a folder named from the MD5 of the stored phone and the device mac;
 * writers skip existing files and readers fill caller-supplied arrays.
 */
package com.albevia.budiu.app.view.health;

import android.text.TextUtils;

import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.HealthInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.bluetooth.BluetoothMonitor;
import com.albevia.budiu.app.bluetooth.EnableAutoConn;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.bluetooth.util.BluetoothUtils;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.utils.FileUtil;
import com.albevia.budiu.framework.utils.MD5Utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class HealthUtils {

	/**
	 * Latest rssi seen per discovered mac, filled by the discovery callback; a repeated mac
	 * overwrites its earlier value.
	 */
	HashMap<String, Integer> list = new HashMap<String, Integer>();
	private BluetoothMonitor mBluetoothMonitor;
	private BluetoothUtils mBluetoothUtils;
	/**
	 * Timer and task of the pending delayed connect; doConnect cancels both before scheduling
	 * anew, so at most one connect is pending.
	 */
	private Timer mTimer;
	/**
	 * Mac of the current baby, written on the Timer thread when the delayed task runs.
	 */
	private String mCurMac;
	private TimerTask connTask;

	private DoConnectCallback doConnectCallback;

	public HealthUtils() {
		Log.e("zjw", "HealthUtils()=============================");
	}

	/**
	 * Becomes true when the monitor reports ready for any mac, and nothing in this class sets it
	 * back to false.
	 */
	private boolean isReady;
	public boolean isReady() {
		return isReady;
	}

	/**
	 * Does nothing unless a monitor is available, the mac is not auto-connecting and is not marked
	 * connected. Otherwise it starts the monitor and registers the callback. After 3000 ms on a
	 * Timer thread, it connects to the current baby's mac, which may differ from the argument, and
	 * then stops the monitor. If no current baby is found, the monitor is only stopped.
	 */
	public void doConnect(String mac) {
		// The monitor is fetched lazily from AppContext and then kept; isAutoCon dereferences it,
		// so this must come first.
		if (mBluetoothMonitor == null) {
			mBluetoothMonitor = AppContext.getInstance()
					.getBluetoothMonitor();
		}

		if (mBluetoothMonitor != null && !isAutoCon(mac)
				&& !isConnect(mac)) {
			mBluetoothMonitor.start();
			mBluetoothMonitor.setCallback(mBluetoothCallback);
			Log.e("zjw", "doConnect");
			// A cancelled Timer cannot take new tasks, so the old timer and task are dropped and a
			// fresh Timer is created.
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			if (connTask != null) {
				connTask.cancel();
				connTask = null;
			}

			mTimer = new Timer();
			connTask = new TimerTask() {

				@Override
				public void run() {
					if (mBluetoothMonitor != null) {
						BabyInfo curBaby = HealthUtils.getCurBabay();
						if (curBaby != null) {
							mCurMac = curBaby.mac;
							mBluetoothMonitor.connect(mCurMac, 1);
						}
						mBluetoothMonitor.stop();
						Log.e("zjw", "mCurMac==" + mCurMac);
					}
				}
			};
			mTimer.schedule(connTask, 3000); // 延迟3s执行

		}

	}

	/**
	 * Needs mBluetoothMonitor to be non-null because it is dereferenced directly; doConnect sets
	 * it before calling this.
	 */
	public boolean isAutoCon(String mac) {
		return mBluetoothMonitor.deviceAutoConnState(mac) == EnableAutoConn.ENABLE_STATE_ACTIVATED;
	}

	/**
	 * Reads the stored flag baby_connect_status_<mac>; only the value "1" counts as connected, and
	 * a missing key defaults to "0".
	 */
	public boolean isConnect(String mac) {
		return "1".equals(Constants.getString("baby_connect_status_"
				+ mac, "0"));
	}

	/**
	 * discovery records rssi; connectFailed, disconnect and ready all forward to
	 * doConnectCallback, which must already be set; the other events are ignored.
	 */
	private BluetoothMonitor.BluetoothInfoCallback mBluetoothCallback = new BluetoothMonitor.BluetoothInfoCallback() {
		@Override
		public void rssiInfo(String mac, int rssi, double distance) {
		}

		@Override
		public boolean discovery(String mac, int version, int rssi) {
			if (!TextUtils.isEmpty(mac)) {
				list.put(mac, rssi);
				Log.e("zjw", "mac=" + mac);
			}
			return true;
		}

		@Override
		public void connected(String mac) {
		}

		@Override
		public void connectFailed(String mac) {
			Log.e("zjw", "connectFailed");
			doConnectCallback.doConCallback();
		}

		@Override
		public void disconnect(String mac) {
			doConnectCallback.doConCallback();
		}


		// Serialises ready events so the flag is set and the caller notified one event at a time.
		private Object mReadyLock = new Object();

		@Override
		public void ready(String mac) {
			synchronized (mReadyLock) {
				Log.e("zjw", "ready");
				isReady = true;
				doConnectCallback.doConCallback();
			}
		}

		@Override
		public void disconnectAll() {
		}

		@Override
		public void connectedDevices(ArrayList arrayList) {
		}

		@Override
		public void connectRetryRemind(String mac) {
		}

		@Override
		public void bluetoothON() {
		}

		@Override
		public void bluetoothOFF() {
		}
	};

	/**
	 * 今日日期
	 * 
	 * @return
	 */
	public static String todayDate() {
		// Formats the current moment in the device's default time zone.
		long now_second = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now_second);
		Date date = c.getTime();
		return sdf.format(date);
	}
	
	/**
	 * 当前小时
	 * 
	 * @return
	 */
	public static String todayHour() {
		long now_second = System.currentTimeMillis();
		// "HH" is the 24-hour clock, so 01:xx and 13:xx give the hour suffixes "01" and "13".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now_second);
		Date date = c.getTime();
		return sdf.format(date);
	}

	/**
	 * yyyymmdd to yyyy年mm月dd日
	 * 
	 * @param date
	 * @return
	 */
	public static String dateToDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");

		Calendar c = Calendar.getInstance();
		// Returns null when date cannot be parsed as yyyyMMdd.
		try {
			c.setTimeInMillis(sdf.parse(date).getTime());
			Date dateThis = c.getTime();
			return sdf2.format(dateThis);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 计算yyyymmdd 是星期几
	 * 
	 * @param datetime
	 * @return
	 */
	public static String dateGetWeek(String datetime) {
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();

		try {
			c.setTime(sdf2.parse(datetime));

			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives "0" for
			// Sunday up to "6" for Saturday; null is returned when parsing fails.
			int thisWeek = (c.get(c.DAY_OF_WEEK) - 1);
			return thisWeek + "";

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 获取一天步数数据从0点开始
	 * 
	 * @param steps
	 * @return
	 */
	public int[] getChartSteps(int[] steps) {
		// The result always has 25 entries. Index 0 is a fixed 0 and indices 1 to 24 copy steps[0]
		// to steps[23], so steps needs at least 24 entries.
		int[] getSteps = new int[25];
		for (int i = 0; i < getSteps.length; i++) {
			if (i == 0) {
				getSteps[i] = 0;
			} else {
				getSteps[i] = steps[i - 1];
			}
		}
		return getSteps;
	}

	/**
	 * 两个数组合并
	 * 
	 * @param first
	 * @param second
	 * @return
	 */
	public static int[] concat(int[] first, int[] second) {
		// The copy is padded with zeros to the total length, then second fills the tail; {1,2} and
		// {3} give {1,2,3}.
		int[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/**
	 * 获取当前宝贝
	 * 
	 * @return
	 */
	public static BabyInfo getCurBabay() {
		// Scans babylist for the stored cur_baby_mac; the last matching baby wins. Null is
		// returned when there is no user, no list or no match. A stored cur_baby_mac is expected
		// whenever a list exists, since equals is called on it.
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		String curBabyMac = AppData.getInstance().getString(
				"cur_baby_mac", null);
		BabyInfo babyInfo = null;
		if (userinfo != null && userinfo.babylist != null) {
			for (int i = 0; i < userinfo.babylist.length; i++) {
				if (curBabyMac.equals(userinfo.babylist[i].mac)) {
					babyInfo = userinfo.babylist[i];
				}
			}
		} else {
			babyInfo = null;
		}
		return babyInfo;

	}
	

	/**
	 * 获取步数条目的颜色
	 * 
	 * @param datasteps
	 * @return
	 */
	public static int[] initStepsColors(int[] datasteps) {
		// num is a running total, so each bar is coloured by the cumulative steps up to that hour.
		// The bands run up to 2000, 4000, 6000, 8000 and above 8000 steps. Index 0 always gets the
		// first band, and entries past datasteps.length get 0. For {1500, 1000}, index 1 (total
		// 1500) gets the first band, index 2 (total 2500) the second, and indices 3 to 24 get 0.
		int num = 0;
		int[] getColors = new int[25];

		for (int j = 0; j < getColors.length; j++) {
			// With 25 or more entries the array is read index for index, including datasteps[0] at
			// j = 0; shorter arrays are shifted so index j takes datasteps[j - 1].
			if (datasteps.length >= 25) {
				num += datasteps[j];
			} else {
				if (j > 0 && j <= datasteps.length) {
					num += datasteps[j - 1];
				} else {
					num += 0;
				}
			}
			if (datasteps.length >= j) {
				if (j == 0 || num <= 2000) {
					getColors[j] = 0xff9fe525;
				} else if (num > 2000 && num <= 4000) {
					getColors[j] = 0xff51cecf;
				} else if (num > 4000 && num <= 6000) {
					getColors[j] = 0xff3e67d0;
				} else if (num > 6000 && num <= 8000) {
					getColors[j] = 0xffb921ac;
				} else if (num > 8000) {
					getColors[j] = 0xffe95f5a;
				}
			} else {
				getColors[j] = 0;
			}
		}
		return getColors;
	}

	/**
	 * 获取网络步数
	 * 
	 * @param healthinfo
	 * @return
	 */
	public static int[] getNetStep(HealthInfo healthinfo) {

		// Always returns 24 entries, all 0 when healthinfo or its step_data is null.
		int[] steps = new int[24];
	
		HashMap<String, String> stepMap = new HashMap<String, String>();
		if(healthinfo != null && healthinfo.step_data != null)
		{
		if(healthinfo.step_data.length >0)
		{
			for(int i=0;i<healthinfo.step_data.length;i++)
			{
				// Entries are keyed by title, so a repeated title keeps its last content.
				stepMap.put(healthinfo.step_data[i].title, healthinfo.step_data[i].content);
			}
			
		}
		// Keys are looked up as two-digit hour strings "01" to "24", and hour i lands in steps[i -
		// 1]; title "09" with content "350" sets steps[8] to 350. Content that is not an integer
		// makes parseInt throw NumberFormatException.
		for(int i=1;i<=24;i++)
		{
			String hour;
			if(i < 10)
			{
				hour = "0"+ i;
			}
			else
			{
				hour =""+i;
			}
			if(stepMap.containsKey(hour))
			{
			steps[i-1]= Integer.parseInt((stepMap.get(hour)));
			}
			else
			{
				
				steps[i-1]= 0;
			}
		}
		}

		return steps;
	}

	/**
	 * 在步数数组前补一个0
	 * 
	 * @param dataSteps
	 * @return
	 */
	public static int[] getCurSteps(int[] dataSteps) {
		// Shifts the input right by one behind a leading 0: {5, 7} gives {0, 5, 7}, and an empty
		// input gives {0}.
		int[] getSteps = new int[dataSteps.length+1];
		for (int i = 0; i < getSteps.length; i++) {
			if (dataSteps.length >= i && i != 0) {
				getSteps[i] = dataSteps[i - 1];
			} else {
				getSteps[i] = 0;
			}
		}
		return getSteps;
	}

	/***
	 * 计算两个日期时间差 参数 yyyyMMdd
	 * 
	 * */
	public static int getBetweenDay(String strdate1, String strdate2) {
		// Returns date2 minus date1 in days. Within one year it is the day-of-year difference.
		// When date2 is in a later year, the length of each year from date1's year up to date2's
		// year is added. For example, the last day of a 365-day year to the first day of the next
		// gives 1 − 365 + 365 = 1. When date2 is in an earlier year, the length of each year from
		// date2's year up to date1's year is subtracted. Unparsable input gives 0.
		if (strdate1 == null || strdate2 == null || strdate1.isEmpty()
				|| strdate2.isEmpty()) {
			return 0;
		}
		int days = 0;
		DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {

			Date date1 = sdf.parse(strdate1);
			Date date2 = sdf.parse(strdate2);

			Calendar d1 = new GregorianCalendar();
			d1.setTime(date1);
			Calendar d2 = new GregorianCalendar();
			d2.setTime(date2);
			days = d2.get(Calendar.DAY_OF_YEAR) - d1.get(Calendar.DAY_OF_YEAR);
			System.out.println("days=" + days);

			int y2 = d2.get(Calendar.YEAR);
			int y1 = d1.get(Calendar.YEAR);
			if (y1 < y2) {
				do {
					// The length is read before advancing, so each pass adds the full length of
					// the year being left, 366 for a leap year.
					days += d1.getActualMaximum(Calendar.DAY_OF_YEAR);
					d1.add(Calendar.YEAR, 1);

				} while (d1.get(Calendar.YEAR) != y2);
			} else if (y1 > y2) {
				do {
					days -= d2.getActualMaximum(Calendar.DAY_OF_YEAR);
					d2.add(Calendar.YEAR, 1);
				} while (d2.get(Calendar.YEAR) != y1);
			}
			Log.e("zjw", "days==" + days);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return days;
	}

	/**
	 * 日期转换为秒
	 * 
	 * @param date
	 * @return
	 */
	private static String s_dateToSecons(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			// Milliseconds since the epoch for local midnight of that day, divided by 1000; null
			// when parsing fails.
			return String.valueOf(sdf.parse(date).getTime() / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static long l_dateToSecons(String str) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
		try {
			// Same value as s_dateToSecons but as a long, with 0 on a parse failure.
			return sdf1.parse(str).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/***
	 * 秒转换为日期
	 * 
	 * @param second
	 * @return
	 */
	public static String seconsToDate(long second) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		// Seconds are scaled to milliseconds, and the text uses the default time zone and a
		// 24-hour clock.
		c.setTimeInMillis(second * 1000);
		Date date = c.getTime();
		return sdf.format(date);
	}

	public static String dateAdd(String datetime, int addDays) {
		SimpleDateFormat sdfd = new SimpleDateFormat("yyyyMMdd");
		Calendar canlendar = Calendar.getInstance();
		try {
			// If parsing fails the calendar keeps the current time, so the result is today's date
			// moved by addDays.
			canlendar.setTimeInMillis(sdfd.parse(datetime).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar.add carries across month and year ends, and a negative addDays moves back.
		canlendar.add(canlendar.DATE, addDays);// 日期加addDays天

		Date c_date = canlendar.getTime();
		return sdfd.format(c_date);

	}
	
	/**
	 * Uses the same 24-hour "HH" pattern as todayHour.
	 */
	public static String hourAdd(String time, int addHour) {
		SimpleDateFormat sdfd = new SimpleDateFormat(
				"yyyyMMddHH");
		Calendar canlendar = Calendar.getInstance();
		try {
			canlendar.setTimeInMillis(sdfd.parse(time).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Adding to HOUR carries into the date, so hour 23 plus 2 gives hour 01 of the next day.
		// As in dateAdd, an unparsable time falls back to the current hour.
		canlendar.add(canlendar.HOUR, addHour);// 时间加addHour小时

		Date c_date = canlendar.getTime();
		return sdfd.format(c_date);

	}

	/**
	 * 写步数直到SD卡
	 * 
	 * @param date
	 * @param mac
	 * @param steps
	 * @return
	 */
	public static boolean writeStepsToSD(String date, String mac, int[] steps) {
		boolean flag = true;
		DataOutputStream out = null;

		// The folder uses the MD5 of the stored user_phone and of the mac, so each user and device
		// get their own folder.
		String pid = AppData.getInstance().getString("user_phone");
		String date_path = AppContext.getInstance().getDirectoryManager()
				.getDirPath(DirType.USER)
				+ File.separator
				+ MD5Utils.getMD5(pid)
				+ File.separator + MD5Utils.getMD5(mac) + File.separator + date + ".dat";

		try {
			File file = new File(AppContext.getInstance().getDirectoryManager()
					.getDirPath(DirType.USER)
					+ File.separator
					+ MD5Utils.getMD5(pid) + File.separator + MD5Utils.getMD5(mac));

			// A non-directory at the folder path is removed before mkdirs creates the folder tree.
			if (!file.exists() || !file.isDirectory()) {

				FileUtil.deleteFile(file);
				file.mkdirs();
			}

			File file1 = new File(AppContext.getInstance().getDirectoryManager()
					.getDirPath(DirType.USER)
					+ File.separator
					+ MD5Utils.getMD5(pid)
					+ File.separator
					+ MD5Utils.getMD5(mac)
					+ File.separator
					+ date
					+ ".dat");
			// An existing file is left untouched and the method still returns true, so the first
			// write for a date is kept.
			if (!file1.exists()) {
				out = new DataOutputStream(new FileOutputStream(date_path));
				for (int i = 0; i < steps.length; i++) {
					// Negative counts are stored as 0, and the caller's array is changed in place
					// as well.
					if (steps[i] <= 0) {
						steps[i] = 0;
					}
					// Each value takes 4 big-endian bytes, so the file is 4 * steps.length bytes
					// long.
					out.writeInt(steps[i]);
				}
				Log.e("zjw", "写SD 成功");
				out.close();
			}
		} catch (Exception e) {
			// A failure after the stream opened closes it and deletes the partial file; a failure
			// before that only returns false.
			if (out != null) {
				FileUtil.close(out);
				new File(date_path).delete();
			}

			e.printStackTrace();
			Log.e("zjw", "写SD 失败");
			flag = false;
		}
		return flag;

	}
	
	/**
	 * 写步数直到SD卡 网络步数
	 * 
	 * @param date
	 * @param mac
	 * @param steps
	 * @return
	 */
	public static boolean writeStepsToSD_Net(String date, String mac, int[] steps) {
		// Same rules as the int writeStepsToSD, but under the _net.dat name, so device and network
		// steps for one date go to separate files.
		boolean flag = true;
		DataOutputStream out = null;

		String pid = AppData.getInstance().getString("user_phone");
		String date_path = AppContext.getInstance().getDirectoryManager()
				.getDirPath(DirType.USER)
				+ File.separator
				+ MD5Utils.getMD5(pid)
				+ File.separator + MD5Utils.getMD5(mac) + File.separator + date + "_net.dat";

		try {
			File file = new File(AppContext.getInstance().getDirectoryManager()
					.getDirPath(DirType.USER)
					+ File.separator
					+ MD5Utils.getMD5(pid) + File.separator + MD5Utils.getMD5(mac));

			if (!file.exists() || !file.isDirectory()) {

				FileUtil.deleteFile(file);
				file.mkdirs();
			}

			File file1 = new File(AppContext.getInstance().getDirectoryManager()
					.getDirPath(DirType.USER)
					+ File.separator
					+ MD5Utils.getMD5(pid)
					+ File.separator
					+ MD5Utils.getMD5(mac)
					+ File.separator
					+ date
					+ "_net.dat");
			Log.e("zjw", "file1=="+file1);
			if (!file1.exists()) {
				Log.e("zjw", "写SD Net 开始");
				out = new DataOutputStream(new FileOutputStream(date_path));
				for (int i = 0; i < steps.length; i++) {
					if (steps[i] <= 0) {
						steps[i] = 0;
					}
					out.writeInt(steps[i]);
					
				}
				Log.e("zjw", "写SD Net 成功");
				out.close();
			}
		} catch (Exception e) {
			if (out != null) {
				FileUtil.close(out);
				new File(date_path).delete();
			}

			e.printStackTrace();
			Log.e("zjw", "写SD 失败");
			flag = false;
		}
		return flag;

	}

	/**
	 * 写步数信息直到SD卡
	 * 
	 * @param date
	 * @param mac
	 * @param info
	 * @return
	 */
	public static boolean writeStepsToSD(String date, String mac,
			String[] info) {
		// Stores strings with writeUTF under the _info.dat name, with the same create-once and
		// cleanup rules as the int writer.
		boolean flag = true;
		DataOutputStream out = null;
		String pid = AppData.getInstance().getString("user_phone");
		String date_path = AppContext.getInstance().getDirectoryManager()
				.getDirPath(DirType.USER)
				+ File.separator
				+ MD5Utils.getMD5(pid)
				+ File.separator + MD5Utils.getMD5(mac) + File.separator + date
				+ "_info.dat";
		try {

			File file = new File(AppContext.getInstance().getDirectoryManager()
					.getDirPath(DirType.USER)
					+ File.separator
					+ MD5Utils.getMD5(pid) + File.separator + MD5Utils.getMD5(mac));

			if (!file.exists() || !file.isDirectory()) {

				FileUtil.deleteFile(file);
				file.mkdirs();
			}

			File file1 = new File(AppContext.getInstance().getDirectoryManager()
					.getDirPath(DirType.USER)
					+ File.separator
					+ MD5Utils.getMD5(pid)
					+ File.separator
					+ MD5Utils.getMD5(mac)
					+ File.separator
					+ date
					+ "_info.dat");
			if (!file1.exists()) {
				out = new DataOutputStream(new FileOutputStream(date_path));
				for (int i = 0; i < info.length; i++) {
					// Null or empty entries are stored as "0" and also replaced in the caller's
					// array.
					if (info[i] == null || info[i].isEmpty()) {
						info[i] = "0";
					}
					out.writeUTF(info[i]);
				}
				Log.e("zjw", "写SD 成功");
				out.close();
			}

		} catch (Exception e) {
			if (out != null) {
				FileUtil.close(out);
				new File(date_path).delete();
			}

			e.printStackTrace();
			Log.e("zjw", "写SD 失败");
			flag = false;
		}
		return flag;

	}

	/**
	 * 从用户目录中查找date+".dat"文件内容,并返回到steps参数中
	 * 
	 * @param date
	 * @param mac
	 * @param steps
	 * @return
	 */
	public static boolean readstepsFromSD(String date, String mac, int[] steps) {
		// Returns false for a null date or mac, a missing file, or a file holding fewer than
		// steps.length ints. Values read before a short file ends stay in steps.
		boolean flag = false;
		DataInputStream in = null;

		Log.e("zjw", "date=" + date + ",mac+" + mac);

		if (date == null | mac == null) {
			return flag;
		}

		String pid = AppData.getInstance().getString("user_phone");
		String date_path = AppContext.getInstance().getDirectoryManager()
				.getDirPath(DirType.USER)
				+ File.separator
				+ MD5Utils.getMD5(pid)
				+ File.separator
				+ MD5Utils.getMD5(mac)
				+ File.separator
				+ date
				+ ".dat";

		try {
			in = new DataInputStream(new BufferedInputStream(
					new FileInputStream(date_path)));
			// Reads exactly steps.length ints in file order, so the array must be sized like the
			// one written; any extra data in the file is ignored.
			for (int i = 0; i < steps.length; i++) {
				steps[i] = in.readInt();
			}

			in.close();
			flag = true;
		} catch (Exception e) {
			FileUtil.close(in);
			e.printStackTrace();

		}
		return flag;

	}
	
	/**
	 * 从用户目录中查找date+"_net.dat"文件内容,并返回到steps参数中
	 * 
	 * @param date
	 * @param mac
	 * @param steps
	 * @return
	 */
	public static boolean readstepsFromSD_Net(String date, String mac, int[] steps) {
		// Reads the _net.dat file written by writeStepsToSD_Net, with the same sizing and failure
		// rules as readstepsFromSD.
		boolean flag = false;
		DataInputStream in = null;

		Log.e("zjw", "date=" + date + ",mac+" + mac);

		if (date == null | mac == null) {
			return flag;
		}

		String pid = AppData.getInstance().getString("user_phone");
		String date_path = AppContext.getInstance().getDirectoryManager()
				.getDirPath(DirType.USER)
				+ File.separator
				+ MD5Utils.getMD5(pid)
				+ File.separator
				+ MD5Utils.getMD5(mac)
				+ File.separator
				+ date
				+ "_net.dat";

		try {
			in = new DataInputStream(new FileInputStream(date_path));
			for (int i = 0; i < steps.length; i++) {
				steps[i] = in.readInt();
			}

			in.close();
			flag = true;
		} catch (Exception e) {
			FileUtil.close(in);
			e.printStackTrace();

		}
		return flag;

	}

	/**
	 * 从用户目录中查找date+"_info.dat"文件内容,并返回到stepsInfo参数中
	 * 
	 * @param date
	 * @param mac
	 * @param stepsInfo
	 * @return
	 */
	public static boolean readstepsFromSD(String date, String mac,
			String[] stepsInfo) {
		// Reads one writeUTF string per entry of stepsInfo from the _info.dat file; it returns
		// false on null input, a missing file or too few strings.
		boolean flag = false;
		DataInputStream in = null;

		Log.e("zjw", "date=" + date + ",mac+" + mac);

		if (date == null | mac == null) {
			return flag;
		}
		String pid = AppData.getInstance().getString("user_phone");
		String date_path = AppContext.getInstance().getDirectoryManager()
				.getDirPath(DirType.USER)
				+ File.separator
				+ MD5Utils.getMD5(pid)
				+ File.separator
				+ MD5Utils.getMD5(mac)
				+ File.separator
				+ date
				+ "_info.dat";

		try {
			in = new DataInputStream(new BufferedInputStream(
					new FileInputStream(date_path)));
			for (int i = 0; i < stepsInfo.length; i++) {
				stepsInfo[i] = in.readUTF();
			}

			in.close();
			flag = true;
		} catch (Exception e) {
			FileUtil.close(in);
			e.printStackTrace();

		}
		return flag;

	}

	/**
	 * Undoes the setCallback done in doConnect; does nothing if doConnect never fetched the
	 * monitor.
	 */
	public void reMoveBluetoothCallback() {
		if (mBluetoothMonitor != null) {
			mBluetoothMonitor.removeCallback(mBluetoothCallback);
		}
	}
	
	/**
	 * Receives the connectFailed, disconnect and ready events; set it before doConnect's
	 * connection can produce them.
	 */
	public void setDoConnectCallback(DoConnectCallback listener)
	{
		doConnectCallback = listener;
	}

	/**
	 * One method serves all three events, so the receiver cannot tell them apart from the call
	 * alone.
	 */
	public interface DoConnectCallback {

		public void doConCallback();
	}

}
