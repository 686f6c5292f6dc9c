package com.albevia.budiu.framework.ivcache;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for cached skin images (ImageUtils.getRecyclingDrawable). Setting null drops the
 * view's hold on its drawable, so the cache can let the bitmap go.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
