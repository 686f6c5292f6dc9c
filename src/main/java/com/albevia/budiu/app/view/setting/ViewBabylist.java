/*
 * Builds and shows the list of babies bound to the current user, read from the `UserInfo` object
 * stored in `Constants` under "obj_cur_user_info". `onCome` applies the skin and then, after a 500
 * ms delay on the UI handler, calls `initBabyList`, which turns each baby into a map row for
 * `BabyListAdapter`. Tapping a row records that baby's mac and sends it to the monitor view before
 * asking the main activity to show that view. When the user has no babies, the main activity is
 * sent to the bind-selection view instead. `changeSkin` and `delSkin` set and clear the same two
 * icons as the view is shown and left.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.bluetooth.BluetoothMonitor;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiubutton.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ViewBabylist extends LVCBase implements View.OnClickListener,
		CallBackClickHandler {
	public static final String TAG = ViewBabylist.class.getSimpleName();
	static final String KEY_NAME = "name";
	static final String KEY_FORWARD = "forward";
	static final String KEY_MAC = "mac";
	static final String KEY_BABY_ICON = "baby_icon";
	static final String KEY_SEX = "sex";
	static final String KEY_AGE = "age";
	static final String KEY_STATE = "state";
	static final String KEY_AVATAR = "avatar";
	static final String KEY_QR = "qr";
	private DialogUtils mDialog = DialogUtils.getInstance();
	private ListView lv_babylist;
	/**
	 * Rows backing the adapter, rebuilt from `babylist` on each `initBabyList` call, so row i
	 * always describes `babylist[i]`.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ImageView img_addIcon, img_right_addbaby;
	private BluetoothMonitor mBluetoothMonitor;

	public ViewBabylist(Context context) {
		super(context);
		setOrientation(VERTICAL);

		setBackgroundResource(R.color.color_white);
	}

	/**
	 * Does nothing if no current user is stored. Runs on the UI thread because it sets the adapter
	 * and the listeners directly.
	 */
	public void initBabyList() {
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		if (userinfo != null) {
			if (!list.isEmpty()) {
				list.clear();
			}
			if (userinfo.babylist != null && userinfo.babylist.length > 0) {
				for (int i = 0; i < userinfo.babylist.length; i++) {
					// Writes the computed age back onto the shared bean as a string, while the map
					// below stores the same value as an int.
					userinfo.babylist[i].baby_age = String.valueOf(getAge(userinfo.babylist[i].baby_birthday));
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(KEY_NAME, userinfo.babylist[i].baby_nickname);
					map.put(KEY_FORWARD, R.drawable.right_grey_icon);
					map.put(KEY_MAC, userinfo.babylist[i].mac);
					map.put(KEY_BABY_ICON, userinfo.babylist[i].baby_icon);
					map.put(KEY_SEX, userinfo.babylist[i].baby_gender);
					map.put(KEY_AGE, getAge(userinfo.babylist[i].baby_birthday));

					// Per-device display status is kept under a key suffixed with the mac and
					// defaults to "0" when unset.
					String status = Constants.getString(
							"baby_show_status" + "_" + userinfo.babylist[i].mac,
							"0");
					map.put(KEY_STATE, status);

					list.add(map);
				}
				BabyListAdapter babyAdapter = new BabyListAdapter(getContext(),list);
				lv_babylist.setAdapter(babyAdapter);
				lv_babylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Reads the user info again at click time and indexes `babylist` by row
						// position; this works because each baby is turned into exactly one row,
						// in the same order.
						UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
						AppData.getInstance().putString("select_baby_mac",userinfo.babylist[position].mac);
						Request rqt = new Request();
						Bundle bind = new Bundle();
						// The inner bundle carries action 104 and the mac; the outer request uses
						// action 2, which `ViewBindlist.viewHandle` also reads the mac from.
						bind.putInt("view_action_type", 104);
						bind.putString("user_baby_mac",userinfo.babylist[position].mac);
						rqt.putExtra("view_action_type", 2);
						rqt.putExtra("view_action_result", bind);
						updateView(R.id.view_monit_baby, rqt);

						// Sent after the monitor view has been given the mac, so the selected baby
						// is already set when the main activity switches to that view.
						Request rqt1 = new Request();
						rqt1.putExtra("view_action_type", 0);
						rqt1.putExtra("view_action_result",R.id.view_monit_baby);
						updateView(R.id.activity_main, rqt1);
					}
				});
			} else {
				// No baby bound yet: switch to the bind selection view
				Request rqt1 = new Request();
				rqt1.putExtra("view_action_type", 0);
				rqt1.putExtra("view_action_result", R.id.view_bind_select);
				updateView(R.id.activity_main, rqt1);
			}

		}
	}

	/**
	 * Returns the age in whole years from a yyyy-MM-dd string, counting birthdays passed, so a
	 * birthday in December of last year gives 0 in January. Null or unparseable input gives 0, as
	 * does a birth year that is this year or later.
	 */
	private int getAge(String birthDay) {
		Date nowDate = new Date();
		Calendar cd = Calendar.getInstance();
		cd.setTime(nowDate);
		int yearNow = cd.get(Calendar.YEAR);
		// Month and day are packed into one comparable number with the zero-based month times 100,
		// e.g. 5 March gives 2*100+5 = 205 and 20 July gives 620. A birthday encoding of 620
		// against today's 205 is greater, so one year is subtracted because that birthday has not
		// yet come.
		int dayNow = cd.get(Calendar.MONTH) * 100 + cd.get(Calendar.DAY_OF_MONTH);
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date birthday = sdf.parse(birthDay);
			cd.setTime(birthday);
			if (cd.get(Calendar.YEAR) < yearNow) {
				return yearNow - cd.get(Calendar.YEAR)
						- (cd.get(Calendar.MONTH) * 100 + cd.get(Calendar.DAY_OF_MONTH) > dayNow ? 1 : 0);
			}
		} catch (Exception ex) {
			Log.i(TAG, ex);
		}
		return 0;
	}

	@Override
	public void init() {
		super.init();

		lv_babylist = (ListView) findViewById(R.id.lv_babylist_as);

		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		findViewById(R.id.re_addbaby_vs).setOnClickListener(this);
		findViewById(R.id.screen).setOnClickListener(this);

		img_addIcon = (ImageView) findViewById(R.id.img_addIcon);
		
		img_right_addbaby = (ImageView) findViewById(R.id.img_right_addbaby);

	}

	@Override
	public void onCome() {
		changeSkin();

		mBluetoothMonitor = AppContext.getInstance().getBluetoothMonitor();
		// `initBabyList` runs 500 ms after the view is shown, on the UI thread.
		UIHandler.getInstance().post(new Runnable() {
			public void run() {
				initBabyList();
			}
		}, 500);

	}

	@Override
	public void viewHandle(Request data) {

	}

	@Override
	public void onLeave() {
		delSkin();
	}

	@Override
	public void netHandle(final Request data) {
		Log.e(TAG, "==" + data);
		if (data != null) {
			int orgID = data.getIntExtra("what_from", -1);
			if (orgID != getIdentity()) {
			}
		}
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin() {
		Bar.showLeftView(this, Bar.SHOW_BUTTON,
				R.drawable.left_white_icon);
		Bar.showTitleView(this, R.string.babylist_settings);
		findViewById(R.id.re_addbaby_vs).setBackgroundResource(R.drawable.item_bg_color_selector);
		img_addIcon.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(),R.drawable.add_icon));
		img_right_addbaby.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(),R.drawable.right_grey_icon));
	}
	
	/**
	 * Drops the two drawables that `changeSkin` sets; `onCome` sets them again through
	 * `changeSkin`.
	 */
	public void delSkin() {
		img_addIcon.setImageDrawable(null);
		img_right_addbaby.setImageDrawable(null);
	}

	/**
	 * `setCompoundDrawables` draws nothing for a drawable without bounds, so the bounds are set to
	 * its minimum size first; the icon goes on the left of the text.
	 */
	public void setTextImag(TextView textview, int icon) {
		Drawable drawable = getResources().getDrawable(icon);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		textview.setCompoundDrawables(drawable, null, null, null);
	}

	@Override
	public void onClick(View view) {
		// Passes this view as the callback, so the click is handled in `onClickMonkey`.
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if (view != null) {
			Request rqt = new Request();
			switch (view.getId()) {
			case R.id.bar_rl_left:
				Log.i(TAG, "onClickMonkey cancel_button");
				// Action 3 to the main activity with no result; the same request is sent by
				// `ViewBindlist` for its back button.
				rqt.putExtra("view_action_type", 3);
				updateView(R.id.activity_main, rqt);
				break;
			case R.id.re_addbaby_vs:
				Log.i(TAG, "onClickMonkey addbaby_button");
				addBaby();
				break;
			}
		}

	}

	private void addBaby() {
		Request rqt1 = new Request();
		rqt1.putExtra("view_action_type", 0);
		rqt1.putExtra("view_action_result", R.id.view_bind_select);
		updateView(R.id.activity_main, rqt1);

	}

}
