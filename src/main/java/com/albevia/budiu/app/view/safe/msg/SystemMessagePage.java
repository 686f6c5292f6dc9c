/*
 * Shows one scrolling list of system messages inside the message screen. Each Message record
 * becomes a MessageItem with a formatted time, and pull-to-refresh and load-more gestures are
 * handed back to the owning ViewMessage. ViewMessage performs the requests and later calls
 * changeData or onLoad with the results. init must run before changeData, because init inflates
 * the layout and looks up the list. A changeData call with a zero count rebuilds the adapter,
 * while later calls append to the same shared item list. Tapping a row that carries a point opens
 * MapActivity there, unless a row is slid open.
 */
package com.albevia.budiu.app.view.safe.msg;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.albevia.budiu.MapActivity;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.Message;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.widget.XListview.SlidingDeleteListView;
import com.albevia.budiu.framework.widget.XListview.SlidingDeleteSlideView;
import com.albevia.budiubutton.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SystemMessagePage extends LinearLayout implements SlidingDeleteListView.IXListViewListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = SystemMessagePage.class.getSimpleName();
    private Context mcontext;
    private LayoutInflater mInflater;
    /**
     * Row whose buttons are currently exposed; onSlide shrinks it when a different row opens, so
     * at most one row stays open at a time.
     */
    private SlidingDeleteSlideView mLastSlideViewWithStatusOn;
    /**
     * Backing list handed to the adapter by reference; changeData, clearItem and both click
     * handlers read or mutate this same list.
     */
    private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
    private MessageListViewAdapter slideAdapter;
    private SlidingDeleteListView mListView;
    private Handler mHandler;
    /**
     * True while a row is sliding or open; onItemClick ignores taps while it is set, so closing a
     * row does not also open the map.
     */
    private boolean mScrollMode = false;
    private ViewMessage mViewMessage;

    public SystemMessagePage(ViewMessage viewMessage) {
        super(viewMessage.getContext());
        mcontext = viewMessage.getContext();
        mViewMessage = viewMessage;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Builds a row's time label: a today label plus the formatted time when create_time falls on
     * or after local midnight, otherwise a count of days back plus the formatted time. Midnight is
     * found by writing today's date as yyyy-MM-dd and parsing it back, which drops the time of
     * day.
     */
    private String getTimeTxt(long create_time) {
        int year;
        int month;
        int day;
        String time_txt = "";
        Calendar cal = Calendar.getInstance(TimeZone.getDefault(),
                Locale.getDefault());
        cal.getTimeInMillis();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);

        String m = month < 10 ? ("0" + Integer.toString(month)) : Integer
                .toString(month);
        String d = day < 10 ? ("0" + Integer.toString(day)) : Integer
                .toString(day);
        long time_today = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Date date = sdf
                    .parse(year + "-" + m + "-" + d);
            time_today = date.getTime();
            SimpleDateFormat sdf1 = new SimpleDateFormat(
                    getResources().getString(R.string.mmm_hh));
            time_txt = sdf1.format(new Date(create_time));
        } catch (Exception ex) {
            Log.i(TAG, ex);
        }
        String s;
        if (create_time >= time_today) {
            s = getResources().getString(R.string.time) + " " + time_txt;
        } else {
            // number of days before today, rounding partial days up
            int hour = new Long((time_today - create_time + 1000 * 60 * 60 - 1) / 1000 / 60 / 60)
                    .intValue();
            // Example: a message exactly 25 hours before midnight gives hour 25, so day is 1 and
            // the 1-hour remainder bumps it to 2; one millisecond before midnight gives hour 1,
            // day 0, bumped to 1.
            day = hour / 24;
            day += (hour % 24) > 0 ? 1 : 0;
            s = day + getContext().getString(R.string.time_day) + " "
                    + time_txt;
        }
        return s;
    }

    /**
     * Must run before changeData, onLoad or onRefresh, since those dereference the mListView found
     * here.
     */
    void init() {
        LayoutInflater.from(mcontext).inflate(R.layout.message_viewpager_item,
                this, true);
        mHandler = new Handler();
        mListView = (SlidingDeleteListView) findViewById(R.id.message_list);
    }

    /**
     * init_num is the count of items already loaded for this type. Zero replaces the list and
     * builds a fresh adapter; a null messages array then leaves the list empty. Any other value
     * appends to the existing list and relies on an adapter from an earlier zero call. Listeners
     * are reattached on every call, and onLoad ends any running refresh or load-more animation.
     */
    public void changeData(Message[] messages, int init_num) {
        if (init_num == 0) {
            mMessageItems.clear();
            addMessage(mMessageItems, messages);
            // The inflater is taken from the app's current activity rather than from mcontext.
            mInflater = AppContext.getInstance().getCurAct().getLayoutInflater();
            slideAdapter = new MessageListViewAdapter(mcontext, mMessageItems,
                    mInflater, new onSlideListener(), new onDeleteListen());
            mListView.setAdapter(slideAdapter);
        } else {
            addMessage(mMessageItems, messages);
            slideAdapter.notifyDataSetChanged();
        }
        mListView.setPullLoadEnable(true);
        mListView.setEnableSlidingDelete(true);
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
        onLoad();
    }

    /**
     * Converts each Message into a MessageItem and appends it in array order; a null array adds
     * nothing.
     */
    private void addMessage(List<MessageItem> messageItems, Message[] messages) {
        if (messages != null) {
            for (int i = 0; i < messages.length; i++) {
                MessageItem msg = new MessageItem();
                msg.id = messages[i].msg_id;
                msg.iconRes = messages[i].icon;
                msg.title = messages[i].title;
                msg.msg = messages[i].content;
                msg.point = messages[i].point;
                long create_time = 0;
                try {
                    // create_time arrives as a seconds string and is scaled to milliseconds, so
                    // "60" becomes 60000; an unparsable value leaves 0, which getTimeTxt renders
                    // as a count of days back.
                    create_time = Long.parseLong(messages[i].create_time) * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                msg.time = getTimeTxt(create_time);
                messageItems.add(msg);
            }
        }
    }

    /**
     * Called by ViewMessage after each reply to redraw rows and stop the list's refresh and
     * load-more indicators; the adapter check covers calls made before the first changeData.
     */
    public void onLoad() {
        if (slideAdapter != null)
            slideAdapter.notifyDataSetChanged();
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("");
    }

    /**
     * Only empties the backing list; ViewMessage follows it with onLoad so the adapter is
     * notified.
     */
    public void clearItem() {
        mMessageItems.clear();
    }

    @Override
    public void onRefresh() {
        // Load-more is re-enabled because refreshMsg resets this type's cursor and exhausted flag
        // before requesting the first page again.
        mListView.setPullLoadEnable(true);
        mViewMessage.refreshMsg(ViewMessage.MSG_TYPE_SYS);
    }

    @Override
    public void onLoadMore() {
        // moreMsg sends its request asynchronously and returns the exhausted flag as it stands
        // before that reply, so load-more is switched off only once an earlier reply has already
        // marked the type exhausted.
        if (mViewMessage.moreMsg(ViewMessage.MSG_TYPE_SYS)) {
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }
    }

    @Override
    public void onScrollListener(int position) {

    }

    @Override
    public void onScrollListenerBottom() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps act only when no row is slid open, a current baby is set and the row's point has at
        // least two comma-separated fields; every other case returns without doing anything.
        if (!mScrollMode) {
            // the list has a header row at position 0
            int i = position - 1;
            BabyInfo baby = (BabyInfo) Constants
                    .getObject("obj_cur_baby_info");
            if (baby != null && mMessageItems != null && i >= 0
                    && i < mMessageItems.size()) {
                MessageItem item = mMessageItems.get(i);
                if (!TextUtils.isEmpty(item.point)) {
                    String[] lnglat = item.point.split(",");
                    if (lnglat.length < 2) {
                        return;
                    }
                    String address = item.msg;
                    if (!TextUtils.isEmpty(item.msg)) {
                        // The address passed to the map is the message text after the first
                        // occurrence of this character, or the whole text when the character is
                        // absent.
                        int idx = item.msg.indexOf("在");
                        if (idx != -1) {
                            try {
                                address = item.msg.substring(idx + 1);
                            } catch (Exception e) {

                            }
                        }
                    }
                    String time = item.time;
                    double[] loc;
                    try {
                        // The two point fields are stored in reverse order, the second field first
                        // in the location array; a non-numeric field aborts the tap.
                        loc = new double[] { Double.parseDouble(lnglat[1]),
                                Double.parseDouble(lnglat[0]) };
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The tip text puts the current baby's nickname into a format string resource.
                    String tip_txt = String.format(getResources().getString(
                            R.string.now_loc_title_no_role), baby.baby_nickname);

                    Intent intent = new Intent(AppContext.getInstance()
                            .getCurAct(), MapActivity.class);
                    double[] arr_loc = new double[] { loc[0], loc[1] };
                    intent.putExtra("cur_baby_location", arr_loc);
                    intent.putExtra("cur_baby_address", address);
                    intent.putExtra("cur_baby_time", time);
                    intent.putExtra("cur_baby_tiptxt", tip_txt);
                    AppContext.getInstance().getCurAct().startActivity(intent);
                }
            }
        }
    }

    private class onDeleteListen implements MessageListViewAdapter.OnBtnClickListener {

        @Override
        public void onBtnClick(View view, int position) {
            MessageItem item = mMessageItems.get(position);
            if (view != null) {
                if (view.getId() == R.id.rl_btn_delete) {
                    if (item != null && mViewMessage != null) {
                        mViewMessage
                                .delMsg(ViewMessage.MSG_TYPE_SYS, item.id);
                    }
                } else if (view.getId() == R.id.rl_btn_report) {
                    if (item != null && mViewMessage != null) {
                        mViewMessage.reportMsg(item.msg);
                    }
                }
            }
        }
    }

    private class onSlideListener implements SlidingDeleteSlideView.OnSlideListener {

        @Override
        public void onSlide(View view, int status) {
            // A slide on a different row closes the previously open one.
            if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                mLastSlideViewWithStatusOn.shrink();
            }
            // status 2: slid open, status 0: closed
            if (status == SLIDE_STATUS_ON) {
                mLastSlideViewWithStatusOn = (SlidingDeleteSlideView) view;
            }
            if (status == SLIDE_STATUS_OFF) {
                mScrollMode = false;
            } else {
                mScrollMode = true;
            }
        }

    }

    /**
     * Delegates to the list once init has run; before that the call is ignored.
     */
    public void autoShowHeader() {
        if (mListView != null)
            mListView.autoShowHeader();
    }

}
