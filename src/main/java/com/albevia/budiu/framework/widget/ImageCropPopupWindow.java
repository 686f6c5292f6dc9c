package com.albevia.budiu.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.albevia.budiubutton.R;

/**
 * Full-screen popup with camera, gallery and cancel choices for a new avatar. Camera and gallery
 * go to the PopupWindowCallback, which decides whether to close the popup; cancel and a tap
 * above the choices run the CancelCallback and close it.
 */
public class ImageCropPopupWindow extends PopupWindow implements View.OnClickListener {

	public interface PopupWindowCallback {
		public void onClick(PopupWindow popupWindow, View v);
	}

	private View mMenuView;
	private PopupWindowCallback mPopWinCB;
	private CancelCallback mCancelCB;

	@SuppressWarnings("deprecation")
	public ImageCropPopupWindow(Activity context, PopupWindowCallback itemsOnClick, CancelCallback cancel_cb) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCancelCB = cancel_cb;
		mPopWinCB = itemsOnClick;
		mMenuView = inflater.inflate(R.layout.popup_image_crop, null);
		mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		mMenuView.findViewById(R.id.btn_camera).setOnClickListener(this);
		mMenuView.findViewById(R.id.btn_gallery).setOnClickListener(this);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.mystyle);
		this.setBackgroundDrawable(new ColorDrawable(0));
		// A release above pop_layout's top counts as a tap outside and cancels.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < height) {
					cancel();
				}
				return true;
			}
		});
	}

	private void cancel() {
		if (mCancelCB != null) {
			mCancelCB.cancel();
		}
		dismiss();
	}

	@Override
	public void onClick(View v) {
		if (mPopWinCB != null) {
			mPopWinCB.onClick(this, v);
		}
	}
}
