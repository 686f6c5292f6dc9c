// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.WeiboMultiMessage): the parts of one Weibo post.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;
	public ImageObject imageObject;
	public WebpageObject mediaObject;

	public WeiboMultiMessage() {
	}
}
