/*
 * Wraps an AlertDialog whose content is the customdialog layout, with sections for title, content
 * with icon, progress text, a horizontal progress bar and up to three buttons. Setters reveal a
 * section only when they are given something to show. The constructor only creates the dialog.
 * show() displays it, then initView swaps in the layout, sizes the window to 80% of the stored
 * "screenwidth" value, looks up every view and posts the modal_in animation. All view fields are
 * filled in initView, so setters must run after show(), and each later show() inflates a fresh
 * layout, losing earlier settings.
 */
package com.albevia.budiu.framework.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.widget.SweetAlert.OptAnimationLoader;
import com.albevia.budiubutton.R;

public class CustomDialog {
	/**
	 * The frame that holds the inflated layout; it is the animation target and stays null until
	 * initView runs.
	 */
	private View mDialogView;
	private AnimationSet mModalInAnim;
	private AnimationSet mModalOutAnim;
	RelativeLayout re_tittle, re_content, re_progress, re_progress_horizontal,
			re_btn1, re_btn2, re_btn3;
	LinearLayout bg_dialog, ly_btns;
	Context context;
	TextView tittle, content, btn1_text, btn2_text, btn3_text, tv_progress_text;
	ImageView tittle_icon, img_content_icon;
	View v_divide_line1, v_divide_line2;
	private int DIALOG_TYPE_SCREEN;
	AlertDialog alertdialog;

	public CustomDialog(Context context) {
		this.context = context;
		// The dialog is created but not shown, so no content exists yet.
		alertdialog = new AlertDialog.Builder(context).create();
	}
	
	/**
	 * 初始化视图
	 */
	public void initView() {
		// show() calls this after alertdialog.show(), so the layout set here replaces the one the
		// AlertDialog installs while showing.
		Window window = alertdialog.getWindow();
		int screen_w = Constants.getInt("screenwidth");
		Constants.getInt("screenheight");
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);// 设置对齐方式
		// For example, a stored width of 720 gives a 576-pixel-wide dialog.
		lp.width = (int) (screen_w * 0.8);
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		window.setAttributes(lp);
		window.setContentView(R.layout.customdialog);// 设置显示对话框的内容
		// android.R.id.content is the frame holding customdialog, so animating it moves the whole
		// dialog body.
		mDialogView = window.getDecorView().findViewById(android.R.id.content);
		mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context,
				R.anim.modal_in);
		mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(
				context, R.anim.modal_out);
		re_tittle = (RelativeLayout) window.findViewById(R.id.re_tittle);// 总标题
		tittle_icon =  (ImageView) window.findViewById(R.id.img_tittle_icon);// 标题图标
		tittle = (TextView) window.findViewById(R.id.tv_tittle_text);// 标题文字

		re_content = (RelativeLayout) window.findViewById(R.id.re_content);// 总内容
		img_content_icon = (ImageView) window.findViewById(R.id.img_content_icon);// 内容图标
		content = (TextView) window.findViewById(R.id.tv_content_text);// 内容文本

		re_progress = (RelativeLayout) window.findViewById(R.id.re_progress);// 进度条信息
		tv_progress_text = (TextView) window.findViewById(R.id.tv_progress_text);
		
		re_progress_horizontal =(RelativeLayout) window
				.findViewById(R.id.re_progress_horizontal);// 水平进度条

		ly_btns = (LinearLayout) window.findViewById(R.id.ly_btns);
		re_btn1 = (RelativeLayout) window.findViewById(R.id.re_btn1);
		re_btn2 = (RelativeLayout) window.findViewById(R.id.re_btn2);
		re_btn3 = (RelativeLayout) window.findViewById(R.id.re_btn3);
		btn1_text = (TextView) window.findViewById(R.id.tv_btn1_text);
		btn2_text = (TextView) window.findViewById(R.id.tv_btn2_text);
		btn3_text = (TextView) window.findViewById(R.id.tv_btn3_text);

		v_divide_line1 =  window.findViewById(R.id.v_divide_line1);
		v_divide_line2 =  window.findViewById(R.id.v_divide_line2);

		tittle.getPaint().setFakeBoldText(true);
	}

	/**
	 * 设置标题图标，传入资源id
	 * @param resid
	 */
	public void setTittleIcon(int resid) {
		// An id with no drawable makes getDrawable throw, so resid must name a real drawable.
		if (context.getResources().getDrawable(resid)!= null) {
			tittle_icon.setVisibility(View.VISIBLE);
			tittle_icon.setImageResource(resid);
		}
	}
	
	/**
	 * 设置标题，传入资源id
	 * @param resid
	 */
	public void setTittle(int resid) {
		// An empty string resource leaves the title section untouched.
		if (!context.getResources().getString(resid).equals("")) {
			re_tittle.setVisibility(View.VISIBLE);
			tittle.setText(resid);
		}
	}

	/**
	 * 设置标题，传入文本
	 * @param string
	 */
	public void setTittle(String string) {
		// Calling equals on the argument means a null string throws; an empty one leaves the title
		// untouched.
		if (!string.equals("")) {
			re_tittle.setVisibility(View.VISIBLE);
			tittle.setText(string);
		}
	}

	/**
	 * 设置内容，传入资源id
	 * @param resid
	 */
	public void setContent(int resid) {
		// -1 stands for "no icon" in the two-argument form.
		setContent(resid, -1);
	}
	
	/**
	 * 设置内容图标和内容文本，传入资源id
	 * @param resid
	 * @param img_id 可以为-1，等同于setContent(int resid)
	 */
	public void setContent(int resid, int img_id) {
		// For example, setContent(R.string.x, -1) shows the section, hides the icon and sets the
		// text. A text id of -1 hides the text view instead.
		re_content.setVisibility(View.VISIBLE);
		if (img_id != -1) {
			img_content_icon.setVisibility(View.VISIBLE);
			img_content_icon.setImageResource(img_id);
		} else {
			img_content_icon.setVisibility(View.GONE);
		}
		if (resid != -1) {
			content.setText(resid);
		} else {
			content.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置内容，传入文本
	 * @param string
	 */
	public void setContent(String string) {
		setContent(string, -1);
	}
	
	/**
	 * 设置内容图标和内容文本，传入文本
	 * @param string
	 * @param img_id 可以为-1
	 */
	public void setContent(String string, int img_id) {
		re_content.setVisibility(View.VISIBLE);
		if (img_id != -1) {
			img_content_icon.setVisibility(View.VISIBLE);
			img_content_icon.setImageResource(img_id);
		} else {
			img_content_icon.setVisibility(View.GONE);
		}
		// TextUtils.isEmpty treats null and "" alike, so unlike setTittle(String) a null string is
		// accepted and hides the text view.
		if (!TextUtils.isEmpty(string)) {
			content.setText(string);
		} else {
			content.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置进度条提示文本，传入文本
	 * @param string
	 */
	public void setProgress(String string) {

		// A null string throws here as well; an empty one leaves the progress section untouched.
		if (!string.equals("")) {
			re_progress.setVisibility(View.VISIBLE);
			tv_progress_text.setText(string);
		}
	}

	/**
	 * 设置进度条提示文本，传入资源id
	 * @param resid
	 */
	public void setProgress(int resid) {
		if (!context.getResources().getString(resid).equals("")) {

			re_progress.setVisibility(View.VISIBLE);
			tv_progress_text.setText(resid);
		}
	}

	/**
	 * 设置水平进度条
	 */
	public void setProgressHorizontal() {
		
		// Only makes the bar's container visible; no progress value is set.
		re_progress_horizontal.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置按钮
	 * @param text  按钮文本
	 * @param listener 监听
	 */
	public void setPositiveButton(String text, android.view.View.OnClickListener listener) {
		// Null or empty text leaves the button and button bar as they were. The listener goes on
		// the whole button container.
		if (text != null && !text.equals("")) {
			ly_btns.setVisibility(View.VISIBLE);
			re_btn1.setVisibility(View.VISIBLE);
			btn1_text.setText(text);
			re_btn1.setOnClickListener(listener);
		}
	}

	/**
	 * 设置按钮
	 * @param text  按钮文本
	 * @param listener 监听
	 */
	public void setNegativeButton(String text, android.view.View.OnClickListener listener) {
		if (text != null && !text.equals("")) {
			ly_btns.setVisibility(View.VISIBLE);
			re_btn2.setVisibility(View.VISIBLE);
			// The second button also reveals the first divider.
			v_divide_line1.setVisibility(View.VISIBLE);
			btn2_text.setText(text);
			re_btn2.setOnClickListener(listener);
		}
	}

	/**
	 * 设置按钮
	 * @param text  按钮文本
	 * @param listener 监听
	 */
	public void setNeutralButton(String text, android.view.View.OnClickListener listener) {
		if (text != null && !text.equals("")) {
			ly_btns.setVisibility(View.VISIBLE);
			re_btn3.setVisibility(View.VISIBLE);
			v_divide_line1.setVisibility(View.VISIBLE);
			// The third button reveals both dividers, whatever the other buttons show.
			v_divide_line2.setVisibility(View.VISIBLE);
			btn3_text.setText(text);
			re_btn3.setOnClickListener(listener);
		}

	}
	
	public void dismiss() {
		alertdialog.dismiss();
	}

	/**
	 * 显示
	 */
	public void show() {
		// The order is required: the dialog must be showing before initView replaces its content.
		alertdialog.show();
		initView();
		// The animation is posted through UIHandler rather than started inline, so it begins in a
		// later message instead of during show().
		if (mDialogView != null)
			UIHandler.getInstance().post(new Runnable() {
				public void run() {
					mDialogView.startAnimation(mModalInAnim);
				}
			});
	}
	
	/**
	 * 是否可以用返回键关闭
	 */
	public void setCancelable(Boolean bool) {
		// The Boolean is unboxed, so null throws.
		alertdialog.setCancelable(bool); // 返回键
	}

	/**
	 * 是否正在显示
	 */
	public boolean isShowing() {
		return alertdialog.isShowing();
	}

	
	
}
