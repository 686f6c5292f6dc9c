package com.albevia.budiubutton;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

// temporary check of the layouts helper, deleted after use
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, sdk = 34, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpLayoutsInflateCheck {
	@Test
	public void inflateAll() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		StringBuilder sb = new StringBuilder();
		String only = System.getProperty("layouts.render", "");
		for (Field f : R.layout.class.getFields()) {
			int id = f.getInt(null);
			try {
				LinearLayout parent = new LinearLayout(act);
				parent.setOrientation(LinearLayout.VERTICAL);
				View v = LayoutInflater.from(act).inflate(id, parent, true);
				if (f.getName().equals("view_safe")) {
					((android.widget.ImageView) v.findViewById(R.id.img_bg1)).setImageResource(R.drawable.safe_bg1_on);
					((android.widget.ImageView) v.findViewById(R.id.img_bg2)).setImageResource(R.drawable.safe_bg2_off);
					((android.widget.ImageView) v.findViewById(R.id.img_bg3)).setImageResource(R.drawable.safe_bg3_off);
					((android.widget.ImageView) v.findViewById(R.id.iv_user)).setImageResource(R.drawable.father);
					((android.widget.ImageView) v.findViewById(R.id.iv_device)).setImageResource(R.drawable.default_icon);
					((android.widget.ImageView) v.findViewById(R.id.img_avatar_bg1)).setImageResource(R.drawable.img_avatar_bg1_con);
					((android.widget.ImageView) v.findViewById(R.id.img_medal)).setImageResource(R.drawable.safe_medal);
					((android.widget.ImageView) v.findViewById(R.id.iv_right_msg)).setImageResource(R.drawable.message);
					((android.widget.ImageView) v.findViewById(R.id.bar_iv_title)).setVisibility(View.VISIBLE);
					((android.widget.TextView) v.findViewById(R.id.bar_tv_title)).setText("宝贝");
					v.findViewById(R.id.re_safe_avatar).setVisibility(View.VISIBLE);
					v.findViewById(R.id.iv_open_autoconn_device).setVisibility(View.INVISIBLE);
					v.findViewById(R.id.rl_now_loc).setVisibility(View.VISIBLE);
					((android.widget.TextView) v.findViewById(R.id.tv_now_loc_title)).setText("10:20 由我定位");
					((android.widget.TextView) v.findViewById(R.id.tv_now_loc)).setText("某某路附近");
				}
				int w = 720, h = 1280;
				parent.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
				parent.layout(0, 0, w, h);
				Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				parent.draw(new Canvas(bmp));
				try (FileOutputStream out = new FileOutputStream("/tmp/layouts_work/png/" + f.getName() + ".png")) {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				sb.append("OK ").append(f.getName()).append('\n');
			} catch (Throwable t) {
				Throwable c = t;
				while (c.getCause() != null) c = c.getCause();
				sb.append("FAIL ").append(f.getName()).append(": ").append(t).append(" / ").append(c).append('\n');
			}
		}
		try (FileOutputStream out = new FileOutputStream("/tmp/layouts_work/inflate.txt")) {
			out.write(sb.toString().getBytes("UTF-8"));
		}
	}
}
