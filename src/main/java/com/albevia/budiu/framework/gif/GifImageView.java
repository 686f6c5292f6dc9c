package com.albevia.budiu.framework.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows a GifDrawable. A GifDrawable it shows is stopped when another drawable
 * replaces it, so a replaced looping animation does not keep running.
 */
public class GifImageView extends ImageView {

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		Drawable old = getDrawable();
		if (old != drawable && old instanceof GifDrawable) {
			((GifDrawable) old).stop();
		}
		super.setImageDrawable(drawable);
	}
}
