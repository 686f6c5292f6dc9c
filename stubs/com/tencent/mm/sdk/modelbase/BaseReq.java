// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq): a request the app hands to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** Identifies the request; the answer carries it back. */
	public String transaction;

	/** 1 sign-in, 2 send message, 4 show message from WeChat. */
	public abstract int getType();
}
