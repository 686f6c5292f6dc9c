// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.Oauth2AccessToken): a Weibo sign-in token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.utils.Utility;

public class Oauth2AccessToken {

	/** Seconds a token from the stand-in sign-in stays valid. */
	private static final long EXPIRES_IN = 30L * 24 * 3600;

	private String mUid = "";
	private String mAccessToken = "";
	private String mRefreshToken = "";
	private long mExpiresTime = 0;

	public Oauth2AccessToken() {
	}

	/**
	 * @param expiresIn seconds from now, as a decimal string
	 */
	public Oauth2AccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	/**
	 * Reads a sign-in result (access_token, expires_in, uid, refresh_token).
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken(bundle.getString("access_token", ""),
				bundle.getString("expires_in"));
		token.setUid(bundle.getString("uid", ""));
		token.setRefreshToken(bundle.getString("refresh_token", ""));
		return token;
	}

	/**
	 * What a sign-in with Weibo hands back: a new token.
	 */
	public static Bundle issue() {
		Bundle values = new Bundle();
		values.putString("access_token", Utility.generateGUID().replace("-", ""));
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		return values;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken) && (mExpiresTime == 0 || System.currentTimeMillis() < mExpiresTime);
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public String getToken() {
		return mAccessToken;
	}

	public void setToken(String token) {
		mAccessToken = token;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		mRefreshToken = refreshToken;
	}

	/** Milliseconds since the epoch; 0 when the token does not expire. */
	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
