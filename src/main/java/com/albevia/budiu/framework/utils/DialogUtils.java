/*
 * Holds one app-wide set of dialogs and toasts: init binds a context, a Handler and two dialog
 * widgets, and release drops them along with any pending posted work. Each CustomDialog method
 * posts its work to that Handler with a 10 ms delay and fills the dialog only if it is not already
 * showing, so overlapping requests keep the first one. The popup-dialog methods act at once on the
 * calling thread instead. showPDautoClose pairs a java.util.Timer with message 1 on the Handler to
 * dismiss the dialog after three seconds, and both dismiss methods cancel that timer.
 */
package com.albevia.budiu.framework.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.widget.CustomDialog;
import com.albevia.budiu.framework.widget.PopwindowDialog;

import java.util.Timer;
import java.util.TimerTask;

public class DialogUtils {
	private static final String TAG = "Tool_Dialog";
	/**
	 * Global switch read by every show method; when false they all return without doing anything.
	 */
	private static boolean openDialog = true;
	private Context mContext;
	private Timer mTimer;
	/**
	 * Timer that closes the auto-close dialog; a new one is made on each auto-close show because a
	 * cancelled Timer cannot be scheduled again.
	 */
	Timer mTimerclose;
	private CustomDialog mCustomDialog;
	private PopwindowDialog mPopwindowDialog;
	private long dTime = 1000;
	private long cTime1, cTime2;
	private Handler mHandler;
	private String dMsg;
	/**
	 * The JVM builds the instance once, when getInstance first touches this holder, and class
	 * initialisation makes that lazy creation thread-safe.
	 */
	private static class SingletonContainer {
		private static DialogUtils instance = new DialogUtils();
	}

	private DialogUtils() {
	}

	public static DialogUtils getInstance() {
		return SingletonContainer.instance;
	}

	/**
	 * Must run before any show method, on a thread that has a Looper, because new Handler() binds
	 * to the calling thread's Looper and all posted dialog work later runs there. Calling it again
	 * replaces the handler and both dialog objects.
	 */
	public void init(Context cnt) {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Only code 1 is handled: DialogTaskclose sends it from the timer thread so the
				// dismiss happens here on the handler's thread; other codes are ignored.
				switch (msg.what) {
				case 1:
					if (mCustomDialog != null && mCustomDialog.isShowing()) {
						mCustomDialog.dismiss();
					}
					break;
				default:
					break;
				}

			};
		};
		mContext = cnt;
		mCustomDialog = new CustomDialog(mContext);
		mPopwindowDialog = new PopwindowDialog(mContext);
	}

	public void release() {
		// Pending work is cleared only while a context is set, so a second release in a row just
		// nulls the fields again; after release the null dialog fields make the show methods
		// return early until init runs.
		if (mHandler != null && mContext != null) {
			// All pending callbacks and messages are removed, whatever their token.
			mHandler.removeCallbacksAndMessages(null);
		}
		mContext = null;
		mCustomDialog = null;
		mPopwindowDialog = null;
	}

	public void showToast(String mssage) {
		if (!openDialog || mContext == null) {
			return;
		}
		Toast toast = Toast.makeText(mContext, mssage, Toast.LENGTH_SHORT);
		toast.setDuration(1000);
		// The y offset is half the stored screen height measured down from the top, so with a
		// screenheight of 1920 the toast sits 960 pixels down, near the vertical middle.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
				Constants.getInt("screenheight") / 2);
		toast.show();
	}

	/**
	 * Same as the String overload, but the text comes from a string resource id through
	 * Toast.makeText.
	 */
	public void showToast(int srcid) {
		if (!openDialog || mContext == null) {
			return;
		}
		Toast toast = Toast.makeText(mContext, srcid, Toast.LENGTH_SHORT);
		toast.setDuration(1000);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
				Constants.getInt("screenheight") / 2);
		toast.show();
	}

	/**
	 * Shows msg as dialog content and closes it about three seconds later; if the dialog is
	 * already showing when the posted work runs, nothing is shown and no close timer starts.
	 */
	public void showPDautoClose(final String msg) {
		if (!openDialog || mCustomDialog == null) {
			return;
		}
		// The isShowing check runs inside the posted Runnable, so it is read on the handler's
		// thread 10 ms later, not when this method is called.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mCustomDialog.isShowing()) {
					mCustomDialog.show();
					mCustomDialog.setContent(msg);
					// Cancelling the earlier timer means only the newest three-second countdown
					// can dismiss the dialog.
					if (mTimerclose != null) {
						mTimerclose.cancel();
					}
					mTimerclose = new Timer();
					mTimerclose.schedule(new DialogTaskclose(), 3000);
				}
			}
		}, 10);
	}
	
	/**
	 * Cancelable progress dialog that stays until a dismiss method runs, since no close timer is
	 * started.
	 */
	public void showPDnow(final String msg) {
		if (!openDialog || mCustomDialog == null) {
			return;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mCustomDialog.isShowing()) {
					mCustomDialog.show();
					mCustomDialog.setCancelable(true);
					mCustomDialog.setProgress(msg);
				}
			}
		}, 10);
	}

	/**
	 * Same as the one-argument form, but the caller chooses the cancelable flag.
	 */
	public void showPDnow(final boolean cancelable, final String msg) {
		if (!openDialog || mCustomDialog == null) {
			return;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mCustomDialog.isShowing()) {
					mCustomDialog.show();
					mCustomDialog.setCancelable(cancelable);
					mCustomDialog.setProgress(msg);
				}
			}
		}, 10);
	}

	/**
	 * Cancels any pending close timer first, so a countdown started earlier cannot later close a
	 * dialog shown afterwards.
	 */
	public void DisMissPDnow() {
		if (mTimerclose != null) {
			mTimerclose.cancel();
		}
		// The dismiss runs at once on the calling thread while shows are posted with a 10 ms
		// delay, so a show requested just before this call can still appear after it.
		if (mCustomDialog != null && mCustomDialog.isShowing()) {
			mCustomDialog.dismiss();
		}
	}

	/**
	 * Title, content and two buttons: btn1 with click_ok as the positive button, btn2 with
	 * click_cancel as the negative one.
	 */
	public void showDialogTCBB(final boolean cancelable,
			final String tittle, final String content,
			final String btn1, final String btn2, final OnClickListener click_ok,
			final OnClickListener click_cancel) {
		if (!openDialog || mCustomDialog == null) {
			return;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mCustomDialog.isShowing()) {
					mCustomDialog.show();
					mCustomDialog.setCancelable(cancelable);
					mCustomDialog.setTittle(tittle);
					mCustomDialog.setContent(content);
					mCustomDialog.setPositiveButton(btn1, click_ok);
					mCustomDialog.setNegativeButton(btn2, click_cancel);
				}
			}
		}, 10);
	}

	/**
	 * Title, content and only a positive button.
	 */
	public void showDialogTCB(final boolean cancelable,
			final String tittle, final String content, final String btn1, final OnClickListener click_ok) {
		if (!openDialog || mCustomDialog == null) {
			return;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mCustomDialog.isShowing()) {
					mCustomDialog.show();
					mCustomDialog.setCancelable(cancelable);
					mCustomDialog.setTittle(tittle);
					mCustomDialog.setContent(content);
					mCustomDialog.setPositiveButton(btn1, click_ok);
				}
			}
		}, 10);
	}
	
	/**
	 * Content and one positive button, with no title.
	 */
	public void showDialogCB(final boolean cancelable,
			final String content, final String btn1, final OnClickListener click_ok) {
		if (!openDialog || mCustomDialog == null) {
			return;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mCustomDialog.isShowing()) {
					mCustomDialog.show();
					mCustomDialog.setCancelable(cancelable);
					mCustomDialog.setContent(content);
					mCustomDialog.setPositiveButton(btn1, click_ok);
				}
			}
		}, 10);
	}

	/**
	 * Content with positive and negative buttons, with no title.
	 */
	public void showDialogCBB(final boolean cancelable,
			final String content, final String btn1, final String btn2, final OnClickListener click_ok, final OnClickListener click_cancel) {
		if (!openDialog || mCustomDialog == null) {
			return;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mCustomDialog.isShowing()) {
					mCustomDialog.show();
					mCustomDialog.setCancelable(cancelable);
					mCustomDialog.setContent(content);
					mCustomDialog.setPositiveButton(btn1, click_ok);
					mCustomDialog.setNegativeButton(btn2, click_cancel);
				}
			}
		}, 10);
	}
	
	/**
	 * Title with a horizontal progress bar in place of content, plus one positive button.
	 */
	public void showDialogTPB(final boolean cancelable,
			final String tittle, final String btn1, final OnClickListener click_ok) {
		if (!openDialog || mCustomDialog == null) {
			return;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mCustomDialog.isShowing()) {
					mCustomDialog.show();
					mCustomDialog.setCancelable(cancelable);
					mCustomDialog.setTittle(tittle);
					mCustomDialog.setProgressHorizontal();
					mCustomDialog.setPositiveButton(btn1, click_ok);
				}
			}
		}, 10);
	}
	    /**
	     * Fixed message texts offered to callers as toast or dialog content; the methods of this
	     * class do not read them.
	     */
	    public static final String CHECKNET = "网络状态不稳定,无法获取数据";
		public static final String SUBMITMOREINFO = "正在更新数据请稍候...";
		public static final String GETMOREINFO = "正在获取数据请稍候...";
		public static final String REGISTING = "注册中...";
		public static final String LOGINING = "登录中...";
		public static final String NEEDLOGIN = "需要登录哦！";
		public static final String NAMENOTNULL = "名称不能为空";
		public static final String NAMETOOLONG = "名称过长";
		public final static String SUBMITDEL = "删除数据请稍候...";
		public static final String SUBMITSYNC = "正在同步数据请稍候...";
		public static final String MACERROR = "序列号不能为空！";
		public static final String CDKEYERROR = "验证码不正确！";
		public static final String NAMEERROR = "用户名不能为空！";
		public static final String PSWORDERROR = "密码不能为空！";
		public static final String PHONENUMBER = "手机号格式不正确！";
		public static final String PHONEISNOTEXIST = "手机号未注册！";
		public static final String PHONEISEXIST = "手机号已注册！";
		public static final String LOGINED = "您已经登录";
		public static final String TEXT_WAITEING = "请稍后...";
		public static final String TEXT_ERROR = "信息格式错误";
		public static final String TEXT_EMPTY_ERROR = "信息不能为空！";
		public static final String TEXT_NO_DATA_AVAILABLE = "网络错误，获取数据失败！";
		public static final String TEXT_NO_DATA_ALL = "网络错误，芯片连接异常！";
		public static final String TEXT_NO_FARMWARWDATA_AVAILABLE = "芯片错误，获取数据失败！";
		public static final String TEXT_SELECT_BABYICON_NONE = "请选择宝贝头像！";
		public static final String TEXT_HARDWARE_ON = "蓝牙已开启！";
		public static final String TEXT_HARDWARE_FIRST = "请先开启蓝牙！";
		public static final String TEXT_HARDWARE_ERROR = "硬件不支持蓝牙4.0！";

	/**
	 * Does the same as DisMissPDnow: cancels the close timer, then dismisses the dialog if it is
	 * showing.
	 */
	public void DisMissDialog() {
		if (mTimerclose != null) {
			mTimerclose.cancel();
		}
		if (mCustomDialog != null && mCustomDialog.isShowing()) {
			mCustomDialog.dismiss();
		}
	}

	/**
	 * Unlike the CustomDialog methods this runs straight away on the calling thread with no
	 * handler post, so it must be called where views may be touched; it fills two option buttons
	 * and a cancel button and does nothing if the popup is already showing.
	 */
	public void showSelectDialog(final boolean cancelable,
			final String tittle, final String text1, final String text2,
			final OnClickListener click_text1, final OnClickListener click_text2, final OnClickListener click_cancle) {
		if (!openDialog || mPopwindowDialog == null) {
			return;
		}
		if (!mPopwindowDialog.isShowing()) {
			mPopwindowDialog.show();
			mPopwindowDialog.setCancelable(cancelable);
			mPopwindowDialog.setTittle(tittle);
			mPopwindowDialog.setText1Button(text1,click_text1);
			mPopwindowDialog.setText2Button(text2,click_text2);
			mPopwindowDialog.setCancleButton(click_cancle);
		}
	}
	
	/**
	 * Shows the popup through its show(1.0) overload with four share buttons and a cancel button,
	 * again directly on the calling thread.
	 */
	public void showShareDialog(final boolean cancelable,
			final OnClickListener click_btn1, final OnClickListener click_btn2, final OnClickListener click_btn3,
			final OnClickListener click_btn4, final OnClickListener click_cancle) {
		if (!openDialog || mPopwindowDialog == null) {
			return;
		}
		if (!mPopwindowDialog.isShowing()) {
			mPopwindowDialog.show(1.0);
			mPopwindowDialog.setCancelable(cancelable);
			mPopwindowDialog.setShare1Button(click_btn1);
			mPopwindowDialog.setShare2Button(click_btn2);
			mPopwindowDialog.setShare3Button(click_btn3);
			mPopwindowDialog.setShare4Button(click_btn4);
			mPopwindowDialog.setCancleButton(click_cancle);
		}
	}

	/**
	 * Only the popup dialog is closed here; the CustomDialog and its close timer are left as they
	 * are.
	 */
	public void DisMissPopDialog() {
		if (mPopwindowDialog != null && mPopwindowDialog.isShowing()) {
			mPopwindowDialog.dismiss();
		}
	}

	/**
	 * Content with an image given by img_id and one positive button.
	 */
	public void showImgDialogCB(final boolean cancelable,
			final String content, final int img_id, final String btn1, final OnClickListener click_ok) {
		if (!openDialog || mCustomDialog == null) {
			return;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mCustomDialog.isShowing()) {
					mCustomDialog.show();
					mCustomDialog.setCancelable(cancelable);
					mCustomDialog.setContent(content,img_id);
					mCustomDialog.setPositiveButton(btn1, click_ok);
				}
			}
		}, 10);
	}
	
	/**
	 * Image content with both a positive and a negative button.
	 */
	public void showImgDialogCBB(final boolean cancelable,
			final String content, final int img_id, final String btn1, final String btn2, final OnClickListener click_ok, final OnClickListener click_cancel) {
		if (!openDialog || mCustomDialog == null) {
			return;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mCustomDialog.isShowing()) {
					mCustomDialog.show();
					mCustomDialog.setCancelable(cancelable);
					mCustomDialog.setContent(content,img_id);
					mCustomDialog.setPositiveButton(btn1, click_ok);
					mCustomDialog.setNegativeButton(btn2, click_cancel);
				}
			}
		}, 10);
	}
	
	/**
	 * Same as the overload above, except content is an int handed to setContent as an int instead
	 * of a String.
	 */
	public void showImgDialogCBB(final boolean cancelable,
			final int content, final int img_id, final String btn1, final String btn2, final OnClickListener click_ok, final OnClickListener click_cancel) {
		if (!openDialog || mCustomDialog == null) {
			return;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mCustomDialog.isShowing()) {
					mCustomDialog.show();
					mCustomDialog.setCancelable(cancelable);
					mCustomDialog.setContent(content,img_id);
					mCustomDialog.setPositiveButton(btn1, click_ok);
					mCustomDialog.setNegativeButton(btn2, click_cancel);
				}
			}
		}, 10);
	}

	
	/**
	 * Runs on the Timer's own background thread, so it never touches the dialog and only sends
	 * message 1 for handleMessage to act on.
	 */
	private class DialogTaskclose extends TimerTask {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(1);
		}
	}
}
