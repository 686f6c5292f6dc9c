package com.albevia.budiu.framework.animator;

/**
 * Page transition of an AppView. A view that returns one from onCreatePageAnimator() can be
 * slid in and out by its manager; null means no transition.
 */
public interface PageAnimator {

}
