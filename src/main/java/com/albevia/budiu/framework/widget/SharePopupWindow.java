/*
 * Full-screen popup with a transparent background, showing four share items and a cancel control
 * from popup_share. A click on an item goes to the PopupWindowCallback with this window and the
 * clicked view, and the window stays open. The cancel control, or a touch released above the top
 * of pop_layout, calls the CancelCallback when one is set and then dismisses.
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
import android.widget.RelativeLayout;

import com.albevia.budiubutton.R;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener{
	private View mMenuView;
	private RelativeLayout btn_share1, btn_share2,btn_share3,btn_share4;
	private LinearLayout cancel;
	private PopupWindowCallback mPopWinCB;
	private CancelCallback mCancelCB;
	
	/**
	 * Receives both the window and the clicked item, so one callback can tell the four items apart
	 * and dismiss when it chooses.
	 */
	public interface PopupWindowCallback {
		public void onClick(PopupWindow popupWindow, View mView);
	}

	@SuppressWarnings("deprecation")
	public SharePopupWindow(Activity context, PopupWindowCallback itemsOnClick,CancelCallback cancel_cb) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCancelCB = cancel_cb;
		mPopWinCB = itemsOnClick;
		mMenuView = inflater.inflate(R.layout.popup_share, null);
		// 获取控件
		btn_share1 = (RelativeLayout) mMenuView.findViewById(R.id.btn_share1);
		btn_share2 = (RelativeLayout) mMenuView.findViewById(R.id.btn_share2);
		btn_share3 = (RelativeLayout) mMenuView.findViewById(R.id.btn_share3);
		btn_share4 = (RelativeLayout) mMenuView.findViewById(R.id.btn_share4);

		cancel = (LinearLayout) mMenuView.findViewById(R.id.btn_cancel);
		// 添加监听
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCancelCB!=null){
					mCancelCB.cancel();
				}
				dismiss();
			}
		});
		// All four items share onClick below, which passes the clicked view to the callback.
		btn_share1.setOnClickListener(this);
        btn_share2.setOnClickListener(this);
        btn_share3.setOnClickListener(this);
        btn_share4.setOnClickListener(this);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mystyle);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// Gets the touches on the root that no child took and always consumes them. E.g. with
			// pop_layout's top at 900, a release at y 400 cancels and dismisses, while one at y
			// 1000 does nothing.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						if(mCancelCB!=null){
							mCancelCB.cancel();
						}
						dismiss();
					}
				}
				return true;
			}
		});

	}

	@Override
	public void onClick(View mView) {
		if(mPopWinCB!=null){
			mPopWinCB.onClick(this, mView);
		}
	}

}
