package com.albevia.budiu.framework.view;

/**
 * An Activity that hosts AppView pages through an AppViewManager.
 */
public interface ViewActivity
{
    public AppViewManager getAppViewManager();

    /**
     * Called by the AppViewManager when its last page finishes.
     */
    public void onFinish();
}
