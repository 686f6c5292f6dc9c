/*
 * Screen where the user types a nickname for the device being bound, stores it, and moves on to
 * the relation step. Clicks go through MonkeyClick back into onClickMonkey. onClickMonkey sends
 * navigation requests to the login activity when the parent is a LoginView, and to the main
 * activity otherwise. Skin images are set on arrival and released on leaving.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.albevia.budiu.LoginView;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.EditUtil;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiubutton.R;

public class ViewBabyNameAdd extends LVCBase implements View.OnClickListener, CallBackClickHandler{
	public static final String TAG = ViewBabyNameAdd.class.getSimpleName();
	private DialogUtils mDialog = DialogUtils.getInstance();
	private EditText babyname;
	private ImageView delName;

	public ViewBabyNameAdd(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_white);
	}
	
	@Override
	public void init(){
		super.init();
		findViewById(R.id.bar_rl_left).setOnClickListener(this);
		findViewById(R.id.screen).setOnClickListener(this);
		findViewById(R.id.re_delname).setOnClickListener(this);
		findViewById(R.id.re_setbabyname_finish).setOnClickListener(this);
		
		delName = (ImageView) findViewById(R.id.img_babyname_del);
		babyname = (EditText) findViewById(R.id.edt_name);
		EditUtil.fixEditTextBug(babyname, 16);
		EditUtil.showInputLenthMethop(babyname, mDialog,  13);
	}
	@Override
	public void onCome(){
		changeSkin();
	}
	
	/**
	 * Leaving clears the typed name and hides the keyboard, so a later visit starts empty.
	 */
	@Override
	public void onLeave(){
		delSkin();
		babyname.setText("");
		EditUtil.hideInputMethod(getContext(), babyname);
	}
	@Override
	public void viewHandle(Request data) {
		
	}

	@Override
	public void netHandle(Request data) {
		Log.e(TAG, "=="+data);
		// Requests that are null, or tagged as coming from this view itself, are ignored.
		if(data == null || data.getIntExtra("what_from", -1) == getIdentity()) return ;
		
	}
	
	@Override
	public void onSkinChange(){
		changeSkin();
	}
	
	public void changeSkin(){
		Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
		Bar.showTitleView(this, R.string.nickname);
		delName.setImageDrawable(ImageUtils.getRecyclingDrawable(getContext(),R.drawable.del_icon));
	}
	
	public void delSkin(){
		delName.setImageDrawable(null);
	}

	@Override
	public void onClick(View view) {
		// Hides the keyboard on every click, then hands the view to MonkeyClick, which calls
		// onClickMonkey back with it.
		EditUtil.hideInputMethod(getContext(), babyname);
		MonkeyClick.getInstance().onClick(0, null, null, null,  view, -1, this);
	}
	
	@Override
	public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view, int position){
		if(view == null){
			return;
		}
		Request rqt = new Request();
		switch(view.getId()){
		case R.id.bar_rl_left:
			Log.i(TAG, "onClickMonkey cancel_button");
			// Back sends action type 3 with no result view.
			rqt.putExtra("view_action_type", 3);
			if(getParent() != null && getParent() instanceof LoginView){
				updateView(R.id.activity_login,rqt);
			}else{
				updateView(R.id.activity_main,rqt);
			}
			break;
		case R.id.bar_rl_right:
			Log.i(TAG, "onClickMonkey save_button");
			break;
		case R.id.re_delname:
			Log.i(TAG, "onClickMonkey delname_button");
			babyname.setText("");
			break;
		case R.id.re_setbabyname_finish:{
			// The name is trimmed before it is checked and stored. Whitespace-only input therefore
			// shows the empty warning, and "  Mia " is saved as "Mia".
			if(babyname.getText().toString().trim().length()<1){
				mDialog.showPDautoClose("信息不能为空！");
			}else{
				AppData.getInstance().putString("cur_bind_baby_nickname", babyname.getText().toString().trim());
				// Type 0 with a result view asks the container to show view_baby_relation_add
				// next.
				rqt.putExtra("view_action_type", 0);
				rqt.putExtra("view_action_result", R.id.view_baby_relation_add);
				if(getParent() != null && getParent() instanceof LoginView){
					updateView(R.id.activity_login,rqt);
				}else{
					updateView(R.id.activity_main,rqt);
				}
			}
			
			}
			break;
		}
		
	}
}
