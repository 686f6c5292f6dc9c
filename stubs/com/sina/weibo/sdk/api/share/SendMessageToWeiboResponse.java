// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.SendMessageToWeiboResponse): Weibo's answer to a post.
package com.sina.weibo.sdk.api.share;

public class SendMessageToWeiboResponse extends BaseResponse {
}
