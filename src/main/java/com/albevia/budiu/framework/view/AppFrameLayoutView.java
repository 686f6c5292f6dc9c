/*
 * Base page that is itself a FrameLayout and is driven by AppViewManager through the AppView
 * contract. The manager attaches it to an activity, which must be a ViewActivity for startView and
 * the app configuration push, and then setPrimary moves it between active and left. On becoming
 * primary it pushes its soft input mode to the window and its slide flag to the manager before
 * calling onUserActive. onDetach clears the activity, after which startView and the configuration
 * push throw IllegalStateException. Subclasses must supply getIdentity, onUserActive and
 * onUserLeave.
 */
package com.albevia.budiu.framework.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.albevia.budiu.framework.animator.DefaultPageAnimator;
import com.albevia.budiu.framework.animator.PageAnimator;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.UIObservable;

public abstract class AppFrameLayoutView extends FrameLayout implements AppView
{

    public static final String TAG = AppFrameLayoutView.class.getSimpleName();

    /**
     * Set by the manager before onAttach; only held here for getRequest.
     */
    Request mRequest = null;
    /**
     * Starts at 0 and reaches the window only when it changes while attached, or when the view
     * becomes primary.
     */
    int mSoftInputMode = 0;

    /**
     * Defaults to true, unlike the manager's own false; it is copied into the manager each time
     * this view becomes primary.
     */
    boolean mIsSlideable = true;
    private ViewBackPressed mViewBackPressed;

    @Override
    public abstract int getIdentity();

    @Override
    public void updateView(int target, Request data)
    {
        // Forwarded to the observable tagged with this view's identity as the source, alongside
        // the target id.
        mObservable.updateData(getIdentity(), target, data);
    }

    @Override
    public void viewHandle(Request data)
    {
    }

    @Override
    public void netHandle(Request data)
    {
    }

    @Override
    public void setRequest(Request request)
    {
        this.mRequest = request;
    }

    @Override
    public Request getRequest()
    {
        return mRequest;
    }

    @Override
    public void setSlideable(boolean slideable)
    {
        this.mIsSlideable = slideable;
    }

    @Override
    public boolean isSlideable()
    {
        return this.mIsSlideable;
    }

    @Override
    public boolean isEndNode()
    {
        return false;
    }

    public void setSoftInputMode(int mode)
    {
        // Setting the same mode again is a no-op. A new mode is applied right away only if
        // attached; otherwise it waits until the view becomes primary.
        if (mSoftInputMode != mode)
        {
            mSoftInputMode = mode;
            invalidateWindowConfiguration();
        }
    }

    public int getSoftInputMode()
    {
        return mSoftInputMode;
    }

    void invalidateWindowConfiguration()
    {

        // Quietly does nothing when detached, unlike the checkState path, which throws.
        if (mActivity != null)
        {
            mActivity.getWindow().setSoftInputMode(mSoftInputMode);
        }
    }

    private void checkState()
    {
        if (mActivity == null)
        {
            throw new IllegalStateException("Can not perform this action. View "
                    + TAG + " not attached to AppActivity!");
        }
    }

    void invalidateAppConfiguration()
    {
        checkState();
        // The cast throws ClassCastException if the attached activity is not a ViewActivity.
        AppViewManager appFragmentManager = ((ViewActivity) mActivity)
                .getAppViewManager();
        appFragmentManager.setSlideable(mIsSlideable);
    }

    @Override
    public void onAttach(Activity activity)
    {
        this.mActivity = activity;
    }

    @Override
    public ViewActivity getAppViewActivity()
    {
        return (ViewActivity) mActivity;
    }

    @Override
    public void startView(Request request)
    {
        // Passes this view's isEndNode, false here, so the new view is simply added; a subclass
        // returning true makes the manager clear every other view.
        checkState();
        ((ViewActivity) mActivity).getAppViewManager().startView(request,
                isEndNode());
    }

    private Activity mActivity;

    private boolean mIsPrimary = false;

    @Override
    public void setPrimary(boolean isPrimary)
    {
        onSetPrimary(isPrimary);
    }

    /**
     * Only transitions act: false to true applies the window and app configuration and then marks
     * the page active; true to false marks it left. Calling setPrimary(true) twice runs
     * onUserActive once.
     */
    private void onSetPrimary(boolean isPrimary)
    {
        boolean oldPrimaryState = this.mIsPrimary;
        this.mIsPrimary = isPrimary;
        if (!oldPrimaryState && isPrimary)
        {
            invalidateWindowConfiguration();
            // Throws if not attached; AppViewManager.setPrimaryView calls onAttach before
            // setPrimary(true), which meets this precondition.
            invalidateAppConfiguration();
            performUserActive();
        }
        else if (oldPrimaryState && !isPrimary)
        {
            performUserLeave();
        }
    }

    private boolean mIsUserActive = false;

    @Override
    public boolean isUserActive()
    {
        return mIsUserActive;
    }

    private void performUserActive()
    {
        mIsUserActive = true;
        onUserActive();
    }

    private void performUserLeave()
    {
        mIsUserActive = false;
        onUserLeave();
    }

    @Override
    public void onDetach()
    {
        this.mActivity = null;
    }

    @Override
    public PageAnimator onCreatePageAnimator()
    {
        // Returns a non-null shared animator, so after this view starts the manager's
        // hasPageAnimator is true and isSlideable can be true.
        return DefaultPageAnimator.INSTANCE;
    }

    @Override
    public Bundle saveState(Bundle state)
    {
        // Returns the bundle unchanged, so only the class name the manager put in it is saved.
        return state;
    }

    @Override
    public void restoreState(Bundle state)
    {
    }

    @Override
    public boolean onBackPressed()
    {
        // With no handler this returns false, and AppViewManager.onBackPressed then finishes this
        // view.
        return mViewBackPressed != null ? mViewBackPressed.onViewBackPressed()
                : false;
    }

    public AppFrameLayoutView(Context content)
    {
        super(content);
        // mObservable is declared at the bottom, but field initializers run before this
        // constructor body, so it is already non-null here.
        mObservable.registObserver();
    }

    public interface ViewBackPressed
    {
        public boolean onViewBackPressed();
    }

    public void setViewBackPressed(ViewBackPressed viewBackPressed)
    {
        this.mViewBackPressed = viewBackPressed;
    }

    private UIObservable mObservable = new UIObservable();
}
