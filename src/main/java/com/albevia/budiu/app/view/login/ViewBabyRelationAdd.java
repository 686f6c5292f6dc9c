/*
 * A screen where the user picks their relation to a baby from eight tiles: six fixed labels, plus
 * two free-text entries, one male and one female. Tapping a tile sets the shared fields relation,
 * mGender and img_id. Each edit field's text watcher sets them as the user types. On confirm, the
 * view takes one of three paths. If viewHandle has resolved mID from a baby MAC, it edits that
 * baby's role. If isBinded is false, it sends a new binding request. If isBinded is true, it logs
 * in again. netHandle parses the matching responses on ThreadHandler and posts UI work to
 * UIHandler, so any view change must go through those posts.
 */
package com.albevia.budiu.app.view.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevia.budiu.LoginView;
import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.app.view.Bar;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.map.AppLocation;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.EditUtil;
import com.albevia.budiu.framework.utils.FileUtil;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.albevia.budiu.framework.widget.CircularImageView;
import com.albevia.budiubutton.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

/**
 *  宝贝关系视图
 */
public class ViewBabyRelationAdd extends LVCBase implements View.OnClickListener,CallBackClickHandler{

	public static final String TAG = ViewBabyRelationAdd.class.getSimpleName();

	/**
	 * Maps each tile's row view id to its relation label, filled in init; the two free-text rows
	 * map to empty strings, so their relation comes only from typed text.
	 */
	static HashMap<Object, Object> mTypemap = new HashMap<Object, Object>();

	private DialogUtils mDialog = DialogUtils.getInstance();

	public ViewBabyRelationAdd(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_white);
	}

	/**
	 * 当前宝贝在列表中的位置
	 */
	private int mID = -1;

	/**
	 * 已发送的编辑请求所用的位置、关系和头像id
	 */
	private int mEditID = -1;
	private String mEditRelation = "";
	private int mEditImgId = 0;

	/**
	 *  关系
	 */
	private String relation = "";

	private boolean bool = true;

	/**
	 *  宝贝关系头像id
	 */
	private int img_id = 0;

	/**
	 * 确定按钮
	 */
	private TextView tv_bind_finish;

	/**
	 * 父组件
	 */
	private int[] img_ids;
	/**
	 * Index i in img_view, drawable_ids, cirimg_view and re_ids refers to the same tile; all four
	 * arrays must keep the same order and length of eight.
	 */
	private ImageView[] img_view;
	private int[] drawable_ids;
	/**
	 * 子组件
	 */
	private int[] cirimg_ids;
	private CircularImageView[] cirimg_view;

	/**
	 * Free-text relation for the male side; typing here forces mGender to "1", while mEdtRelationm
	 * forces "2".
	 */
	private EditText mEdtRelationf;


	private EditText mEdtRelationm;

	/**
	 * 当前选中的关系视图
	 */
	private View mFlagView = null;

	/**
	 *  选择性别，默认为男
	 */
	private String mGender = "1";

	/**
	 *  Mac地址
	 */
	private String mMac = "";

	/**
	 * True once the server reports the device as bound; the confirm button then only logs in again
	 * instead of sending a second bind request.
	 */
	private boolean isBinded;


	/**
	 * 初始化
	 */
	private void initBabyInfo() {
		// Scans every baby and keeps the last one whose mac equals click_mac; if none matches, mID
		// keeps its previous value, which onLeave resets to -1.
		UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
		for(int i=0;i<userinfo.babylist.length;i++){
			if(click_mac.equals(userinfo.babylist[i].mac)){
				mID = i;
			}
		}
	}
	@Override
	public void init() {
		super.init();

		findViewById(R.id.screen).setOnClickListener(this);
		findViewById(R.id.bar_rl_right).setOnClickListener(this);
		findViewById(R.id.bar_rl_left).setOnClickListener(this);

		findViewById(R.id.re_bind_finish).setOnClickListener(this);

		// Eight slots, matching the eight-entry id arrays below; the loop at the end of this
		// method fills them.
		img_view = new ImageView[8];
		cirimg_view= new CircularImageView[8];

		img_ids = new int[] { R.id.img_father, R.id.img_mother, R.id.img_grandf_f, R.id.img_grandf_m, R.id.img_grandm_f, R.id.img_grandm_m,
				R.id.img_other_f, R.id.img_other_m };

		drawable_ids = new int[]{ R.drawable.father, R.drawable.mother, R.drawable.grandf_f, R.drawable.grandf_m, R.drawable.grandm_f, R.drawable.grandm_m,
				R.drawable.other_f, R.drawable.other_m };

		cirimg_ids = new int[] { R.id.cirimg_father, R.id.cirimg_mother, R.id.cirimg_grandf_f, R.id.cirimg_grandf_m, R.id.cirimg_grandm_f, R.id.cirimg_grandm_m,
				R.id.cirimg_other_f, R.id.cirimg_other_m };

		re_ids = new int[]{ R.id.rl_father, R.id.rl_mother, R.id.rl_grandf_f, R.id.rl_grandf_m, R.id.rl_grandm_f, R.id.rl_grandm_m,		
				R.id.rl_other_f, R.id.rl_other_m};

		// Looks up each tile's two images, registers its row for clicks and records its label, so
		// re_ids must be assigned before this loop runs.
		for (int i = 0; i < re_ids.length; i++) {
			img_view[i] =  (ImageView) findViewById(img_ids[i]);
			cirimg_view[i] = (CircularImageView) findViewById(cirimg_ids[i]);
			findViewById(re_ids[i]).setOnClickListener(this);
			mTypemap.put(re_ids[i], str_relation[i]);
		}


		/**
		 * 完成
		 */
		tv_bind_finish = (TextView) findViewById(R.id.tv_bind_finish);
		mEdtRelationf = (EditText) findViewById(R.id.edt_other_f);
		mEdtRelationm = (EditText) findViewById(R.id.edt_other_m);

		// 修复edit bug
		EditUtil.fixEditTextBug(mEdtRelationf);
		EditUtil.fixEditTextBug(mEdtRelationm);

		// Both fields are limited to six characters through EditUtil, with mDialog passed for
		// feedback.
		EditUtil.showInputLenthMethop(mEdtRelationf,mDialog,6);
		EditUtil.showInputLenthMethop(mEdtRelationm,mDialog,6);

		// Every edit in the male field overwrites the shared relation and gender, so the last
		// field typed into wins even if a fixed tile was tapped earlier.
		mEdtRelationf.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				relation =  mEdtRelationf.getText().toString().trim();
				mGender = "1";
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// While focused, the hint is parked in the view's tag and cleared, then restored from the
		// tag on blur, together with a background color swap.
		mEdtRelationf.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					String hint =mEdtRelationf.getHint().toString();
					mEdtRelationf.setTag(hint);
					mEdtRelationf.setHint("");
					mEdtRelationf.setBackgroundResource(R.color.color_frame);
				}else{
					String hint =mEdtRelationf.getTag().toString();
					mEdtRelationf.setHint(hint);
					mEdtRelationf.setBackgroundResource(R.color.color_white);
				}

			}
		});


		// Same as the male field but sets gender "2".
		mEdtRelationm.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				relation =  mEdtRelationm.getText().toString().trim();
				mGender = "2";
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mEdtRelationm.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					String hint =mEdtRelationm.getHint().toString();
					mEdtRelationm.setTag(hint);
					mEdtRelationm.setHint("");
					mEdtRelationm.setBackgroundResource(R.color.color_frame);	
				}else{
					String hint =mEdtRelationm.getTag().toString();
					mEdtRelationm.setHint(hint);			
					mEdtRelationm.setBackgroundResource(R.color.color_white);
				}

			}
		});
	}



	private int[] re_ids;
	/**
	 * Labels for tiles 0 to 5; the last two are empty because those tiles take typed text.
	 */
	private String[] str_relation = {"爸爸", "妈妈", "爷爷", "奶奶", "姥爷", "姥姥","",""};
	private boolean isShow=true;

	/**
	 * Restores the plain image of the currently selected tile and clears the selection; getViewNum
	 * also rewrites img_id and mGender as a side effect.
	 */
	public void initSelectView(){
		if (mFlagView != null) {

			img_view[getViewNum(mFlagView)].setVisibility(View.VISIBLE);
			cirimg_view[getViewNum(mFlagView)].setVisibility(View.INVISIBLE);
		}
		mFlagView = null;
	}

	/**
	 * The button reads as confirm when a baby MAC was handed in (edit mode) and as finish for a
	 * new binding; it is re-enabled here because the confirm handler disables it.
	 */
	@Override
	public void onCome() {
		changeSkin();
		isBinded = false;
		if(click_mac!=null&&click_mac.length()>0){
			tv_bind_finish.setText(getResources().getString(R.string.ok));
		}else{
			tv_bind_finish.setText(getResources().getString(R.string.finish));
		}
		findViewById(R.id.re_bind_finish).setClickable(true);
	}

	/**
	 * Clears both inputs, the selection and the edit target so the next visit starts in
	 * new-binding mode unless viewHandle supplies a MAC again.
	 */
	@Override
	public void onLeave() {
		delSkin();
		/*
		 * 清空输入
		 */
		mEdtRelationf.setText("");
		EditUtil.hideInputMethod(getContext(), mEdtRelationf);
		mEdtRelationm.setText("");
		EditUtil.hideInputMethod(getContext(), mEdtRelationm);
		initSelectView();
		click_mac = null;
		mID = -1;
	}

	/**
	 * MAC of the baby being edited, delivered by viewHandle; null or empty means this visit binds
	 * a new device.
	 */
	private String click_mac;
	@Override
	public void viewHandle(Request data) {
		if(data==null){
			return;
		}
		// Action type 2 carries a Bundle whose user_baby_mac selects the baby; any other type is
		// ignored.
		switch(data.getIntExtra("view_action_type",-1)){
		case 2:
			Log.i(TAG,"viewHandle VIEW_ACTION_MSG_PHONENUM");
			Bundle bind = data.getBundleExtra("view_action_result");
			if(bind!=null){
				click_mac = bind.getString("user_baby_mac");
			}
			// Resolving mID runs on the UI thread, and the null check keeps initBabyInfo from
			// calling equals on a null click_mac.
			UIHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					if(click_mac!=null){
						UserInfo object = (UserInfo) Constants.getObject("obj_cur_user_info");
						initBabyInfo();

					}

				}
			});
			break;
		default:break;
		}
	}

	@Override
	public void netHandle(Request data) {
		if(data==null){
			return;
		}
		// Drops responses to requests sent under another identity, so only replies to this view's
		// own NetAPI calls are handled.
		if(data.getIntExtra("what_from",-1)!=getIdentity()){
			return;
		}
		if("bind_button".equals(data.getStringExtra("net_response_api"))||
				"user_login".equals(data.getStringExtra("net_response_api"))||
				"set_button_info".equals(data.getStringExtra("net_response_api"))){

			// JSON parsing runs on ThreadHandler; every widget or dialog change below is posted
			// back through UIHandler.
			ThreadHandler.getInstance().send(new Runnable() {

				@Override
				public void run() {
					String result = data.getStringExtra("net_response_result");
					JsonParser parser = new JsonParser();
					JsonObject obj = (JsonObject) parser.parse(result);
					// Type 0 is a success response and type 1 a failure; the response type decides
					// between the two branches.
					switch(data.getIntExtra("net_response_type",-1)){
					case 0:
						Log.i(TAG,"netHandle NET_RESPONSE_SUCCESS");
						if(obj==null){
							Log.i(TAG,"Invalid response data!");
							UIHandler.getInstance().post(new Runnable() {									
								@Override
								public void run() {
									mDialog.DisMissPDnow();
									mDialog.showPDautoClose("Invalid response data");

								}
							});
							return;
						}
						// Any success re-enables the confirm button and closes the progress dialog
						// before the API-specific handling.
						UIHandler.getInstance().post(new Runnable() {
							@Override
							public void run() {
								findViewById(R.id.re_bind_finish).setClickable(true);
								mDialog.DisMissPDnow();
							}
						});

						// For a bind request, success means data.ret equals "1"; any other ret
						// value only shows the bind-failure message and leaves isBinded false.
						if("bind_button".equals(data.getStringExtra("net_response_api"))){
							JsonObject data = obj.get("data").getAsJsonObject();
							if(data!=null && "1".equals(data.get("ret").getAsString())){
								UIHandler.getInstance().post(new Runnable() {
									@Override
									public void run() {
										/**
										 * 用户已经绑定
										 */
										isBinded = true;

										// The MAC stored for the pending binding becomes the
										// current baby, then a fresh login is requested; its
										// user_login reply comes back through this same method.
										String bind_mac = AppData.getInstance().getString("cur_bind_baby_mac");
										Log.v(TAG, "cur bind mac == "+bind_mac);
										AppData.getInstance().putString("cur_baby_mac", bind_mac);
										/**
										 * 再次登陆
										 */
										String phone = AppData.getInstance().getString(
												"user_phone");
										String password = AppData.getInstance()
												.getString(
														"user_password");
										NetAPI.requestBluetoothUserLogin(
												getIdentity(), phone, password);


									}
								});
							}else{
								UIHandler.getInstance().post(new Runnable() {									
									@Override
									public void run() {
										mDialog.showPDautoClose(AppContext
												.getInstance().getContext().getString(R.string.bind_fail));

									}
								});
							}

						}else if("user_login".equals(data.getStringExtra("net_response_api"))){
							// Deserializes the data member into UserInfo and stores it both in
							// memory and through UserInfoUtil.
							Gson gson = new Gson();
							final UserInfo info = gson.fromJson(obj.get("data"), UserInfo.class);

							if(info!=null){

								Constants.putObject("obj_cur_user_info", info);
								UserInfoUtil.saveUserInfo(getContext(), info);
								if (info.babylist!=null&&info.babylist.length > 0) {
									final String pid=  AppData.getInstance().getString("user_phone");
									// When no current baby is stored, the first baby's MAC,
									// rewritten into colon form, becomes the current one.
									String cur_baby_mac = AppData.getInstance().getString("cur_baby_mac");
									// 将mac按字节倒序并以冒号分隔
									if (cur_baby_mac == null && info.babylist[0] != null && !TextUtils.isEmpty(info.babylist[0].mac)) {
										// Builds the MAC from byte pairs in reverse order:
										// "A1B2C3D4E5F6" gives "F6:E5:D4:C3:B2:A1". The source
										// must have at least 12 characters or substring throws.
										String new_mac = "";
										for (int j = 5; j > 0; j--) {
											new_mac += info.babylist[0].mac.substring(j * 2, j * 2 + 2)
											+ ":";
										}
										new_mac += info.babylist[0].mac.substring(0, 2);
										cur_baby_mac = new_mac;
									}
									// Rewrites every non-empty baby MAC in place into the same
									// reversed colon form, so stored MACs and later comparisons
									// use that form.
									for (int i = 0; i < info.babylist.length; i++) {
										if (info.babylist[i] != null
												&& !TextUtils
												.isEmpty(info.babylist[i].mac)) {
											String new_mac = "";
											for (int j = 5; j > 0; j--) {
												new_mac += info.babylist[i].mac
														.substring(j * 2, j * 2 + 2)
														+ ":";
											}
											new_mac += info.babylist[i].mac.substring(0, 2);
											info.babylist[i].mac = new_mac;
											// The baby whose rewritten MAC equals the current MAC
											// is published as the current baby info.
											if (info.babylist[i].mac.equals(cur_baby_mac)) {
												AppData.getInstance().putString(
														"cur_baby_mac",
														info.babylist[i].mac);
												Constants.putObject(
														"obj_cur_baby_info",
														info.babylist[i]);
											}
											// Stores one SOS id per baby under a key built from
											// its MAC; an empty id or "0" is stored as an empty
											// string.
											String sos_id = "";
											if (!TextUtils.isEmpty(info.babylist[i].sos_id)&&
													!"0".equals(info.babylist[i].sos_id)) {

												sos_id = info.babylist[i].sos_id;
											}
											AppData.getInstance().putString(
													"baby_sos_id_"
															+ info.babylist[i].mac,
															sos_id);
										}
									}
									// Saved a second time so the stored copy holds the rewritten
									// MACs.
									UserInfoUtil.saveUserInfo(getContext(), info);
									UIHandler.getInstance().post(new Runnable() {
										@Override
										public void run() {
											if (AppContext.getInstance()
													.getDirectoryManager()
													.getDir(DirType.USER) != null) {
												// Icons go into a per-user folder named by the MD5
												// of the phone number, each file named MD5(phone +
												// mac) plus ".jpg"; nothing is downloaded if the
												// USER directory is missing.
												String path = AppContext
														.getInstance()
														.getDirectoryManager()
														.getDirPath(DirType.USER)
														+ File.separator
														+ MD5Utils.getMD5(pid);
												FileUtil.mkdirs(path);
												for (int i = 0; i < info.babylist.length; i++) {
													// Skips babies without a MAC, without an icon URL,
													// or whose icon is the literal text "null".
													if (info.babylist[i] != null
															&& !TextUtils.isEmpty(info.babylist[i].baby_icon)
															&& !TextUtils.isEmpty(info.babylist[i].mac)
															&& !"null".equals(info.babylist[i].baby_icon)) {
														NetAPI.requestDownloadBabyImg(
																getIdentity(),
																info.babylist[i].baby_icon,
																path + File.separator
																+ MD5Utils.getMD5(pid
																		+ info.babylist[i].mac) + ".jpg");
													}
												}
											}
										}
									});

								}

								// Inside the login flow the login activity switches to view_safe;
								// otherwise the main activity returns to view_main and then
								// view_safe, and view_safe is told to refresh with action 5.
								Request rqt = new Request();
								if (getParent() != null
										&& getParent() instanceof LoginView) {
									rqt.putExtra("view_action_type", 0);
									rqt.putExtra("view_action_result", R.id.view_safe);
									updateView(R.id.activity_login, rqt);
								} else {
									Request back = new Request();
									back.putExtra("view_action_type", 4);
									back.putExtra("view_action_result", R.id.view_main);

									updateView(R.id.activity_main, back);

									/**
									 * 这里主要是跳到安全,
									 */
									rqt.putExtra("view_action_type", 6);
									rqt.putExtra("view_action_result", R.id.view_safe);
									updateView(R.id.activity_main,rqt);

									Request update = new Request();
									update.putExtra("view_action_type", 5);
									updateView(R.id.view_safe, update);
								}
							}else{
								Log.i(TAG,"UserInfo is null!");
								UIHandler.getInstance().post(new Runnable() {									
									@Override
									public void run() {
										mDialog.showToast("Invalid response data");
									}
								});
								return;
							}

						}else if("set_button_info".equals(data.getStringExtra("net_response_api"))){
							// The role, icon and position are the ones saved when the request was
							// sent, which happens only from the mID >= 0 branch.
							UserInfo new_userinfo = new UserInfo();
							BabyInfo new_babyinfo = new BabyInfo();
							UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
							BabyInfo babyInfo = (BabyInfo) Constants.getObject("obj_cur_baby_info");
							String cur_mac = AppData.getInstance().getString("cur_baby_mac");
							// Copies both stored objects into new ones, then changes only the
							// copies' role fields before publishing them.
							userinfo.copy(new_userinfo);
							babyInfo.copy(new_babyinfo);
							// mEditID, mEditRelation and mEditImgId come from the values recorded
							// when the edit was sent, not from the live selection, which may have
							// changed since.
							new_userinfo.babylist[mEditID].role = mEditRelation;
							new_userinfo.babylist[mEditID].role_icon = mEditImgId+"";
							UserInfoUtil.saveUserInfo(getContext(), new_userinfo);
							Constants.putObject("obj_cur_user_info", new_userinfo);

							// The current-baby object is replaced only when the edited baby is the
							// current one, compared by MAC.
							if (cur_mac != null
									&& cur_mac.equals(new_userinfo.babylist[mEditID].mac)) {
								new_babyinfo.role = mEditRelation;
								new_babyinfo.role_icon = mEditImgId+"";
								Constants.putObject("obj_cur_baby_info", new_babyinfo);							
							}
							/**
							 * 返回到我。。。页面
							 */
							if(!TextUtils.isEmpty(mEditRelation)){

								// Action 3 sends the main activity back; view_monit_baby then gets
								// a nested Bundle with action 104 and the edited MAC so it reloads
								// that baby.
								Request back = new Request();
								back.putExtra( "view_action_type",3);
								updateView(R.id.activity_main, back);

								/**
								 * 这里主要是让我。。。视图头像在实时刷新
								 */
								Request rqt1 = new Request();
								Bundle username_data1 = new Bundle();
								username_data1.putInt( "view_action_type",
										104);
								username_data1.putString( "user_baby_mac",
										new_userinfo.babylist[mEditID].mac);
								rqt1.putExtra( "view_action_type",2);
								rqt1.putExtra( "view_action_result",username_data1);
								updateView(R.id.view_monit_baby, rqt1);
							}
							// view_safe is refreshed only when the edited baby is the current one.
							String curBabyMac = AppData.getInstance().getString( "cur_baby_mac",null);
							if(curBabyMac != null && curBabyMac.equals(new_userinfo.babylist[mEditID].mac)){
								Request rqt_safe_update = new Request();
								rqt_safe_update.putExtra(
										"view_action_type",
										5);
								/**
								 * 刷新头像
								 */
								updateView(R.id.view_safe, rqt_safe_update);
							}
						}
						break;
					// Failure responses carry a message string in data.
					case 1:
						Log.i(TAG,"netHandle NET_RESPONSE_FAILED");
						if(obj==null){
							Log.i(TAG,"Invalid response data!");
							UIHandler.getInstance().post(new Runnable() {									
								@Override
								public void run() {
									mDialog.DisMissPDnow();
									mDialog.showPDautoClose("Invalid response data");

								}
							});
							return;
						}
						// getAsString assumes data is a JSON primitive here, unlike the object
						// read on success.
						final String str = obj.get("data").getAsString();
						UIHandler.getInstance().post(new Runnable() {									
							@Override
							public void run() {
								// A failure message that contains the already-bound text is
								// treated as a successful bind: the device becomes current and a
								// login follows. Other non-empty messages are just shown.
								findViewById(R.id.re_bind_finish).setClickable(true);
								mDialog.DisMissPDnow();
								//已经绑定 
								if(str.contains(getResources().getString(R.string.has_binded))){
									
									/**
									 * 用户已经绑定
									 */
									isBinded = true;

									String bind_mac = AppData.getInstance().getString("cur_bind_baby_mac");
									Log.v(TAG, "cur bind mac == "+bind_mac);
									AppData.getInstance().putString("cur_baby_mac", bind_mac);
									/**
									 * 再次登陆
									 */
									String phone = AppData.getInstance().getString(
											"user_phone");
									String password = AppData.getInstance()
											.getString(
													"user_password");
									NetAPI.requestBluetoothUserLogin(
											getIdentity(), phone, password);
								}else{
									if(!TextUtils.isEmpty(str)){
										mDialog.showPDautoClose(
												str);
									}
								}

							}
						});
						break;
					}
				}
			});
		}
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	/**
	 * Loads each tile's drawable into both its plain and circular image, then sets the title bar's
	 * back button and title.
	 */
	public void changeSkin(){
		for (int i = 0; i < re_ids.length; i++) {
			img_view[i].setImageDrawable(ImageUtils
					.getRecyclingDrawable(getContext(), drawable_ids[i]));
			cirimg_view[i].setImageDrawable(ImageUtils
					.getRecyclingDrawable(getContext(), drawable_ids[i]));
		}
		/**
		 * 设置titlebar
		 */
		Bar.showLeftView(this, Bar.SHOW_BUTTON, R.drawable.left_white_icon);
		Bar.showTitleView(this, R.string.baby_relation);
	}

	/**
	 * Drops every tile drawable when the view is left; changeSkin reloads them in onCome.
	 */
	public void delSkin(){
		for (int i = 0; i < re_ids.length; i++) {
			img_view[i].setImageDrawable(null);
			cirimg_view[i].setImageDrawable(null);
		}
	}

	/**
	 * Hides both keyboards, then hands the view to MonkeyClick with this as the handler; the
	 * per-view logic is in onClickMonkey.
	 */
	@Override
	public void onClick(View view) {
		EditUtil.hideInputMethod(getContext(), mEdtRelationf);
		EditUtil.hideInputMethod(getContext(), mEdtRelationm);
		MonkeyClick.getInstance().onClick(0, null, null, null, view,-1,this);
	}


	/**
	 * The first tap selects a tile. Tapping another tile restores the old one and highlights the
	 * new one. Tapping the same tile again changes nothing.
	 */
	public void initTypeList(View view) {
		/*
		 * 选中后切换显示
		 */
		if (mFlagView == null) {
			mFlagView = view;
			imagAnim(getViewNum(view));
		} else if (!view.equals(mFlagView)) {
			reimagAnim(getViewNum(mFlagView));
			imagAnim(getViewNum(view));
			mFlagView = view;

		}

	}

	/**
	 * Returns the tile index for a row view and sets img_id to index + 1 plus the gender from its
	 * position. An unknown id returns 0 and leaves img_id and mGender unchanged.
	 */
	private int getViewNum(View view){
		int id = 0;
		for (int i = 0; i < re_ids.length; i++) {
			if (re_ids[i] == view.getId()) {
				id = i;
				img_id=i+1;
				// Odd indices are the female-side tiles: index 3 gives img_id 4 and gender "2",
				// while index 2 gives img_id 3 and gender "1".
				if (i == 1 || i == 3 || i == 5 || i == 7) {
					mGender = "2";
				} else {
					mGender = "1";
				}

			}
		}
		return id;


	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		if (view != null) {

			// type
			if (mTypemap.containsKey(view.getId())) {
				// Any tile tap replaces relation with its label, which is empty for the free-text
				// rows; their case below then reads the typed text.
				relation = mTypemap.get(view.getId()).toString();
				/*
				 * 选中
				 */
				initTypeList(view);
			}
			// Clears focus from both fields so their focus listeners restore the hints.
			mEdtRelationm.clearFocus();
			mEdtRelationf.clearFocus();
			Request rqt = new Request();
			switch (view.getId()) {
			case R.id.bar_rl_left:
				/*
				 * 返回
				 */				
				rqt.putExtra("view_action_type",
						3);
				// Back goes to whichever activity hosts this view, login or main, using action 3.
				if (getParent() != null
						&& getParent() instanceof LoginView) {
					updateView(R.id.activity_login, rqt);
				} else {
					updateView(R.id.activity_main, rqt);
				}
				break;
				/**
				 * 绑定完成
				 */
			case R.id.re_bind_finish:
				// An empty or blank relation only shows a message and leaves the button enabled.
				if (relation.trim().length() < 1) {
					mDialog.showPDautoClose("信息不能为空！");
					return;
				}

				// The button stays disabled until a response re-enables it, which blocks duplicate
				// submissions.
				findViewById(R.id.re_bind_finish).setClickable(false);

				// The edit path runs only when viewHandle matched a baby. It keeps the baby's
				// other fields and changes gender, role and role icon.
				if(mID>=0){
					mDialog.showPDnow("正在获取数据请稍候...");
					UserInfo userinfo = (UserInfo) Constants.getObject("obj_cur_user_info");
					BabyInfo babyinfo = userinfo.babylist[mID];
					// Recorded so the set_button_info response updates the same baby with the same
					// values.
					mEditID = mID;
					mEditRelation = relation.trim();
					mEditImgId = img_id;

					NetAPI.requestEditBabyinfo(getIdentity(), babyinfo.uid, babyinfo.mac, babyinfo.baby_nickname, mGender, relation.trim(), babyinfo.baby_icon, img_id+"", babyinfo.baby_birthday, babyinfo.baby_height, babyinfo.baby_weight);
				}else{
					if(isBinded){
						mDialog.showPDnow("正在获取数据请稍候...");
						String phone = AppData.getInstance().getString("user_phone");
						String password = AppData.getInstance().getString("user_password");
						NetAPI.requestBluetoothUserLogin(getIdentity(), phone, password);

					}
					else{
						UserInfo userinfo = (UserInfo) Constants
								.getObject("obj_cur_user_info");
						// The device MAC, nickname and icon for a new binding come from AppData
						// under the cur_bind_baby keys.
						mMac = AppData.getInstance().getString("cur_bind_baby_mac");
						String bluetooth = "button";
						String nickname = AppData.getInstance().getString("cur_bind_baby_nickname");
						String icon =  AppData.getInstance().getString("cur_bind_baby_icon");
						mDialog.showPDnow("正在获取数据请稍候...");
						if (mGender == null || TextUtils.isEmpty(mGender)) {
							mGender = "1";
						}
						// With no tile tapped, img_id is still 0 and is sent as 1.
						if (img_id <= 0) {
							img_id = 1;
						}
						Log.e("xy  上传服务器的mac",mMac);

						// Coordinates are formatted with up to six decimals and US symbols so the
						// separator is always a dot, for example 31.2304167 becomes "31.230417".
						Double[] curLoc = AppLocation.getInstance().getLatLng();
						String lng = "";
						String lat = "";
						try {
							// When both values are at most 0.0001 they are treated as no fix, and
							// empty strings are sent; an exception also leaves both empty.
							if(curLoc[0] > 0.0001 || curLoc[1] > 0.0001){
								lat = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US)).format(curLoc[0]);
								lng = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US)).format(curLoc[1]);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The bind reply arrives in netHandle as bind_button.
						NetAPI.requestBluetoothBindBaby(getIdentity(),
								userinfo.uid, mMac, mGender, bluetooth, icon,
								nickname, relation.trim(), img_id+"", lng, lat);						
					}


				}
				break;
			// Focuses the male free-text field, takes whatever is already typed as the relation
			// and opens the keyboard.
			case R.id.rl_other_f :
				/**
				 * 啟動軟件盤
				 */
				mEdtRelationf.requestFocus();
				relation =  mEdtRelationf.getText().toString().trim();
				EditUtil.showInputMethod(getContext(), mEdtRelationf);
				break;
			case R.id.rl_other_m :
				/**
				 * 啟動軟件盤
				 */
				mEdtRelationm.requestFocus();
				relation =  mEdtRelationm.getText().toString().trim();
				EditUtil.showInputMethod(getContext(), mEdtRelationm);
				break;
			}
		}

	}
	/**
	 * 隐藏ImageView，显示CircularImageView
	 * @param i
	 */
	private void imagAnim(int i) {


		// Highlights a tile by showing its circular image in place of the plain one.
		img_view[i].setVisibility(View.INVISIBLE);
		cirimg_view[i].setVisibility(View.VISIBLE);

	}
	/**
	 * 隐藏CircularImageView，显示ImageView
	 * @param i
	 */
	private void reimagAnim(int i) {

		// Reverses imagAnim for the tile at index i.
		cirimg_view[i].setVisibility(View.INVISIBLE);

		img_view[i].setVisibility(View.VISIBLE);
	}

}
