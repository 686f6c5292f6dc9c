package com.albevia.budiu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albevia.budiu.framework.api.APIFactory;
import com.albevia.budiu.framework.api.APIParams;
import com.albevia.budiu.framework.api.Params;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.stubs.server.ButtonServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.HttpEntity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app's host here: does the launcher's part (starts EntryActivity as a launcher would, and each
 * activity the app starts after it), against the backend replacement on loopback.
 */
public class AppHost {

	public static final File SCREENS = new File("target/screens");

	public ButtonServer server;

	public Activity current;

	/** Starts the backend replacement and points the app at it. */
	public AppHost() throws Exception {
		// a phone's shared storage is mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// and its Bluetooth is on
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		server = new ButtonServer();
		server.start();
		server.pointApp();
	}

	/** Starts the app from its launcher entry. */
	public Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		current = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
		return current;
	}

	/** Runs the main looper for ms of app time, letting real threads (net, workers) work too. */
	public void pump(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pumps until the condition holds, or fails after ms of app time. */
	public void until(BooleanSupplier done, long ms, String what) {
		long end = SystemClock.uptimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (SystemClock.uptimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			pump(100);
		}
	}

	/** Follows the activity the current one started, if any, as the system would. */
	public Activity follow() {
		Intent next = shadowOf(current).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next).setup();
			current = c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		return current;
	}

	/** Follows started activities until the given one is shown. */
	public <T extends Activity> T reach(Class<T> cls, long ms) {
		until(() -> {
			if (!cls.isInstance(current)) {
				follow();
			}
			return cls.isInstance(current);
		}, ms, cls.getSimpleName());
		return cls.cast(current);
	}

	/** Saves a picture of what the current activity shows to target/screens/name.png. */
	public File shoot(String name) {
		View root = current.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		SCREENS.mkdirs();
		File f = new File(SCREENS, name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return f;
	}

	/** Sends a request built by the app's APIParams the way CommonService (GET) or UploadService (POST) sends it. */
	public static JsonObject send(Params params, boolean post) throws Exception {
		String api = APIFactory.getAPI(params.getAPIKey());
		HttpURLConnection c;
		if (post) {
			HttpEntity entity = params.getEntity();
			c = (HttpURLConnection) new URL(api).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream os = c.getOutputStream();
			entity.writeTo(os);
			os.close();
		} else {
			c = (HttpURLConnection) new URL(params.getUrlWithQueryString(api)).openConnection();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		c.getInputStream().transferTo(out);
		return JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
	}

	/** An account made earlier, as a user who registered with the code the server sent; returns its uid. */
	public String register(String phone, String pwd) throws Exception {
		send(APIParams.getUserVercodeParam(phone), false);
		JsonObject r = send(APIParams.getBluetoothUserRegisterParam(phone, pwd, server.lastCode(phone)), false);
		return r.getAsJsonObject("data").get("uid").getAsString();
	}

	/** A tag bound to that account earlier. */
	public void bind(String uid, String mac, String nickname) throws Exception {
		send(APIParams.getBluetoothBindBabyParam(uid, mac, "1", "button", "1", nickname, "爸爸", "1", "", ""), false);
	}

	/** From the launch: guide, login screen, account login; returns the login activity with its account screen shown. */
	public LoginActivity openAccountLogin() {
		launch();
		GuideActivity guide = reach(GuideActivity.class, 20000);
		((android.support.v4.view.ViewPager) ((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0)).setCurrentItem(2);
		pump(500);
		guide.findViewById(com.albevia.budiubutton.R.id.enter_app).performClick();
		LoginActivity login = reach(LoginActivity.class, 5000);
		pump(500);
		return login;
	}

	/** Logs in through the account screen of the login activity and opens the settings tab ("我的"). */
	public RootActivity loginToSettings(LoginActivity login, String phone, String pwd) {
		submitLogin(login, phone, pwd);
		RootActivity root = reach(RootActivity.class, 20000);
		pump(2000);
		root.findViewById(com.albevia.budiubutton.R.id.ll_setting_ah).performClick();
		pump(1000);
		return root;
	}

	/** Launches the app and logs in through splash, guide, login and account login; pumps until the answer is handled. */
	public void logIn(String phone, String pwd) {
		submitLogin(openAccountLogin(), phone, pwd);
		pump(2000);
	}

	/** Logs in as logIn does and returns the main screen once it shows. */
	public RootActivity logInToMain(String phone, String pwd) {
		logIn(phone, pwd);
		RootActivity root = reach(RootActivity.class, 20000);
		pump(2000);
		return root;
	}

	/** Logs in, as logIn does, an account with no tag; returns the login activity once it shows the bind select screen. */
	public LoginActivity logInToBindSelect(String phone, String pwd) {
		logIn(phone, pwd);
		LoginActivity login = reach(LoginActivity.class, 5000);
		until(() -> screen(com.albevia.budiubutton.R.id.view_bind_select).isShown(), 5000, "bind select");
		return login;
	}

	/** Opens the health tab of the main screen and waits until its day shows these steps; returns the tab. */
	public com.albevia.budiu.app.view.health.ViewHealth openHealth(RootActivity root, String steps) {
		root.findViewById(com.albevia.budiubutton.R.id.ll_health_ah).performClick();
		com.albevia.budiu.app.view.health.ViewHealth health = (com.albevia.budiu.app.view.health.ViewHealth) screen(
				com.albevia.budiubutton.R.id.view_health);
		until(() -> health.getCurView() != null
				&& steps.equals(text(health.getCurView(), com.albevia.budiubutton.R.id.tv_stepvalue)), 90000, "today's steps");
		return health;
	}

	/** Opens the account screen of the login activity, fills phone and password and sends them. */
	private void submitLogin(LoginActivity login, String phone, String pwd) {
		login.findViewById(com.albevia.budiubutton.R.id.re_login_goto).performClick();
		pump(1000);
		((EditText) login.findViewById(com.albevia.budiubutton.R.id.edt_phonenumber_al)).setText(phone);
		((EditText) login.findViewById(com.albevia.budiubutton.R.id.edt_password_al)).setText(pwd);
		login.findViewById(com.albevia.budiubutton.R.id.btn_login_al).performClick();
	}

	/** The app's screen of that id, as UIControler holds it. */
	public static View screen(int id) {
		return (View) UIControler.getInstance().getViewByID(id);
	}

	/** Clicks the view of that id on the screen of that id. */
	public static void click(int screen, int id) {
		screen(screen).findViewById(id).performClick();
	}

	/** Types the text into the field of that id on the screen of that id. */
	public static void type(int screen, int id, String text) {
		((EditText) screen(screen).findViewById(id)).setText(text);
	}

	/** The text of the TextView of that id inside v. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The first view of that class below v (v too) whose text, when text is not null, is that text. */
	public static <T extends View> T find(View v, Class<T> cls, String text) {
		if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return cls.cast(v);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T t = find(((android.view.ViewGroup) v).getChildAt(i), cls, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The text of the app's alert dialog now showing, or "". */
	public static String dialogText() {
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? text(d.getWindow().getDecorView(), com.albevia.budiubutton.R.id.tv_content_text) : "";
	}

	/** One touch event of that action at x, y, sent to the view. */
	public static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger down at the right edge of the view at y, moved left by dist px in 20 px steps and lifted; then a second passes. */
	public static void swipeLeft(View v, float y, int dist) {
		float right = v.getWidth() - 5;
		touch(v, MotionEvent.ACTION_DOWN, right, y);
		for (int dx = 20; dx <= dist; dx += 20) {
			touch(v, MotionEvent.ACTION_MOVE, right - dx, y);
		}
		touch(v, MotionEvent.ACTION_UP, right - dist, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A tap at x, y on the view. */
	public static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's Bluetooth LE service, bound by the app as on a phone (Robolectric hands the app's connection its binder). */
	public com.albevia.budiu.framework.bluetooth.services.BluetoothLeService bindBluetooth() {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
		com.albevia.budiu.framework.bluetooth.services.BluetoothLeService svc = Robolectric
				.buildService(com.albevia.budiu.framework.bluetooth.services.BluetoothLeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app,
				com.albevia.budiu.framework.bluetooth.services.BluetoothLeService.class), svc.onBind(new Intent()));
		// the app binds again 5 s after it asks
		((BudiuApplication) app).restartBTService();
		pump(5500);
		return svc;
	}

	public void stop() {
		server.stop();
	}
}
