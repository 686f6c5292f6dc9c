package com.albevia.budiu.framework.view;

import android.app.Activity;
import android.os.Bundle;

import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.UIObservable;
import com.albevia.budiu.framework.ui.UIObservableHandler;

/**
 * Base Activity that hosts AppView pages in one container (see AppViewManager) and takes part in
 * the dispatch by id. A subclass sets its identity before super.onCreate, then installs the
 * manager into its layout and starts the first page.
 */
public abstract class AppViewActivity extends Activity implements ViewActivity, UIObservableHandler
{
    private int mIdentity = -1;

    private UIObservable mObservable;

    private final AppViewManager mAppViewManager = new FrameViewManager(this);

    /**
     * Sets the identity of this activity: its R.id value, the id it is addressed by.
     * @param id R.id.xxx;
     */
    public void setIdentity(int id)
    {
        mIdentity = id;
    }

    /**
     * @return the identity of this activity, R.id.xxx;
     */
    public int getIdentity()
    {
        return mIdentity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mObservable = new UIObservable();
        mObservable.registObserver();
    }

    @Override
    protected void onDestroy()
    {
        if (mObservable != null)
            mObservable.unregistObserver();
        super.onDestroy();
    }

    @Override
    public AppViewManager getAppViewManager()
    {
        return mAppViewManager;
    }

    /**
     * The last page finished: by default the activity finishes.
     */
    @Override
    public void onFinish()
    {
        finish();
    }

    /**
     * Back goes to the primary page first; it finishes the page unless the page handles back.
     */
    @Override
    public void onBackPressed()
    {
        getAppViewManager().onBackPressed();
    }

    @Override
    public void updateView(int target, Request data)
    {
        if (mObservable != null)
            mObservable.updateData(getIdentity(), target, data);
    }
}
