// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.WeiboShareSDK): takes posts as an installed Weibo would and sends its answer back to the activity as a new intent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		// The context is ignored in this stub; the SDK uses it to reach the installed Weibo app.
		return new WeiboShareAPI(appKey);
	}

	private static class WeiboShareAPI implements IWeiboShareAPI {

		private static final String TAG = "WeiboShareAPI";
		private static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
		private static final String EXTRA_ERRMSG = "_weibo_resp_errstr";
		private static final String EXTRA_TRANSACTION = "_weibo_transaction";

		private final String mAppKey;
		private boolean mRegistered = false;

		WeiboShareAPI(String appKey) {
			mAppKey = appKey;
		}

		@Override
		public boolean registerApp() {
			mRegistered = !TextUtils.isEmpty(mAppKey);
			return mRegistered;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERRCODE)) {
				return false;
			}
			SendMessageToWeiboResponse resp = new SendMessageToWeiboResponse();
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 2);
			resp.errMsg = intent.getStringExtra(EXTRA_ERRMSG);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResponse(resp);
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
				String token, WeiboAuthListener listener) {
			if (activity == null || request == null) {
				return false;
			}
			int errCode = 0;
			String errMsg = null;
			WeiboMultiMessage message = request.multiMessage;
			if (!mRegistered) {
				errCode = 2;
				errMsg = "app is not registered";
			} else if (message == null
					|| (message.textObject == null && message.imageObject == null && message.mediaObject == null)) {
				errCode = 2;
				errMsg = "message is empty";
			} else if (TextUtils.isEmpty(token)) {
				// Weibo signs the user in before posting, and the app keeps the new token.
				Bundle values = Oauth2AccessToken.issue();
				if (listener != null) {
					listener.onComplete(values);
				}
			}
			Log.i(TAG, "sendRequest " + request.transaction + ": " + (errMsg == null ? "posted" : errMsg));

			// This stub never opens Weibo or its sign-in page as the SDK does: it answers at once
			// by restarting the calling activity with the result in extras, and it never reads
			// authInfo.
			Intent answer = new Intent(activity, activity.getClass());
			answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			answer.putExtra(EXTRA_ERRCODE, errCode);
			answer.putExtra(EXTRA_ERRMSG, errMsg);
			answer.putExtra(EXTRA_TRANSACTION, request.transaction);
			activity.startActivity(answer);
			return true;
		}
	}
}
