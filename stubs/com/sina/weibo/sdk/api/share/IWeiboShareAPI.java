// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.IWeiboShareAPI): the app's handle on Weibo sharing.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {

	boolean registerApp();

	/**
	 * Passes the answer Weibo sent back in the intent to the handler.
	 *
	 * @return false when the intent holds no answer from Weibo
	 */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

	/**
	 * Posts the message. Without a token Weibo signs the user in first and hands the new token to the
	 * listener. The answer comes back to the activity as a new intent.
	 */
	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
			String token, WeiboAuthListener listener);
}
