/*
 * Backs a list of baby rows from string-keyed maps, one map per row. getView reuses or inflates
 * item_baby_list, then looks for a saved photo in the user directory at a path built from MD5
 * hashes of the stored user_phone value and of that value joined with the row's mac. A decodable
 * photo is rounded and stretched to the parent; otherwise the default_icon drawable is shown the
 * same way. Names longer than 15 characters are shortened, and getItem and getItemId both hand
 * back the position itself rather than the map.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiubutton.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

class BabyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> data;
	private LayoutInflater inflater = null;

	public BabyAdapter(Context ctx, ArrayList<HashMap<String, Object>> items) {
		context = ctx;
		data = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.item_baby_list, null);
		}

		TextView babyname = (TextView) vi.findViewById(R.id.tv_babyname);
		ImageView baby_image = (ImageView) vi.findViewById(R.id.img_baby_icon);
		ImageView goforward_image = (ImageView) vi
				.findViewById(R.id.img_goforward);
		ImageView view = (ImageView) vi.findViewById(R.id.img_qr_default);

		HashMap<String, Object> list_item = new HashMap<String, Object>();
		HashMap<String, Object> itemList = data.get(position);

		// Every row needs "mac" and "name", and an Integer "age" when no photo decodes; a missing
		// key ends in a NullPointerException from toString or unboxing.
		String pid = AppData.getInstance().getString("user_phone");
		String mac = itemList.get("mac").toString();
		String img_path = AppContext.getInstance().getDirectoryManager()
				.getDirPath(DirType.USER)
				+ File.separator
				+ MD5Utils.getMD5(pid)
				+ File.separator
				+ MD5Utils.getMD5(pid + mac) + ".jpg";
		// decodeFile yields null when the file is absent or cannot be decoded, which sends the row
		// to the default icon branch.
		Bitmap avatar = BitmapFactory.decodeFile(img_path);
		if (avatar != null && !avatar.isRecycled()) {
			// Half the width goes in as the first argument, e.g. 60 for a 120-px-wide photo, along
			// with the full width and height.
			Bitmap bitmap = ImageUtils.getRoundedBitmap(avatar,
					avatar.getWidth() / 2, avatar.getWidth(),
					avatar.getHeight());
			// FILL_PARENT plus CENTER_IN_PARENT makes the icon fill the row's RelativeLayout; the
			// fallback branch sets the same params again.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			baby_image.setLayoutParams(params);
			baby_image.setImageBitmap(bitmap);
		} else {
			Bitmap src_bitmap = ImageUtils.decodeBitmap(context,
					R.drawable.default_icon, -1, -1);
			if ((Integer) itemList.get("age") >= 6) {
				if ("1".equals(itemList.get("sex"))) {
				} else {
				}
			} else {
				if ((Integer) itemList.get("age") < 6) {
					if ("1".equals(itemList.get("sex"))) {
					} else {
					}
				}
			}
			if (src_bitmap != null) {
				Bitmap bitmap = ImageUtils.getRoundedBitmap(src_bitmap,
						src_bitmap.getWidth() / 2, src_bitmap.getWidth(),
						src_bitmap.getHeight());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				baby_image.setLayoutParams(params);
				baby_image.setImageBitmap(bitmap);
			}
		}

		// Set on every call, so a recycled row always shows the grey arrow.
		goforward_image.setImageResource(R.drawable.right_grey_icon);

		// A 20-character name shows its first 12 characters plus "...", 15 in all; a name of
		// exactly 15 is shown whole.
		if (itemList.get("name").toString().length() > 15) {
			babyname.setText(itemList.get("name").toString()
					.subSequence(0, 12) + "...");
		} else {
			babyname.setText(itemList.get("name").toString());
		}

		return vi;
	}

}
