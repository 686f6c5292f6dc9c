/*
 * Contract between a page and AppViewManager: the manager attaches and detaches the page, marks it
 * primary, asks it for an animator, saves and restores its state and routes back presses to it,
 * while the page uses startView and getAppViewActivity to reach the activity's manager.
 */
package com.albevia.budiu.framework.view;

import android.app.Activity;
import android.os.Bundle;

import com.albevia.budiu.framework.animator.PageAnimator;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.UIObservableHandler;

public interface AppView extends UIObservableHandler
{
    public void onAttach(Activity activity);

    public void onUserActive();

    public void onUserLeave();

    public void onDetach();

    public PageAnimator onCreatePageAnimator();

    public Bundle saveState(Bundle outState);

    public void restoreState(Bundle bundle);

    /**
     * True means the page handled back; false lets the manager finish it.
     */
    public boolean onBackPressed();


    public void setRequest(Request request);

    public Request getRequest();

    public boolean isUserActive();

    public int getIdentity();

    public void setPrimary(boolean isPrimary);

    public void setSlideable(boolean slideable);

    public boolean isSlideable();

    /**
     * Read when this page starts another; true makes the manager clear every view except the new
     * one.
     */
    public boolean isEndNode();

    public void startView(Request request);

    public ViewActivity getAppViewActivity();
}
