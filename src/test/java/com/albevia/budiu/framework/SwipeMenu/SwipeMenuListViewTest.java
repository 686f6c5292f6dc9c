/*
 * Checks that swiping a SwipeMenuListView row left opens its menu, and that tapping a menu button
 * reports the row position and button index. Three plain rows are laid out first, then a creator
 * gives every menu two 100 px buttons, and the listener writes what it receives into clicked.
 */
package com.albevia.budiu.framework.SwipeMenu;

import static com.albevia.budiu.AppHost.swipeLeft;
import static com.albevia.budiu.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwipeMenuListViewTest {

	/** The bind list unbinds or reports the user of the row whose menu button was tapped. */
	@Test
	public void swipedRowMenuClickGivesRowAndButton() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuListView list = new SwipeMenuListView(activity);
		activity.setContentView(list);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		// the rows are on screen before the menu creator comes
		shadowOf(Looper.getMainLooper()).idle();
		// The menu is built by the creator, so each row gets two buttons of 100 px, 200 px in all.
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
		// Starting at -1 shows whether the listener was ever called.
		final int[] clicked = { -1, -1 };
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicked[0] = position;
				clicked[1] = index;
				return false;
			}
		});
		// Runs queued main-thread work so the list rebuilds its rows with the new creator before
		// the swipe.
		shadowOf(Looper.getMainLooper()).idle();

		View row = list.getChildAt(1);
		// The vertical middle of the second row, so both swipe and tap hit position 1.
		float y = row.getTop() + row.getHeight() / 2f;
		// The swipe covers 240 px, more than the 200 px the two buttons need.
		swipeLeft(list, y, 240);

		// the second button is now the rightmost 100 px of the row
		tap(list, list.getWidth() - 50, y);

		// Position 1 is row "b", and index 1 is the second button, "item1".
		assertEquals(1, clicked[0]);
		assertEquals(1, clicked[1]);
	}
}
