/*
 * Shows a toast-style text view as its own window through WindowManager, with one instance shared
 * by every makeText call while a static weak reference still reaches it. makeText fills in the
 * text, gravity, offsets and duration, and show adds the view once and arms a delayed FADE_OUT
 * message. HandlerEx turns that message into cancel, which removes the view. HandlerEx uses the
 * no-argument Handler constructor, so the first makeText must run on a thread with a Looper, and
 * fade-outs are delivered there.
 */
package com.albevia.budiu.framework.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.TextView;

import com.albevia.budiubutton.R;

import java.lang.ref.WeakReference;

public class ToastCustom {
    private static final String TAG="ToastCustom";
    private static final int FADE_OUT = 0x01;

    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    /**
     * Weak, so the shared toast can be collected once no caller holds it; makeText then builds a
     * new one.
     */
    private static WeakReference<ToastCustom> mToastReference;
    private Context mContext;
	private TextView mTextView;
    private LayoutInflater mInflater;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private int mDuration = LENGTH_SHORT;
    private boolean mShowing = false;
    private String mContent;
    private int gravity;
    private int x,y;

    private final Handler mHandler = new HandlerEx(this);

    private static class HandlerEx extends Handler {
        /**
         * Strong reference to the toast whose cancel this handler calls.
         */
        private final ToastCustom mToastReference;

        HandlerEx(ToastCustom toast) {
            mToastReference = toast;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    mToastReference.cancel();
                    break;
            }
        }
    }

    private ToastCustom(Context context) {
        initFloatingWindowLayout();
        initFloatingWindow(context);
    }

    
    public static ToastCustom makeText(Context context, String content, int duration) {
    	return makeText(context, content, duration, Gravity.CENTER, 0, 0);
    }
    
    public static ToastCustom makeText(Context context, String content, int duration, int gravity, int xOffset, int yOffset) {
        // Reuses the live instance. On reuse the context argument is ignored, because the toast
        // keeps the application context from when it was created.
        ToastCustom toast = mToastReference == null ? null : mToastReference.get();
        if (toast == null) {
            toast = new ToastCustom(context);
            mToastReference = new WeakReference<ToastCustom>(toast);
        }
        toast.mContent=content;
        toast.gravity=gravity;
        toast.x=xOffset;
        toast.y=yOffset;
        // Any value other than the two constants falls back to short.
        if (duration == LENGTH_LONG || duration== LENGTH_SHORT) {
            toast.mDuration = duration;
        } else {
            toast.mDuration = LENGTH_SHORT;
        }
        
        return toast;
    }

    public static ToastCustom makeText(Context context, int resId, int duration) {
        String content=context.getResources().getString(resId);
        return makeText(context, content, duration);
    }

    private void initFloatingWindowLayout() {
        mLayoutParams = new WindowManager.LayoutParams();
        WindowManager.LayoutParams p = mLayoutParams;
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.format = PixelFormat.TRANSLUCENT;
        p.type = WindowManager.LayoutParams.TYPE_TOAST;
        // Not focusable or touchable, so the toast never takes input and touches reach the windows
        // below it.
        p.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        		| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        		| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        p.token = null;
        p.windowAnimations = android.R.style.Animation_Toast;
    }

    private void initFloatingWindow(Context context) {
        // Keeps the application context rather than the caller's, since the instance is shared
        // across calls.
        mContext = context.getApplicationContext();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mInflater = LayoutInflater.from(mContext);
        mTextView = (TextView) mInflater.inflate(R.layout.toast_text, null);
        mTextView.setText("");
    }

    public void show() {
    	mTextView.setText(mContent);
        // The view is added only once; while it is showing, another show only swaps the text and
        // restarts the timer.
        if (!mShowing) {
        	mLayoutParams.x=x;
        	mLayoutParams.y=y;
        	mLayoutParams.gravity=gravity;
            mWindowManager.addView(mTextView,  mLayoutParams);
            mShowing = true;
        }
        // Short lasts 1500 ms and long 3000 ms. Removing the pending FADE_OUT first means only the
        // latest show's timer fires.
        long durationMillis = mDuration == LENGTH_SHORT ? 1500L : 3000L;
        mHandler.removeMessages(FADE_OUT);
        mHandler.sendEmptyMessageDelayed(FADE_OUT, durationMillis);
    }

    public void cancel() {
        if (mShowing) {
            try {
                // The IllegalArgumentException that WindowManager throws for a view that is not
                // attached is ignored, and the view is then treated as removed.
                mWindowManager.removeView(mTextView);
            } catch (IllegalArgumentException e) {
            	
            }
            mShowing = false;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        cancel();
    }
}
