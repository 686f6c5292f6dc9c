package com.albevia.budiu.framework.animator;

/**
 * The default slide transition, shared by all pages that use it.
 */
public enum DefaultPageAnimator implements PageAnimator {
	INSTANCE
}
