// Stand-in for the QQ SDK (com.tencent.tauth.Tencent): takes shares and sign-ins as an installed QQ would and answers through the app's listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class Tencent {

	private static final String TAG = "Tencent";
	/** Error code of a request with missing or wrong parameters. */
	private static final int ERROR_PARAM = -6;
	/** Seconds a sign-in stays valid. */
	private static final long EXPIRES_IN = 90L * 24 * 3600;

	private static Tencent sInstance;

	private final String mAppId;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private String mOpenId;
	private String mAccessToken;
	private long mExpiresAt;

	private Tencent(String appId) {
		mAppId = appId;
	}

	/**
	 * One instance per app id, so a sign-in lasts across calls.
	 */
	public static synchronized Tencent createInstance(String appId, Context context) {
		if (sInstance == null || !sInstance.mAppId.equals(appId)) {
			sInstance = new Tencent(appId);
		}
		return sInstance;
	}

	/**
	 * Answers reach the listeners directly, so no activity result belongs to QQ.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && System.currentTimeMillis() < mExpiresAt;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		mOpenId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		mAccessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		mExpiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", mOpenId);
			response.put("access_token", mAccessToken);
			response.put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "login: " + mAppId + ", scope " + scope);
		answer(listener, response, null);
		return 0;
	}

	/**
	 * A web page share (req_type 1) needs a title and a target url.
	 */
	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		String error = null;
		if (TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl"))) {
			error = "title or targetUrl is empty";
		}
		ArrayList<String> images = params.getStringArrayList("imageUrl");
		Log.i(TAG, "shareToQzone: " + params.getString("title") + ", images " + images);
		answerShare(listener, error);
	}

	/**
	 * An image share (req_type 5) needs an existing local image file; any other share a title and a
	 * target url.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		String error = null;
		if (params.getInt("req_type", 1) == 5) {
			String path = params.getString("imageLocalUrl");
			if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
				error = "imageLocalUrl is not a file: " + path;
			}
		} else if (TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl"))) {
			error = "title or targetUrl is empty";
		}
		Log.i(TAG, "shareToQQ: " + params.getString("appName"));
		answerShare(listener, error);
	}

	private void answerShare(IUiListener listener, String error) {
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		answer(listener, response, error == null ? null : new UiError(ERROR_PARAM, error));
	}

	private void answer(final IUiListener listener, final Object response, final UiError error) {
		if (listener == null) {
			return;
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					listener.onError(error);
				} else {
					listener.onComplete(response);
				}
			}
		});
	}
}
