/*
 * Builds rows for the people bound to a device, each from a string-keyed map. getView picks an
 * avatar from the "role" text, falling back to "gender", rounds it, fills phone, relation and a
 * formatted bind time, and hides the divider under the last row. Because convertView is reused,
 * every visibility and text is reset on each call before being set. seconsToDate turns a seconds
 * timestamp into a month, day, hour and minute label.
 */
package com.albevia.budiu.app.view.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiubutton.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

class BindAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> data;
	private LayoutInflater inflater = null;

	public BindAdapter(Context ctx, ArrayList<HashMap<String, Object>> items) {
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
			vi = inflater.inflate(R.layout.item_bindrelation, null);
		}

		TextView bindrelation = (TextView) vi
				.findViewById(R.id.tv_bindrelation);
		ImageView bindicon = (ImageView) vi.findViewById(R.id.img_bindicon);
		TextView bindphone = (TextView) vi.findViewById(R.id.tv_bindphone);
		TextView bindtime = (TextView) vi.findViewById(R.id.tv_bindtime);
		View line = vi.findViewById(R.id.view_line);
		View cur_user = vi.findViewById(R.id.v_manager);

		HashMap<String, Object> list_item = new HashMap<String, Object>();
		HashMap<String, Object> itemList = data.get(position);

		// Reset to visible first so a recycled former last row shows its divider again; with 5
		// items only position 4 hides it.
		line.setVisibility(View.VISIBLE);
		if (position == data.size() - 1) {
			line.setVisibility(View.INVISIBLE);
		}

		// Both are cast to String. "role" must be present since equals is called on it; "gender"
		// is read only when the role matches none of the six fixed role strings, and must then be
		// present too.
		String role = (String) itemList.get("role");
		String gender = (String) itemList.get("gender");

		Bitmap src_bitmap = null;
		// Six exact role strings each map to their own drawable, with no trimming, so extra spaces
		// miss. After them, gender "1" and any unmatched gender give other_f, while "2" gives
		// other_m.
		if (role.equals("爸爸")) {
			src_bitmap = ImageUtils.decodeBitmap(context, R.drawable.father, -1,
					-1);
		} else if (role.equals("妈妈")) {
			src_bitmap = ImageUtils.decodeBitmap(context, R.drawable.mother, -1,
					-1);
		} else if (role.equals("爷爷")) {
			src_bitmap = ImageUtils.decodeBitmap(context, R.drawable.grandf_f, -1,
					-1);
		} else if (role.equals("奶奶")) {
			src_bitmap = ImageUtils.decodeBitmap(context, R.drawable.grandf_m, -1,
					-1);
		} else if (role.equals("姥爷")) {
			src_bitmap = ImageUtils.decodeBitmap(context, R.drawable.grandm_f, -1,
					-1);
		} else if (role.equals("姥姥")) {
			src_bitmap = ImageUtils.decodeBitmap(context, R.drawable.grandm_m, -1,
					-1);
		} else if (gender.equals("1")) {
			src_bitmap = ImageUtils.decodeBitmap(context, R.drawable.other_f,
					-1, -1);
		} else if (gender.equals("2")) {
			src_bitmap = ImageUtils.decodeBitmap(context, R.drawable.other_m,
					-1, -1);
		} else {
			src_bitmap = ImageUtils.decodeBitmap(context, R.drawable.other_f,
					-1, -1);
		}

		if (src_bitmap != null) {
			Bitmap bitmap = ImageUtils.getRoundedBitmap(src_bitmap,
					src_bitmap.getWidth() / 2, src_bitmap.getWidth(),
					src_bitmap.getHeight());
			bindicon.setImageBitmap(bitmap);
		}

		// Hidden by default and shown only for the one fixed phone value compared below, so reuse
		// cannot leave it visible.
		cur_user.setVisibility(View.GONE);
		// Non-null phones and relations are shown via toString; null ones blank the view so a
		// recycled row shows no stale text.
		if (itemList.get("phone") != null) {
			if (itemList.get("phone").equals("10000000000")) {
				Log.e("dev", "xxxxxxxxx");
				cur_user.setVisibility(View.VISIBLE);
			}
			bindphone.setText((itemList.get("phone")).toString());
		} else {
			bindphone.setText("");
		}

		if (itemList.get("relation") != null) {
			bindrelation.setText((itemList.get("relation")).toString());
		} else {
			bindrelation.setText("");
		}

		// bind_time wins over create_time when both exist. The value must be a base-10 integer
		// string of seconds, else parseLong throws NumberFormatException; e.g. "60" is one minute
		// after the epoch, printed in the device time zone.
		if (itemList.get("bind_time") != null) {
			String date = seconsToDate(Long.parseLong(itemList.get("bind_time")
					.toString()));
			bindtime.setText(date);

		} else if (itemList.get("create_time") != null) {
			String date = seconsToDate(Long.parseLong(itemList
					.get("create_time").toString()));
			bindtime.setText(date);
		} else {
			bindtime.setText("");
		}

		return vi;
	}

	/**
	 * Seconds are scaled to milliseconds: 1 gives 1000 ms. "HH" is a 24-hour field, so 13:05
	 * and 01:05 print distinctly. The default time zone applies.
	 */
	private String seconsToDate(long seconds) {
		// The pattern has no year, so dates exactly a year apart print alike.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(seconds * 1000);

		Date date = calendar.getTime();
		return sdf.format(date);
	}

}
