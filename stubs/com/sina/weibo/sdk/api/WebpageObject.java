// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.WebpageObject): web page link of a Weibo post.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WebpageObject {

	public String identify;
	public String actionUrl;
	public String title;
	public String description;
	public String defaultText;
	public byte[] thumbData;

	public WebpageObject() {
	}

	/** Keeps the thumbnail JPEG encoded. */
	public void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
