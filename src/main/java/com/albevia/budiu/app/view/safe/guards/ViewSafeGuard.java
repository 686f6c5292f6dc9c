/*
 * Shows a guard screen within LVCBase's view framework. init binds the child views and click
 * targets; onCome and onSkinChange load drawables and styled texts, and onLeave clears them.
 * Action type 2 in viewHandle shows a dialog once, gated by the AppData flag "safe_guard_comeed",
 * and requests an online time for the device ID. netHandle parses the "safe_time" reply on a
 * worker thread and posts the result to tv_info_guard or to a toast. Clicks pass through
 * MonkeyClick to onClickMonkey, which navigates with updateView or opens a share dialog whose
 * paths stack the clip and clip2 snapshots and hand them to the current activity's share object.
 */
package com.albevia.budiu.app.view.safe.guards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.LoginView;
import com.albevia.budiu.RootActivity;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.app.net.NetAPI;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.ivcache.RecyclingImageView;
import com.albevia.budiu.framework.ui.LVCBase;
import com.albevia.budiu.framework.ui.ThreadHandler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.utils.CallBackClickHandler;
import com.albevia.budiu.framework.utils.DialogUtils;
import com.albevia.budiu.framework.utils.ImageUtils;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiu.framework.utils.MonkeyClick;
import com.albevia.budiu.framework.utils.NetworkUtil;
import com.albevia.budiu.framework.widget.SafeGradeDialog;
import com.albevia.budiu.share.AppShare;
import com.albevia.budiubutton.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ViewSafeGuard extends LVCBase implements OnClickListener,
		CallBackClickHandler {
	public static final String TAG = ViewSafeGuard.class.getSimpleName();

	private RecyclingImageView img_goto_grade;
	private RecyclingImageView img_help_guard;
	private RecyclingImageView img_guard_return;
	private RecyclingImageView img_logo_guard;
	private RecyclingImageView img_grade;
	private RecyclingImageView img_budiu_logo;
	private RecyclingImageView img_2dimen_code;
	private RelativeLayout    re_safeguard_share;
	/**
	 * Block that clip hides and clip2 shows, so it only appears in the lower snapshot of a shared
	 * picture.
	 */
	private RelativeLayout    re_guard_2dimen;
	private TextView tv_info_guard;
	private TextView tv_guard_text1;
	private TextView tv_guard_text2;
	private TextView tv_guard_text3;

	/**
	 * Shared DialogUtils singleton used for every toast and for the share popup, which each share
	 * listener closes with DisMissPopDialog.
	 */
	private DialogUtils mDialog;

	public ViewSafeGuard(Context context) {
		super(context);
		mDialog = DialogUtils.getInstance();
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.color_white);
	}

	@Override
	public void init() {
		// Runs the base initialisation before any child lookup below.
		super.init();

		img_goto_grade = (RecyclingImageView) findViewById(R.id.img_goto_grade);
		img_help_guard = (RecyclingImageView) findViewById(R.id.img_help_guard);
		img_guard_return = (RecyclingImageView) findViewById(R.id.img_guard_return);
		img_logo_guard = (RecyclingImageView) findViewById(R.id.img_logo_guard);
		img_grade = (RecyclingImageView) findViewById(R.id.img_grade);
		img_budiu_logo = (RecyclingImageView)findViewById(R.id.img_budiu_logo);
		img_2dimen_code = (RecyclingImageView)findViewById(R.id.img_2dimen_code);
		re_safeguard_share = (RelativeLayout)findViewById(R.id.re_safeguard_share);
		re_guard_2dimen = (RelativeLayout)findViewById(R.id.re_guard_2dimen);

		tv_info_guard = (TextView) findViewById(R.id.tv_info_guard);
		tv_guard_text1 = (TextView)findViewById(R.id.tv_guard_text1);
		tv_guard_text2 = (TextView)findViewById(R.id.tv_guard_text2);
		tv_guard_text3 = (TextView)findViewById(R.id.tv_guard_text3);

		// The clickable targets are the containers re_goto_grade and re_guard_return rather than
		// their images, while img_help_guard is clickable itself; all four report to onClick.
		findViewById(R.id.re_goto_grade).setOnClickListener(this);
		findViewById(R.id.re_guard_return).setOnClickListener(this);
		findViewById(R.id.re_safeguard_share).setOnClickListener(this);
		findViewById(R.id.img_help_guard).setOnClickListener(this);
	}

	@Override
	public void onCome() {

		// Reloads the drawables each time the view is entered, since onLeave sets them to null.
		changeSkin();
	}

	@Override
	public void onLeave() {

		// Drops the image references while the view is not shown; onCome loads them again.
		delSkin();
	}

	@Override
	public void viewHandle(final Request data) {

		// Null requests are ignored, so no text reset and no online-time request happen.
		if (data == null) {
			return;
		}

		// Shows the info format with an empty argument until the server reply fills in a value
		// through netHandle.
		UIHandler.getInstance().post(new Runnable() {

			@Override
			public void run() {
				tv_info_guard.setText(String.format(getResources()
						.getString(R.string.budiu_info_guard), ""));

			}
		});

		// Only action type 2 does work; a missing extra reads as -1 and falls to default.
		switch (data.getIntExtra("view_action_type", -1)) {
		case 2:
			// The flag reads false until it is first stored, so only the first type-2 visit shows
			// the dialog, because the next step stores true whether or not it was shown.
			boolean dialog_show = AppData.getInstance().getBoolean(
					"safe_guard_comeed", false);
			if (dialog_show == false) {
				final SafeGradeDialog mSafeGradeDialog = new SafeGradeDialog(
						AppContext.getInstance().getCurAct());
				mSafeGradeDialog.show();
				// Both buttons get the same label and both only dismiss the dialog.
				mSafeGradeDialog.setPositiveButton("好的",
						new OnClickListener() {
							public void onClick(View v) {
								mSafeGradeDialog.dismiss();

							}
						});
				mSafeGradeDialog.setNegativeButton("好的",
						new OnClickListener() {
							public void onClick(View v) {
								mSafeGradeDialog.dismiss();
							}
						});
			}
			AppData.getInstance().putBoolean("safe_guard_comeed", true);

			TelephonyManager mTelephonyMgr = (TelephonyManager) getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			final String imei = mTelephonyMgr.getDeviceId();
			// The request is tagged with getIdentity(), which netHandle compares with "what_from"
			// to pick out its own replies.
			NetAPI.requestHardwareOnlineTime(getIdentity(), imei);
			break;

		default:
			break;
		}

	}

	@Override
	public void netHandle(final Request data) {
		if (data == null) {

			return;
		}

		// Replies meant for other views, or for APIs other than "safe_time", are skipped.
		if (data.getIntExtra("what_from", -1) == getIdentity()) {
			if ("safe_time".equals(data
					.getStringExtra("net_response_api"))) {
				// Parsing runs on the ThreadHandler thread, and every view or toast update is
				// posted back through UIHandler.
				ThreadHandler.getInstance().send(new Runnable() {

					@Override
					public void run() {
						// 返回数据
						String result = data
								.getStringExtra("net_response_result");
						JsonParser parser = new JsonParser();
						// A reply whose top level is not a JSON object makes this cast throw
						// ClassCastException inside the worker runnable.
						JsonObject obj = (JsonObject) parser.parse(result);

						// Type 0 puts the "data" string into the info text, type 1 shows it as a
						// toast, and any other type does nothing.
						switch (data.getIntExtra("net_response_type", -1)) {
						case 0:

							// Gson's JsonObject.get returns null for a missing key, so a reply
							// without "data" throws NullPointerException here.
							final String data1 = obj.get("data").getAsString();

							UIHandler.getInstance().post(new Runnable() {
								@Override
								public void run() {

									tv_info_guard
											.setText(String
													.format(getResources()
															.getString(
																	R.string.budiu_info_guard),
															data1));
								}

							});

							break;

						case 1:
							if (obj == null) {
								UIHandler.getInstance().post(new Runnable() {

									@Override
									public void run() {
										mDialog.showToast("Invalid response data");
									}

								});
								return;
							}

							final String str = obj.get("data").getAsString();
							UIHandler.getInstance().post(new Runnable() {

								@Override
								public void run() {
									// An empty message shows no toast.
									if (!TextUtils.isEmpty(str)) {
										mDialog.showToast(str);
									}
								}

							});
							break;
						}
					}

				});
			}

		}
	}

	@Override
	public void onSkinChange() {
		changeSkin();
	}

	public void changeSkin() {
		// Text changes are posted to the UI thread, while the images below are set directly on the
		// calling thread.
		UIHandler.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				tv_guard_text1.setText(R.string.guard_text1);
				String str2 = getResources().getString(R.string.guard_text2);
				SpannableString sp2 = new SpannableString(str2);
                StyleSpan boldSpan2 = new StyleSpan(Typeface.BOLD);       
		        // Bolds characters 2 to 6, five characters, because the end index 7 is exclusive;
		        // a string shorter than 7 characters makes setSpan throw
		        // IndexOutOfBoundsException.
		        sp2.setSpan(boldSpan2, 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_guard_text2.setText(sp2);
				String str3 = getResources().getString(R.string.guard_text3);
				SpannableString sp3 = new SpannableString(str3);
                StyleSpan boldSpan3 = new StyleSpan(Typeface.BOLD);       
		        // Bolds characters 6 to 11, six characters; the string needs at least 12
		        // characters.
		        sp3.setSpan(boldSpan3, 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_guard_text3.setText(sp3);
			}
		});

		img_goto_grade.setImageDrawable(ImageUtils.getRecyclingDrawable(
				getContext(), R.drawable.goto_grade));

		img_help_guard.setImageDrawable(ImageUtils.getRecyclingDrawable(
				getContext(), R.drawable.guard_help));

		img_guard_return.setImageDrawable(ImageUtils.getRecyclingDrawable(
				getContext(), R.drawable.guard_return));

		img_logo_guard.setImageDrawable(ImageUtils.getRecyclingDrawable(
				getContext(), R.drawable.guard_logo));

		img_grade.setImageDrawable(ImageUtils.getRecyclingDrawable(
				getContext(), R.drawable.guard_medal));

		img_2dimen_code.setImageDrawable(ImageUtils.getRecyclingDrawable(
				getContext(), R.drawable.guard_2dimen));
		
		img_budiu_logo.setImageDrawable(ImageUtils.getRecyclingDrawable(
				getContext(), R.drawable.budiu_guard_logo));

	}

	/**
	 * Clears the same seven images that changeSkin loads.
	 */
	public void delSkin() {

		img_goto_grade.setImageDrawable(null);

		img_help_guard.setImageDrawable(null);

		img_guard_return.setImageDrawable(null);

		img_grade.setImageDrawable(null);

		img_logo_guard.setImageDrawable(null);
		
		img_2dimen_code.setImageDrawable(null);

		img_budiu_logo.setImageDrawable(null);

	}

	@Override
	public void onClick(View v) {
		// Forwards every click with clickid 0 and this handler to MonkeyClick; onClickMonkey is
		// the CallBackClickHandler side that does the work.
		MonkeyClick.getInstance().onClick(0, null, null,
				null, v, -1, this);

	}

	@Override
	public void onClickMonkey(int clickid, String par1, String par2,
			AdapterView<?> parent, View view, int position) {
		// A null view does nothing; the Request is built for every click, though only the two
		// navigation cases fill it.
		if (view != null) {
			final Request rqt = new Request();
			switch (view.getId()) {
			case R.id.img_help_guard:
				final SafeGradeDialog mSafeGradeDialog = new SafeGradeDialog(
						AppContext.getInstance().getCurAct());
				mSafeGradeDialog.show();
				mSafeGradeDialog.setPositiveButton("好的",
						new OnClickListener() {
							public void onClick(View v) {
								mSafeGradeDialog.dismiss();

							}
						});
				mSafeGradeDialog.setNegativeButton("好的",
						new OnClickListener() {
							public void onClick(View v) {
								mSafeGradeDialog.dismiss();
							}
						});
				break;

			case R.id.re_goto_grade: {

				rqt.putExtra("view_action_type", 0);
				// Action type 0 with view_safe_grade as the result is sent to the login container
				// when the parent is a LoginView, otherwise to the main container.
				rqt.putExtra("view_action_result", R.id.view_safe_grade);
				if(getParent() != null && getParent() instanceof LoginView){
					updateView(R.id.activity_login, rqt);
				}else{
					updateView(R.id.activity_main, rqt);
				}
				
			}
				break;

			case R.id.re_guard_return: {
				// Action type 3 carries no result extra and uses the same parent-based routing as
				// above.
				rqt.putExtra("view_action_type", 3);
				if(getParent() != null && getParent() instanceof LoginView){
					updateView(R.id.activity_login, rqt);
				}else{
					updateView(R.id.activity_main, rqt);
				}
			}
				break;
			case R.id.re_safeguard_share:
				// The first four listeners each close the popup, check the network and call
				// doSharefrend, doSharefrends, doShareqq and doShareweobo in that order, showing a
				// toast when offline; the fifth only closes the popup.
				mDialog.showShareDialog(true, new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						mDialog.DisMissPopDialog();
						if (NetworkUtil.checkNetworkAvalible(getContext())) {
							doSharefrend();
						} else {
							mDialog.showToast("网络异常！");
						}
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mDialog.DisMissPopDialog();
						if (NetworkUtil.checkNetworkAvalible(getContext())) {
							doSharefrends();
						} else {
							mDialog.showToast("网络异常！");
						}
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mDialog.DisMissPopDialog();
						if (NetworkUtil.checkNetworkAvalible(getContext())) {
							doShareqq();
						} else {
							mDialog.showToast("网络异常！");
						}
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mDialog.DisMissPopDialog();
						if (NetworkUtil.checkNetworkAvalible(getContext())) {
							doShareweobo();
						} else {
							mDialog.showToast("网络异常！");
						}
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mDialog.DisMissPopDialog();
					}
				});
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Uses the launcher icon decoded at 99 by 99 as the thumbnail, not the picture, and sends with
	 * WEIXIN_TO_FRIENDS; the current activity is cast to LoginActivity under a LoginView parent
	 * and to RootActivity otherwise, which throws ClassCastException if it is another type.
	 */
	private void doSharefrends() {
		Bitmap thumbBmp = null;
		thumbBmp = ImageUtils.decodeBitmap(getContext(),
				R.drawable.ic_launcher, 99, 99);
		Bitmap bitmap = clip();
		Bitmap bitmap2 = clip2();
		// clip runs before clip2, so the 520 dp snapshot lies above the 120 dp one in the combined
		// bitmap.
		bitmap = ImageUtils.add2BitmapVertical(bitmap, bitmap2);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();// 初始化一个流对象，用于分享时压缩转换格式
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if(getParent() != null && getParent() instanceof LoginView){
			((LoginActivity) AppContext.getInstance().getCurAct()).getShare()
			.sendImageToWeiXin(AppShare.WEIXIN_TO_FRIENDS, thumbBmp, bitmap);
		}else{
			((RootActivity) AppContext.getInstance().getCurAct()).getShare()
			.sendImageToWeiXin(AppShare.WEIXIN_TO_FRIENDS, thumbBmp, bitmap);
		}
		
	}

	/**
	 * Builds its thumbnail from a mutable RGB_565 copy of the combined picture resized with 100
	 * and 160, then sends with WEIXIN_TO_FRIEND.
	 */
	private void doSharefrend() {
		Bitmap bitmap = clip();
		Bitmap bitmap2 = clip2();
		bitmap = ImageUtils.add2BitmapVertical(bitmap, bitmap2);
		Bitmap thumbBmp = ImageUtils.resizeBitmap(bitmap.copy(
				Bitmap.Config.RGB_565, true), 100, 160);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();// 初始化一个流对象，用于分享时压缩转换格式
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		
		if(getParent() != null && getParent() instanceof LoginView){
			((LoginActivity) AppContext.getInstance().getCurAct()).getShare()
			.sendImageToWeiXin(AppShare.WEIXIN_TO_FRIEND, thumbBmp, bitmap);
		}else{
			((RootActivity) AppContext.getInstance().getCurAct()).getShare()
			.sendImageToWeiXin(AppShare.WEIXIN_TO_FRIEND, thumbBmp, bitmap);
		}
		
	}

	/**
	 * Passes only the current activity and the combined bitmap, with no thumbnail, to
	 * sendImageToSinaWB.
	 */
	private void doShareweobo() {
		Bitmap bitmap = clip();
		Bitmap bitmap2 = clip2();
		bitmap = ImageUtils.add2BitmapVertical(bitmap, bitmap2);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();// 初始化一个流对象，用于分享时压缩转换格式
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		if(getParent() != null && getParent() instanceof LoginView){
			((LoginActivity) AppContext.getInstance().getCurAct()).getShare()
			.sendImageToSinaWB(AppContext.getInstance().getCurAct(), bitmap);
		}else{
			((RootActivity) AppContext.getInstance().getCurAct()).getShare()
			.sendImageToSinaWB(AppContext.getInstance().getCurAct(), bitmap);

	    }
	}

	/**
	 * sendImageToQQ receives a file path rather than a bitmap, so the picture is written first by
	 * saveMyBitmap, whose null return on an unopenable file is passed on as is.
	 */
	private void doShareqq() {
		Bitmap bitmap = clip();
		Bitmap bitmap2 = clip2();
		bitmap = ImageUtils.add2BitmapVertical(bitmap, bitmap2);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();// 初始化一个流对象，用于分享时压缩转换格式
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if(getParent() != null && getParent() instanceof LoginView){
			((LoginActivity) AppContext.getInstance().getCurAct()).getShare()
			.sendImageToQQ(AppContext.getInstance().getCurAct(), "守护儿童安全",
					saveMyBitmap(bitmap, "budiu_share"));
		}else{
			 ((RootActivity) AppContext.getInstance().getCurAct()).getShare().sendImageToQQ(
						AppContext.getInstance().getCurAct(), "守护儿童安全",
						saveMyBitmap(bitmap, "budiu_share"));
		}
		
	}

	/**
	 * Returns null for an empty array; a null array throws NullPointerException at b.length.
	 */
	public Bitmap Bytes2Bitmap(byte[] b) {
		return b.length != 0 ? BitmapFactory.decodeByteArray(b, 0, b.length)
				: null;
	}

	/**
	 * Builds the path as the USER directory, then the MD5 of the stored "user_phone", then bitName
	 * plus ".jpg"; for "budiu_share" that is <user dir>/<md5>/budiu_share.jpg, so each share
	 * overwrites the same file.
	 */
	public String saveMyBitmap(Bitmap mBitmap, String bitName) {

		String pid = AppData.getInstance().getString("user_phone");
		final String mBitmap_path = AppContext.getInstance()
				.getDirectoryManager().getDirPath(DirType.USER)
				+ File.separator
				+ MD5Utils.getMD5(pid)
				+ File.separator + bitName + ".jpg";
		File f = new File(mBitmap_path);
		// Creates any missing folders between the USER directory and the file.
		f.getParentFile().mkdirs();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			// Only a failure to open the file returns null; flush and close failures are printed
			// and the path is still returned.
			return null;
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		if (mBitmap_path == null) {
			return null;
		}
		return mBitmap_path;
	}

	/**
	 * Snapshots the view from its top at full width and 520 dp high after hiding the buttons and
	 * the lower block; content below 520 dp is cut off, and at 1080 px wide each 100 px of
	 * ARGB_8888 height takes 432,000 bytes.
	 */
	public Bitmap clip() {
		if(img_goto_grade != null){
			img_goto_grade.setVisibility(View.INVISIBLE);
		}
		if(img_guard_return != null){
			img_guard_return.setVisibility(View.INVISIBLE);
		}
		if(re_safeguard_share != null){
			re_safeguard_share.setVisibility(View.INVISIBLE);
		}
		if(re_guard_2dimen != null){
			re_guard_2dimen.setVisibility(View.INVISIBLE);
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(),
				ImageUtils.dip2px(getContext(), 520),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// draw renders children at their current visibility, so the hidden ones are left out;
		// INVISIBLE keeps their layout space, so the rest of the picture does not shift.
		draw(canvas);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, getWidth(),
				ImageUtils.dip2px(getContext(), 520));
		re_safeguard_share.setVisibility(View.VISIBLE);
		img_guard_return.setVisibility(View.VISIBLE);
		img_goto_grade.setVisibility(View.VISIBLE);
		re_safeguard_share.setVisibility(View.INVISIBLE);
		return bitmap;
	}

	/**
	 * Same capture as clip but 120 dp high with re_guard_2dimen shown; the canvas starts at the
	 * view's top, so it holds the top 120 dp of the view as laid out, and the block is hidden
	 * again before returning.
	 */
	public Bitmap clip2() {
		if(img_goto_grade != null){
			img_goto_grade.setVisibility(View.INVISIBLE);
		}
		if(img_guard_return != null){
			img_guard_return.setVisibility(View.INVISIBLE);
		}
		if(re_safeguard_share != null){
			re_safeguard_share.setVisibility(View.INVISIBLE);
		}
		if(re_guard_2dimen != null){
			re_guard_2dimen.setVisibility(View.VISIBLE);
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(),
				ImageUtils.dip2px(getContext(), 120),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(canvas);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, getWidth(),
				ImageUtils.dip2px(getContext(), 120));
		re_safeguard_share.setVisibility(View.VISIBLE);
		img_guard_return.setVisibility(View.VISIBLE);
		img_goto_grade.setVisibility(View.VISIBLE);
		re_guard_2dimen.setVisibility(View.INVISIBLE);
		return bitmap;
	}
}
