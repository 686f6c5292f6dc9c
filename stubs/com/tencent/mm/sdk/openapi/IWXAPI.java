// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/**
	 * Passes a request or answer WeChat sent in the intent to the handler. The handler also gets the
	 * answers to later sendReq calls.
	 *
	 * @return false when the intent holds nothing from WeChat
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/**
	 * @return whether WeChat took the request; its answer comes later through onResp
	 */
	boolean sendReq(BaseReq req);

	/** API level of the installed WeChat. */
	int getWXAppSupportAPI();
}
