package com.albevia.budiu.framework.cropimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.albevia.budiu.framework.widget.CancelCallback;
import com.albevia.budiubutton.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Avatar cropping page. open() shows a picture under a square frame; the user moves and scales
 * the picture. OK writes the framed part as a JPEG to the output path and then calls ok() on the
 * callback; cancel calls cancel(). The host removes the view after close().
 */
public class ChangeAvatar extends FrameLayout implements View.OnClickListener {

	// longest side of the decoded picture and of the written avatar
	private static final int MAX_SOURCE_SIZE = 1280;
	private static final int MAX_OUTPUT_SIZE = 640;

	private Activity mActivity;
	private CancelCallback mCallback;
	private CropView mCropView;
	private String mOutPath;

	public ChangeAvatar(Activity act, CancelCallback cb) {
		super(act);
		mActivity = act;
		mCallback = cb;
	}

	/**
	 * Inflates the page layout (change_avatar) into this view and wires its buttons.
	 */
	public void init(int layoutId) {
		LayoutInflater.from(mActivity).inflate(layoutId, this, true);
		mCropView = new CropView(mActivity);
		((ViewGroup) findViewById(R.id.fl_crop_image)).addView(mCropView,
				new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		findViewById(R.id.re_crop_ok).setOnClickListener(this);
		findViewById(R.id.re_crop_cancel).setOnClickListener(this);
	}

	/**
	 * Shows the picture at srcPath for cropping into outPath.
	 */
	public void open(String srcPath, String outPath) {
		mOutPath = outPath;
		mCropView.setBitmap(decode(srcPath));
	}

	public void close() {
		if (mCropView != null) {
			mCropView.setBitmap(null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.re_crop_ok) {
			if (save()) {
				if (mCallback != null) {
					mCallback.ok();
				}
			} else if (mCallback != null) {
				mCallback.cancel();
			}
		} else if (v.getId() == R.id.re_crop_cancel) {
			if (mCallback != null) {
				mCallback.cancel();
			}
		}
	}

	private boolean save() {
		Bitmap crop = mCropView.crop(MAX_OUTPUT_SIZE);
		if (crop == null || mOutPath == null) {
			return false;
		}
		File out = new File(mOutPath);
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			return crop.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			crop.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Decodes the picture no larger than needed and turns it upright as its EXIF data says.
	 */
	private static Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SOURCE_SIZE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null) {
			return null;
		}
		int degrees = 0;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}
		} catch (IOException e) {
			// no EXIF data: keep as decoded
		}
		if (degrees != 0) {
			Matrix m = new Matrix();
			m.postRotate(degrees);
			Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
			if (rotated != bmp) {
				bmp.recycle();
			}
			bmp = rotated;
		}
		return bmp;
	}

	/**
	 * The picture under a fixed square frame in the middle of the view. The picture always covers
	 * the frame.
	 */
	private static class CropView extends View {

		private Bitmap mBitmap;
		private final Matrix mMatrix = new Matrix();
		private final RectF mFrame = new RectF();
		private final Paint mMaskPaint = new Paint();
		private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final ScaleGestureDetector mScaleDetector;
		private float mLastX, mLastY;
		private boolean mLaidOut = false;

		CropView(Context context) {
			super(context);
			mMaskPaint.setColor(0x99000000);
			mFramePaint.setStyle(Paint.Style.STROKE);
			mFramePaint.setColor(0xffffffff);
			mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
			mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
							detector.getFocusX(), detector.getFocusY());
					keepFrameCovered();
					invalidate();
					return true;
				}
			});
		}

		void setBitmap(Bitmap bmp) {
			if (mBitmap != null && mBitmap != bmp) {
				mBitmap.recycle();
			}
			mBitmap = bmp;
			mLaidOut = false;
			fit();
			invalidate();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			float side = Math.min(w, h) * 0.8f;
			mFrame.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
			mLaidOut = false;
			fit();
		}

		/** Scales the picture so that it just covers the frame, centred on it. */
		private void fit() {
			if (mBitmap == null || mFrame.isEmpty() || mLaidOut) {
				return;
			}
			mLaidOut = true;
			float scale = Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
			mMatrix.reset();
			mMatrix.postScale(scale, scale);
			mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * scale / 2f,
					mFrame.centerY() - mBitmap.getHeight() * scale / 2f);
		}

		private RectF imageRect() {
			RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			mMatrix.mapRect(r);
			return r;
		}

		private void keepFrameCovered() {
			if (mBitmap == null) {
				return;
			}
			RectF r = imageRect();
			if (r.width() < mFrame.width() || r.height() < mFrame.height()) {
				float s = Math.max(mFrame.width() / r.width(), mFrame.height() / r.height());
				mMatrix.postScale(s, s, mFrame.centerX(), mFrame.centerY());
				r = imageRect();
			}
			float dx = 0, dy = 0;
			if (r.left > mFrame.left) {
				dx = mFrame.left - r.left;
			} else if (r.right < mFrame.right) {
				dx = mFrame.right - r.right;
			}
			if (r.top > mFrame.top) {
				dy = mFrame.top - r.top;
			} else if (r.bottom < mFrame.bottom) {
				dy = mFrame.bottom - r.bottom;
			}
			mMatrix.postTranslate(dx, dy);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (mBitmap == null) {
				return false;
			}
			mScaleDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
					mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
					keepFrameCovered();
					invalidate();
				}
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// go on from the finger that stays
				int stay = event.getActionIndex() == 0 ? 1 : 0;
				mLastX = event.getX(stay);
				mLastY = event.getY(stay);
				break;
			}
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (mBitmap == null) {
				return;
			}
			canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
			Path mask = new Path();
			mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
			mask.addRect(mFrame, Path.Direction.CCW);
			canvas.drawPath(mask, mMaskPaint);
			canvas.drawRect(mFrame, mFramePaint);
		}

		/**
		 * The framed part of the picture, at most maxSize pixels wide.
		 */
		Bitmap crop(int maxSize) {
			if (mBitmap == null || mFrame.isEmpty()) {
				return null;
			}
			Matrix inverse = new Matrix();
			if (!mMatrix.invert(inverse)) {
				return null;
			}
			RectF src = new RectF(mFrame);
			inverse.mapRect(src);
			int size = (int) Math.min(maxSize, Math.max(1, src.width()));
			Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
			Canvas c = new Canvas(out);
			Matrix m = new Matrix();
			m.setRectToRect(src, new RectF(0, 0, size, size), Matrix.ScaleToFit.FILL);
			c.drawBitmap(mBitmap, m, mBitmapPaint);
			return out;
		}
	}
}
