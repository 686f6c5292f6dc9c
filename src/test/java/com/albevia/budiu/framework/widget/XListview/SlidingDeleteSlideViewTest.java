/*
 * Checks on Robolectric that a SlidingDeleteListView row opens when swiped left and that the
 * button it reveals runs that row's own click handler. The adapter wraps the message_item layout
 * in a SlidingDeleteSlideView for each of three rows. Each row records its slide status and, on a
 * delete click, its adapter position in one-element arrays the test reads afterwards. The test
 * swipes the middle of one row, checks that the row reports SLIDE_STATUS_ON, then taps near the
 * right edge at the same height.
 */
package com.albevia.budiu.framework.widget.XListview;

import static com.albevia.budiu.AppHost.swipeLeft;
import static com.albevia.budiu.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.albevia.budiubutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SlidingDeleteSlideViewTest {

	/** A message is deleted by swiping its row open and tapping the delete button it reveals. */
	@Test
	public void swipedRowRevealsDeleteOfItsMessage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SlidingDeleteListView list = new SlidingDeleteListView(activity);
		activity.setContentView(list);
		// -1 means the callback never ran, so a failing assert shows whether the listener was
		// called at all.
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
				// Each row captures its own position, so the value recorded on a click tells which
				// row's button was hit.
				slideView.findViewById(R.id.rl_btn_delete).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						deleted[0] = position;
					}
				});
				return slideView;
			}
		});
		// Sliding delete is switched on before the looper is idled, so the rows are laid out with
		// it already enabled.
		list.setEnableSlidingDelete(true);
		shadowOf(Looper.getMainLooper()).idle();

		// list position 2 is message 1 (the header is at 0)
		View row = list.getChildAt(2);
		// The vertical middle of the row, so both the swipe and the later tap land inside that row
		// and not on a neighbour.
		float y = row.getTop() + row.getHeight() / 2f;
		swipeLeft(list, y, 300);
		assertEquals(SlidingDeleteSlideView.OnSlideListener.SLIDE_STATUS_ON, status[0]);

		// A tap 10 px from the right edge of the list, at the same height as the swipe, is
		// expected to hit the revealed delete button of adapter position 1.
		tap(list, list.getWidth() - 10, y);
		assertEquals(1, deleted[0]);
	}
}
