/*
 * Measures, per device mac, how long a reminder has been running and reports the elapsed time
 * through RemindCallback.updateTopRemind each time the mac's TimerRunnable fires. Each RemindTimer
 * starts counting when created; startRemindTimer stops every other timer and resumes the chosen
 * one, so after it at most one is running.
 */
package com.albevia.budiu.app.view.safe.ctrl;

import com.albevia.budiu.framework.utils.TimerRunnable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Remind
{
    private static final String TAG = Remind.class.getSimpleName();
    
    private HashMap<String, RemindTimer> mDeviceRemindTime;
    
    private RemindCallback mRemindCallback;
    
    public interface RemindCallback
    {
        /**
         * 更新 TopTitle 的提醒时间
         * 
         * @param mac
         * @param value
         *            更新值
         */
        void updateTopRemind(String mac, long value);
    }
    
    /**
     * Elapsed time is measured from construction; restart resumes ticking without resetting
     * mStartTime, so a timer stopped and restarted 10 s later still includes those 10 s.
     */
    class RemindTimer implements TimerRunnable.TimerCallback
    {
        private String mMac;
        
        private long mStartTime;
        
        private TimerRunnable mTimer;
        
        public RemindTimer(String mac)
        {
            mMac = mac;
            
            mStartTime = System.currentTimeMillis();
            // Starts ticking at once, so addRemindTimer can leave several timers running until
            // startRemindTimer is called.
            mTimer = new TimerRunnable(30, this);
            mTimer.start();
        }
        
        @Override
        public void onRefrese()
        {
            updateTime(mMac, getRemindTime());
        }
        
        public void stop()
        {
            mTimer.stop();
        }
        
        public void restart()
        {
            mTimer.start();
        }
        
        public boolean isRunning()
        {
            return mTimer.isRunning();
        }
        
        public long getRemindTime()
        {
            return System.currentTimeMillis() - mStartTime;
        }
    }
    
    public Remind(RemindCallback callback)
    {
        mRemindCallback = callback;
        mDeviceRemindTime = new HashMap<String, RemindTimer>();
    }
    
    /**
     * Replaces any timer for the mac, stopping the old one, so the elapsed time begins again from
     * zero.
     */
    public void addRemindTimer(String mac)
    {
        removeRemindTimer(mac);
        mDeviceRemindTime.put(mac, new RemindTimer(mac));
    }
    
    /**
     * Stops all timers except the mac's own, then restarts that one if it was stopped. Returns
     * false, with every timer stopped, when the mac has no timer.
     */
    public boolean startRemindTimer(String mac)
    {
        boolean IsRemding = false;
        final RemindTimer timer = mDeviceRemindTime.get(mac);
        Iterator<Map.Entry<String, RemindTimer>> iter = mDeviceRemindTime.entrySet().iterator();
        while (iter.hasNext())
        {
            final Map.Entry<String, RemindTimer> entry = iter.next();
            RemindTimer other_timer = entry.getValue();
            if (timer != null && other_timer == timer)
            {
                continue;
            }
            other_timer.stop();
        }
        if (timer != null)
        {
            if (!timer.isRunning())
            {
                timer.restart();
            }
            IsRemding = true;
        }
        return IsRemding;
    }
    
    public void removeRemindTimer(String mac)
    {
        RemindTimer timer = mDeviceRemindTime.remove(mac);
        if (timer != null)
        {
            timer.stop();
        }
    }
    
    public boolean isReminding(String mac)
    {
        final RemindTimer timer = mDeviceRemindTime.get(mac);
        return timer != null && timer.isRunning();
    }
    
    public boolean existRemind(String mac)
    {
        final RemindTimer timer = mDeviceRemindTime.get(mac);
        return timer != null;
    }
    
    /**
     * Milliseconds since the timer was created, or 0 for an unknown mac.
     */
    public long getRemindTime(String mac)
    {
        final RemindTimer timer = mDeviceRemindTime.get(mac);
        return timer != null ? timer.getRemindTime() : 0;
    }
    
    private void updateTime(String mac, long value)
    {
        if (mRemindCallback != null)
        {
            mRemindCallback.updateTopRemind(mac, value);
        }
    }
}
