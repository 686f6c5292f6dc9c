/*
 * Inflates popup_datepicker into a transparent, focusable, full-screen popup. Its three ways out
 * (the two buttons and a release above pop_layout) all go through one onClick, so the callback
 * tells them apart only by the View it gets. With no callback, each of them just dismisses the
 * popup.
 */
package com.albevia.budiu.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.albevia.budiubutton.R;

import java.util.Locale;

/**
 * Full-screen popup with a date picker. Its buttons (re_ok, re_cancel_date) and a tap above the
 * picker go to the DatePopupWindowCallback, which closes the popup and, for re_ok, reads
 * getDate().
 */
public class DatePickerPopupWindow extends PopupWindow implements View.OnClickListener {

	public interface DatePopupWindowCallback {
		public void onClick(PopupWindow popWin, View v);
	}

	private View mMenuView;
	private DatePicker mDatePicker;
	private DatePopupWindowCallback mCallback;

	@SuppressWarnings("deprecation")
	public DatePickerPopupWindow(Activity context, DatePopupWindowCallback callback) {
		super(context);
		mCallback = callback;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout's root params are not used; the FILL_PARENT width
		// and height below size the popup.
		mMenuView = inflater.inflate(R.layout.popup_datepicker, null);
		mDatePicker = (DatePicker) mMenuView.findViewById(R.id.date_picker);
		mMenuView.findViewById(R.id.re_ok).setOnClickListener(this);
		mMenuView.findViewById(R.id.re_cancel_date).setOnClickListener(this);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.mystyle);
		this.setBackgroundDrawable(new ColorDrawable(0));
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only an ACTION_UP above pop_layout's top counts, with getTop taken relative to
				// pop_layout's parent. Here v is mMenuView, not a button, so the callback receives
				// the root view for a tap outside.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < height) {
					DatePickerPopupWindow.this.onClick(v);
				}
				// Every touch on the root is consumed, so none falls through to the default
				// handling.
				return true;
			}
		});
	}

	/**
	 * The chosen date as "yyyy-MM-dd".
	 */
	public String getDate() {
		// DatePicker's month is 0-based, hence the +1. Locale.US keeps the digits ASCII on any
		// device. A month index of 0 and a day of 5 come out as "01" and "05".
		return String.format(Locale.US, "%04d-%02d-%02d", mDatePicker.getYear(),
				mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth());
	}

	@Override
	public void onClick(View v) {
		// With a callback, closing is left to it; without one, every click only closes the popup.
		if (mCallback != null) {
			mCallback.onClick(this, v);
		} else {
			dismiss();
		}
	}
}
