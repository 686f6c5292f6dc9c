// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.ImageObject): image of a Weibo post.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {

	public byte[] imageData;

	public ImageObject() {
	}

	/** Keeps the image JPEG encoded, so the bitmap may be recycled afterwards. */
	public void setImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		imageData = out.toByteArray();
	}
}
