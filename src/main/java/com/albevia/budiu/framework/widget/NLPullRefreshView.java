/*
 * Implements a vertical pull-to-refresh container whose header, inflated in init, starts hidden
 * above the content by a negative top margin. onInterceptTouchEvent takes over a downward drag
 * only when the content child is scrolled to its top; onTouchEvent then feeds drag deltas to
 * doMovement, and on release fling either starts refreshing or slides the header back. Every
 * header motion goes through the shared Scroller: startScroll sets a target, and computeScroll
 * copies the current value into the header's topMargin until the animation ends. Callers drive the
 * progress text with startRefresh and end a refresh with finishRefresh or finishLoad.
 */
package com.albevia.budiu.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.gif.AnimationListener;
import com.albevia.budiu.framework.gif.GifDrawable;
import com.albevia.budiu.framework.gif.GifImageView;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.TimerRunnable;
import com.albevia.budiubutton.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Child index 0 is the header that init adds during construction, ahead of any children added
 * later, so the scrolling content view is expected at index 1.
 */
public class NLPullRefreshView extends LinearLayout {

    private static final String TAG = "LILITH";

   
    private static final String REFRESH_DOWN_TEXT = "下拉更新蓝扣数据";
  
    private static final String REFRESH_DOING_TEXT = "正在更新蓝扣数据";

    private static final String REFRESH_RELEASE_TEXT = "释放更新蓝扣数据";
    //滑动5像素移动
    private static final float MIN_MOVE_DISTANCE = 5;

    enum Status {
        /** 正常状态 */
        NORMAL,
        /** 下拉拖动状态 */
        DRAGGING,
        /** 正在刷新  */
        REFRESHING,
    }

    /**
     * The header's topMargin is the single piece of scroll state: refreshTargetTop hides it, 0
     * shows it fully, and any value above 0 means it was pulled far enough to refresh.
     */
    private View refreshView; // 刷新布局
    private ImageView refreshIndicatorView; // 刷新文本提示图标
    private GifImageView refreshIndicatorView_gif; // 刷新文本提示图标
    private TextView downTextView; // 刷新文本提示
    private TextView timeTextView;
    private RefreshListener refreshListener; // 刷新监听器
    private Scroller scroller; // 滚动者

    private int lastY;
    private Status status = Status.NORMAL; // 当前状态
    /**
     * Given in dip here and turned into pixels once in init; it is negative so it can serve both
     * as the hidden margin and, negated, as the header height.
     */
    private int refreshTargetTop = -50; // 刷新时刷新视图的值
    private boolean isCouldFlip = true;// 是否可以滑动刷新,true可以

    private String downCanRefreshText;
    private String releaseCanRefreshText;
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    
    /**
     * Fake progress percentage shown while refreshing; startRefresh resets it to 0 and the timer
     * raises it.
     */
    private int refreshTime=0;
    private Context mContext;
	 /**
	  * Each tick posts to the UI thread, adds 2 to the percentage and stops at 80, so the text
	  * climbs 2%, 4% … 80% and holds there until finishRefresh writes 100%.
	  */
	 TimerRunnable runnable = new TimerRunnable(1, new TimerRunnable.TimerCallback() {

			@Override
			public void onRefrese() {

				UIHandler.getInstance().post(new Runnable() {

					@Override
					public void run() {
						refreshTime=refreshTime+2;
						timeTextView.setText("已更新"+refreshTime+"%");
						if(refreshTime>=80)
						{
							refreshTime=80;
							runnable.stop();
						}
					}
				});
				// After the first tick the timer interval is set to 40 for all later ticks.
				runnable.setInterval(40);

			}
		});
    public NLPullRefreshView(Context context) {
        super(context);
        mContext=context;
        init();
    }

    public NLPullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        init();
    }


    // 初始化
    private void init() {

        // At density 2.0 the -50 dip default becomes (int)(-100 + 0.5) = -99 px, because the cast
        // truncates toward zero.
        refreshTargetTop = getPixelByDip( mContext, refreshTargetTop);
        scroller = new Scroller(mContext);

        refreshView = LayoutInflater.from(mContext).inflate(
                R.layout.refresh_top_item, null);


        refreshIndicatorView = (ImageView) refreshView
                .findViewById(R.id.indicator);
        refreshIndicatorView_gif = (GifImageView) refreshView
                .findViewById(R.id.indicator_gif);
        downTextView = (TextView) refreshView.findViewById(R.id.refresh_hint);
        timeTextView = (TextView) refreshView.findViewById(R.id.refresh_time);
        // The header height equals -refreshTargetTop, so a top margin of refreshTargetTop pushes
        // it exactly out of sight.
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
                -refreshTargetTop);
        lp.topMargin = refreshTargetTop;
        lp.gravity = Gravity.CENTER;
        addView(refreshView, lp);
        downCanRefreshText = REFRESH_DOWN_TEXT;
        releaseCanRefreshText = REFRESH_RELEASE_TEXT;
		// Shows the stored last-refresh time if there is one, otherwise the current time.
		if(getMacTime()!=null)
			setRefreshTime(getMacTime());
		else
			setRefreshTime(nowTime());

    }

    private String nowTime()
	{
		long nowMillis = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(nowMillis);
		Date date = c.getTime();
		return sdf.format(date);
	}
    /**
     * The time is stored under the value of "cur_baby_mac" followed by "_refresh", so each stored
     * value there keeps its own last-refresh time.
     */
    private void setMacTime(String time){
    	String cur_baby =AppData.getInstance().getString("cur_baby_mac", null);
    	AppData.getInstance().putString(cur_baby+"_refresh", time);
    }
    private String getMacTime(){
    	String cur_baby =AppData.getInstance().getString("cur_baby_mac", null);
    	return AppData.getInstance().getString(cur_baby+"_refresh", null);
    }
  
    private void setRefreshText(String time){
    	Log.i(TAG, "------>setRefreshText");
        timeTextView.setText(time);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 返回false，让子view的MotionEvent第一次执行ACTION_DOWN结束后
        if (status == Status.REFRESHING) {
            return false;
        }

        // With flipping turned off through setCanFlip, every touch is left unhandled.
        if (isCouldFlip) {

        } else {

            return false;
        }

        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "MotionEvent.ACTION_DOWN");
                // 首先拦截down事件,记录y坐标
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i(TAG, "MotionEvent.ACTION_MOVE");
                // deltaY表示移动的距离,大于0表示下拉,小于0表示上拉
                int deltaY = y - lastY;
                doMovement(deltaY);
                lastY = y;
                break;
            // A cancelled gesture is treated like an aborted drag: back to NORMAL and the header
            // slides away.
            case MotionEvent.ACTION_CANCEL:
                status = Status.NORMAL;
                returnInitState();
                break;
            case MotionEvent.ACTION_UP:
                Log.i(TAG, "MotionEvent.ACTION_UP");
                fling();
                break;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int y = (int) event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 首先拦截down事件,记录y坐标
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // deltaY > 0 是向下运动,< 0是向上运动
                int deltaY = y - lastY;
                // lastY is updated on every move, so the 5-pixel threshold applies to a single
                // MOVE event, not to the total distance dragged.
                lastY = y;
                // Only downward moves are intercepted; upward moves and moves of 5 pixels or less
                // stay with the child.
                if (deltaY>MIN_MOVE_DISTANCE) {
                    // 当ListView可见的第一项的top为0时才截取事件，否则交付给ListView
                    if (canScroll()) {
                        Log.i(TAG, "canScroll");
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    private boolean canScroll() {
        if (getChildCount()>1) {
            View childView = getChildAt(1);
            if (childView instanceof ListView) {
                // With no rows, the list's top padding is used, so an empty ListView always counts
                // as being at its top.
                int top = ((ListView) childView).getChildCount() > 0 ? ((ListView) childView).getChildAt(0).getTop() : ((ListView) childView).getListPaddingTop();
                int pad = ((ListView) childView).getListPaddingTop();
                // A 3-pixel tolerance lets a first row sitting a little off its padding still
                // count as scrolled to the top.
                if ((Math.abs(top - pad) < 3
                        && ((ListView) childView).getFirstVisiblePosition() == 0)) {
                    return true;
                } else {
                    return false;
                }
            } else if (childView instanceof ScrollView) {
                if (((ScrollView) childView).getScrollY() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        // When there is no content child, or it is neither a ListView nor a ScrollView, the drag
        // is never intercepted.
        return false;
    }

    private void fling() {
        // 获取当前refreshView的LayoutParams
        LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();

        // A margin above 0 means the whole header has been pulled into view plus some extra.
        if (lp.topMargin > 0) {// 拉到了可以刷新的距离
            // 开始刷新
            status = Status.REFRESHING;
            Log.i(TAG,"fling ----->REFRESHING");
            refresh();
        } else {
            Log.i(TAG,"fling ----->NORMAL");
            status = Status.NORMAL;
            returnInitState();
        }

    }

    private void returnInitState() {
        LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
        int top = lp.topMargin;

        Log.i(TAG,"returnInitState top = " + top);

        // Animates from the current margin by refreshTargetTop; computeScroll clamps each step so
        // the margin never goes above the hidden position's lower bound of refreshTargetTop.
        scroller.startScroll(0, top, 0, refreshTargetTop);
        invalidate();
    }

    // 正在刷新
    private void refresh() {
        Log.i(TAG, " ---> refresh()");
        LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
        int top = lp.topMargin;
        refreshIndicatorView.setVisibility(View.GONE);
        refreshIndicatorView_gif.setVisibility(VISIBLE);
        downTextView.setText(REFRESH_DOING_TEXT);
        // Animates the margin from top back to 0, so an over-pulled header settles fully in view
        // while refreshing.
        scroller.startScroll(0, top, 0, 0 - top);
        invalidate();
        try {
            final GifDrawable startDrawable = new GifDrawable(getContext()
                    .getResources(), R.drawable.refresh_after);

            // Restarting on completion keeps the GIF looping for as long as the refresh lasts.
            startDrawable.addAnimationListener(new AnimationListener() {
                public void onAnimationUpdate(Bitmap bmp) {

                }

                // 播放完成回调
                public void onAnimationCompleted() {

                    startDrawable.setRunning(true);
                }
            });
            refreshIndicatorView_gif.setImageDrawable(startDrawable);

            startDrawable.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }

    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation has finished, which ends the redraw
        // loop started by postInvalidate.
        if (scroller.computeScrollOffset()) {
        	Log.i(TAG, "----->computeScroll()");
            int currY = scroller.getCurrY();
            LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
            // Clamping at refreshTargetTop keeps the header from being moved further up than its
            // hidden position.
            int newTop = Math.max(currY, refreshTargetTop);
            lp.topMargin = newTop;

            refreshView.setLayoutParams(lp);
            postInvalidate();
        }
    }

    private void setLastRefreshTime() {
       if(getMacTime()!=null)
   			setRefreshTime(getMacTime());
   		else
   			setRefreshTime(nowTime());
    }

    // 移动item
    private void doMovement(int moveY) {
        // 正在下拉..
        // moveY大于0是下拉,小于0是上拉
        status = Status.DRAGGING;

        LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();

        float startTop = lp.topMargin;

        int mFlag = refreshTargetTop;// 折算到视图隐藏时,刚好隐藏到上方时的top值.

        // Only 30% of the finger movement reaches the header, so a 10 px move shifts the margin by
        // 3 px, and the int cast truncates the sum.
        float offset = moveY * 0.3f;

        int newTop = (int) (startTop + offset);

        lp.topMargin = newTop;
        refreshView.setLayoutParams(lp);
        refreshView.invalidate();
        invalidate();
        setLastRefreshTime();
        downTextView.setVisibility(View.VISIBLE);
        // 扭转动画
        refreshIndicatorView_gif.setVisibility(GONE);
        refreshIndicatorView.setVisibility(View.VISIBLE);

        // With refreshTargetTop = -99, mFlag / 2 = -49 and the step (mFlag / 2) / 6 = -8, so
        // levels change at -49, -41, -33, -25, -17 and -9, reaching level 7 above -9.
        if (lp.topMargin < mFlag / 2) {
            refreshIndicatorView.setImageLevel(1);
        } else if (lp.topMargin <= mFlag / 2 + Math.abs((mFlag / 2) / 6 * 1)) {
            refreshIndicatorView.setImageLevel(2);
        } else if (lp.topMargin <= mFlag / 2 + Math.abs((mFlag / 2) / 6 * 2)) {
            refreshIndicatorView.setImageLevel(3);
        } else if (lp.topMargin <= mFlag / 2 + Math.abs((mFlag / 2) / 6 * 3)) {
            refreshIndicatorView.setImageLevel(4);
        } else if (lp.topMargin <= mFlag / 2 + Math.abs((mFlag / 2) / 6 * 4)) {
            refreshIndicatorView.setImageLevel(5);
        } else if (lp.topMargin <= mFlag / 2 + Math.abs((mFlag / 2) / 6 * 5)) {
            refreshIndicatorView.setImageLevel(6);
        } else {
            refreshIndicatorView.setImageLevel(7);
        }

        // The hint switches to "release" exactly when fling would start a refresh, since both test
        // topMargin > 0.
        if (lp.topMargin > 0) {
            downTextView.setText(releaseCanRefreshText);
        } else {
            downTextView.setText(downCanRefreshText);
        }

    }
    
    //设置刷新时间
    public void setRefreshTime(String refreshTime) {
        timeTextView.setText("更新于:"+refreshTime);
    }

    // 设置刷新监听器
    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private void refreshTimeBySystem() {
        String dateStr = dateFormat.format(new Date());
        setMacTime(dateStr);
        setRefreshText("更新于:"+dateStr);

    }
    
    /**
     * Stops the fake progress, shows 100%, slides the header back through the same startScroll
     * call as returnInitState and lets touches work again.
     */
    public void finishRefresh() {
        Log.i(TAG, "------->finishRefresh()");
        LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
        int top = lp.topMargin;
        refreshIndicatorView.setVisibility(View.GONE);
        refreshIndicatorView_gif.setVisibility(VISIBLE);
        downTextView.setVisibility(View.VISIBLE);
        scroller.startScroll(0, top, 0, refreshTargetTop);
        invalidate();
        runnable.stop();
        timeTextView.setText("已更新 100%");
        status = Status.NORMAL;
    }
    
    public void startRefresh() {
    	
    	runnable.setImmediate(false);
    	refreshTime=0;
    	runnable.start();
    	

    }
    
    public void finishLoad() {
    	// The first post shows 100% at once; the second, with a 500 delay, then runs
    	// finishRefresh.
    	UIHandler.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				timeTextView.setText("已更新 100%");
			}
		});
    	UIHandler.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				finishRefresh();
			}
		},500);
    }

    public void outoRefresh1() {
    	 LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
    	
        Log.i(TAG, "------->finishRefresh()");
        int top =lp.topMargin;
        refreshIndicatorView.setVisibility(View.GONE);
        refreshIndicatorView_gif.setVisibility(VISIBLE);
        downTextView.setVisibility(View.VISIBLE);
        downTextView.setText(REFRESH_DOING_TEXT);
        invalidate();
        setLastRefreshTime();
        // Scrolls the margin from -50 to 0 in raw pixels without the dip conversion; unlike
        // refresh, it neither changes status nor calls the listener.
        scroller.startScroll(0, -50, 0, 50);
        
        try {
            final GifDrawable startDrawable = new GifDrawable(getContext()
                    .getResources(), R.drawable.refresh_after);

            startDrawable.addAnimationListener(new AnimationListener() {
                public void onAnimationUpdate(Bitmap bmp) {

                }

                // 播放完成回调
                public void onAnimationCompleted() {
                    startDrawable.setRunning(true);
                }
            });
            refreshIndicatorView_gif.setImageDrawable(startDrawable);

            startDrawable.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    //设置可否滑动刷新
    public void setCanFlip(boolean CanFlip) {
        this.isCouldFlip = CanFlip;
    }

    public interface RefreshListener {
        public void onRefresh(NLPullRefreshView view);
    }
    
    public static int getPixelByDip(Context context, final int dip) {
    	final float scale = context.getResources().getDisplayMetrics().density;
    	// Adding 0.5 before the cast rounds positive values to the nearest pixel; negative values
    	// are truncated toward zero instead.
    	return (int) (dip * scale + 0.5f);
    }
}
