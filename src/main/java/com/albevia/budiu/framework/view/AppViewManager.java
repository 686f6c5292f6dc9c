/*
 * Keeps an ordered stack of pages for one activity, creating each page by reflection from the
 * class name in a Request, and tracks which page is primary and which are waiting to finish.
 * install must run first: it finds the container view by id and lets the subclass set itself up,
 * and until then startView and finishView throw. Subclasses decide how pages appear and disappear
 * through onViewStarted, onViewFinished and updateCurView, and call setPrimaryView to move attach,
 * primary and detach calls between pages. saveAllState and restoreAllState record each page's
 * class name and state by position, so the stack can be rebuilt.
 */
package com.albevia.budiu.framework.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.albevia.budiu.framework.animator.PageAnimator;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.UIHandler;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class AppViewManager
{

    private static final String TAG = "AppViewManager";

    /**
     * Passed to every created page's constructor and to onAttach.
     */
    private final Activity mActivity;

    private static final String VIEWS_TAG = TAG + ":views";
    private ViewGroup mContainer;
    private int mContainerResID = 0;
    private boolean mIsSlideable = false;
    private boolean mIsInstalled = false;
    private PageAnimator mPageAnimator = null;
    /**
     * Position is the key used in saved state; after a restore the list can hold null gaps.
     */
    private ArrayList<AppView> mViews = new ArrayList<AppView>();

    private AppView mPrimaryView = null;

    /**
     * Pages that have been asked to finish and are not yet removed; doFinishView takes entries
     * out.
     */
    private HashSet<AppView> mFinishPendingViews = new HashSet<AppView>();

    protected AppViewManager(Activity activity)
    {
        this.mActivity = activity;
    }

    public String getManagerTag()
    {
        return VIEWS_TAG;
    }

    /**
     * Returns the containerId that was set when AppManager's installation
     */
    public int getContainerResID()
    {
        return this.mContainerResID;
    }

    protected int getFragmentContainerId()
    {
        return getContainerResID();
    }


    public Activity getActivity()
    {
        return mActivity;
    }

    /**
     * The class needs a public constructor taking one Context, which receives the activity. Any
     * failure, such as an unknown class, no such constructor, a throwing constructor or a class
     * that is not an AppView, becomes a RuntimeException naming the class.
     */
    private AppView newAppView(String className)
    {
        try
        {
            final Class<?> fragmentClass = Class.forName(className);
            final Constructor<? extends AppView> con = (Constructor<? extends AppView>) fragmentClass.getConstructor(Context.class);
            return con.newInstance(mActivity);
        }
        catch (Exception e)
        {
            throw new RuntimeException("No fragment found : { className="
                    + className + " }");
        }
    }

    public final void startView(Request request)
    {
        startView(request, false);
    }

    /**
     * The new page is attached, pushed on top and left non-primary; making it primary is left to
     * the subclass through setPrimaryView, typically from onViewStarted.
     */
    public final void startView(Request request, boolean isEndNode)
    {
        ensureInstalled();
        AppView view = newAppView(request.getClassName());
        if (view != null)
        {
            view.setRequest(request);
            view.onAttach(mActivity);
            mViews.add(view);
            view.setPrimary(false);
            // Replaces the manager's animator with the new page's, so hasPageAnimator reflects the
            // most recently started page.
            setUpAnimator(view);
            onViewStarted(view);
            if (isEndNode)
                clearViews(view);
        }
    }

    /**
     * Runs 100 ms later on UIHandler, so the start sequence has finished first. It walks from the
     * top down because each finish removes an entry: with [A,B,C] and view C, i=2 skips C, i=1
     * removes B giving [A,C], and i=0 removes A, since the size is now 2, giving [C].
     */
    public void clearViews(final AppView view)
    {
        UIHandler.getInstance().post(new Runnable()
        {
            @Override
            public void run()
            {
                for (int i = mViews.size() - 1; i >= 0; i--)
                {
                    AppView f = mViews.get(i);
                    if (f != null && f != view)
                    {
                        throwIfNotInAppViewManager(f);
                        if (!mFinishPendingViews.contains(f))
                            mFinishPendingViews.add(f);
                        onFinishView(f);
                    }
                }
                // Told about the surviving page only after all the others have been finished.
                updateCurView(view);
            }
        }, 100);
    }

    protected abstract void updateCurView(AppView view);

    protected void setUpAnimator(AppView view)
    {
        PageAnimator pageAnimator = null;
        if (view != null)
            pageAnimator = view.onCreatePageAnimator();
        setPageAnimator(pageAnimator);
    }

    /**
     * Throws if not installed or if the view is not on the stack. The view is marked pending and
     * then handed to onFinishView, which subclasses may override to finish it later.
     */
    public final void finishView(AppView view)
    {
        ensureInstalled();
        throwIfNotInAppViewManager(view);
        // HashSet.add ignores duplicates anyway, so the contains check does not change the result.
        if (!mFinishPendingViews.contains(view))
            mFinishPendingViews.add(view);

        onFinishView(view);
    }

    public boolean isInAppViewManager(AppView view)
    {
        return mViews.indexOf(view) >= 0;
    }

    public boolean isFinishPending(AppView view)
    {
        return mFinishPendingViews.contains(view);
    }

    private void throwIfNotInAppViewManager(AppView view)
    {
        if (!isInAppViewManager(view))
            throw new IllegalStateException("View {" + view + "} not currently in AppViewManager.");
    }


    /**
     * Default true, replaced by install's argument. When true, finishing the last page calls the
     * activity's onFinish but keeps that page on the stack.
     */
    private boolean mSticky = true;

    protected void onFinishView(AppView view)
    {
        doFinishView(view);
    }

    /**
     * When the view is the only page, ViewActivity.onFinish is called. If sticky, the page stays,
     * its pending mark is cleared and onViewFinished is not called; if not sticky, it is removed
     * like any other page.
     */
    protected final void doFinishView(AppView view)
    {

        int len = mViews.size();
        int index = mViews.indexOf(view);

        if (len <= 1 && index != -1)
        {
            ((ViewActivity) mActivity).onFinish();
            if (mSticky)
            {
                mFinishPendingViews.remove(view);
                return;
            }
        }

        mViews.remove(index);

        mFinishPendingViews.remove(view);
        onViewFinished(view);
    }

    protected abstract void onViewStarted(AppView view);

    protected abstract void onViewFinished(AppView view);

    private void ensureInstalled()
    {
        if (!isInstalled())
            throw new IllegalStateException("Haven't installed.");
    }

    public AppView getPrimaryView()
    {
        return mPrimaryView;
    }

    /**
     * The old primary is demoted and then detached; the new one is attached before being promoted,
     * because AppFrameLayoutView's promotion path needs its activity. Passing the current primary
     * again does nothing.
     */
    protected final void setPrimaryView(AppView view)
    {
        if (view != mPrimaryView)
        {
            if (mPrimaryView != null)
            {
                mPrimaryView.setPrimary(false);
                mPrimaryView.onDetach();
            }

            if (view != null)
            {
                view.onAttach(getActivity());
                view.setPrimary(true);
            }
            mPrimaryView = view;
        }
    }

    public void onBackPressed()
    {

        // With no primary page, back does nothing here.
        if (mPrimaryView != null)
        {
            if (!mPrimaryView.onBackPressed())
            {
                finishView(mPrimaryView);
            }
        }
    }

    public List<AppView> getViews()
    {
        // Returns the live list, so changes made by callers change the manager's stack.
        return mViews;
    }

    protected void setPageAnimator(PageAnimator pageAnimator)
    {
        this.mPageAnimator = pageAnimator;
    }

    public PageAnimator getPageAnimator()
    {
        return this.mPageAnimator;
    }

    public boolean hasPageAnimator()
    {
        return this.mPageAnimator != null;
    }

    /**
     * Performs the actual installation into the container.
     */
    protected abstract void performInstall(ViewGroup container);

    /**
     * A second call throws. The container is resolved before performInstall, and mIsInstalled is
     * set only after it, so if performInstall throws the manager stays uninstalled.
     */
    public final void install(int containerResID, boolean sticky)
    {
        if (isInstalled())
        {
            throw new IllegalStateException("Already installed!");
        }

        this.mContainerResID = containerResID;
        checkInstallProperties();
        performInstall(this.mContainer);
        this.mIsInstalled = true;
        this.mSticky = sticky;
    }

    private void checkInstallProperties()
    {
        // The id must exist in the activity's current view hierarchy; otherwise a RuntimeException
        // reports the id in hex, and a non-ViewGroup match fails the cast below.
        View container = mActivity.findViewById(mContainerResID);
        if (container == null)
        {
            throw new RuntimeException("No view found for id 0x"
                    + Integer.toHexString(mContainerResID));
        }
        this.mContainer = (ViewGroup) container;
    }

    public boolean isInstalled()
    {
        return this.mIsInstalled;
    }

    public final void setSlideable(boolean slideable)
    {
        this.mIsSlideable = slideable;
    }

    public boolean isSlideable()
    {
        // Both the flag and an animator from the last started page are needed.
        return hasPageAnimator() && this.mIsSlideable;
    }

    /**
     * Each non-null page at position i goes under "v"+i, and its own bundle stores its class name
     * under that same key before saveState adds to it. For [A,B] this gives {"v0":{"v0":A's
     * class,...},"v1":{...}}. Null entries are skipped, and views stays null when there are no
     * pages. The primary page and the pending set are not saved.
     */
    public Parcelable saveAllState()
    {
        AppViewState fms = new AppViewState();

        Bundle views = null;
        for (int i = 0; i < mViews.size(); i++)
        {
            AppView v = mViews.get(i);
            if (v != null)
            {
                if (views == null)
                    views = new Bundle();
                String key = "v" + i;
                Bundle view = new Bundle();
                view.putString(key, v.getClass().getName());
                views.putBundle(key, v.saveState(view));
            }
        }

        fms.mViews = views;
        fms.mIsSlideable = mIsSlideable;

        logState();

        return fms;

    }

    private void logState()
    {
        Log.d(TAG, "STATE AppViewManager[" + mViews.size()
                + "], mIsSlideable[" + mIsSlideable + "]");
    }

    public void restoreAllState(Parcelable state)
    {
        if (state != null)
        {
            // The cast throws if the Parcelable is not an AppViewState.
            AppViewState fms = (AppViewState) state;

            mViews.clear();
            Bundle views = fms.mViews;

            if (views != null)
            {
                Iterable<String> keys = views.keySet();
                // Bundle key order is arbitrary, so each index is parsed from its key and the list
                // is padded with nulls: keys v0 and v2 rebuild [A, null, C]. Keys not starting
                // with "v" are ignored.
                for (String key : keys)
                {
                    if (key.startsWith("v"))
                    {
                        int index = Integer.parseInt(key.substring(1));

                        Bundle data = views.getBundle(key);

                        AppView view = newAppView(data.getString(key));

                        if (view != null)
                        {
                            // Restored pages are attached but not made primary; that is left to
                            // the subclass.
                            view.onAttach(getActivity());
                            view.restoreState(data);
                            while (mViews.size() <= index)
                            {
                                mViews.add(null);
                            }
                            mViews.set(index, view);
                        }
                        else
                        {
                            Log.w(TAG, "Bad view at key " + key);

                        }

                    }
                }
            }

            setSlideable(fms.mIsSlideable);

        }
    }
}
