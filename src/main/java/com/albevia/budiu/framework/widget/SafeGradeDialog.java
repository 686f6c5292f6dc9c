/*
 * Wraps an AlertDialog whose content is a custom layout 80% as wide as the stored screen width.
 * show() must run first: it shows the dialog, then initView installs the layout, finds the button
 * containers and text, and loads the animations, after which the modal-in animation is posted to
 * UIHandler. setPositiveButton and setNegativeButton use views found by initView, so they only
 * work after show().
 */
package com.albevia.budiu.framework.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.widget.SweetAlert.OptAnimationLoader;
import com.albevia.budiubutton.R;

public class SafeGradeDialog {
	AlertDialog alertdialog;
	
	RelativeLayout re_img_cancel,re_btn_ok;
	Context context;
	
	private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private View mDialogView;
    TextView tv_safe_grade_text;
    
	
    public SafeGradeDialog(Context c) {
		context=c;
		alertdialog = new android.app.AlertDialog.Builder(c).create();
	}
    
	public void initView() {
		Window window = alertdialog.getWindow();
		int screen_w=Constants.getInt("screenwidth");
		Constants.getInt("screenheight");
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// E.g. a stored screen width of 1080 gives a dialog 864 px wide, while the height wraps
		// the content.
		lp.width=(int) (screen_w*0.8);
		lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha=1.0f;
		window.setAttributes(lp);
		// The layout is set after show() because AlertDialog installs its own content when it is
		// first shown, which would replace an earlier one.
		window.setContentView(R.layout.safegradedialog);

		mDialogView = window.getDecorView().findViewById(android.R.id.content);
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.modal_out);
		
		re_img_cancel=(RelativeLayout)window.findViewById(R.id.re_img_cancel);
		re_btn_ok=(RelativeLayout)window.findViewById(R.id.re_btn_ok);
		tv_safe_grade_text=(TextView)window.findViewById(R.id.tv_safe_grade_text);
		tv_safe_grade_text.setText(R.string.text_dialog_top);
	}

	
	

	public void setPositiveButton(String text,
			final android.view.View.OnClickListener lis) {
		// The text is never displayed; a null or empty text only leaves the OK container without a
		// listener.
		if (text != null && !text.equals("")) {
			re_btn_ok.setOnClickListener(lis);
		}
	}

	
	public void setNegativeButton(String text,
			final android.view.View.OnClickListener lis) {
		re_img_cancel.setOnClickListener(lis);
	}
	
	
	public void dismiss() {
		alertdialog.dismiss();
	}

	public void show() {
		alertdialog.show();
		initView();
		
		
		
		// The animation is started from UIHandler's queue rather than inside show().
		if (mDialogView != null)
            UIHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    mDialogView.startAnimation(mModalInAnim);
                }
            });
	}
	
	public void setCancelable(Boolean b){
		alertdialog.setCancelable(b);
	}
	
	public boolean isShowing(){
		return alertdialog.isShowing();
	}

}
