/*
 * Runs the login flow. On creation it checks that the application is initialised. If it is not,
 * control passes to EntryActivity. If it is, it installs a view container and starts a LoginView
 * showing the login page. Child views report back through viewHandle: type 0 swaps to another
 * LoginView page, or to RootActivity for the safe view; type 3 presses back; type 4 starts a page
 * with an extra flag. Results from pickers, camera, share and scan screens arrive in
 * onActivityResult. They are wrapped as Requests and passed through updateView to the view that
 * startActivityForResult recorded in mFromView.
 */
package com.albevia.budiu;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.io.Request;
import com.albevia.budiu.framework.log.Log;
import com.albevia.budiu.framework.ui.ComponentControler;
import com.albevia.budiu.framework.ui.UIHandler;
import com.albevia.budiu.framework.view.AppViewActivity;
import com.albevia.budiu.share.AppShare;
import com.albevia.budiubutton.R;

public class LoginActivity extends AppViewActivity{
	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Id of the view that started the last picture, camera or share request. While it is -1,
	 * picture and camera results are dropped.
	 */
	private int mFromView = -1;
	private AppShare mShare;

	/**
	 * Returns true after starting EntryActivity and finishing this activity when BudiuApplication
	 * is not initialised. Callers must then skip all UI setup.
	 */
	private boolean restart() {
		getSharedPreferences("USER", MODE_PRIVATE);
		Log.i(TAG, "restart");
		boolean restart = false;
		if (!((BudiuApplication)getApplication()).isInited()) {
			Log.i(TAG, "restart now");
			Intent intent = new Intent(this,EntryActivity.class);
			startActivity(intent);
			finish();
			restart = true;
		}
		return restart;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.i(TAG, "onWindowFocusChanged");
		// Runs only while the stored value is still 0 and the window has focus. The visible
		// display frame's top edge is then saved once as the status bar height.
		if (0 == Constants.getInt("statusbarheight") && hasFocus) {
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			Constants.putInt("statusbarheight", frame.top);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.setIdentity(R.id.activity_login);
		super.onNewIntent(intent);
		// Replaces the launch intent, so the later getIntent() passed to mShare returns this new
		// intent and not the one that created the activity.
		setIntent(intent);
		Log.i(TAG, "onNewIntent");
		AppData.getInstance().putString("app_run_scene","app_scene_login");
		if (intent != null) {
			String action = intent.getAction();
			if (Constants.APP_BOOT.equals(action)) {
				Log.i(TAG, "onNewIntent " + Constants.APP_BOOT);
			}
		}
		mShare.resume(getIntent());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setIdentity(R.id.activity_login);
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		AppData.getInstance().putString("app_run_scene","app_scene_login");
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if (Constants.APP_BOOT.equals(action)) {
				Log.i(TAG, "onCreate " + Constants.APP_BOOT);
			}
		}
		// A true result means the activity is already being replaced, so nothing more is done.
		// Otherwise, on recreation from saved state, the share helper is resumed with the intent.
		if (appBoot()) {
		} else if (null != savedInstanceState) {
			mShare.resume(getIntent());
		}
	}
	
	/**
	 * The order matters: the current activity is set first, then the restart check. Layout,
	 * observer registration, the container, the LoginView start and the AppShare creation follow
	 * only when no restart happened. So mShare stays null on the restart path.
	 */
	private boolean appBoot() {
		AppContext.getInstance().setCurAct(this);
		boolean restart = restart();
		if (restart) {
			return true;
		} else {
			setContentView(R.layout.activity_login);
			// Registered under this activity's identity; onDestroy removes the same entry.
			ComponentControler.getInstance().addUIObservable(getIdentity(), this);
			getAppViewManager().install(R.id.container,true);
            Request rqt = new Request(LoginView.class);
            rqt.putExtra("view_id_key",R.id.view_login);
            // The first page is a LoginView whose view_id_key selects the login sub-view.
            getAppViewManager().startView(rqt);
            mShare = new AppShare();
            mShare.initShareInstance(this);
			return false;
    }
	}
	
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Paired with onPause, so AppContext holds this activity only while it is in the
		// foreground.
		AppContext.getInstance().setCurAct(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		AppContext.getInstance().setCurAct(null);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstanceState");
	}
	
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}
	
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// Swaps to an empty layout before unregistering and clearing the hosted views.
		setContentView(R.layout.activity_null);
		ComponentControler.getInstance().delUIObservable(getIdentity());
		getAppViewManager().clearViews(null);
	}
	
	@Override
	public void onFinish() {
		// Moves the task to the background instead of finishing, so the activity stays alive.
		moveTaskToBack(true);
	}
	@Override
	public void viewHandle(final Request data) {
		// Dispatches on view_action_type; a missing type (-1) and any unlisted type fall to
		// default and do nothing.
		if (data == null) {
			return;
		}
		final Request rqt = new Request();
		switch (data.getIntExtra("view_action_type", -1)) {
		case 0:
			final int view_id = data.getIntExtra("view_action_result", -1);
			// A missing result id (-1) is ignored.
			if (view_id != -1) {
				if (view_id == R.id.view_safe) {
					rqt.getIntExtra("view_from", -1);
					Intent intent = new Intent();
					intent.setClass(this, RootActivity.class);
					startActivity(intent);
					finish();
				} else {
					// Any id other than the safe view becomes a new LoginView page. It is posted
					// to the front of the UI queue so it runs before other pending messages.
					rqt.setClass(LoginView.class);
					rqt.putExtra("view_id_key",view_id);
					UIHandler.getInstance().postAtFrontOfQueue(new Runnable() {
						@Override
						public void run() {
							getAppViewManager().startView(rqt);
						}
					});
				}
			}
			break;
		case 3:
			UIHandler.getInstance().postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					onBackPressed();
				}
				});
			break;
		case 4:
			// Like the case 0 page swap, but the id is read inside the runnable and startView gets
			// an extra true argument; a missing id is passed on as -1.
			UIHandler.getInstance().postAtFrontOfQueue(new Runnable() {
				@Override
				public void run() {
					int view_id = data.getIntExtra("view_action_result", -1);
					rqt.setClass(LoginView.class);
					rqt.putExtra("view_id_key",view_id);
					getAppViewManager().startView(rqt, true);
				}
				});
			break;
		default:
			break;
		}
	}
	
	public void netHandle(Request data) {
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share helper sees every result first, whatever the request code.
		mShare.onActivityResult(requestCode, resultCode, data);
		// Results go to views as a Request with view_action_type 2 and a view_action_result bundle
		// that carries the inner action type.
		if (requestCode == 1002) {
			Request rqt = new Request();
			Bundle data2 = new Bundle();
			if (resultCode != RESULT_OK) {//分享失败
				data2.putInt("view_action_type", 106);
			} else {//分享成功
				data2.putInt("view_action_type", 105);
			}
			rqt.putExtra("view_action_type", 2);
			rqt.putExtra("view_action_result", data2);
			updateView(mFromView, rqt);
		} else if (requestCode == 1000) {
			// Scan results go to the bind-device view. Type 0 carries a device mac and leads to
			// the baby info page. Type 1 leads to the hand-binding page. Other types are ignored.
			if (resultCode == RESULT_OK && data != null) {
				int type = data.getIntExtra("zxing_scan_result_type", -1);
				Request rqt = new Request();
				Bundle data2 = new Bundle();
				switch (type) {
				case 0:
					String mac = data.getStringExtra("zxing_scan_result_data");
					data2.putString("user_baby_mac", mac);
					data2.putInt("view_action_type", 0);
					data2.putInt("view_action_result", R.id.view_baby_info);
					data2.putString("view_action_mflag", "view_action_login");
					rqt.putExtra("view_action_type", 2);
					rqt.putExtra("view_action_result", data2);
					updateView(R.id.view_bind_device, rqt);
					break;
				case 1:
					data2.putInt("view_action_type", 0);
					data2.putInt("view_action_result", R.id.view_bind_hand);
					data2.putString("view_action_mflag", "view_action_login");
					rqt.putExtra("view_action_type", 2);
					rqt.putExtra("view_action_result", data2);
					updateView(R.id.view_bind_device, rqt);
					break;
				default:
					break;
				}
			}
		} else {
			// Picture and camera results are dropped unless startActivityForResult recorded a
			// requesting view.
			if (mFromView != -1) {
				if (requestCode == 101) {
					// system capture result
					String avartar_path = null;
					if (resultCode == RESULT_OK && data != null) {
						Uri uri = data.getData();
						if (!TextUtils.isEmpty(uri.getAuthority())) {
							Cursor cursor = getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
							if (null == cursor) {
								Toast.makeText(this, R.string.getpicture_fail, Toast.LENGTH_LONG).show();
								return;
							}
							int index = cursor.getColumnIndex("_data");
							// A missing column (index -1) or an empty cursor closes the cursor,
							// shows a toast and sends nothing to the view.
							if (index < 0 || !cursor.moveToFirst()) {
								cursor.close();
								Toast.makeText(this, R.string.getpicture_fail, Toast.LENGTH_LONG).show();
								return;
							}
							String path = cursor.getString(index);
							cursor.close();
							Log.i(TAG, "path=" + path);
							avartar_path = path;
						} else {
							String path = uri.getPath();
							Log.i(TAG, "path=" + path);
							avartar_path = path;
						}
						Request rqt = new Request();
						Bundle data2 = new Bundle();
						data2.putInt("view_action_type",101);
						data2.putString("view_action_result", avartar_path);
						rqt.putExtra("view_action_type", 2);
						rqt.putExtra("view_action_result", data2);
						updateView(mFromView, rqt);
					}
				} else if (requestCode == 102) {//camera capture result
					if (resultCode == RESULT_OK) {
						Request rqt = new Request();
						Bundle data2 = new Bundle();
						// No path is forwarded for the camera, only success with type 102. The
						// image location was given as the output extra when the camera was
						// started.
						data2.putInt("view_action_type", 102);
						rqt.putExtra("view_action_type", 2);
						rqt.putExtra("view_action_result", data2);
						updateView(mFromView, rqt);
					}
				}
			}
		}
	}
	
	@Override
	public void startActivityForResult(Intent intent_w, int requestCode) {
		// For 101, 102 and 1002, a fresh intent copies only selected fields and the requesting
		// view's from_view id is kept. from_view itself is not sent to the started activity. Other
		// codes pass the caller's intent through unchanged.
		Intent intent = new Intent();
		if (requestCode == 102) {
			intent.setAction(intent_w.getAction());
			// Orientation defaults to 0 when the caller did not set it.
			intent.putExtra("orientation", intent_w.getIntExtra("orientation", 0));
			intent.putExtra("output",(Parcelable) intent_w.getParcelableExtra("output"));
			mFromView = intent_w.getIntExtra("from_view", -1);
		} else if (requestCode == 101) {
			intent.setAction(intent_w.getAction());
			intent.setType(intent_w.getType());
			mFromView = intent_w.getIntExtra("from_view", -1);
		} else if (requestCode == 1002) {
			intent.setAction(intent_w.getAction());
			mFromView = intent_w.getIntExtra("from_view", -1);
		} else if (requestCode == 1000) {
			intent = intent_w;
		} else {
			intent = intent_w;
		}
		super.startActivityForResult(intent, requestCode);
	}
	public AppShare getShare(){
		return mShare;
	}
}
