/*
 * Runs the login landing screen. On each entry it sends an already logged-in user with a saved
 * password straight to the bind-select screen, and it plays the login GIF. Its buttons switch the
 * login activity to the account login, registration, about or safeguard screens. Navigation uses
 * updateView requests with view_action_type 0 and the target view id in view_action_result. Clicks
 * pass through MonkeyClick before onClickMonkey picks the target.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.albevia.budiu.LoginView;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.gif.AnimationListener;
import com.albevia.budiu.framework.gif.GifDrawable;
import com.albevia.budiu.framework.gif.GifImageView;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.albevia.budiubutton.R;

public class ViewLogin extends LVCBase implements View.OnClickListener,
		CallBackClickHandler {

	public static final String TAG = ViewLogin.class.getSimpleName();
	private DialogUtils mDialog = DialogUtils.getInstance();
	private GifImageView img_guide;
	private GifDrawable startDrawable;

	public ViewLogin(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_white);
		
	}

	@Override
	public void init() {
		super.init();
		findViewById(R.id.screen).setOnClickListener(this);
		findViewById(R.id.re_login_goto).setOnClickListener(this);
		findViewById(R.id.tv_register_budiubutton).setOnClickListener(this);
		findViewById(R.id.re_about_budiubutton).setOnClickListener(this);
		findViewById(R.id.re_safe_commomweal).setOnClickListener(this);
		img_guide = (GifImageView) findViewById(R.id.img_guide);

	}

	@Override
	public void onCome() {
		changeSkin();
		// Auto-forward needs all four conditions: UserInfoUtil reports a logged-in user,
		// user_save_pw is true, and the stored phone and password are both non-null; the reset
		// screen writes those last two keys.
		final boolean userState = UserInfoUtil.isUserLogined(getContext());
		final boolean mSavePW = AppData.getInstance().getBoolean(
				"user_save_pw", false);
		final String phoneNum = AppData.getInstance().getString(
				"user_phone");
		final String password = AppData.getInstance().getString(
				"user_password");
		UIHandler.getInstance().post(new Runnable() {

			@Override
			public void run() {
				if (userState && mSavePW && phoneNum != null
						&& password != null) {
					Request rqt = new Request();
					rqt.putExtra("view_action_type", 0);
					rqt.putExtra("view_action_result",
							R.id.view_bind_select);
					updateView(R.id.activity_login, rqt);
				}
			}
		});
		try {
			// A new GifDrawable is built on every entry, with empty listener callbacks.
			startDrawable = new GifDrawable(getContext().getResources(),
					R.drawable.login_gif);
			startDrawable.addAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationUpdate(Bitmap bmp) {
				}

				@Override
				public void onAnimationCompleted() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The drawable is attached and started in a posted task that runs after it is built.
		UIHandler.getInstance().post(new Runnable() {

			@Override
			public void run() {
				img_guide.setImageDrawable(startDrawable);
				startDrawable.start();
			}
		});

	}

	@Override
	public void onLeave() {
		delSkin();

	}

	@Override
	public void viewHandle(Request data) {

	}

	@Override
	public void netHandle(Request data) {

	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin() {

	}

	public void delSkin() {

	}

	@Override
	public void onClick(View view) {
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if (view != null) {
			Request rqt = new Request();
			// The screen view is registered in init but has no case here, so clicks on it are
			// routed through MonkeyClick and then change nothing.
			switch (view.getId()) {
			case R.id.re_login_goto:
				rqt.putExtra("view_action_type", 0);
				rqt.putExtra("view_action_result",
						R.id.view_login_acount);
				updateView(R.id.activity_login, rqt);
				break;

			case R.id.tv_register_budiubutton:
				rqt.putExtra("view_action_type", 0);
				rqt.putExtra("view_action_result",
						R.id.view_registe_phone);
				// Registration is sent to the login activity when this view's direct parent is a
				// LoginView, and to the main activity otherwise.
				if (null != getParent() && getParent() instanceof LoginView) {
					updateView(R.id.activity_login, rqt);
				} else {
					updateView(R.id.activity_main, rqt);
				}
				break;
			case R.id.re_safe_commomweal:
				// The safeguard view first receives type 2 with this same request as its result,
				// and only then does the login activity switch to it.
				Request rqt_safeguard = new Request();
				rqt_safeguard
						.putExtra("view_action_type", 2);
				rqt_safeguard.putExtra("view_action_result", rqt_safeguard);
				updateView(R.id.view_safe_guard, rqt_safeguard);
				rqt.putExtra("view_action_type", 0);
				rqt.putExtra("view_action_result",
						R.id.view_safe_guard);
				updateView(R.id.activity_login, rqt);
				break;
			case R.id.re_about_budiubutton:
				rqt.putExtra("view_action_type", 0);
				rqt.putExtra("view_action_result",
						R.id.view_know_budiu);
				updateView(R.id.activity_login, rqt);
				break;
			}
		}
	}
}
