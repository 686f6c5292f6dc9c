/*
 * Checks on Robolectric that SlidingDeleteListView calls its listener's onRefresh exactly once,
 * both when autoShowHeader is called and when a touch drag pulls the list down. newList builds the
 * list in a fresh activity with a one-row adapter and a listener that counts refreshes in the
 * refreshes field, then idles the main looper. Each test then drives the list and compares that
 * count with 1.
 */
package com.albevia.budiu.framework.widget.XListview;

import static com.albevia.budiu.AppHost.touch;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SlidingDeleteListViewTest {

	/**
	 * A one-element array so the anonymous listener can increment it; JUnit 4 makes a new test
	 * instance for each test method, so every test starts counting from 0.
	 */
	private final int[] refreshes = { 0 };

	private SlidingDeleteListView newList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SlidingDeleteListView list = new SlidingDeleteListView(activity);
		activity.setContentView(list);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a" }));
		// Only onRefresh is counted; the load-more and scroll callbacks are left empty because
		// neither test checks them.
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
		// Runs whatever the activity setup and setAdapter posted to the main looper, so the list
		// is laid out before a test drives it.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** The message pages load their first lists only through autoShowHeader's refresh. */
	@Test
	public void autoShowHeaderFiresRefresh() {
		newList().autoShowHeader();
		assertEquals(1, refreshes[0]);
	}

	/** Pulling the list down past the header height reloads the messages. */
	@Test
	public void pullDownFiresRefresh() {
		SlidingDeleteListView list = newList();
		touch(list, MotionEvent.ACTION_DOWN, 50, 20);
		// Fifteen moves of 20 px take the finger from y 20 to y 320, a 300 px drag made step by
		// step rather than in one jump.
		for (int y = 40; y <= 320; y += 20) {
			touch(list, MotionEvent.ACTION_MOVE, 50, y);
		}
		// The release ends the gesture; the count is checked only after it, so this test expects
		// the refresh once the finger lifts past the pull.
		touch(list, MotionEvent.ACTION_UP, 50, 320);
		assertEquals(1, refreshes[0]);
	}
}
