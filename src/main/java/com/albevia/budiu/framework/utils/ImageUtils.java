package com.albevia.budiu.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers for avatars, icons and share pictures. None of them throws: a picture that
 * cannot be decoded or made gives null.
 */
public class ImageUtils {

	/**
	 * Decodes a drawable resource. With w or h at -1 the natural size is kept; otherwise the
	 * picture is subsampled while decoding and then scaled to exactly w x h.
	 */
	public static Bitmap decodeBitmap(Context context, int resId, int w, int h) {
		try {
			if (w <= 0 || h <= 0) {
				return BitmapFactory.decodeResource(context.getResources(), resId);
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), resId, opts);
			opts.inSampleSize = getSampleSize(opts.outWidth, opts.outHeight, w, h);
			opts.inJustDecodeBounds = false;
			return scaleTo(BitmapFactory.decodeResource(context.getResources(), resId, opts), w, h);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same as the resource form, for a picture file. A missing file gives null.
	 */
	public static Bitmap decodeBitmap(String path, int w, int h) {
		try {
			if (w <= 0 || h <= 0) {
				return BitmapFactory.decodeFile(path);
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = getSampleSize(opts.outWidth, opts.outHeight, w, h);
			opts.inJustDecodeBounds = false;
			return scaleTo(BitmapFactory.decodeFile(path, opts), w, h);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The source scaled to w x h inside a rounded rectangle with corner radius radius; with
	 * radius = w / 2 on a square the result is a circle. Outside the corners is transparent.
	 */
	public static Bitmap getRoundedBitmap(Bitmap src, int radius, int w, int h) {
		if (src == null || w <= 0 || h <= 0) {
			return null;
		}
		try {
			Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()),
					new Rect(0, 0, w, h), paint);
			return output;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A drawable of its own for a resource, so a screen can drop it in delSkin with
	 * setImageDrawable(null). Resources that are not bitmaps (xml drawables) come from
	 * Resources.getDrawable.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getRecyclingDrawable(Context context, int resId) {
		Bitmap bitmap = decodeBitmap(context, resId, -1, -1);
		if (bitmap != null) {
			return new BitmapDrawable(context.getResources(), bitmap);
		}
		try {
			return context.getResources().getDrawable(resId);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * top above bottom, left-aligned, in one picture as wide as the wider one. A null part is
	 * left out.
	 */
	public static Bitmap add2BitmapVertical(Bitmap top, Bitmap bottom) {
		if (top == null) {
			return bottom;
		}
		if (bottom == null) {
			return top;
		}
		try {
			int width = Math.max(top.getWidth(), bottom.getWidth());
			Bitmap output = Bitmap.createBitmap(width, top.getHeight() + bottom.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			canvas.drawBitmap(top, 0, 0, null);
			canvas.drawBitmap(bottom, 0, top.getHeight(), null);
			return output;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null || w <= 0 || h <= 0) {
			return bitmap;
		}
		try {
			return Bitmap.createScaledBitmap(bitmap, w, h, true);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes a picture file as RGB_565, half the memory of ARGB_8888.
	 */
	public static Bitmap readBitMapUseLowMemory(String path) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			return BitmapFactory.decodeFile(path, opts);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	private static int getSampleSize(int srcW, int srcH, int w, int h) {
		int sample = 1;
		while (srcW / (sample * 2) >= w && srcH / (sample * 2) >= h) {
			sample *= 2;
		}
		return sample;
	}

	private static Bitmap scaleTo(Bitmap bitmap, int w, int h) {
		if (bitmap == null || (bitmap.getWidth() == w && bitmap.getHeight() == h)) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
