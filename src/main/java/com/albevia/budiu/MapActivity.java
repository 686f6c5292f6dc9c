/*
 * Shows a map screen. The launching intent is stored in Constants, and a tagged map fragment is
 * added or reused. The ViewMap from UIControler is driven through onStart, onResume and onStop.
 * Back presses are ignored until 500 ms after the map reports it has loaded. Back then clears the
 * stored intent and finishes.
 */
package com.albevia.budiu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;

import com.albevia.budiu.app.view.map.ViewMap;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.map.AppMapInterface;
import com.albevia.budiu.framework.map.AppMapUtils;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiubutton.R;

public class MapActivity extends FragmentActivity implements AppMapInterface.OnAppMapLoadedCallback {
	private static final String TAG_MAPFRAGMENT = "FenceMapFragment";
	public  static final String TAG = MapActivity.class.getSimpleName();
	private Handler mHandler = new Handler();
	/**
	 * Set only by the delayed task in onAppMapLoaded; until then onBackPressed does nothing.
	 */
	private boolean canBack = false;
	private Fragment mMapFragment;
	private LVCBase map_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		canBack = false;	
		Intent intent = getIntent();
		if (null != intent) {
			Constants.putObject(Constants.OBJ_CUR_MAP_INTENT,intent);
			setContentView(R.layout.activity_map);
			// After recreation the fragment manager restores the fragment under this tag. Reusing
			// it avoids adding a second map fragment.
			Fragment restoredFragment = getSupportFragmentManager().findFragmentByTag(TAG_MAPFRAGMENT);
			mMapFragment = restoredFragment != null ? restoredFragment : AppMapUtils.getMapFragment(null,15f);
			AppMapUtils.init(this, 0);
			if (restoredFragment == null) {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.add(R.id.map, mMapFragment, TAG_MAPFRAGMENT).commit();
			}
			// Runs the pending add at once, so the fragment is attached before onStart hands it to
			// ViewMap.
			getSupportFragmentManager().executePendingTransactions();
			// With a null intent no layout is set and map_view stays null; every later view call
			// is then skipped.
			map_view = (ViewMap) UIControler.getInstance().getViewByID(R.id.view_map);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
		Intent intent = getIntent();
		// The load callback is registered again on every start.
		AppMapUtils.setOnAppMapLoadedCallback(mMapFragment, this);
		ViewGroup root_view = (ViewGroup )findViewById(R.id.container);
		if (map_view != null) {
			((ViewMap)map_view).initView(this,intent,root_view,mMapFragment);
			map_view.onCome();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (map_view != null) {
			((ViewMap)map_view).onResume();
			map_view.onCome();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (map_view != null) {
			// Balances the onCome calls made in onStart and onResume.
			map_view.onLeave();
		}
	}
	
	public void onBackPressed() {
		if (canBack) {
			// The stored intent is cleared before finishing, so later readers no longer see this
			// screen's intent.
			Constants.putObject(Constants.OBJ_CUR_MAP_INTENT,null);
			super.finish();
		}
	}

	@Override
	public void onAppMapLoaded() {
		// The handler was created with the activity, so this refresh runs on that thread's looper
		// whatever thread delivers the callback.
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				if (map_view != null) {
					((ViewMap)map_view).onResume();
					map_view.onCome();
				}
			}
		});
		// Back is enabled 500 ms after the map loads.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				canBack = true;
			}
		},500);
	}
}
