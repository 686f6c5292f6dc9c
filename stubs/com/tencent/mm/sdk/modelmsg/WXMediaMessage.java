// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage): the message shared to WeChat.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** Content of a message: text, web page or image. */
	public interface IMediaObject {
		/** Whether the object holds what WeChat needs to show it. */
		boolean checkArgs();
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage() {
	}
}
