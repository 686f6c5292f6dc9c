package com.albevia.budiu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.log.Log;

/**
 * 接收极光推送的透传消息（SOS 被激活）。
 * The message is the activated SOS id; its extra fields may hold "address", where the baby was last
 * seen. Both are stored as "push_sosid" and "push_address", then PUSH_RECEIVE tells the safe tab.
 */
public class PushReceiver extends BroadcastReceiver {

	private static final String TAG = PushReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		String sosid = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		Log.i(TAG, "push message: " + sosid);
		if (TextUtils.isEmpty(sosid)) {
			return;
		}
		String address = null;
		String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		if (!TextUtils.isEmpty(extras)) {
			try {
				address = new JSONObject(extras).optString("address", null);
			} catch (JSONException e) {
				Log.printStackTrace(e);
			}
		}
		Constants.putString("push_sosid", sosid.trim());
		// An SOS without an address clears the one of an earlier SOS.
		Constants.putString("push_address", address);
		context.sendBroadcast(new Intent("com.albevia.budiubutton.action.PUSH_RECEIVE").setPackage(context.getPackageName()));
	}
}
