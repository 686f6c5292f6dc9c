/*
 * Keeps each device's SOS state in a map guarded by one lock: activateSOS sets ACTIVATING,
 * activateSOSSuccess sets ACTIVATED, cancelSOS sets CANCEL, and cancelSOSSuccess removes the entry
 * so deviceState returns SOS_STATE_INVALID.
 */
package com.albevia.budiu.app.view.safe.ctrl;

import java.util.HashMap;

public class SOS
{
    private final static String TAG = SOS.class.getSimpleName();
    
    public final static int SOS_STATE_INVALID = -1;
    
    public final static int SOS_STATE_CANCEL = 0;
    
    public final static int SOS_STATE_ACTIVATING = 1;
    
    public final static int SOS_STATE_ACTIVATED = 2;
    
    private Object mLock = new Object();
    
    private HashMap<String, Integer> mSOSDevices;
    
    /**
     * Activation time in milliseconds since the epoch, recorded only when activateSOSSuccess gets
     * new_activate true; cancelSOSSuccess does not remove it, so deviceActivateTime can still
     * return it.
     */
    private HashMap<String, Long> mSOSActivate;
    
    public SOS()
    {
        mSOSDevices = new HashMap<String, Integer>();
        mSOSActivate = new HashMap<String, Long>();
    }
    
    public void activateSOS(String mac)
    {
        synchronized (mLock)
        {
            mSOSDevices.put(mac, SOS_STATE_ACTIVATING);
        }
    }
    
    public void activateSOSSuccess(String mac, boolean new_activate)
    {
        synchronized (mLock)
        {
            mSOSDevices.put(mac, SOS_STATE_ACTIVATED);
            if (new_activate)
            {
                mSOSActivate.put(mac, System.currentTimeMillis());
            }
        }
    }
    
    public void cancelSOS(String mac)
    {
        synchronized (mLock)
        {
            mSOSDevices.put(mac, SOS_STATE_CANCEL);
        }
    }
    
    public void cancelSOSSuccess(String mac)
    {
        synchronized (mLock)
        {
            mSOSDevices.remove(mac);
        }
    }
    
    public int deviceState(String mac)
    {
        synchronized (mLock)
        {
            Integer state = mSOSDevices.get(mac);
            // SOS_STATE_INVALID for macs never seen or already cancelled.
            return state == null ? SOS_STATE_INVALID : state;
        }
    }
    
    /**
     * Null when no new activation was ever recorded for the mac.
     */
    public Long deviceActivateTime(String mac)
    {
        synchronized (mLock)
        {
            return mSOSActivate.get(mac);
        }
    }
}
