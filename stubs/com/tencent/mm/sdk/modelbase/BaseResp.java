// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseResp): WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public static final int ERR_OK = 0;
	public static final int ERR_SENT_FAILED = -3;

	/** ERR_OK when the request was carried out. */
	public int errCode;

	/** The transaction of the request answered. */
	public String transaction;
}
