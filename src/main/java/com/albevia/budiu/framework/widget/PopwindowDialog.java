/*
 * Builds a bottom-anchored AlertDialog whose title, two text rows, four share buttons and cancel
 * row start hidden and become visible only through their setters. show must come before every
 * setter, because initView runs after the dialog is shown and sets the content view and every view
 * field there. A new show sets the content view again, so setters need to be called again after
 * each show.
 */
package com.albevia.budiu.framework.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiubutton.R;

public class PopwindowDialog {

	AlertDialog alertdialog;
	private float DIALOG_SCREEN;
	Context context;

	/**
	 * All of these stay null until initView runs, so using a setter before show throws a
	 * NullPointerException.
	 */
	LinearLayout tittle_ly, text1_ly, text2_ly, share_ly, cancel_ly;
	TextView tittle_text, tv1_text, tv2_text;
	RelativeLayout re_share1, re_share2, re_share3, re_share4;
	View line1, line2;

	public PopwindowDialog(Context context) {
		this.context = context;
		alertdialog = new AlertDialog.Builder(context).create();
	}

	/**
	 * screen is the share of the screen width; values outside (0, 1] fall back to 0.9. With a
	 * screenwidth of 1080, 0.8 gives 864 and 1.5 gives 972.
	 */
	public void initView(double screen) {

		// 获取Window属性
		Window window = alertdialog.getWindow();

		int screen_w = Constants.getInt("screenwidth");
		Constants.getInt("screenheight");

		WindowManager.LayoutParams lp = window.getAttributes();
		// 对话框显示的位置 收到底部 垂直方向
		window.setGravity(Gravity.BOTTOM);
		// 设置窗口弹出动画
		window.setWindowAnimations(R.style.dialogstyle);
		// 设置dialog界面的宽度，高度为自适应
		// 如果大于1或小于等于0，默认设置成90%
		if (screen <= 0 || screen > 1)
			lp.width = (int) (screen_w * 0.9);
		else
			lp.width = (int) (screen_w * screen);

		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1f;
		window.setAttributes(lp);
		// 显示内容视图（在其中加载布局文件）
		window.setContentView(R.layout.popup_dialog_allscreen);
		tittle_ly = (LinearLayout) window.findViewById(R.id.ly_tittle);
		text1_ly = (LinearLayout) window.findViewById(R.id.ly_text1);
		text2_ly = (LinearLayout) window.findViewById(R.id.ly_text2);
		tittle_text = (TextView) window.findViewById(R.id.tv_tittle);
		tv1_text = (TextView) window.findViewById(R.id.tv_text1);
		tv2_text = (TextView) window.findViewById(R.id.tv_text2);
		share_ly = (LinearLayout) window.findViewById(R.id.share_layout);
		re_share1 = (RelativeLayout) window.findViewById(R.id.btn_share1);
		re_share2 = (RelativeLayout) window.findViewById(R.id.btn_share2);
		re_share3 = (RelativeLayout) window.findViewById(R.id.btn_share3);
		re_share4 = (RelativeLayout) window.findViewById(R.id.btn_share4);
		cancel_ly = (LinearLayout) window.findViewById(R.id.btn_cancel);
		line1 = window.findViewById(R.id.line_one);
		line2 = window.findViewById(R.id.line_two);
	}

	/**
	 * 设置弹出框标题
	 * 
	 * @param resid
	 */
	public void setTittle(int resid) {
		// An empty resource string leaves the title row hidden; the String overloads need non-null
		// text, since they call equals on it.
		if (!context.getResources().getString(resid).equals("")) {
			tittle_ly.setVisibility(View.VISIBLE);
			tittle_text.setText(resid);
		}
	}

	/**
	 * 设置弹出框标题
	 * 
	 * @param text
	 */
	public void setTittle(String text) {
		if (!text.equals("")) {
			tittle_ly.setVisibility(View.VISIBLE);
			tittle_text.setText(text);
		}
	}

	/**
	 * 设置第一个按钮内容（静态）
	 * 
	 * @param resid
	 */
	public void setText1(int resid) {
		if (!context.getResources().getString(resid).equals("")) {
			text1_ly.setVisibility(View.VISIBLE);
			tv1_text.setText(resid);
		}

	}

	/**
	 * 设置第一个按钮内容
	 * 
	 * @param text
	 */
	public void setText1(String text) {
		if (!text.equals("")) {
			text1_ly.setVisibility(View.VISIBLE);
			tv1_text.setText(text);
		}
	}

	/**
	 * 设置第二个按钮内容（静态）
	 * 
	 * @param resid
	 */
	public void setText2(int resid) {
		if (!context.getResources().getString(resid).equals("")) {
			text2_ly.setVisibility(View.VISIBLE);
			tv2_text.setText(resid);
		}
	}

	/**
	 * 设置第二个按钮内容
	 * 
	 * @param text
	 */
	public void setText2(String text) {
		if (!text.equals("")) {
			text2_ly.setVisibility(View.VISIBLE);
			tv2_text.setText(text);
		}

	}

	/**
	 * 设置第一个按钮内容
	 * 
	 * @param text
	 * @param listener
	 */
	public void setText1Button(String text, View.OnClickListener listener) {
		// Unlike setText1, a null or empty label is accepted here and simply leaves the row hidden
		// without a click listener.
		if (text == null || text.equals("")) {
		} else {
			text1_ly.setVisibility(View.VISIBLE);
			tv1_text.setText(text);
			text1_ly.setOnClickListener(listener);
		}
	}

	/**
	 * 设置第二个按钮内容
	 * 
	 * @param text
	 * @param listener
	 */
	public void setText2Button(String text, View.OnClickListener listener) {
		if (text == null || text.equals("")) {
		} else {
			text2_ly.setVisibility(View.VISIBLE);
			tv2_text.setText(text);
			text2_ly.setOnClickListener(listener);
		}
	}

	/**
	 * 设置取消按钮
	 * 
	 * @param listener
	 */
	public void setCancleButton(View.OnClickListener listener) {
		cancel_ly.setVisibility(View.VISIBLE);
		cancel_ly.setOnClickListener(listener);
	}

	/**
	 * 设置分享按钮监听
	 * 
	 * @param listener
	 */
	public void setShare1Button(View.OnClickListener listener) {
		// Only this share setter hides both divider lines, so call it when the share row should
		// replace the separated text rows.
		line1.setVisibility(View.INVISIBLE);
		line2.setVisibility(View.INVISIBLE);
		share_ly.setVisibility(View.VISIBLE);
		re_share1.setOnClickListener(listener);
	}

	/**
	 * 设置分享按钮监听
	 * 
	 * @param listener
	 */
	public void setShare2Button(View.OnClickListener listener) {
		share_ly.setVisibility(View.VISIBLE);
		re_share2.setOnClickListener(listener);
	}

	/**
	 * 设置分享按钮监听
	 * 
	 * @param listener
	 */
	public void setShare3Button(View.OnClickListener listener) {
		share_ly.setVisibility(View.VISIBLE);
		re_share3.setOnClickListener(listener);
	}

	/**
	 * 设置分享按钮监听
	 * 
	 * @param listener
	 */
	public void setShare4Button(View.OnClickListener listener) {
		share_ly.setVisibility(View.VISIBLE);
		re_share4.setOnClickListener(listener);
	}

	public void dismiss() {
		alertdialog.dismiss();
	}

	/**
	 * 自定义对话框，设置宽度
	 * 
	 * @param screen
	 */
	public void show(double screen) {
		// The dialog has to be showing before initView, which sets the content view and finds its
		// views.
		alertdialog.show();
		initView(screen);
	}

	/**
	 * 自定义对话框，宽度为默认0.9
	 */
	public void show() {
		alertdialog.show();
		double screen = 0.9;
		initView(screen);
	}

	public void setCancelable(Boolean bool) {
		alertdialog.setCancelable(bool);
	}

	public boolean isShowing() {
		return alertdialog.isShowing();
	}

}
