package com.albevia.budiu.framework.SwipeMenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwipeMenuListViewTest {

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The bind list unbinds or reports the user of the row whose menu button was tapped. */
	@Test
	public void swipedRowMenuClickGivesRowAndButton() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuListView list = new SwipeMenuListView(activity);
		activity.setContentView(list);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				for (int i = 0; i < 2; i++) {
					SwipeMenuItem item = new SwipeMenuItem(menu.getContext());
					item.setBackground(new ColorDrawable(0xff02dfd4));
					item.setWidth(100);
					item.setTitle("item" + i);
					menu.addMenuItem(item);
				}
			}
		});
		final int[] clicked = { -1, -1 };
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicked[0] = position;
				clicked[1] = index;
				return false;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();

		View row = list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		float right = list.getWidth() - 5;
		touch(list, MotionEvent.ACTION_DOWN, right, y);
		for (int dx = 20; dx <= 240; dx += 20) {
			touch(list, MotionEvent.ACTION_MOVE, right - dx, y);
		}
		touch(list, MotionEvent.ACTION_UP, right - 240, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// the second button is now the rightmost 100 px of the row
		float x = list.getWidth() - 50;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, clicked[0]);
		assertEquals(1, clicked[1]);
	}
}
