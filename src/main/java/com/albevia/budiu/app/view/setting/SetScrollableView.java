/*
 * Pull-to-refresh container: a vertical LinearLayout with a header inflated at index 0, revealed
 * or hidden by changing the header's bottomMargin. The first changed layout records the hidden
 * margin as minus half the header height, and onTouch maps finger travel onto that margin and a
 * status. On release, RefreshingTask slides the margin to 0 and calls the listener;
 * finishRefreshing saves the time under a per-id preference key and starts HideHeaderTask to slide
 * back to the hidden value. Every margin change calls updateAnimView to rescale and recenter the
 * header image.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.albevia.budiubutton.R;

public class SetScrollableView extends LinearLayout implements View.OnTouchListener {

	/**
	 * Statuses: 0 pulling short of the release point, 1 past it, 2 refreshing, 3 idle; the current
	 * status starts at 3.
	 */
	public static final int STATUS_PULL_TO_REFRESH = 0;

	public static final int STATUS_RELEASE_TO_REFRESH = 1;

	/**
	 * Pixels added to bottomMargin on each animation step, one step per 10 ms; negative so the
	 * margin shrinks.
	 */
	public static final int SCROLL_SPEED = -20;

	private static final String UPDATED_AT = "updated_at";

	/**
	 * Static, so shared by every instance: onTouch sets result true while a move is being handled
	 * and false on down or when a move is ignored; state is cleared on down, and while true, moves
	 * skip the margin update.
	 */
	public static boolean result = false;
	public static boolean state = false;
	public static final int STATUS_REFRESHING = 2;

	public static final int STATUS_REFRESH_FINISHED = 3;

	/**
	 * ONE_MONTH counts 30 days and ONE_YEAR 12 such months, i.e. 360 days, all in milliseconds.
	 */
	public static final long ONE_MINUTE = 60 * 1000;

	public static final long ONE_HOUR = 60 * ONE_MINUTE;

	public static final long ONE_DAY = 24 * ONE_HOUR;

	public static final long ONE_MONTH = 30 * ONE_DAY;

	public static final long ONE_YEAR = 12 * ONE_MONTH;

	private int mId = -1;

	private View header;

	private ImageView show_anim;

	private int anim_width;
	private int anim_height;

	private LinearLayout ly_poll_layout;

	/**
	 * Negative margin for the hidden header; a 200-px header gives -100.
	 */
	private int hideHeaderHeight;

	private MarginLayoutParams headerLayoutParams;

	private long lastUpdateTime;

	private int touchSlop;

	/**
	 * Guards onLayout so sizes and params are captured once, on the first changed layout only.
	 */
	private boolean loadOnce;

	private int currentStatus = STATUS_REFRESH_FINISHED;

	private int lastStatus = currentStatus;

	private float yDown;

	private PullToRefreshListener mListener;

	private SharedPreferences preferences;

	private boolean ableToPull;

	public interface PullToRefreshListener {

		void onRefresh();
	}

	public SetScrollableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		header = LayoutInflater.from(context).inflate(R.layout.setpull_view,
				null, true);
		show_anim = (ImageView) header.findViewById(R.id.ima_imagebgtest);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(VERTICAL);
		addView(header, 0);
		// updateAnimView reads headerLayoutParams, which is only set by the first changed
		// onLayout. A view not laid out within 500 ms (a main tab not shown yet) is skipped here;
		// its first onLayout calls updateAnimView itself.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (headerLayoutParams != null) {
					updateAnimView();
				}
			}
		}, 500);
	}

	// Scales the animation image with the header's current margin and centers it in the header.
	private void updateAnimView() {
		// Scale is the header's height plus margin over its height; e.g. height 200 with margin
		// -100 gives 0.5, so an 80x80 image becomes 40x40 placed at x (width-40)/2 and y
		// (200-100-40)/2 = 30.
		float src_height = header.getHeight();
		float dst_height = header.getHeight()
				+ headerLayoutParams.bottomMargin;
		float scale = dst_height / src_height;

		int w = (int) (anim_width * scale);
		int h = (int) (anim_height * scale);

		show_anim.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
		show_anim.setX((header.getWidth() - w) / 2);
		show_anim
				.setY((header.getHeight()
						+ headerLayoutParams.bottomMargin - h) / 2);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Later layouts never recapture sizes, so anim_width and anim_height stay the image's
		// first measured size and scaling never compounds. The margin is set to 0 here, so the
		// header starts at its natural height until a hide slide runs.
		if (changed && !loadOnce) {
			anim_width = show_anim.getWidth();
			anim_height = show_anim.getHeight();
			hideHeaderHeight = -(header.getHeight() / 2);
			headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
			headerLayoutParams.bottomMargin = 0;
			loadOnce = true;

			updateAnimView();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		// A new touch during a header animation first snaps the margin back to hideHeaderHeight.
		// Each move sets the margin from the distance since the down event.
		setIsAbleToPull(event);
		// setIsAbleToPull always sets ableToPull true, so every event reaches the switch.
		if (ableToPull) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				result = false;
				state = false;
				yDown = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!state) {
					result = true;
					float yMove = event.getRawY();
					int distance = (int) (yMove - yDown);

					// Upward or zero travel while the margin is already at or below the hidden
					// value is not handled, nor is travel under touchSlop.
					if (distance <= 0
							&& headerLayoutParams.bottomMargin <= hideHeaderHeight) {
						result = false;
						return consumed;
					}
					if (distance < touchSlop) {
						result = false;
						return consumed;
					}

					if (currentStatus != STATUS_REFRESHING) {
						// Only half the finger travel moves the margin: with a 200-px header
						// hidden at -100, a 150-px drag gives -25 and status 0, while a 300-px
						// drag gives 50 and status 1.
						headerLayoutParams.bottomMargin = distance / 2
								+ hideHeaderHeight;
						header.setLayoutParams(headerLayoutParams);
						updateAnimView();
						if (headerLayoutParams.bottomMargin > 0) {
							currentStatus = STATUS_RELEASE_TO_REFRESH;
						} else {
							currentStatus = STATUS_PULL_TO_REFRESH;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			// Up and every other action, including cancel, end the gesture: status 1 starts the
			// refresh slide, status 0 slides the header back, and other statuses do nothing.
			default:
				if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
					new RefreshingTask().execute();
				} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
					new HideHeaderTask().execute();
				}
				break;
			}

			// The event is consumed only in the two pulling statuses; otherwise false leaves it to
			// the touched view.
			if (currentStatus == STATUS_PULL_TO_REFRESH
					|| currentStatus == STATUS_RELEASE_TO_REFRESH) {
				lastStatus = currentStatus;
				consumed = true;
			}
		}
		return consumed;
	}

	/**
	 * The id becomes part of the preference key, so each id keeps its own last-update time.
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	/**
	 * Ends a refresh and stores the current time under "updated_at" plus the id, e.g.
	 * "updated_at3" for id 3.
	 */
	public void finishRefreshing() {
		currentStatus = STATUS_REFRESH_FINISHED;
		preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis())
				.commit();
		new HideHeaderTask().execute();
	}

	private void setIsAbleToPull(MotionEvent event) {
		// The status tests come first, so in status 2 or 3 headerLayoutParams is not read on a
		// down event.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& currentStatus != STATUS_REFRESHING
				&& currentStatus != STATUS_REFRESH_FINISHED
				&& headerLayoutParams.bottomMargin != hideHeaderHeight) {
			headerLayoutParams.bottomMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			updateAnimView();
		}
		ableToPull = true;
	}

	class RefreshingTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Starts from the current margin; e.g. 50 publishes 30 and 10, then -10 clamps to 0
			// and ends the loop.
			int bottomMargin = headerLayoutParams.bottomMargin;
			while (true) {
				bottomMargin = bottomMargin + SCROLL_SPEED;
				if (bottomMargin <= 0) {
					bottomMargin = 0;
					break;
				}
				publishProgress(bottomMargin);
				sleep(10);
			}
			// The status change and the listener call run on the worker thread, so onRefresh runs
			// off the UI thread; publishProgress(0) still applies margin 0 on the UI thread.
			currentStatus = STATUS_REFRESHING;
			publishProgress(0);
			if (mListener != null) {
				mListener.onRefresh();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... bottomMargin) {
			headerLayoutParams.bottomMargin = bottomMargin[0];
			header.setLayoutParams(headerLayoutParams);
			updateAnimView();
		}

	}

	class HideHeaderTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// From 0 with a hidden margin of -100 it publishes -20, -40, -60 and -80; -100 is
			// returned and applied in onPostExecute.
			int bottomMargin = headerLayoutParams.bottomMargin;
			while (true) {
				bottomMargin = bottomMargin + SCROLL_SPEED;
				if (bottomMargin <= hideHeaderHeight) {
					bottomMargin = hideHeaderHeight;
					break;
				}
				publishProgress(bottomMargin);
				sleep(10);
			}
			return bottomMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... bottomMargin) {
			headerLayoutParams.bottomMargin = bottomMargin[0];
			header.setLayoutParams(headerLayoutParams);
			updateAnimView();
		}

		@Override
		protected void onPostExecute(Integer bottomMargin) {
			// Sets the final margin and status 3 on the UI thread, which lets setIsAbleToPull skip
			// the snap on the next down.
			headerLayoutParams.bottomMargin = bottomMargin;
			header.setLayoutParams(headerLayoutParams);

			currentStatus = STATUS_REFRESH_FINISHED;
			updateAnimView();
		}

	}

	/**
	 * 使当前线程睡眠指定的毫秒数。
	 * 
	 * @param time
	 *            指定当前线程睡眠多久，以毫秒为单位
	 */
	private void sleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			// An interrupt only prints the trace and returns early, so the loop goes on after a
			// shorter pause.
			e.printStackTrace();
		}
	}

}
