package com.albevia.budiu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.albevia.budiu.app.view.guide.ViewGuidePage;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiubutton.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导场景：左右滑动的三个引导页（ViewGuidePage 0..2），最后一页的进入按钮进入登录场景。
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	public static final String TAG = GuideActivity.class.getSimpleName();

	/**
	 * 引导页的数量，ViewGuidePage 只认 0、1、2 三页
	 */
	private static final int GUIDE_PAGE_NUM = 3;

	private ViewPager mViewPager;

	private List<View> mPages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//记录当前场景，从后台切换回来时 EntryActivity 据此回到引导页
		AppData.getInstance().putString("app_run_scene", "app_scene_guide");

		for (int i = 0; i < GUIDE_PAGE_NUM; i++) {
			ViewGuidePage page = new ViewGuidePage(this);
			page.init(i, this);
			mPages.add(page);
		}
		mViewPager = new ViewPager(this);
		mViewPager.setAdapter(new GuidePagerAdapter());
		setContentView(mViewPager);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.v(TAG, "onNewIntent");
		setIntent(intent);
		AppData.getInstance().putString("app_run_scene", "app_scene_guide");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.enter_app) {
			Log.v(TAG, "onClick enter_app");
			//引导结束，进入登录场景
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setAction(Constants.APP_BOOT);
			startActivity(intent);
			finish();
		}
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = mPages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
