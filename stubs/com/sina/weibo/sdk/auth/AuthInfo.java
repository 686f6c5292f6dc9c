// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.AuthInfo): the app's Weibo key, redirect url and scope.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	private final String mAppKey;
	private final String mRedirectUrl;
	private final String mScope;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		mAppKey = appKey;
		mRedirectUrl = redirectUrl;
		mScope = scope;
	}

	@Override
	public String toString() {
		return mAppKey + " " + mRedirectUrl + " " + mScope;
	}
}
