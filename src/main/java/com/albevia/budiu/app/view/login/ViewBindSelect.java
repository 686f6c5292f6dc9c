/*
 * Screen offering two ways to bind a device: the normal path, which leads to device scanning, and
 * the invitation-code path. Each choice and the back button build a Request and send it to the
 * login activity when the parent is a LoginView, or to the main activity otherwise. The back
 * button depends on the current user. With bound babies it simply goes back; with none it marks
 * the user as logged out and leads to the login view.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.albevia.budiu.LoginView;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ivcache.RecyclingImageView;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.albevia.budiubutton.R;

public class ViewBindSelect extends LVCBase implements View.OnClickListener, CallBackClickHandler{
	public static final String TAG = ViewBindSelect.class.getSimpleName();
	private DialogUtils mDialog = DialogUtils.getInstance();

	private RelativeLayout re_bind_normal;
	private RelativeLayout re_invitation_code;
	private RecyclingImageView img_bind_normal;
	private RecyclingImageView img_invitation_code;
	private boolean isLeave;
	public ViewBindSelect(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_white);
	}
	
	@Override
	public void init(){
		super.init();
		re_bind_normal = (RelativeLayout) findViewById(R.id.re_bind_normal);
		re_invitation_code = (RelativeLayout) findViewById(R.id.re_invitation_code);
		img_bind_normal = (RecyclingImageView) findViewById(R.id.img_bind_normal);
		img_invitation_code = (RecyclingImageView) findViewById(R.id.img_bind_invitation_code);
		re_bind_normal.setOnClickListener(this);
		re_invitation_code.setOnClickListener(this);
		findViewById(R.id.bar_rl_left).setOnClickListener(this);
	}
	@Override
	public void onCome(){
		changeSkin();
	}
	
	@Override
	public void onLeave(){
		delSkin();
		isLeave = true;
	}
	@Override
	public void viewHandle(Request data) {
		
	}

	@Override
	public void netHandle(Request data) {
		Log.e(TAG, "=="+data);
		if(data == null || data.getIntExtra("what_from", -1) == getIdentity()) return ;
		
	}
	
	@Override
	public void onSkinChange(){
		changeSkin();
	}
	
	/**
	 * changeSkin loads the images on arrival and delSkin clears them on leaving, so the drawables
	 * are held only while the screen is shown.
	 */
	public void changeSkin(){
		Bar.showTitleView(this, R.string.add_new_button);
		Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
		img_bind_normal.setImageResource(R.drawable.bind_normal);
		img_invitation_code.setImageResource(R.drawable.bind_invitation_code);
	}
	
	public void delSkin(){
		img_bind_normal.setImageDrawable(null);
		img_invitation_code.setImageDrawable(null);
	}

	@Override
	public void onClick(View view) {
		// Clicks are handed to MonkeyClick, which calls onClickMonkey back with the same view.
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
			
			// If no user info is stored under obj_cur_user_info, the back button does nothing.
			UserInfo userinfo = (UserInfo)Constants.getObject("obj_cur_user_info");
			if(userinfo != null){
				if(userinfo.babylist != null && userinfo.babylist.length>0){
					rqt.putExtra("view_action_type", 3);
					if(getParent() != null && getParent() instanceof LoginView){
						updateView(R.id.activity_login,rqt);
					}else{
						updateView(R.id.activity_main,rqt);
					}
				}else{
					// no bound baby yet: leaving means logging out
					UserInfoUtil.setUserLogined(getContext(), false);
					rqt.putExtra("view_action_type", 4);
					if(getParent() != null && getParent() instanceof LoginView){
						rqt.putExtra("view_action_result", R.id.view_login);
						updateView(R.id.activity_login,rqt);
					}else{
						// For the main activity, the request carries type 0 with view_login as its
						// result view, put after the type 4 above.
						rqt.putExtra("view_action_type", 0);
						rqt.putExtra("view_action_result", R.id.view_login);
						updateView(R.id.activity_main,rqt);
					}
						
				}
			}
			break;
		case R.id.re_bind_normal:
			rqt.putExtra("view_action_type", 0);
			// Normal binding opens the device scan view.
			rqt.putExtra("view_action_result", R.id.view_device_scan);
			if(getParent() != null && getParent() instanceof LoginView){
				updateView(R.id.activity_login,rqt);
			}else{
				updateView(R.id.activity_main,rqt);
			}
			break;
		case R.id.re_invitation_code:
			
			rqt.putExtra("view_action_type", 0);
			// The invitation path opens the invitation code check view.
			rqt.putExtra("view_action_result", R.id.view_check_invitation_code);
			if(getParent() != null && getParent() instanceof LoginView){
				updateView(R.id.activity_login,rqt);
			}else{
				updateView(R.id.activity_main,rqt);
			}
			break;
		}
		
	}
}
