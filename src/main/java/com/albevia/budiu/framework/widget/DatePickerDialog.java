package com.albevia.budiu.framework.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Year/month/day picker dialog. As with CustomDialog, show() builds the content, so the setters
 * must be called after show(). Month and day are 0-based in the setters and getters.
 */
public class DatePickerDialog {
	private Context context;
	private AlertDialog alertdialog;
	private DatePicker datePicker;
	private TextView btn_positive;

	public DatePickerDialog(Context context) {
		this.context = context;
		alertdialog = new AlertDialog.Builder(context).create();
	}

	private void initView() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		datePicker = new DatePicker(context);
		datePicker.setCalendarViewShown(false);
		datePicker.setSpinnersShown(true);
		root.addView(datePicker, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		// Hidden until setPositiveButton gives it a text.
		btn_positive = new TextView(context);
		btn_positive.setGravity(Gravity.CENTER);
		btn_positive.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		btn_positive.setTextColor(0xff333333);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
				context.getResources().getDisplayMetrics());
		btn_positive.setPadding(0, pad, 0, pad);
		btn_positive.setVisibility(View.GONE);
		root.addView(btn_positive, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		alertdialog.getWindow().setContentView(root);
	}

	public void setYear(int year) {
		datePicker.updateDate(year, datePicker.getMonth(), datePicker.getDayOfMonth());
	}

	/**
	 * @param month 0-based
	 */
	public void setMonth(int month) {
		datePicker.updateDate(datePicker.getYear(), month, datePicker.getDayOfMonth());
	}

	/**
	 * @param day 0-based day of the month
	 */
	public void setDay(int day) {
		datePicker.updateDate(datePicker.getYear(), datePicker.getMonth(), day + 1);
	}

	public int getYear() {
		return datePicker.getYear();
	}

	/**
	 * @return 0-based month
	 */
	public int getMonth() {
		return datePicker.getMonth();
	}

	/**
	 * @return 0-based day of the month
	 */
	public int getDay() {
		return datePicker.getDayOfMonth() - 1;
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		if (text != null && !text.equals("")) {
			btn_positive.setVisibility(View.VISIBLE);
			btn_positive.setText(text);
			btn_positive.setOnClickListener(listener);
		}
	}

	public void dismiss() {
		alertdialog.dismiss();
	}

	public void show() {
		alertdialog.show();
		initView();
	}
}
