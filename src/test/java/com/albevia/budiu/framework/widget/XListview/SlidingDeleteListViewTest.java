package com.albevia.budiu.framework.widget.XListview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SlidingDeleteListViewTest {

	/** The message pages load their first lists only through autoShowHeader's refresh. */
	@Test
	public void autoShowHeaderFiresRefresh() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SlidingDeleteListView list = new SlidingDeleteListView(activity);
		activity.setContentView(list);
		final int[] refreshes = { 0 };
		list.setXListViewListener(new SlidingDeleteListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes[0]++;
			}

			@Override
			public void onLoadMore() {
			}

			@Override
			public void onScrollListener(int firstVisibleItem) {
			}

			@Override
			public void onScrollListenerBottom() {
			}
		});

		list.autoShowHeader();
		assertEquals(1, refreshes[0]);
	}
}
