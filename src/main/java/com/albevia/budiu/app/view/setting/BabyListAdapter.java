/*
 * Fills baby list rows from string-keyed maps, adding a selectable built-in avatar and an on/off
 * state background. getView first decodes the saved photo at the USER-directory path built from
 * MD5 hashes of user_phone and of user_phone plus the row's mac. The row's "baby_icon" value may
 * then replace that photo, and the chosen bitmap is rounded and shown. The name and the state
 * background are rewritten on every call, so recycled rows carry nothing over from earlier
 * positions.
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

class BabyListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> data;
	private LayoutInflater inflater = null;

	public BabyListAdapter(Context ctx, ArrayList<HashMap<String, Object>> items) {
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
		RelativeLayout baby_state = (RelativeLayout) vi
				.findViewById(R.id.re_baby_state);

		HashMap<String, Object> list_item = new HashMap<String, Object>();
		HashMap<String, Object> itemList = data.get(position);

		String pid = AppData.getInstance().getString("user_phone");
		String mac = itemList.get("mac").toString();

		// Decoded before baby_icon is checked, so a stored photo is read even when a built-in icon
		// wins.
		Bitmap src_bitmap = BitmapFactory.decodeFile(AppContext.getInstance()
				.getDirectoryManager().getDirPath(DirType.USER)
				+ File.separator
				+ MD5Utils.getMD5(pid)
				+ File.separator
				+ MD5Utils.getMD5(pid + mac) + ".jpg");
		// The cast and equals need "baby_icon" to be a non-null String. "1" through "6" each pick
		// the matching baby_icon drawable and override any saved photo; any other value keeps the
		// photo, and only when there is no photo does baby_icon4 fill in. E.g. "7" with no file
		// gives baby_icon4, while "7" with a file gives the photo.
		String baby_icon = (String) itemList.get("baby_icon");
		// 使用默认的宝贝头像
		if (baby_icon.equals("1")) {
			src_bitmap = ImageUtils.decodeBitmap(context,
					R.drawable.baby_icon1, -1, -1);
		} else if (baby_icon.equals("2")) {
			src_bitmap = ImageUtils.decodeBitmap(context,
					R.drawable.baby_icon2, -1, -1);
		} else if (baby_icon.equals("3")) {
			src_bitmap = ImageUtils.decodeBitmap(context,
					R.drawable.baby_icon3, -1, -1);
		} else if (baby_icon.equals("4")) {
			src_bitmap = ImageUtils.decodeBitmap(context,
					R.drawable.baby_icon4, -1, -1);
		} else if (baby_icon.equals("5")) {
			src_bitmap = ImageUtils.decodeBitmap(context,
					R.drawable.baby_icon5, -1, -1);
		} else if (baby_icon.equals("6")) {
			src_bitmap = ImageUtils.decodeBitmap(context,
					R.drawable.baby_icon6, -1, -1);
		} else if (src_bitmap == null) {
			// 默认的宝贝头像
			src_bitmap = ImageUtils.decodeBitmap(context,
					R.drawable.baby_icon4, -1, -1);
		}

		if (src_bitmap != null) {
			// Half the bitmap width is passed as the first argument, e.g. 48 for a 96-px bitmap,
			// together with its full width and height.
			Bitmap bitmap = ImageUtils.getRoundedBitmap(src_bitmap,
					src_bitmap.getWidth() / 2, src_bitmap.getWidth(),
					src_bitmap.getHeight());
			baby_image.setImageBitmap(bitmap);
		}

		goforward_image.setImageResource(R.drawable.right_grey_icon);

		// Over 15 characters keeps only 12 plus "...", so an 18-character name appears as 15
		// characters.
		if (itemList.get("name").toString().length() > 15) {
			babyname.setText(itemList.get("name").toString()
					.subSequence(0, 12) + "...");
		} else {
			babyname.setText(itemList.get("name").toString());
		}

		// A missing "state" counts as off; only a value whose toString is "1" gives the on
		// background, and both branches set one so reuse cannot leave a stale background.
		if (itemList.get("state") != null
				&& itemList.get("state").toString().equals("1")) {
			baby_state.setBackgroundResource(R.drawable.background_baby_state_on);
		} else {
			baby_state
					.setBackgroundResource(R.drawable.background_baby_state_off);
		}
		return vi;
	}

}
