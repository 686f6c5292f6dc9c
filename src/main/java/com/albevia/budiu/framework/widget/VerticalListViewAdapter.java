/*
 * Feeds a list view with one row per BabyInfo plus a trailing "add" row. The constructor appends a
 * placeholder whose baby_icon is the sentinel "+++++", and getView shows the add icon and text
 * wherever it meets that sentinel. For real entries, getView reads a per-MAC show-status flag from
 * Constants. It then picks the avatar from a stored photo or a built-in icon, rounds it and
 * centres it. Row views are recycled, with their child views cached in a ViewHolder stored in each
 * view's tag.
 */
package com.albevia.budiu.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiubutton.R;

import java.io.File;
import java.util.ArrayList;

public class VerticalListViewAdapter extends BaseAdapter {
	// 数据源
	private ArrayList<BabyInfo> babyInfos;
	private LayoutInflater mInflater;
	private Context context;

	public VerticalListViewAdapter(Context context, ArrayList<BabyInfo> babyInfos) {
		this.mInflater = LayoutInflater.from(context);
		this.babyInfos = babyInfos;
		this.context = context;
		// The placeholder is appended to the caller's list, so three babies give a count of four
		// with the add row at position 3. Building a second adapter over the same list appends a
		// second placeholder.
		BabyInfo babyAdd = new BabyInfo();
		babyAdd.baby_icon = "+++++";
		babyInfos.add(babyAdd);
	}

	@Override
	public int getCount() {
		return babyInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return babyInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id follows the slot rather than the baby when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The view is inflated against the parent without attaching it, so the parent's layout
		// params apply but the list view adds the row itself.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.babyicon_item, parent, false);
			holder.mRl_state = (RelativeLayout) convertView.findViewById(R.id.img_baby_state);
			holder.mImg = (ImageView) convertView.findViewById(R.id.baby_item_image);
			holder.mText = (TextView) convertView.findViewById(R.id.baby_item_text);
			holder.mAutoConn = (TextView) convertView.findViewById(R.id.baby_item_autoconn_text);
			// 将该ViewHolder存入convertView中，以便重复利用
			convertView.setTag(holder);
		} else {
			// 如果有convertView，则取出之前放入的VieHolder对象
			holder = (ViewHolder) convertView.getTag();
		}
		final BabyInfo item = babyInfos.get(position);
		// Only the exact string "1" counts as on; null or any other value gets the closed text and
		// the lighter colour.
		if ("1".equals(item.safe)) {// 安全提示开启显示
			holder.mAutoConn.setTextColor(holder.mAutoConn.getResources().getColor(
					R.color.color_ff999999));
			holder.mAutoConn.setText(R.string.txt_baby_item_autoconn_open);

		} else {
			holder.mAutoConn.setTextColor(holder.mAutoConn.getResources().getColor(
					R.color.color_ffd9d9d9));
			holder.mAutoConn.setText(R.string.txt_baby_item_autoconn_close);
		}

		// The flag is stored per device under a key such as baby_show_status_<mac> and defaults to
		// "0", so a device never recorded gets the off background.
		String data = Constants.getString("baby_show_status_" + item.mac, "0");
		if ("1".equals(data)) {
			holder.mRl_state.setBackgroundResource(R.drawable.background_baby_state_on);
		} else {
			holder.mRl_state.setBackgroundResource(R.drawable.background_baby_state_off);
		}

		// 如果是最后一个（即最后一个+）,去掉自动连接显示
		if ("+++++".equals(item.baby_icon)) {
			holder.mAutoConn.setVisibility(View.INVISIBLE);

			if (holder.mImg != null) {
				holder.mRl_state.setVisibility(View.INVISIBLE);
				holder.mImg.setImageResource(R.drawable.add_icon);
				holder.mText.setText(R.string.add_baby);
			}
		} else {
			// Visibility is set again here because a recycled view may come from the add row,
			// which hid these views.
			holder.mAutoConn.setVisibility(View.VISIBLE);
			holder.mRl_state.setVisibility(View.VISIBLE);
			holder.mText.setText(item.baby_nickname);

			if (holder.mImg != null) {
				// 更新图片
				Bitmap bitmap = null;
				Bitmap mBitmap = null;
				String pid = AppData.getInstance().getString("user_phone");
				// The path is the user directory, then the MD5 of the phone, then the MD5 of phone
				// plus MAC with .jpg, so each user and device pair has its own photo file.
				String img_path = AppContext.getInstance().getDirectoryManager()
						.getDirPath(DirType.USER)
						+ File.separator
						+ MD5Utils.getMD5(pid)
						+ File.separator
						+ MD5Utils.getMD5(pid + item.mac) + ".jpg";
				if (new File(img_path).exists()) {
					mBitmap = ImageUtils.readBitMapUseLowMemory(img_path);
				}
				// A built-in index "1" to "6" replaces any stored photo. Only other values keep
				// the photo, with icon 1 as the fallback when no photo loaded. For example, index
				// "3" with a photo on disk shows baby_icon3, and index "0" with no photo shows
				// baby_icon1.
				String strIndex = item.baby_icon;
				if (strIndex.equals("1")) {
					mBitmap = ImageUtils.decodeBitmap(context, R.drawable.baby_icon1, -1, -1);
				} else if (strIndex.equals("2")) {
					mBitmap = ImageUtils.decodeBitmap(context, R.drawable.baby_icon2, -1, -1);
				} else if (strIndex.equals("3")) {
					mBitmap = ImageUtils.decodeBitmap(context, R.drawable.baby_icon3, -1, -1);
				} else if (strIndex.equals("4")) {
					mBitmap = ImageUtils.decodeBitmap(context, R.drawable.baby_icon4, -1, -1);
				} else if (strIndex.equals("5")) {
					mBitmap = ImageUtils.decodeBitmap(context, R.drawable.baby_icon5, -1, -1);
				} else if (strIndex.equals("6")) {
					mBitmap = ImageUtils.decodeBitmap(context, R.drawable.baby_icon6, -1, -1);
				} else if (mBitmap == null) {
					mBitmap = ImageUtils.decodeBitmap(context, R.drawable.baby_icon1, -1, -1);
				}

				Bitmap cliptmp = mBitmap;
				if (cliptmp != null) {
					// The corner radius is half the width, so a square 200x200 bitmap gets radius
					// 100 and becomes a circle. Layout params are reset on every bind to fill and
					// centre.
					int width = cliptmp.getWidth();
					int height = cliptmp.getHeight();
					// 把图片转成圆
					bitmap = ImageUtils.getRoundedBitmap(cliptmp, width / 2, width, height);
					// 设置居中
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.FILL_PARENT);
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					holder.mImg.setLayoutParams(layoutParams);
					holder.mImg.setImageBitmap(bitmap);
				} else {
					// The image is cleared so a recycled row does not keep the previous baby's
					// avatar.
					holder.mImg.setImageBitmap(null);
				}
			}
		}
		holder.mText.setSingleLine();
		return convertView;
	}

	/**
	 * Caches the four child views of one row, so findViewById runs only when a row is first
	 * inflated.
	 */
	private class ViewHolder {
		RelativeLayout mRl_state;
		ImageView mImg;
		TextView mText;
		TextView mAutoConn;
	}

	public static class BabyItem {
		public String mMac;
		public String mName;
		public String mIconPath;
		public boolean baby_selected;
		public boolean baby_state;
	}

}
