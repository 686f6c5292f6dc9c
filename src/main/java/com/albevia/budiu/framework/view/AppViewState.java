/*
 * Carries one Bundle and one boolean through a Parcel, so the object can be saved and later
 * rebuilt. CREATOR rebuilds it by reading the fields in the same order writeToParcel wrote them.
 */
package com.albevia.budiu.framework.view;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saved state of an AppViewManager: one bundle per page, and the slideable flag.
 */
public class AppViewState implements Parcelable
{
    Bundle mViews;
    boolean mIsSlideable;

    public AppViewState()
    {
    }

    AppViewState(Parcel in)
    {
        // The class's own loader lets parcelables inside the bundle be unmarshalled. The bundle
        // must be read before the flag, as it was written.
        mViews = in.readBundle(AppViewState.class.getClassLoader());
        mIsSlideable = in.readInt() != 0;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeBundle(mViews);
        dest.writeInt(mIsSlideable ? 1 : 0);
    }

    public static final Parcelable.Creator<AppViewState> CREATOR = new Parcelable.Creator<AppViewState>()
    {
        @Override
        public AppViewState createFromParcel(Parcel in)
        {
            return new AppViewState(in);
        }

        @Override
        public AppViewState[] newArray(int size)
        {
            return new AppViewState[size];
        }
    };
}
