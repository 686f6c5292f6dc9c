package com.albevia.budiu.framework.animator;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class MyAnimations {

	/**
	 * Rotation about the view centre. It keeps its end angle (fillAfter), so an arrow turned by
	 * 180 degrees stays turned until the next call.
	 */
	public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		return rotate;
	}
}
