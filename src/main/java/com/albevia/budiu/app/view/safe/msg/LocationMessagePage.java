/*
 * Shows location messages as a pull-to-refresh list whose rows can be slid open to delete, and
 * opens a map for a tapped message. The owning ViewMessage pushes data in through changeData,
 * while refresh, load-more and delete requests go back to it by message type. The list handed to
 * the adapter is the same object as mMessageItems, so appending here and then calling onLoad is
 * what updates the rows. init must run before changeData, onLoad or onRefresh because it creates
 * mListView.
 */
package com.albevia.budiu.app.view.safe.msg;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.albevia.budiu.MapActivity;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.Message;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.widget.XListview.SlidingDeleteListView;
import com.albevia.budiu.framework.widget.XListview.SlidingDeleteSlideView;
import com.albevia.budiubutton.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LocationMessagePage extends LinearLayout implements SlidingDeleteListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = LocationMessagePage.class.getSimpleName();
	/**
	 * Taken from the ViewMessage at construction and used for inflation and for the adapter.
	 */
	private Context mcontext;
	private ViewMessage mViewMessage;
	private SlidingDeleteListView mListView;
	private Handler mHandler;

	private MessageListViewAdapter slideAdapter;
	/**
	 * Shared by reference with the adapter, so every change here shows up once the adapter is
	 * notified.
	 */
	private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
	private LayoutInflater mInflater;

	private HashMap<Integer, Boolean> checkedItemMap = new HashMap<Integer, Boolean>();

	// delete
	private SlidingDeleteSlideView mLastSlideViewWithStatusOn;
	// if can vertical scroll
	private boolean mScrollMode = false;

	public LocationMessagePage(ViewMessage v) {
		super(v.getContext());
		mcontext = v.getContext();
		mViewMessage = v;
		setOrientation(VERTICAL);
	}

	/**
	 * Builds the row's time label from epoch milliseconds. It first finds today's local midnight
	 * by formatting and re-parsing the date as yyyy-MM-dd. Messages at or after midnight get the
	 * "today" prefix; older ones get a day count. If parsing fails, time_today stays 0, so every
	 * non-negative time counts as today.
	 */
	private String getTimeTxt(long create_time) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault(),
				Locale.getDefault());
		long time_today = cal.getTimeInMillis();

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		String m = month < 10 ? "0" + Integer.toString(month) : Integer
				.toString(month);
		String d = day < 10 ? "0" + Integer.toString(day) : Integer
				.toString(day);
		String time_txt = "";
		// Discards the current-instant value so the comparison below is against midnight, not now.
		time_today = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = sdf.parse(year + "-" + m + "-" + d);
			time_today = date.getTime();
			SimpleDateFormat sdf1 = new SimpleDateFormat(
					getResources().getString(R.string.mmm_hh));
			Date datetemp = new Date(create_time);
			time_txt = sdf1.format(datetemp);
		} catch (Exception ex) {
			Log.i(TAG, ex);
		}

		String time = "";
		if (create_time >= time_today) {
			time = getResources().getString(R.string.time) + " " + time_txt;
		} else {
			// days before today, rounded up
			int time_diff_h = new Long((time_today - create_time + 1000 * 60 * 60 - 1) / 1000 / 60
					/ 60).intValue();
			day = time_diff_h / 24;
			day += time_diff_h % 24 > 0 ? 1 : 0;
			time = day + getContext().getString(R.string.time_day) + " "
					+ time_txt;
		}
		return time;
	}

	/**
	 * Inflates the list layout into this view and finds the list; other calls that touch mListView
	 * depend on it.
	 */
	void init() {
		LayoutInflater.from(mcontext).inflate(R.layout.message_viewpager_item,
				this, true);
		mHandler = new Handler();
		mListView = (SlidingDeleteListView) findViewById(R.id.message_list);
	}

	/**
	 * With init_num 0 the list is rebuilt and a new adapter is attached. Any other value appends
	 * to the existing items, which the current adapter already holds. In both cases the listeners
	 * are re-registered and onLoad notifies the list and ends any refresh or load-more spinner.
	 */
	public void changeData(Message[] messages, int init_num) {

		if (init_num == 0) {
			mMessageItems.clear();
			addMessage(mMessageItems, messages);
			mInflater = AppContext.getInstance().getCurAct()
					.getLayoutInflater();
			slideAdapter = new MessageListViewAdapter(mcontext, mMessageItems,
					mInflater, new onSlideListener(), new onDeleteListen());

			mListView.setAdapter(slideAdapter);
		} else {
			addMessage(mMessageItems, messages);
		}

		mListView.setPullLoadEnable(true);
		mListView.setEnableSlidingDelete(true);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		onLoad();
	}

	/**
	 * Converts server messages to rows in order; a null array adds nothing. create_time arrives as
	 * seconds and is scaled to milliseconds, and if parsing fails it stays 0.
	 */
	private void addMessage(List<MessageItem> messageItems, Message[] messages) {
		if (messages != null) {
			for (int i = 0; i < messages.length; i++) {
				MessageItem msg = new MessageItem();
				msg.id = messages[i].msg_id;
				msg.iconRes = messages[i].icon;
				msg.title = messages[i].title;
				msg.msg = messages[i].content;
				msg.point = messages[i].point;
				long create_time = 0;
				try {
					create_time = Long.parseLong(messages[i].create_time) * 1000;
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.time = getTimeTxt(create_time);
				messageItems.add(msg);
			}
		}
	}

	/**
	 * Called after each data change to redraw rows and close the pull header and footer
	 * animations.
	 */
	public void onLoad() {
		if (slideAdapter != null) {
			slideAdapter.notifyDataSetChanged();
		}
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// 不显示刷新时间
		mListView.setRefreshTime("");
	}

	/**
	 * Empties the shared list, but the rows only change once the adapter is next notified.
	 */
	public void clearItem() {
		mMessageItems.clear();
	}

	@Override
	public void onRefresh() {
		mListView.setPullLoadEnable(true);
		mViewMessage.refreshMsg(ViewMessage.MSG_TYPE_LOC);
	}

	@Override
	public void onLoadMore() {
		// When moreMsg returns true, the footer's pull-to-load is switched off; otherwise it stays
		// on.
		if (mViewMessage.moreMsg(ViewMessage.MSG_TYPE_LOC)) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onScrollListener(int firstVisibleItem) {
	}

	@Override
	public void onScrollListenerBottom() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!mScrollMode) {
			// the list has a header view at position 0
			int i = position - 1;
			BabyInfo baby = (BabyInfo) Constants.getObject("obj_cur_baby_info");
			if (baby == null || mMessageItems == null || i < 0
					|| i >= mMessageItems.size()) {
				return;
			}

			MessageItem msgitem = mMessageItems.get(i);

			// point is "lng,lat"
			if (TextUtils.isEmpty(msgitem.point)) {
				return;
			}
			String lngde[] = msgitem.point.split(",");
			if (lngde.length < 2) {
				return;
			}
			String address = msgitem.msg;
			if (!TextUtils.isEmpty(msgitem.msg)) {
				// address follows the character "在"
				int idx = msgitem.msg.indexOf("在");
				if (idx != -1) {
					try {
						// idx + 1 is at most the length, so a trailing marker gives an empty
						// address.
						address = msgitem.msg.substring(idx + 1);
					} catch (Exception e) {
					}
				}
			}
			String time = msgitem.time;
			double[] loc;
			try {
				// Swaps the order into latitude first: a point of "116.4,39.9" becomes {39.9,
				// 116.4}.
				loc = new double[] { Double.parseDouble(lngde[1]),
						Double.parseDouble(lngde[0]) };
			} catch (NumberFormatException e) {
				return;
			}
			String tip_txt = String.format(getResources().getString(
					R.string.now_loc_title_no_role), baby.baby_nickname);
			Intent intent = new Intent(AppContext.getInstance().getCurAct(),
					MapActivity.class);

			double[] arr_loc = new double[] { loc[0], loc[1] };
			intent.putExtra("cur_baby_location", arr_loc);
			intent.putExtra("cur_baby_address", address);
			intent.putExtra("cur_baby_time", time);
			intent.putExtra("cur_baby_tiptxt", tip_txt);

			AppContext.getInstance().getCurAct().startActivity(intent);
		}
	}

	/**
	 * Keeps at most one row open. It shrinks the previously opened row when another row moves and
	 * records the row that reached the ON status.
	 */
	private class onSlideListener implements SlidingDeleteSlideView.OnSlideListener {
		@Override
		public void onSlide(View view, int status) {
			if (mLastSlideViewWithStatusOn != null
					&& mLastSlideViewWithStatusOn != view) {
				mLastSlideViewWithStatusOn.shrink();
			}

			if (status == SLIDE_STATUS_ON) {
				mLastSlideViewWithStatusOn = (SlidingDeleteSlideView) view;
			}

			if (status == SLIDE_STATUS_OFF) {
				mScrollMode = false;
			} else {
				mScrollMode = true;
			}
		}
	}

	/**
	 * Receives both delete and report button clicks from the adapter. The position is an adapter
	 * position, with no header offset. The item is only reported to the owner for deletion, and
	 * the list is left for the owner to update.
	 */
	private class onDeleteListen implements MessageListViewAdapter.OnBtnClickListener {
		@Override
		public void onBtnClick(View view, int position) {
			MessageItem delItem = mMessageItems.get(position);
			if (delItem != null && mViewMessage != null) {
				mViewMessage.delMsg(ViewMessage.MSG_TYPE_LOC, delItem.id);
			}
		}
	}

	public void autoShowHeader() {
		if (mListView != null)
			mListView.autoShowHeader();
	}
}
