/*
 * Shows a full-screen popup with a transparent background, inflated from popup_brscan, offering a
 * scan item and a cancel item. Clicking the scan item forwards this popup and the clicked view to
 * the PopupWindowCallback. The cancel item, and any touch the root view handles itself, call the
 * CancelCallback and then dismiss. Either callback may be null, and each use checks for it first.
 */
package com.albevia.budiu.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.albevia.budiubutton.R;

public class BRScanPopupWindow extends PopupWindow implements View.OnClickListener {

	private LinearLayout btn_brscan, btn_cancel;
	private CancelCallback mCancelCB;
	/**
	 * The click callback type is declared by ImageCropPopupWindow and reused here.
	 */
	private ImageCropPopupWindow.PopupWindowCallback mPopWinCB;
	private View mMenuView;

	public BRScanPopupWindow(Activity context, ImageCropPopupWindow.PopupWindowCallback itemsOnClick,
	                         CancelCallback cancel_cb) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCancelCB = cancel_cb;
		mPopWinCB = itemsOnClick;
		mMenuView = inflater.inflate(R.layout.popup_brscan, null);
		btn_brscan = (LinearLayout) mMenuView.findViewById(R.id.btn_brscan);

		btn_cancel = (LinearLayout) mMenuView.findViewById(R.id.btn_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mCancelCB != null)
					mCancelCB.cancel();
				// dismiss runs whether or not a cancel callback was given.
				dismiss();
			}
		});
		// 设置按钮监听
		btn_brscan.setOnClickListener(this);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mystyle);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听，任意触摸都取消并销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// Touches consumed by a clickable child, such as the two items, do not reach this
			// listener, so only taps on the rest of the root view cancel.
			public boolean onTouch(View v, MotionEvent event) {
				if (mCancelCB != null)
					mCancelCB.cancel();
				dismiss();
				// Returning true consumes the event, so the dismiss happens as soon as the gesture
				// starts and does not wait for the finger to lift.
				return true;
			}
		});

	}

	/**
	 * Receives clicks from btn_brscan only. Passing this popup lets the callback dismiss it.
	 */
	public void onClick(View v) {
		if (mPopWinCB != null)
			mPopWinCB.onClick(this, v);
	}

}
