// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): registers the phone, keeps its alias, and delivers custom messages to the app's receiver when told to, as the push service would.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	/** Broadcast of a custom message, sent to the app's receivers. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** The message's content. */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** The message's extra fields, a JSON object as a string. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

	private static final String PREFS = "jpush_stand_in";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private static boolean sDebugMode = false;
	private static boolean sInited = false;
	private static boolean sStopped = false;
	private static String sRegistrationId = "";
	private static String sAlias;
	private static final Map<Integer, BasicPushNotificationBuilder> sBuilders = new HashMap<Integer, BasicPushNotificationBuilder>();
	private static final AtomicLong sMsgId = new AtomicLong(System.currentTimeMillis());

	public static void setDebugMode(boolean debug) {
		sDebugMode = debug;
	}

	/**
	 * Registers the phone. The registration id is kept, so it stays the same from one start to the
	 * next.
	 */
	public static synchronized void init(Context context) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_REGISTRATION_ID, "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
		sRegistrationId = id;
		sInited = true;
		if (sDebugMode) Log.d(TAG, "init: registration id " + id);
	}

	public static synchronized void stopPush(Context context) {
		sStopped = true;
		if (sDebugMode) Log.d(TAG, "stopPush");
	}

	public static synchronized void resumePush(Context context) {
		sStopped = false;
		if (sDebugMode) Log.d(TAG, "resumePush");
	}

	public static synchronized void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
		sBuilders.put(id, builder);
	}

	/**
	 * Binds the alias to this phone and answers through the callback on the main thread.
	 */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			sAlias = alias;
		}
		if (sDebugMode) Log.d(TAG, "setAlias: " + alias);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, null);
				}
			});
		}
	}

	/**
	 * @return the registration id, or "" before init
	 */
	public static synchronized String getRegistrationID(Context context) {
		return sInited ? sRegistrationId : "";
	}

	/**
	 * Delivers a custom message to the app as the push service does: a broadcast to the app's own
	 * package only. Nothing is delivered before init or while push is stopped.
	 *
	 * @param extras JSON object of extra fields, or null
	 * @return whether the message was delivered
	 */
	public static boolean deliverMessage(Context context, String message, String extras) {
		synchronized (JPushInterface.class) {
			if (!sInited || sStopped) {
				if (sDebugMode) Log.d(TAG, "deliverMessage: push is not running");
				return false;
			}
		}
		String pkg = context.getPackageName();
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.setPackage(pkg);
		intent.addCategory(pkg);
		intent.putExtra(EXTRA_MESSAGE, message);
		if (extras != null) {
			intent.putExtra(EXTRA_EXTRA, extras);
		}
		intent.putExtra(EXTRA_MSG_ID, String.valueOf(sMsgId.incrementAndGet()));
		context.sendBroadcast(intent);
		if (sDebugMode) Log.d(TAG, "deliverMessage: " + message + " " + extras);
		return true;
	}
}
