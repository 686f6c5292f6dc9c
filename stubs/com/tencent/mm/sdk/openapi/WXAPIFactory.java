// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): takes requests as an installed WeChat would and answers through the app's handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(appId);
	}

	private static class WXApi implements IWXAPI {

		private static final String TAG = "WXApi";
		/** API level the stand-in WeChat reports: one that shares to the timeline. */
		private static final int SUPPORT_API = 0x21020001;

		private final String mAppId;
		private final Handler mMainHandler = new Handler(Looper.getMainLooper());
		private IWXAPIEventHandler mHandler;

		WXApi(String appId) {
			mAppId = appId;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			// The SDK reads the intent and calls the handler; this stub only keeps the handler for
			// the answers to later sendReq calls.
			mHandler = handler;
			// Nothing but this stand-in talks to the app for WeChat, and it answers directly.
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			final BaseResp resp;
			if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				if (send.message == null || send.message.mediaObject == null
						|| !send.message.mediaObject.checkArgs()) {
					Log.w(TAG, "sendReq: message is empty");
					return false;
				}
				resp = new SendMessageToWX.Resp();
				resp.errCode = BaseResp.ERR_OK;
				Log.i(TAG, "sendReq: " + mAppId + " shares to scene " + send.scene + ": " + send.message.title);
			} else if (req instanceof SendAuth.Req) {
				SendAuth.Req auth = (SendAuth.Req) req;
				SendAuth.Resp authResp = new SendAuth.Resp();
				authResp.errCode = BaseResp.ERR_OK;
				authResp.code = UUID.randomUUID().toString().replace("-", "");
				authResp.state = auth.state;
				resp = authResp;
				Log.i(TAG, "sendReq: " + mAppId + " signs in, scope " + auth.scope);
			} else {
				return false;
			}
			resp.transaction = req.transaction;
			final IWXAPIEventHandler handler = mHandler;
			// The SDK opens WeChat; this stub answers by itself on the main thread, and sends no
			// answer if handleIntent was never called.
			if (handler != null) {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.onResp(resp);
					}
				});
			}
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return SUPPORT_API;
		}
	}
}
