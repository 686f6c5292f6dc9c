package com.albevia.budiu.app.view.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.map.AppCircleOptions;
import com.albevia.budiu.framework.map.AppMapUtils;
import com.albevia.budiu.framework.map.AppMarkerOptions;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiubutton.R;

/**
 * The map screen of MapActivity (ViewConfig R.id.view_map, no layout). It shows one place of the
 * baby from the intent: a marker there, a circle of the location's accuracy radius, and itself as
 * the marker's info window with the title, the address and the time.
 */
public class ViewMap extends LVCBase {
	public static final String TAG = ViewMap.class.getSimpleName();

	/** 地图缩放级别 */
	private static final float MAP_ZOOM = 16f;
	/** 信息窗口在标注上方的距离(dp)，标注高 36dp */
	private static final int INFO_WINDOW_OFFSET_DP = 40;

	private Fragment mMapFragment;
	private Double[] mLocation;
	private int mRadius;
	/** 覆盖物已画到当前地图上 */
	private boolean mDrawn = false;

	private TextView mTipText;
	private TextView mAddressText;
	private TextView mTimeText;

	public ViewMap(Context context) {
		super(context);
	}

	@Override
	public void init() {
		super.init();
		setOrientation(VERTICAL);
		int pad = dp(10);
		setPadding(pad, dp(8), pad, dp(8));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(getResources().getColor(R.color.color_white));
		bg.setCornerRadius(dp(6));
		bg.setStroke(1, getResources().getColor(R.color.color_divider));
		setBackground(bg);
		mTipText = addLine(15, R.color.color_text_main);
		mTipText.setTypeface(Typeface.DEFAULT_BOLD);
		mAddressText = addLine(13, R.color.color_text_main);
		mTimeText = addLine(12, R.color.color_text_hint);
	}

	private TextView addLine(int sp, int color) {
		TextView tv = new TextView(getContext());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(getResources().getColor(color));
		tv.setMaxWidth(dp(240));
		addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return tv;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Takes the place to show from the intent: cur_baby_location {lat, lng}, cur_baby_address,
	 * cur_baby_time, cur_baby_tiptxt and cur_baby_radius (m, 0 when not given). The map is drawn
	 * in onResume.
	 */
	public void initView(Activity act, Intent intent, ViewGroup root, Fragment mapFragment) {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		mMapFragment = mapFragment;
		mDrawn = false;
		double[] loc = intent != null ? intent.getDoubleArrayExtra("cur_baby_location") : null;
		mLocation = (loc != null && loc.length >= 2) ? new Double[] { loc[0], loc[1] } : null;
		mRadius = intent != null ? intent.getIntExtra("cur_baby_radius", 0) : 0;
		setLine(mTipText, intent != null ? intent.getStringExtra("cur_baby_tiptxt") : null);
		setLine(mAddressText, intent != null ? intent.getStringExtra("cur_baby_address") : null);
		setLine(mTimeText, intent != null ? intent.getStringExtra("cur_baby_time") : null);
		Log.i(TAG, "initView : radius ===> " + mRadius);
	}

	private void setLine(TextView tv, String text) {
		tv.setText(text);
		tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Draws the place once per initView. Until the map takes overlays nothing is drawn; MapActivity
	 * calls this again once the map has loaded.
	 */
	public void onResume() {
		if (mDrawn || mMapFragment == null || mLocation == null) {
			return;
		}
		AppMapUtils.clearOverlay(mMapFragment);
		AppMarkerOptions marker = new AppMarkerOptions().position(mLocation[0], mLocation[1])
				.title(mTipText.getText().toString()).content(mAddressText.getText().toString());
		if (AppMapUtils.addOverlay(mMapFragment, marker, null) == null) {
			return;
		}
		if (mRadius > 0) {
			int theme = getResources().getColor(R.color.color_theme);
			AppCircleOptions circle = new AppCircleOptions().center(mLocation[0], mLocation[1]).radius(mRadius)
					.fillColor(theme & 0x00FFFFFF | 0x33000000).strokeColor(theme).strokeWidth(dp(1));
			AppMapUtils.addOverlay(mMapFragment, circle, null);
		}
		AppMapUtils.zoomMap(mMapFragment, mLocation, MAP_ZOOM);
		AppMapUtils.showInfoWindow(mMapFragment, mLocation, dp(INFO_WINDOW_OFFSET_DP), this);
		mDrawn = true;
	}

	/**
	 * The activity is gone from sight: the info window leaves its map, which is let go.
	 */
	@Override
	public void onLeave() {
		super.onLeave();
		if (mMapFragment != null) {
			AppMapUtils.hideInfoWindow(mMapFragment);
		}
		mMapFragment = null;
		mDrawn = false;
	}
}
