/*
 * Runs a settings screen with four on/off switches (message receive, vibration, voice, phone
 * location), each stored as a boolean in AppData. It also has rows for feedback, about us, logout
 * and back. changeSkin loads every flag, defaulting to true, into a field and shows the turn_on or
 * turn_off image for it. Clicks go through MonkeyClick to onClickMonkey, which flips a field,
 * swaps its image and writes it back to AppData. Turning message receive on needs push ids and a
 * confirmation dialog that sends a bind request. Logout sends a network request. Its "user_logout"
 * reply arrives in netHandle, which on success logs the user out, closes the Bluetooth monitor and
 * opens the login view, and on failure shows the server's "data" text as a toast.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.bluetooth.BluetoothMonitor;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.albevia.budiubutton.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * System settings screen: notification, vibration, voice and location switches.
 */

public class ViewSystemSettings extends LVCBase implements View.OnClickListener, CallBackClickHandler {
	public static final String TAG = ViewSystemSettings.class.getSimpleName();
	private ImageView mImgMsgControl, mImgvibration, mImgvoice,mImgphonelocation;
	private DialogUtils mDialog = DialogUtils.getInstance();
	private boolean isMsgReceive,isVibration,isVoice,isPhoneLocationShow;
	/**
	 * Version compared against the device's Android release string in onCome.
	 */
	private String version = "4.1.0";
    /**
     * Set by onCome to true only when version is higher than the device release.
     */
    private boolean isDialogShow;
	
	public ViewSystemSettings(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_white);
	}

	@Override
	public void init() {
		super.init();
		mImgMsgControl = (ImageView) findViewById(R.id.img_receiveMsg_control);
		mImgvibration = (ImageView) findViewById(R.id.img_vibration_control);
		mImgvoice = (ImageView) findViewById(R.id.img_voice_control);
		mImgphonelocation = (ImageView) findViewById(R.id.img_show_phone_lcation_control);
		
		mImgvibration.setOnClickListener(this);
		mImgvoice.setOnClickListener(this);
		mImgphonelocation.setOnClickListener(this);
		
		((RelativeLayout)findViewById(R.id.bar_rl_left)).setOnClickListener(this);
		((ImageView) findViewById(R.id.img_receiveMsg_control)).setOnClickListener(this);
		findViewById(R.id.re_feedback_st).setOnClickListener(this);
		findViewById(R.id.re_aboutus_st).setOnClickListener(this);
		findViewById(R.id.re_quit_acount_vs).setOnClickListener(this);
	}
	
	@Override
	public void onCome() {
		super.onCome();
		changeSkin();
        String curVersion = android.os.Build.VERSION.RELEASE;
        isDialogShow = false;
        // The split pattern escapes the dot because split takes a regex. The two versions are
        // compared part by part only when both have at least three parts. For example, release
        // "4.0.3" against "4.1.0": the major parts are equal, 1 is greater than 0 in the minor
        // part, so the flag is true. A release such as "10" has one part, so the check is skipped
        // and the flag stays false.
        String[] old_m = curVersion.split("\\.");
        String[] new_m = version.split("\\.");
        if(new_m.length >= 3 && old_m.length >= 3){
            if(Integer.valueOf(new_m[0]) > Integer.valueOf(old_m[0])){
                isDialogShow = true;
            }else if(Integer.valueOf(new_m[0]) == Integer.valueOf(old_m[0])){
                if(Integer.valueOf(new_m[1]) > Integer.valueOf(old_m[1])){
                    isDialogShow = true;
                }else if(Integer.valueOf(new_m[1]) == Integer.valueOf(old_m[1])){
                    if(Integer.valueOf(new_m[2]) > Integer.valueOf(old_m[2])){
                        isDialogShow = true;
                    }
                }
            }
        }
	}
	
	@Override
	public void onLeave() {
		super.onLeave();
		// delSkin releases the drawables that changeSkin loaded, and the next onCome loads them
		// again.
		delSkin();
	}
	
	@Override
	public void viewHandle(Request data) {}

	@Override
	public void netHandle(final Request data) {
		if (null == data) {
			return;
		}
		int what = data.getIntExtra("what_from", -1);
		if (what != getIdentity()) {
			return;
		}
		// Responses are matched by API name, and only "user_logout" is handled.
		final String api = data.getStringExtra("net_response_api");
		
		if("user_logout".equals(api)) {
			// The progress dialog opened by the logout click is dismissed before the result is
			// parsed, so it closes whatever the outcome.
			mDialog.DisMissPDnow();
			// Parsing and the follow-up work run as a task sent to ThreadHandler. Toasts are
			// posted back through UIHandler.
			ThreadHandler.getInstance().send(new Runnable() {
				@Override
				public void run() {
					String result = data.getStringExtra("net_response_result");
					JsonParser parser = new JsonParser();
					JsonObject obj = (JsonObject) parser.parse(result);
					// Response type 0 is success and 1 is failure. Any other value falls through
					// with no action.
					switch(data.getIntExtra("net_response_type", -1)) {
					case 0:
						Log.i(TAG,"netHandle NET_RESPONSE_SUCCESS");
						UserInfoUtil.setUserLogined(getContext(),false);
						BluetoothMonitor mBluetoothMonitor = AppContext.getInstance().getBluetoothMonitor();
						// The monitor is closed and its callbacks cleared only when AppContext
						// holds one.
						if (null != mBluetoothMonitor) {
							mBluetoothMonitor.close();
							mBluetoothMonitor.clearCallback();
						}
						Request rqt1 = new Request();
						rqt1.putExtra("view_action_type", 0);
						// Action type 0 with a view id as the result opens that view, here the
						// login screen.
						rqt1.putExtra("view_action_result", R.id.view_login);
						updateView(R.id.activity_main,rqt1);
						break;
					case 1:
						Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
						// A reply that yields no JSON object shows a generic toast instead of a
						// server message.
						if (obj == null) {
							Log.i(TAG,"Invalid response data!");
							UIHandler.getInstance().post(new Runnable() {
								@Override
								public void run() {
									mDialog.showToast("Invalid response data");
								}
							});
							return;
						}
						JsonElement dataElement = obj.get("data");
						// A primitive "data" value is taken as its string and an object or array
						// as its JSON text. An absent or JSON-null value gives null, which isEmpty
						// then suppresses. For example, {"data":"expired"} toasts expired, and
						// {"data":{"c":1}} toasts {"c":1}.
						final String str = (dataElement == null || dataElement.isJsonNull()) ? null
								: (dataElement.isJsonPrimitive() ? dataElement.getAsString() : dataElement.toString());
						UIHandler.getInstance().post(new Runnable() {
							@Override
							public void run() {
								if (!TextUtils.isEmpty(str)) {
									mDialog.showToast(str);
								}
							}
						});
						return;
					default:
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

	public void changeSkin() {
		Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
		Bar.showTitleView(this, R.string.settings);
		findViewById(R.id.re_feedback_st).setBackgroundResource(R.drawable.item_bg_color_selector);
		((ImageView)findViewById(R.id.img_aboutus)).setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.about_setting));
		findViewById(R.id.re_aboutus_st).setBackgroundResource(R.drawable.item_bg_color_selector);
		((ImageView)findViewById(R.id.img_right_feedback)).setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.right_grey_icon));
		((ImageView)findViewById(R.id.img_right_aboutus)).setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.right_grey_icon));
		// Each key defaults to true when absent, so on first use every switch shows as on.
		isVoice = AppData.getInstance().getBoolean("is_voice", true);
		isVibration = AppData.getInstance().getBoolean("is_vibration", true);
		isMsgReceive = AppData.getInstance().getBoolean("is_message_receive", true);
		isPhoneLocationShow = AppData.getInstance().getBoolean("is_phone_location_show", true);
		// Each flag chooses between the turn_off and turn_on image for its switch.
		if(!isVoice) {
			isVoice = false;
			AppData.getInstance().putBoolean("is_voice", isVoice);
			mImgvoice.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.turn_off));
		}else{
			mImgvoice.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.turn_on));
		}
		if(!isVibration) {
			isVibration = false;
			AppData.getInstance().getBoolean("is_vibration",isVibration);
			mImgvibration.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.turn_off));
		}else{
			mImgvibration.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.turn_on));
		}
		if(!isMsgReceive) {
			isMsgReceive = false;
			AppData.getInstance().getBoolean("is_message_receive",isMsgReceive);
			mImgMsgControl.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.turn_off));
		}else{
			mImgMsgControl.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.turn_on));
		}
		if(!isPhoneLocationShow) {
			isPhoneLocationShow = false;
			AppData.getInstance().getBoolean("is_phone_location_show",isPhoneLocationShow);
			mImgphonelocation.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.turn_off));
		}else{
			mImgphonelocation.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.turn_on));
		}
		
	}
	
	public void delSkin() {
		((ImageView)findViewById(R.id.img_aboutus)).setImageDrawable(null);
		((ImageView)findViewById(R.id.img_right_feedback)).setImageDrawable(null);
		((ImageView)findViewById(R.id.img_right_aboutus)).setImageDrawable(null);
		mImgMsgControl.setImageDrawable(null);
		mImgvibration.setImageDrawable(null);
		mImgvoice.setImageDrawable(null);
		mImgphonelocation.setImageDrawable(null);
	}

	@Override
	public void onClick(View view) {
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}
	
	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if (view == null) {
			return;
		}

		Request rqt = new Request();
		// The user info is read on every click but only used by the logout row.
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		switch (view.getId()) {
		case R.id.img_vibration_control:
			// Each of these three switches flips its field, swaps its image and saves the new
			// value at once.
			if(!isVibration) {
				mImgvibration.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.turn_on));
				isVibration = true;
			}else{
				mImgvibration.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.turn_off));
				isVibration = false;
			}
			AppData.getInstance().putBoolean("is_vibration",isVibration);
			break;
		case R.id.img_voice_control:
			if(!isVoice) {
				mImgvoice.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.turn_on));
				isVoice = true;
			}else{
				mImgvoice.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.turn_off));
				isVoice = false;
			}
			AppData.getInstance().putBoolean("is_voice",isVoice);
			break;
		case R.id.img_show_phone_lcation_control:
			if(!isPhoneLocationShow) {
				mImgphonelocation.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.turn_on));
				isPhoneLocationShow = true;
			}else{
				mImgphonelocation.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.turn_off));
				isPhoneLocationShow = false;
			}
			AppData.getInstance().putBoolean("is_phone_location_show",isPhoneLocationShow);
			break;
		case R.id.img_receiveMsg_control:
			// The current baby is read now and captured by the dialog callback, which sends its
			// uid with the bind request.
			final BabyInfo baby = (BabyInfo) Constants.getObject("obj_cur_baby_info");
			if(!isMsgReceive) {
				final String push_id =  Constants.getString("push_userid");
				final String push_channel = Constants.getString("push_channelid");
				// The confirmation dialog appears only when both push ids are non-empty. Otherwise
				// the click changes nothing and the flag stays false.
				if (!TextUtils.isEmpty(push_channel) && !TextUtils.isEmpty(push_id))
				{
					Log.d(TAG, "bind_pusher ----> requestBindPusher");
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
						    // Confirming sends the bind request under this view's identity,
						    // switches the image on, sets the flag and closes the dialog.
						    mDialog.showDialogCB(true,getResources().getString(R.string.system_receiveMsg), getResources().getString(R.string.ok), new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									NetAPI.requestBluetoothBindJPusher(getIdentity(), baby.uid, push_id);
									mImgMsgControl.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(), R.drawable.turn_on));
									isMsgReceive = true;
									// the setting was stored before the user confirmed
									AppData.getInstance().putBoolean("is_message_receive",isMsgReceive);
									mDialog.DisMissDialog();
								}
						    });
						}
					});
				}				
			}else{
				// When the flag is already true, this branch only shows a progress dialog and does
				// not change the flag.
				mDialog.showPDnow("正在更新数据请稍候...");
			}
			AppData.getInstance().putBoolean("is_message_receive",isMsgReceive);
			break;
		case R.id.bar_rl_left:
			// Action type 3 asks the main container to go back.
			rqt.putExtra("view_action_type", 3);
			updateView(R.id.activity_main, rqt);
			break;
		case R.id.re_feedback_st:
			Log.i(TAG,"onClickMonkey feedback_button");
			rqt.putExtra("view_action_type", 0);
			rqt.putExtra("view_action_result", R.id.view_feedback_edit);
			updateView(R.id.activity_main, rqt);
			break;
		case R.id.re_aboutus_st:
			Log.i(TAG,"onClickMonkey aboutus_button");
			rqt.putExtra("view_action_type", 0);
			rqt.putExtra("view_action_result", R.id.view_about_us);
			updateView(R.id.activity_main, rqt);
			break;
		case R.id.re_quit_acount_vs:
			// Logout is requested only when user info exists. The reply returns to netHandle,
			// tagged with this view's identity and the "user_logout" API name.
			if(userinfo != null) {
				mDialog.showPDnow("正在更新数据请稍候...");
				NetAPI.requestBluetoothLogout(getIdentity(), userinfo.uid);
			}
			break;
		}
	}

}
