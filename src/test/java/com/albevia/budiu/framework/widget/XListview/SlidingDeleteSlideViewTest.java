package com.albevia.budiu.framework.widget.XListview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.albevia.budiubutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SlidingDeleteSlideViewTest {

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A message is deleted by swiping its row open and tapping the delete button it reveals. */
	@Test
	public void swipedRowRevealsDeleteOfItsMessage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SlidingDeleteListView list = new SlidingDeleteListView(activity);
		activity.setContentView(list);
		final int[] deleted = { -1 };
		final int[] status = { -1 };
		// rows built as MessageListViewAdapter builds them: message_item wrapped in a slide view
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				return 3;
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(final int position, View convertView, ViewGroup parent) {
				SlidingDeleteSlideView slideView = new SlidingDeleteSlideView(parent.getContext());
				slideView.setContentView(View.inflate(parent.getContext(), R.layout.message_item, null));
				slideView.setOnSlideListener(new SlidingDeleteSlideView.OnSlideListener() {
					public void onSlide(View view, int s) {
						status[0] = s;
					}
				});
				slideView.findViewById(R.id.rl_btn_delete).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						deleted[0] = position;
					}
				});
				return slideView;
			}
		});
		list.setEnableSlidingDelete(true);
		shadowOf(Looper.getMainLooper()).idle();

		// list position 2 is message 1 (the header is at 0)
		View row = list.getChildAt(2);
		float y = row.getTop() + row.getHeight() / 2f;
		float right = list.getWidth() - 5;
		touch(list, MotionEvent.ACTION_DOWN, right, y);
		for (int dx = 20; dx <= 300; dx += 20) {
			touch(list, MotionEvent.ACTION_MOVE, right - dx, y);
		}
		touch(list, MotionEvent.ACTION_UP, right - 300, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, status[0]);

		float x = list.getWidth() - 10;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, deleted[0]);
	}
}
