/*
 * A list adapter that renders MessageItem rows inside sliding views that reveal delete and report
 * buttons. It reads the caller's list directly, so changes made by the caller appear after
 * notifyDataSetChanged. Button clicks are passed to one OnBtnClickListener along with the row
 * position, and slide events go to the supplied OnSlideListener. Each bind installs a layout
 * listener that sizes the row height and the button area from the screen width, the message type
 * and the line count.
 */
package com.albevia.budiu.app.view.safe.msg;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.widget.XListview.SlidingDeleteSlideView;
import com.albevia.budiubutton.R;

import java.util.HashMap;
import java.util.List;

public class MessageListViewAdapter extends BaseAdapter {

	private List<MessageItem> mMessageItems;

	private LayoutInflater mInflater;
	private Context context;

	private SlidingDeleteSlideView.OnSlideListener onSlideListener;
	private OnBtnClickListener onBtnClickListen;

	private Drawable longStateItemCheckedBg;
	private Drawable longStateItemNormalBg;
	private boolean isLongState;
	private HashMap<Integer, Boolean> checkedItemMap = new HashMap<Integer, Boolean>();

	public MessageListViewAdapter(Context context,
			List<MessageItem> mMessageItems, LayoutInflater mInflater,
			SlidingDeleteSlideView.OnSlideListener onSlideListener,
			OnBtnClickListener onDeleteListen) {
		this.context = context;
		this.mInflater = mInflater;
		this.mMessageItems = mMessageItems;
		this.onSlideListener = onSlideListener;
		this.onBtnClickListen=onDeleteListen;
	}
	public interface OnBtnClickListener {
		/**
		 * item按钮被点击
		 */
		public void onBtnClick(View view, int position);
	}
	@Override
	public int getCount() {
		return mMessageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Sums the per-character glyph widths after rounding each one up. For example, widths 7.2 and
	 * 7.2 give 8 + 8 = 16 px. Null or empty text gives 0.
	 */
	public int getTextWidth(String str, float font_size) {
		int iRet = 0;
		if (str == null || str.length() <= 0 ) {
			return iRet;
		}
		Paint paint = new Paint();
		paint.setTextSize(ImageUtils.sp2px(mInflater.getContext(), font_size));
		int len = str.length();
		float[] widths = new float[len];
		paint.getTextWidths(str, widths);
		for (int j = 0; j < len; j++) {
			iRet += (int) Math.ceil(widths[j]);
		}
		return iRet;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// Recycled views are always SlidingDeleteSlideView instances built below, with their
		// ViewHolder stored as the tag.
		SlidingDeleteSlideView slideView = (SlidingDeleteSlideView) convertView;

		// use a ViewHolder to reduce the use of findViewById
		ViewHolder holder = null;
		if (slideView == null) {
			View itemView = mInflater.inflate(R.layout.message_item, null);
			
			slideView = new SlidingDeleteSlideView(context);
			slideView.setContentView(itemView);

			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(onSlideListener);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		final MessageItem item = mMessageItems.get(position);
		item.slideView = slideView;
		// Collapses a recycled row that may have been left open for another item.
		item.slideView.shrinkByFast();

		
		boolean notSys=true;
		// iconRes must be non-null. A "sys" message also shows the report button, which sends the
		// same callback as delete and is told apart only by the clicked view.
		if (item.iconRes.contains("sys")) {
			notSys=false;
			slideView.findViewById(R.id.rl_btn_report).setVisibility(View.VISIBLE);
			slideView.findViewById(R.id.rl_btn_report).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBtnClickListen.onBtnClick(v, position);
				}
			});
		} else {
			slideView.findViewById(R.id.rl_btn_report).setVisibility(View.GONE);
		}
		final boolean sys_msg=!notSys?true:false;
		final View slide_holder=slideView.findViewById(R.id.holder);
		holder.msg.setSingleLine(false);
		// Checks run in order, so an icon string containing both "cut" and "conn" gets the
		// disconnect icon. Anything unmatched is shown as a system message on a single line.
		if (item.iconRes.contains("cut")) {
			holder.icon.setImageResource(R.drawable.msg_icon_disconnect);
		} else if (item.iconRes.contains("conn")) {
			holder.icon.setImageResource(R.drawable.msg_icon_connect);
		} else if(item.iconRes.contains("location")){
			holder.icon.setImageResource(R.drawable.msg_icon_network);
		}else{
			holder.icon.setImageResource(R.drawable.msg_icon_system);
			holder.msg.setSingleLine(true);
		}
		final View xlist_item=holder.xlist_item_relayout;
		final TextView textView=holder.msg;
		final SlidingDeleteSlideView delView=slideView;
		ViewTreeObserver vto=holder.xlist_item_relayout.getViewTreeObserver();
		// Recycled rows would otherwise collect one listener per bind, each holding the sizes and
		// views of an older item.
		if (holder.layoutListener!=null) {
			vto.removeGlobalOnLayoutListener(holder.layoutListener);
		}
		// Runs on every global layout of the row. Height is 63 dp, or 67 dp when the screen is
		// wider than 480 px. A non-system message spanning several lines gets 79 or 83 dp. The
		// button area is 84 dp for delete only and 136 dp when report is also shown, and that dp
		// value is also passed to updateWidth.
		holder.layoutListener=new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            		// item height and slide button width depend on screen width and line count
            		int screen_width=Constants.getInt("screenwidth");
            		int dp_small_h=63;
            		int dp_big_h=79;
            		if (screen_width>480) {
            			dp_small_h=67;
                		dp_big_h=83;
					}
            		int height = ImageUtils.dip2px(mInflater.getContext(),dp_small_h);
            		int slide_width= ImageUtils.dip2px(mInflater.getContext(),136.0F);
            		if (!sys_msg) {
            			if (textView.getLineCount()>1) {
                			height = ImageUtils.dip2px(mInflater.getContext(), dp_big_h);
    					}
            			slide_width= ImageUtils.dip2px(mInflater.getContext(),84.0F);
            			delView.updateWidth(84);
					} else {
						delView.updateWidth(136);
					}
            		
            		LinearLayout.LayoutParams layout =(LinearLayout.LayoutParams)xlist_item.getLayoutParams();
            		layout.height=height;
            		xlist_item.setLayoutParams(layout);
            		xlist_item.invalidate();
            		
            		LinearLayout.LayoutParams layout1 =(LinearLayout.LayoutParams)slide_holder.getLayoutParams();
            		layout1.width=slide_width;
            		slide_holder.setLayoutParams(layout1);
            		slide_holder.invalidate();
            }
		};
		vto.addOnGlobalLayoutListener(holder.layoutListener);
		holder.title.setText(item.title);
		holder.msg.setText(item.msg);
		holder.time.setText(item.time);
		// Only the last row shows the end line in place of the divider.
		if (position==mMessageItems.size()-1) {
			holder.divide_line.setVisibility(View.INVISIBLE);
			holder.end_line.setVisibility(View.VISIBLE);
		} else {
			holder.divide_line.setVisibility(View.VISIBLE);
			holder.end_line.setVisibility(View.INVISIBLE);
		}
		
		slideView.findViewById(R.id.rl_btn_delete).setVisibility(View.VISIBLE);
		// Rebound on each bind so the click carries this row's current position.
		slideView.findViewById(R.id.rl_btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnClickListen.onBtnClick(v, position);
			}
		});
		return slideView;
	}

	private static class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView msg;
		public TextView time;
		public View divide_line;
		public View end_line;
		public ViewGroup deleteHolder;
		public RelativeLayout xlist_item_relayout;
		public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

		ViewHolder(View view) {
			xlist_item_relayout = (RelativeLayout) view.findViewById(R.id.xlist_item_relayout);
			icon = (ImageView) view.findViewById(R.id.icon);
			title = (TextView) view.findViewById(R.id.title);
			msg = (TextView) view.findViewById(R.id.msg);
			time = (TextView) view.findViewById(R.id.tv_time);
			divide_line = view.findViewById(R.id.v_system_divide_line);
			end_line = view.findViewById(R.id.v_system_end_line);
			// Same view as the one looked up as slide_holder in getView.
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	public void setIsLongState(boolean isLongState) {
		this.isLongState = isLongState;
	}

	public void setCheckItemMap(HashMap<Integer, Boolean> checkedItemMap) {
		this.checkedItemMap = checkedItemMap;
	}
}
