// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.BaseResponse): Weibo's answer to a request.
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {

	/** 0 success, 1 cancelled, 2 failed. */
	public int errCode;
	public String errMsg;
	public String transaction;
}
