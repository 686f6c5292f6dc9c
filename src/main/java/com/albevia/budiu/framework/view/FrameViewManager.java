package com.albevia.budiu.framework.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The AppViewManager of AppViewActivity: the pages are stacked in the container, only the top one
 * is visible, and the top one is the primary page.
 */
public class FrameViewManager extends AppViewManager
{
    private ViewGroup mContainer;

    public FrameViewManager(Activity activity)
    {
        super(activity);
    }

    @Override
    protected void performInstall(ViewGroup container)
    {
        this.mContainer = container;
    }

    @Override
    protected void onViewStarted(AppView view)
    {
        AppView old = getPrimaryView();
        if (old != null)
            ((View) old).setVisibility(View.GONE);
        View page = (View) view;
        if (page.getParent() != null)
            ((ViewGroup) page.getParent()).removeView(page);
        mContainer.addView(page);
        page.setVisibility(View.VISIBLE);
        setPrimaryView(view);
    }

    @Override
    protected void onViewFinished(AppView view)
    {
        if (mContainer != null)
            mContainer.removeView((View) view);
        showTopView();
    }

    @Override
    protected void updateCurView(AppView view)
    {
        if (view == null || !isInAppViewManager(view))
        {
            showTopView();
            return;
        }
        ((View) view).setVisibility(View.VISIBLE);
        setPrimaryView(view);
    }

    /**
     * Makes the last page of the stack visible and primary; with no page left, none is primary.
     */
    private void showTopView()
    {
        AppView top = null;
        List<AppView> views = getViews();
        for (int i = views.size() - 1; i >= 0 && top == null; i--)
        {
            top = views.get(i);
        }
        if (top != null)
            ((View) top).setVisibility(View.VISIBLE);
        setPrimaryView(top);
    }
}
