/*
 * Fills a pager with one page per day of health data. Each page shows a step count, two summary
 * texts, four activity values and a line chart of steps per hour. instantiateItem builds a page
 * through initViewPager and draws its chart through initChart and setData. updateView, updateChart
 * and updateChartInfo rewrite a page that already exists. The adapter keeps one shared chart
 * state, steps_cur and steps_clors, so the colors computed just before initChart are the ones
 * setData applies. Pull-to-refresh goes to the HealthRefreshView set through setHealthRefreshView,
 * and a tap on the PK control opens the share view.
 */
package com.albevia.budiu.app.view.health;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevia.budiu.app.bean.HealthInfo;
import com.albevia.budiu.framework.charting.charts.LineChart;
import com.albevia.budiu.framework.charting.components.Legend;
import com.albevia.budiu.framework.charting.components.XAxis;
import com.albevia.budiu.framework.charting.components.YAxis;
import com.albevia.budiu.framework.charting.data.Entry;
import com.albevia.budiu.framework.charting.data.LineData;
import com.albevia.budiu.framework.charting.data.LineDataSet;
import com.albevia.budiu.framework.charting.utils.ColorTemplate;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.gif.AnimationListener;
import com.albevia.budiu.framework.gif.GifDrawable;
import com.albevia.budiu.framework.gif.GifImageView;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.widget.NLPullRefreshView;
import com.albevia.budiubutton.R;

import java.util.ArrayList;
import java.util.Calendar;

public class ViewPagerAdapter extends PagerAdapter implements View.OnClickListener, CallBackClickHandler,
        NLPullRefreshView.RefreshListener {

    /**
     * Twenty-five x-axis labels, from 0:00 through 24:00; setData reads the first count of them.
     */
    String[] mHours = new String[]{"0:00", "1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00", "8:00", "9:00",
            "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00",
            "21:00", "22:00", "23:00", "24:00"
    };
    int mTextColor = 0xffd9d9d9;
    int mLineColor = 0xffd9d9d9;
    private static final String TAG = "ViewPagerAdapter";
    private ViewHealth mHealthView;
    private ViewHealth.HealthData mData;
    HealthInfo healthInfo;
    private TextView stepToday;
    int index;
    /**
     * Step counts per hour shared by all pages. It starts as 25 zeros, so a page built before
     * updateView runs charts a flat line.
     */
    int[] steps_cur = new int[25];
    /**
     * Line segment colors handed to LineDataSet.setColors in setData. Each update path recomputes
     * them from the steps it is about to draw.
     */
    int[] steps_clors = new int[25];
    int mReLayout = 0;
    private boolean isInitChar;
    /**
     * Becomes false when a refresh starts and true once refreshSucces runs on the UI handler;
     * callers read it through getIsUpdateFinish.
     */
    private boolean isUpdateFinish;
    private HealthRefreshView mHealthRefreshView;

    public ViewPagerAdapter(ViewHealth health, ViewHealth.HealthData data) {
        mHealthView = health;
        mData = data;
    }

    /**
     * A device counts as connected only when the stored string for its mac is exactly "1"; a
     * missing entry falls back to "0", which means not connected.
     */
    private boolean isConnect(String mac) {
        boolean ret = "1".equals(Constants.getString("baby_connect_status_" + mac, "0"));
        return ret;
    }

    @Override
    public int getCount() {
        // With no data set, the pager gets zero pages instead of a null dereference.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int pagerId = position;

        View pagerView = null;

        // Positions past the data size produce no page and return null.
        if (pagerId < mData.size()) {
            // index and healthInfo are overwritten on every call, so they describe the page built
            // most recently, not the page on screen.
            index = position;
            String select_date = mData.getKey(pagerId);
            healthInfo = mData.get(pagerId);
            pagerView = initViewPager(container.getContext(), select_date, healthInfo);

            // The colors must be computed before initChart, because setData reads steps_clors
            // while it builds the data set.
            steps_clors = HealthUtils.initStepsColors(steps_cur);
            // Raised so that the next setData call treats its data as a first draw; setData lowers
            // it again.
            isInitChar = true;
            initChart(pagerView, steps_cur);
            // The position tag is what destroyItem looks up with findViewWithTag. The int is boxed
            // to an Integer, which compares by equals.
            pagerView.setTag(pagerId);
            pagerView.findViewById(R.id.tv_health_pk).setOnClickListener(this);
            // The page is returned itself, which is what isViewFromObject relies on.
            container.addView(pagerView, 0);
        }
        return pagerView;
    }

    /***
     * 更新指定位置的View
     *
     * @param curpager
     */
    public void updateView(View curpager, HealthInfo healthinfo) {
        // A null info leaves the page untouched.
        if (healthinfo != null) {
            steps_cur = HealthUtils.getNetStep(healthinfo);
            Calendar c = Calendar.getInstance();
            // Past days chart all 24 hours. Today is cut at the current hour. Calendar.HOUR counts
            // 0 to 11, so 1 is added and 12 more for PM. At 3:20 PM, HOUR is 3, giving 4 and then
            // 16, so hours 0 to 15 are charted.
            int thisday_hour = 24;
            if (healthinfo.date.equals(HealthUtils.todayDate())) {
                thisday_hour = c.get(Calendar.HOUR) + 1;
                if (c.get(Calendar.AM_PM) == Calendar.PM) {
                    thisday_hour = thisday_hour + 12;
                }
            }
            int[] result = new int[thisday_hour];
            // steps_cur needs at least thisday_hour entries, or arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(steps_cur, 0, result, 0, thisday_hour);
            // 填充颜色渐变
            steps_clors = HealthUtils.initStepsColors(result);
            result = HealthUtils.getCurSteps(result);
            initChart(curpager, result);
            String key = healthinfo.date;
            // Today's page shows the fixed "today" string. Other dates are formatted through
            // dateToDate.
            if ((key != null) && (key.equals(HealthUtils.todayDate()))) {
                ((TextView) curpager.findViewById(R.id.tv_health_tittle)).setText(R.string.weather_teday);
            } else {
                ((TextView) curpager.findViewById(R.id.tv_health_tittle)).setText(HealthUtils.dateToDate(key));
            }

            if (healthinfo != null) {
                ((TextView) curpager.findViewById(R.id.tv_descript1)).setText(healthinfo.title1);
                ((TextView) curpager.findViewById(R.id.tv_descript2)).setText(healthinfo.title2);
                ((TextView) curpager.findViewById(R.id.tv_btn_expend_value)).setText(healthinfo.exaust);
                ((TextView) curpager.findViewById(R.id.tv_btn_sports_value)).setText(healthinfo.exe_duration);
                ((TextView) curpager.findViewById(R.id.tv_btn_kilometre_value)).setText(healthinfo.distance);
                ((TextView) curpager.findViewById(R.id.tv_btn_resttime_value)).setText(healthinfo.rest_duration);
            }
        }
    }

    public void updateChart(View curpager, int[] getsteps, String date) {
        // Follows the same hour cut as updateView but draws the getsteps array passed in. It does
        // not change steps_cur.
        if (steps_cur.length > 0) {
            Calendar c = Calendar.getInstance();
            int thisday_hour = 24;
            if (date.equals(HealthUtils.todayDate())) {
                thisday_hour = c.get(Calendar.HOUR) + 1;
                if (c.get(Calendar.AM_PM) == Calendar.PM) {
                    thisday_hour = thisday_hour + 12;
                }
            }
            int[] result = new int[thisday_hour];
            System.arraycopy(getsteps, 0, result, 0, thisday_hour);
            // 填充颜色渐变
            steps_clors = HealthUtils.initStepsColors(result);

            initChart(curpager, HealthUtils.getCurSteps(result));
        }
    }

    /**
     * Indexes 0 to 6 are read in the order steps, two descriptions, expend, sports, kilometre and
     * rest time, so the array needs seven entries.
     */
    public void updateChartInfo(View curpager, String[] getsteps, String date) {
        if ((getsteps.length > 0) && (curpager != null)) {
            if ((date != null) && (date.equals(HealthUtils.todayDate()))) {
                ((TextView) curpager.findViewById(R.id.tv_health_tittle)).setText(R.string.weather_teday);
            } else {
                ((TextView) curpager.findViewById(R.id.tv_health_tittle)).setText(HealthUtils.dateToDate(date));
            }

            // For today with a connected device, the step value is left as it stands, so the count
            // last set through updateAllStep stays visible. Any other date, or a disconnected
            // device, takes the value from the array.
            if (((date != null) && (!date.equals(HealthUtils.todayDate())))
                    || !isConnect(HealthUtils.getCurBabay().mac)) {
                ((TextView) curpager.findViewById(R.id.tv_stepvalue)).setText("" + getsteps[0]);
            }
            ((TextView) curpager.findViewById(R.id.tv_descript1)).setText("" + getsteps[1]);
            ((TextView) curpager.findViewById(R.id.tv_descript2)).setText("" + getsteps[2]);
            ((TextView) curpager.findViewById(R.id.tv_btn_expend_value)).setText("" + getsteps[3]);
            ((TextView) curpager.findViewById(R.id.tv_btn_sports_value)).setText("" + getsteps[4]);
            ((TextView) curpager.findViewById(R.id.tv_btn_kilometre_value)).setText("" + getsteps[5]);
            ((TextView) curpager.findViewById(R.id.tv_btn_resttime_value)).setText("" + getsteps[6]);
        }
    }

    /***
     * 更新指定的步数
     */
    public void updateAllStep(View curpager, int steps, String date) {
        ((TextView) curpager.findViewById(R.id.tv_stepvalue)).setText("" + steps);
    }

    /***
     * 更新加载动画
     *
     * @param curpager
     */
    public void updateLoading(View curpager) {
        // Shows the loading GIF, plays it once and hides it again.
        final GifImageView img_loading = (GifImageView) curpager.findViewById(R.id.img_loading);
        try {
            // Decoding the GIF can throw. The catch prints the stack trace, and the image stays in
            // whatever visibility it had.
            final GifDrawable startDrawable = new GifDrawable(curpager.getResources(), R.drawable.loading);
            startDrawable.addAnimationListener(new AnimationListener() {
                public void onAnimationUpdate(Bitmap bmp) {
                }

                // The completion callback stops the drawable. It then posts the hide to the UI
                // handler, so the view is changed on that handler's thread.
                public void onAnimationCompleted() {
                    startDrawable.setRunning(false);
                    UIHandler.getInstance().post(new Runnable() {

                        @Override
                        public void run() {
                            img_loading.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            });
            img_loading.setVisibility(View.VISIBLE);
            img_loading.setImageDrawable(startDrawable);
            startDrawable.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is found by the position tag set in instantiateItem. An untagged or already
        // removed page is skipped.
        View vi = container.findViewWithTag(position);
        if (vi != null) {
            container.removeView(vi);
            View rl = vi.findViewById(R.id.re_health_item);
            if (rl != null) {
                release(vi);
            }
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the inflated view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null means no pager state is saved, and restoreState above ignores whatever it
        // receives.
        return null;
    }

    @Override
    public void startUpdate(ViewGroup container) {

    }

    public void initChart(View view, int[] steps) {
        if (view != null) {
            // A view without a chart leaves this method without any change.
            LineChart mChart = (LineChart) view.findViewById(R.id.chart);
            if (mChart != null) {
                // no description text
                mChart.setDescription("");

                // enable value highlighting
                mChart.setHighlightEnabled(true);

                // disable touch gestures
                mChart.setTouchEnabled(false);

                // enable scaling and dragging
                mChart.setDoubleTapToZoomEnabled(false);
                mChart.setDragEnabled(true);
                mChart.setScaleEnabled(true);
                mChart.setDrawGridBackground(false);
                mChart.setPinchZoom(true);

                // set an alternative background color
                mChart.setBackgroundColor(Color.WHITE);

                // Always 25 x labels, while the steps array may be shorter when today is cut at
                // the current hour, so the line stops at the last charted hour.
                setData(25, steps, mChart);

                // The line is animated along the x axis with an animation length of 1500.
                mChart.animateX(1500);

                // get the legend
                Legend l = mChart.getLegend();

                // modify the legend ...
                l.setForm(Legend.LegendForm.LINE);
                l.setTextSize(11f);
                l.setTextColor(Color.WHITE);
                l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
                l.setEnabled(false);

                XAxis xAxis = mChart.getXAxis();
                xAxis.setTextSize(9f);
                xAxis.setTextColor(mTextColor);
                xAxis.setDrawGridLines(true);
                xAxis.setGridColor(mLineColor);
                xAxis.setDrawAxisLine(true);
                xAxis.setAxisLineColor(mLineColor);

                xAxis.setAdjustXLabels(true);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setSpaceBetweenLabels(1);
                xAxis.setAvoidFirstLastClipping(true);

                YAxis leftAxis = mChart.getAxisLeft();
                leftAxis.setTextColor(ColorTemplate.getHoloBlue());
                // The 2000 ceiling matches the clamp in setData, so no point is drawn above the
                // axis.
                leftAxis.setAxisMaxValue(2000f);
                leftAxis.setLabelCount(4);
                leftAxis.setTextSize(9f);
                leftAxis.setTextColor(mTextColor);
                leftAxis.setValueFormatter(new MyValueFormatter());
                leftAxis.setDrawGridLines(true);
                leftAxis.setGridColor(mLineColor);

                YAxis rightAxis = mChart.getAxisRight();
                rightAxis.setTextColor(ColorTemplate.getHoloBlue());
                rightAxis.setAxisMaxValue(2000f);

                rightAxis.setLabelCount(4);
                rightAxis.setTextSize(9f);
                rightAxis.setTextColor(mTextColor);
                rightAxis.setValueFormatter(new MyValueFormatter());
                // The right axis only draws grid lines and its axis line; its labels are hidden,
                // so the values show on the left only.
                rightAxis.setDrawLabels(false);
                rightAxis.setDrawGridLines(true);
                rightAxis.setGridColor(mLineColor);
                rightAxis.setAxisLineColor(mLineColor);
            }
        }
    }

    public void setData(int count, int[] steps, LineChart mChart) {
        // An empty steps array leaves the chart with whatever data it had before.
        if (steps.length > 0) {
            ArrayList<String> xVals = new ArrayList<String>();
            // count must not exceed mHours.length (25), or the lookup throws.
            for (int i = 0; i < count; i++) {
                xVals.add(mHours[i]);
            }

            ArrayList<Entry> yVals1 = new ArrayList<Entry>();

            for (int i = 0; i < steps.length; i++) {
                // Negative counts are plotted as 0 at their hour. Each Entry holds the value first
                // and the x index second.
                if ((steps.length > i) && (steps[i] >= 0)) {
                    if (steps[i] >= 2000) {
                        // Values of 2000 or more are clamped in place, which also changes the
                        // caller's array. For example, 2500 at index 9 becomes 2000 there and in
                        // the chart.
                        steps[i] = 2000;
                    }
                    yVals1.add(new Entry(steps[i], i));
                } else {
                    yVals1.add(new Entry(0, i));
                }
            }
            LineDataSet set1;
            set1 = new LineDataSet(yVals1, "DataSet 1");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            // Uses whatever steps_clors holds at this moment, which is why callers set it before
            // calling initChart.
            set1.setColors(steps_clors);
            set1.setCircleColor(0xff00eaff);
            set1.setLineWidth(3f);
            set1.setCircleSize(1.8f);
            set1.setDrawCircleHole(true);

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets

            LineData data = new LineData(xVals, dataSets);
            data.setValueTextColor(Color.WHITE);
            data.setValueTextSize(9f);

            data.setValueFormatter(new MyValueFormatter());

            // set data
            data.setDrawValues(false);
            // Only the first chart drawn after instantiateItem goes through clearValues; the flag
            // is lowered at once, so later updates set their data unchanged.
            if (isInitChar) {
                data.clearValues();
                isInitChar = false;
            }
            mChart.setData(data);
        }
    }

    /**
     * Replaces the backing day list. getCount reads it directly, so the pager sees the new size
     * the next time it asks.
     */
    public void setData(ViewHealth.HealthData data) {
        mData = data;
    }

    public View initViewPager(Context context, String key, HealthInfo healthinfo) {
        if (context == null) {
            return null;
        }
        // The page is inflated with no parent. instantiateItem attaches it to the container
        // afterwards.
        View example = LayoutInflater.from(context).inflate(R.layout.item_health_home, null);

        NLPullRefreshView refreshRoot = (NLPullRefreshView) example.findViewById(R.id.refresh_root);
        // Every page's pull-to-refresh reports to this adapter's onRefresh.
        refreshRoot.setRefreshListener(this);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "DroidSans.ttf");
        ((TextView) example.findViewById(R.id.tv_stepvalue)).setTypeface(tf);
        // Keeps a reference to the step view of the page inflated last. Building another page
        // replaces it.
        stepToday = (TextView) example.findViewById(R.id.tv_stepvalue);

        if ((key != null) && (key.equals(HealthUtils.todayDate()))) {
            ((TextView) example.findViewById(R.id.tv_health_tittle)).setText(R.string.weather_teday);
            // This "0" is overwritten by the branch below in either case, by all_steps or by an
            // empty string.
            stepToday.setText("0");
        } else {
            ((TextView) example.findViewById(R.id.tv_health_tittle)).setText(key);
        }

        ((TextView) example.findViewById(R.id.tv_steptext)).setText(R.string.step);
        ((ImageView) example.findViewById(R.id.img_expend)).setImageResource(R.drawable.expend);
        ((ImageView) example.findViewById(R.id.img_resttime)).setImageResource(R.drawable.rest);
        ((ImageView) example.findViewById(R.id.img_kilermiter)).setImageResource(R.drawable.distance);
        ((ImageView) example.findViewById(R.id.img_sports)).setImageResource(R.drawable.sports);

        // Without info, every value field is blanked so a reused layout shows no stale text.
        if (healthinfo != null) {
            ((TextView) example.findViewById(R.id.tv_stepvalue)).setText(healthinfo.all_steps);
            ((TextView) example.findViewById(R.id.tv_descript1)).setText(healthinfo.title1);
            ((TextView) example.findViewById(R.id.tv_descript2)).setText(healthinfo.title2);
            ((TextView) example.findViewById(R.id.tv_btn_expend_value)).setText(healthinfo.exaust);
            ((TextView) example.findViewById(R.id.tv_btn_sports_value)).setText(healthinfo.exe_duration);
            ((TextView) example.findViewById(R.id.tv_btn_kilometre_value)).setText(healthinfo.distance);
            ((TextView) example.findViewById(R.id.tv_btn_resttime_value)).setText(healthinfo.rest_duration);
        } else {
            ((TextView) example.findViewById(R.id.tv_stepvalue)).setText("");
            ((TextView) example.findViewById(R.id.tv_descript1)).setText("");
            ((TextView) example.findViewById(R.id.tv_descript2)).setText("");
            ((TextView) example.findViewById(R.id.tv_btn_expend_value)).setText("");
            ((TextView) example.findViewById(R.id.tv_btn_sports_value)).setText("");
            ((TextView) example.findViewById(R.id.tv_btn_kilometre_value)).setText("");
            ((TextView) example.findViewById(R.id.tv_btn_resttime_value)).setText("");
        }

        return example;
    }

    @Override
    public void onClick(View v) {
        // The click is routed through MonkeyClick, which reports back to onClickMonkey on this
        // adapter.
        MonkeyClick.getInstance().onClick(0, null, null, null, v, -1, this);
    }

    @Override
    public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view, int position) {
        if (view != null) {
            // The figures come from the page the pager shows now, not from the view that was
            // clicked.
            View curView = this.mHealthView.getCurView();
            mData.get(mHealthView.getCurViewIdx());
            // The last page is today, each page before it one day earlier.
            String date = HealthUtils.dateAdd(HealthUtils.todayDate(), mHealthView.getCurViewIdx() - (getCount() - 1));
            // The first date is stored per device mac. When none is stored, it defaults to the
            // selected date itself, so the day count is taken between two equal dates.
            String firstdate = AppData.getInstance().getString("cur_health_firstdate" + HealthUtils.getCurBabay().mac, date);
            Bundle day = new Bundle();
            day.putString(ViewHealthPkShare.SELECT_DATE, date);
            day.putString(ViewHealthPkShare.SELECT_PACE, ((TextView) curView.findViewById(R.id.tv_stepvalue)).getText().toString());
            day.putString(ViewHealthPkShare.SELECT_CAL, ((TextView) curView.findViewById(R.id.tv_btn_expend_value)).getText().toString());
            day.putString(ViewHealthPkShare.SELECT_KM, ((TextView) curView.findViewById(R.id.tv_btn_kilometre_value)).getText().toString());
            day.putString(ViewHealthPkShare.SELECT_TIPS, ((TextView) curView.findViewById(R.id.tv_descript2)).getText().toString());
            // Only the first eight characters of the stored first date are used, so it must hold
            // at least eight.
            day.putString(ViewHealthPkShare.BIND_DAYS, "" + HealthUtils.getBetweenDay(firstdate.substring(0, 8), date));
            // The share view is opened first, then given the bundle of figures. The second request
            // expects that view to exist already.
            Request open = new Request();
            open.putExtra("view_action_type", 0);
            open.putExtra("view_action_result", R.id.view_health_pkshare);
            mHealthView.updateView(R.id.activity_main, open);
            Request figures = new Request();
            figures.putExtra("view_action_type", 2);
            figures.putExtra("view_action_result", day);
            mHealthView.updateView(R.id.view_health_pkshare, figures);
        }
    }

    public static void release(View view) {

    }

    @Override
    public void onRefresh(final NLPullRefreshView view) {
        // The work is posted to the UI handler. mHealthRefreshView must already be set through
        // setHealthRefreshView before a pull reaches this point.
        UIHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                isUpdateFinish = false;
                view.startRefresh();
                mHealthRefreshView.healthRefresh();
            }
        });

        Log.e("zjw", "onRefresh1111111111111111==");
    }

    /**
     * Starts a refresh on the calling thread without posting, and without asking
     * mHealthRefreshView to reload.
     */
    public void onRefresh2(NLPullRefreshView view) {
        isUpdateFinish = false;
        view.outoRefresh1();
        view.startRefresh();
        Log.e("zjw", "onRefresh2222222222222==");
    }

    /**
     * Marks the update finished and ends the pull animation. It is posted to the UI handler, so
     * getIsUpdateFinish may still read false just after this returns.
     */
    public void refreshSucces(final NLPullRefreshView view) {
        UIHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                isUpdateFinish = true;
                view.finishLoad();
            }
        });
    }

    // 用来判断是否完成界面刷新
    public boolean getIsUpdateFinish() {
        return isUpdateFinish;
    }

    public void setUpdateFinish(boolean bool) {
        isUpdateFinish = bool;
    }

    // 是否支持翻动界面
    public void setViewFlip(NLPullRefreshView view, boolean bool) {
        // Passes the flag straight to the refresh view to allow or block paging.
        view.setCanFlip(bool);
    }

    public void setHealthRefreshView(HealthRefreshView healthRefreshView) {
        mHealthRefreshView = healthRefreshView;
    }
}
