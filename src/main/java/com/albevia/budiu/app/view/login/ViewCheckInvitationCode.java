/*
 * Shows a screen where the user enters an invitation code and, once the server accepts it, moves
 * on to the baby-face setup view. Taps first hide the keyboard and are then passed to MonkeyClick,
 * with this view as the callback handler. The finish button checks the trimmed code, shows a
 * progress dialog and sends a request tagged with getIdentity(). netHandle accepts only the
 * "verify_invite" reply carrying that identity, closes the dialog and parses the JSON. On success
 * it stores the returned device address and switches views; on failure it shows the server's
 * message as a toast.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.albevia.budiu.LoginView;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.EditUtil;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiubutton.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ViewCheckInvitationCode extends LVCBase implements View.OnClickListener, CallBackClickHandler {
	public static final String TAG = ViewCheckInvitationCode.class.getSimpleName();
	
	//弹窗
	private DialogUtils mDialog = null;
	
	//组件
	private ImageView img_invitation_code_del;
	private EditText edt_invitation_code;
	
	private boolean isLeave;
	
	public ViewCheckInvitationCode(Context context) {
		super(context);
		mDialog = DialogUtils.getInstance();
		setOrientation(VERTICAL);
		setBackgroundResource(R.color.color_white);
	}
	
	/** 提供MAC字符串 */
	public static String getValidMac(String mac){
		String new_mac = "";
		
		// Needs at least 12 characters and ignores any beyond that. Pairs are read from last to
		// first, so the byte order is reversed; for example, "001122334455" becomes
		// "55:44:33:22:11:00:".
		for (int j = 5; j >= 0; j--) {
			//每次处理mac值的两个字符
			new_mac += mac.substring(j*2, j*2+2)+":";
		}
		// Cuts to 17 characters, which drops the trailing colon added after the last pair.
		return new_mac.substring(0, 17);
	}
	
	@Override
	public void init() {
		super.init();
		this.findViewById(R.id.bar_rl_left).setOnClickListener(this);
		this.findViewById(R.id.screen).setOnClickListener(this);//屏幕
		this.findViewById(R.id.re_delcode).setOnClickListener(this);
		this.findViewById(R.id.re_check_invitation_code_finish).setOnClickListener(this);
		
		edt_invitation_code = (EditText)findViewById(R.id.edt_invitation_code);
		EditUtil.fixEditTextBug(edt_invitation_code, 15);
		img_invitation_code_del = ((ImageView)findViewById(R.id.img_invitation_code_del));
	}
	
	@Override
	public void onCome() {
		changeSkin();
	}
	
	@Override
	public void onLeave() {
		delSkin();
		// Posted to the UI handler, so the field is cleared after leaving rather than during the
		// leave call.
		UIHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				edt_invitation_code.setText("");
				isLeave=true;
			}
		});
		
	}
	
	@Override
	public void viewHandle(Request data) {
	}
	
	@Override
	public void netHandle(Request data) {
		Log.e(TAG,"=="+data);
		// Skips responses meant for other views or other APIs, since each request is tagged with
		// the sender's identity.
		if(null != data && data.getIntExtra("what_from", -1) == getIdentity() && 
				"verify_invite".equals(data.getStringExtra("net_response_api"))) {
			// Closes the progress dialog opened by the finish button before the result is handled.
			mDialog.DisMissPDnow();
			final String result = data.getStringExtra("net_response_result");
			JsonParser parser = new JsonParser();  //创建JSON解析器
			// The cast assumes the reply body is a JSON object.
			JsonObject obj = (JsonObject) parser.parse(result);
			switch (data.getIntExtra("net_response_type", -1)) {
			case 0 :
				Log.i(TAG, "netHandle NET_RESPONSE_SUCCESS");
				// The "data" field holds the raw address in the same format getValidMac expects,
				// and the reformatted value is saved for the binding step.
				String mac = getValidMac(obj.get("data").getAsString());
				AppData.getInstance().putString("cur_bind_baby_mac", mac);
				Request bindRequest = new  Request();
				// Action type 0 together with a view id asks the container to show that view.
				bindRequest.putExtra("view_action_type", 0);
				bindRequest.putExtra("view_action_result", R.id.view_set_baby_face);	                    			
				// The request goes to the login container if this view is hosted in a LoginView,
				// and to the main container otherwise.
				if(this.getParent() != null && this.getParent() instanceof LoginView) {
					updateView(R.id.activity_login, bindRequest);
				}else {
					updateView(R.id.activity_main, bindRequest);
				}
				break;
			case 1 :
				Log.i(TAG, "netHandle NET_RESPONSE_FAILED");
				if(null != obj) {
					final String message = obj.get("data").getAsString();
					UIHandler.getInstance().post(new Runnable() {
						
						@Override
						public void run() {
							// An empty server message produces no toast.
							if(!TextUtils.isEmpty(message))
								mDialog.showToast(message);
						}
					});
				}else {
					Log.i(TAG, "Invalid response data!");
					UIHandler.getInstance().post(new Runnable() {
						@Override
						public void run() {
							mDialog.showToast("Invalid response data");
						}
					});
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onSkinChange() {
		changeSkin();
	}
	
	public void changeSkin() {
		Bar.showTitleView(this , R.string.insert_invitation_code_tittle);
		Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
	}
	
	public void delSkin() {
		
	}
	
	@Override
	public void onClick(View view) {
		// The keyboard is hidden for every tap before the click is handled.
		EditUtil.hideInputMethod(getContext(), edt_invitation_code);
		MonkeyClick.getInstance().onClick(0, null, null, null, view, -1, this);
	}
	
	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if (view != null) {
			Request rqt = new Request();
			switch (view.getId()) {
			case R.id.bar_rl_left:
				Log.i(TAG, "onClickMonkey cancel_button");
				// Action type 3 carries no target view; it is sent to the same container chosen in
				// netHandle.
				rqt.putExtra("view_action_type", 3);
				if (this.getParent() != null
						&& this.getParent() instanceof LoginView) {
					updateView(R.id.activity_login, rqt);
				} else {
					updateView(R.id.activity_main, rqt);
				}
				break;
			case R.id.bar_rl_right:
				Log.i(TAG, "onClickMonkey save_button");
				break;
			case R.id.re_delcode:
				Log.i(TAG, "onClickMonkey delname_button");
				edt_invitation_code.setText("");
				break;
			case R.id.re_check_invitation_code_finish:
				// The trimmed code must be 1 to 4 characters long, so an empty or longer entry
				// never reaches the network.
				if (edt_invitation_code.getText().toString().trim().length()<1) {
					mDialog.showPDautoClose("信息不能为空！");
					break;
				}else if (edt_invitation_code.getText().toString().trim().length()>4) {
					mDialog.showPDautoClose("信息格式错误");
					break;
				}
				
				mDialog.showPDnow("正在获取数据请稍候...");
				// The trimmed text is sent together with this view's identity, so netHandle can
				// match the reply to this request.
				NetAPI.requestCheckInvitationCode(getIdentity(), edt_invitation_code.getText().toString().trim());
				break;
			default:
				break;
			}
		}
	}
}
