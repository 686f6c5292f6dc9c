/*
 * Full-screen popup with a transparent background, showing two choices and a cancel control from
 * popup_babysex. A click on either choice goes to the PopupWindowCallback with this window and the
 * clicked view, and the window stays open. The cancel button, or a touch released above the top of
 * pop_layout, calls the CancelCallback when one is given and then dismisses.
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

public class SelectbabysexWindow extends PopupWindow implements View.OnClickListener{
	private View mMenuView;
	private LinearLayout btn_girl, btn_boy,btn_cancel;
	private ImageCropPopupWindow.PopupWindowCallback mPopWinCB;
	private CancelCallback mCancelCB;

	@SuppressWarnings("deprecation")
	public SelectbabysexWindow(Activity context, ImageCropPopupWindow.PopupWindowCallback itemsOnClick,CancelCallback cancel_cb) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCancelCB = cancel_cb;
		mPopWinCB = itemsOnClick;
		mMenuView = inflater.inflate(R.layout.popup_babysex, null);
		// 获取控件
		btn_girl = (LinearLayout) mMenuView.findViewById(R.id.btn_girl);
		btn_boy = (LinearLayout) mMenuView.findViewById(R.id.btn_boy);
		btn_cancel = (LinearLayout) mMenuView.findViewById(R.id.btn_cancel);
		// 添加监听      
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCancelCB!=null){
					mCancelCB.cancel();
				}
				dismiss();
			}
		});
		// Both choices share onClick below; the callback tells them apart by the view it receives.
		btn_girl.setOnClickListener(this);
        btn_boy.setOnClickListener(this);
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

			// Gets the touches on the root that no child took, and returns true so they end here.
			// E.g. with pop_layout's top at 1200, a release at y 800 cancels and dismisses, while
			// one at y 1500 does nothing.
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
