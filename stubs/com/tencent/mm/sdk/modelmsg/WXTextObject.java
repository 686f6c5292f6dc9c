// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.WXTextObject): text content of a message.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;

	public WXTextObject() {
	}

	@Override
	public boolean checkArgs() {
		return text != null && text.length() > 0;
	}
}
