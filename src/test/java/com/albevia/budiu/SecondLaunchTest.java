package com.albevia.budiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;

import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.service.CoreService;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.framework.utils.UpdateDialog;
import com.albevia.budiu.framework.utils.UserInfoUtil;
import com.albevia.budiubutton.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A later launch of a user who logged in before: splash, auto login, main screen; the version
 * check offers the newer version the server publishes; CoreService started and bound; the
 * start's sounds play.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecondLaunchTest {

	private static final String PHONE = "13800138000";
	private static final String PWD = "budiu123";

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.bind(host.register(PHONE, PWD), "11:22:33:44:55:66", "豆豆");
		host.server.publishVersion("1.2.0", host.server.getBaseUrl() + "/app/budiubutton.apk", false);
		// what the earlier run left on the phone: guide seen, first login done, account kept, logged in
		BudiuApplication app = (BudiuApplication) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putBoolean("first_run", false).commit();
		AppData.getInstance().init(app);
		AppData.getInstance().putBoolean("app_first_login", false);
		AppData.getInstance().putBoolean("user_save_pw", true);
		AppData.getInstance().putString("user_phone", PHONE);
		AppData.getInstance().putString("user_password", PWD);
		UserInfoUtil.setUserLogined(app, true);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void autoLoginVersionCheckServicesSounds() throws Exception {
		BudiuApplication app = (BudiuApplication) RuntimeEnvironment.getApplication();
		host.launch();
		host.pump(300);
		assertNotNull(host.current.findViewById(R.id.gif_welcome));
		// no guide, no login screen: the stored account logs in by itself
		RootActivity root = host.reach(RootActivity.class, 20000);
		host.pump(1000);
		assertTrue(((android.view.View) UIControler.getInstance().getViewByID(R.id.view_safe)).isShown());

		// the version check: the server has 1.2.0, this is 1.1.1
		host.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 10000, "update dialog");
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("有新版本啦(1.2.0)，快去升级哦！",
				((TextView) update.findViewById(R.id.textview_dialog_txt)).getText().toString());
		update.findViewById(R.id.button_dialog_update).performClick();
		host.pump(200);
		Intent download = shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		Uri url = download.getData();
		assertEquals("127.0.0.1", url.getHost());
		assertEquals(Uri.parse(host.server.getBaseUrl()).getPort(), url.getPort());
		assertEquals("/app/budiubutton.apk", url.getPath());
		// asked once a day
		assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()),
				AppData.getInstance().getString("last_update_prompt_time"));

		// CoreService: started and bound by the application; as the system runs it, it stays and binds
		Intent core = null;
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			if (CoreService.class.getName().equals(i.getComponent().getClassName())) {
				core = i;
			}
		}
		assertNotNull(core);
		assertTrue(shadowOf(app).getBoundServiceConnections().size() >= 2);
		ServiceController<CoreService> service = Robolectric.buildService(CoreService.class, core).create();
		assertEquals(Service.START_STICKY, service.get().onStartCommand(core, 0, 1));
		assertNotNull(service.get().onBind(core));

		// the start copied its sounds; playMp3 plays one, and the next replaces it
		String dir = app.getFilesDir().getAbsolutePath();
		for (String mp3 : new String[] {"boot.mp3", "alarm3.mp3", "push.mp3", "connected.mp3"}) {
			assertTrue(mp3, new File(dir + mp3).length() > 0);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + mp3), new ShadowMediaPlayer.MediaInfo(2000, 0));
		}
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		app.playMp3(dir + "connected.mp3");
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		assertEquals(DataSource.toDataSource(dir + "connected.mp3"), shadowOf(players.get(0)).getDataSource());
		app.playMp3(dir + "alarm3.mp3");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertTrue(players.get(1).isPlaying());
		app.playMp3("");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());

		// the launcher icon again while the app runs: back to the scene it was in, without a new login
		host.launch();
		Intent back = shadowOf(host.current).getNextStartedActivity();
		assertEquals(RootActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(host.current.isFinishing());
	}
}
