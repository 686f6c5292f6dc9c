/*
 * Builds and shows a dialog at once, replacing the AlertDialog's content with the pwdresetdialog
 * layout, centring it, sizing it to 80% of the stored "screenwidth" value and drawing it at 0.8
 * alpha. The constructor caches the title text, the button text and the button container. The
 * setters change only their text, and setPositiveButton also attaches the click listener. Callers
 * close it through dismiss.
 */
package com.albevia.budiu.framework.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiubutton.R;

public class AppAlertDialog {
	Context context;
	TextView tittle;
	TextView btn;
	RelativeLayout btn_ly;
	 AlertDialog alertdialog;
	public AppAlertDialog(Context context) {
		super();
		this.context = context;
		 alertdialog = new AlertDialog.Builder(context).create();
		 // show() comes before setContentView so that the layout set next replaces the content the
		 // AlertDialog builds while showing, and the lookups below find the custom views.
		 alertdialog.show();
		 Window window =alertdialog.getWindow();
         window.setContentView(R.layout.pwdresetdialog);// 设置显示对话框的内容
		int screen_w = Constants.getInt ("screenwidth");
		Constants.getInt ("screenheight");
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);// 设置对齐方式
    	// For example, a stored width of 1080 gives 864; the cast drops any fraction.
    	lp.width= (int) (screen_w*0.8);
		lp.height= LayoutParams.WRAP_CONTENT; 

		// Alpha 0.8 makes the whole window, text included, 80% opaque.
		lp.alpha=0.8f;
		window.setAttributes(lp);
		 tittle= (TextView) window.findViewById(R.id.pwdreset_tittle_text);// 头
		 btn= (TextView) window.findViewById(R.id.pwdreset_bt_text);// 按钮
		 btn_ly=(RelativeLayout)window.findViewById(R.id.pwdreset_bt);
	}
	public void setTittle(int resid){
		 tittle.setText(resid);
	}
	public void setTittle(String string){
		 tittle.setText(string);
	}
	public void setBtn(int resid){
		 btn.setText(resid);
	}
	public void setBtn(String string){
		 btn.setText(string);
	}
	public void setPositiveButton(String btn_text,View.OnClickListener listener){
		
		btn.setText(btn_text);
		// The listener goes on the container rather than the text, so the whole button area reacts
		// to clicks.
		btn_ly.setOnClickListener(listener);
	}
	public void dismiss(){
		alertdialog.dismiss();
	}
}
