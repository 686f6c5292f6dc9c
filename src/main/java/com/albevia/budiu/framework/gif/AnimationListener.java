package com.albevia.budiu.framework.gif;

import android.graphics.Bitmap;

/**
 * Progress of a GifDrawable. Both calls come on the main thread.
 */
public interface AnimationListener {

	/**
	 * A new frame was drawn into bmp.
	 */
	public void onAnimationUpdate(Bitmap bmp);

	/**
	 * One pass through all frames ended. The drawable stops unless setRunning(true) is called here.
	 */
	public void onAnimationCompleted();
}
