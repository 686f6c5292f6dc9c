/*
 * Changes the user name in personal settings and sets an avatar from a gallery pick, then checks
 * the cropped result. It must be saved under the user's directory, uploaded byte for byte to the
 * test server, and shown on both the personal screen and the settings tab. The gallery is
 * simulated: a red JPEG is written to the cache directory, and the ACTION_PICK intent the app
 * starts is captured and answered with that file's URI. assertShows decodes the saved file and
 * compares its size and centre colour with what an ImageView draws.
 */
package com.albevia.budiu.app.view.setting;

import static com.albevia.budiu.AppHost.screen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevia.budiu.AppHost;
import com.albevia.budiu.RootActivity;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.utils.MD5Utils;
import com.albevia.budiubutton.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Personal settings from the settings tab: the user name changed and shown, and the avatar picked
 * from the gallery, cropped, uploaded to the image store and shown again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingPersonalTest {

	private static final String PHONE = "13800138006";
	private static final String PWD = "budiu123";

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.bind(host.register(PHONE, PWD), "11:22:33:44:55:66", "豆豆");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void nameAndAvatar() throws Exception {
		// The returned RootActivity gives the cache directory and lets the shadow capture the
		// activity the app starts.
		RootActivity root = host.loginToSettings(host.openAccountLogin(), PHONE, PWD);
		screen(R.id.view_setting).findViewById(R.id.re_personal_vst).performClick();
		host.pump(1000);
		View personal = screen(R.id.view_personal_settings);
		assertTrue(personal.isShown());
		assertEquals(PHONE, ((TextView) personal.findViewById(R.id.tv_account_phone)).getText().toString());

		// user name
		personal.findViewById(R.id.re_user_nickname).performClick();
		host.pump(1000);
		View name = screen(R.id.view_user_name);
		((EditText) name.findViewById(R.id.edt_name)).setText("豆豆爸爸");
		name.findViewById(R.id.bar_rl_right).performClick();
		host.pump(1000);
		assertTrue(personal.isShown());
		assertEquals("豆豆爸爸", ((TextView) personal.findViewById(R.id.tv_user_nickname)).getText().toString());

		// avatar: a picture from the gallery
		File picture = new File(root.getCacheDir(), "gallery.jpg");
		Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		personal.findViewById(R.id.re_user_avatar).performClick();
		host.pump(500);
		// The second option of the avatar dialog must start an ACTION_PICK activity, asserted
		// next.
		ShadowDialog.getLatestDialog().findViewById(R.id.ly_text2).performClick();
		host.pump(300);
		ShadowActivity.IntentForResult pick = shadowOf(root).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Answers the pick with RESULT_OK and the file URI, as a gallery would; the crop page must
		// then be visible before its OK is pressed.
		shadowOf(root).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		host.pump(1000);
		assertEquals(View.VISIBLE, personal.findViewById(R.id.fr_change_avatar_page).getVisibility());
		personal.findViewById(R.id.re_crop_ok).performClick();
		host.pump(3000);

		// The saved avatar lives at USER dir / md5(phone) / md5(phone).jpg, and the server keeps
		// it as "/" + md5 + ".jpg", so one hash names both.
		String md5 = MD5Utils.getMD5(PHONE);
		File avatar = new File(AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)
				+ File.separator + md5 + File.separator + md5 + ".jpg");
		assertTrue(avatar.exists());
		byte[] uploaded = host.server.image("/" + md5 + ".jpg");
		assertNotNull(uploaded);
		// Equal bytes on disk and on the server show the upload is the saved file itself.
		assertArrayEquals(Files.readAllBytes(avatar.toPath()), uploaded);
		assertShows((ImageView) personal.findViewById(R.id.img_user_avatar), avatar);

		// shown again on the settings tab
		personal.findViewById(R.id.bar_rl_left).performClick();
		host.pump(1000);
		assertShows((ImageView) screen(R.id.view_setting).findViewById(R.id.img_user_avatar_vst), avatar);
	}

	private static void assertShows(ImageView iv, File picture) {
		Bitmap shown = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		Bitmap saved = android.graphics.BitmapFactory.decodeFile(picture.getAbsolutePath());
		// The drawn bitmap must match the decoded saved file in width and height.
		assertEquals(saved.getWidth(), shown.getWidth());
		assertEquals(saved.getHeight(), shown.getHeight());
		int c = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		// Red above 200 with green and blue below 60 at the centre allows for JPEG loss yet still
		// demands red; the pixel's hex is the failure message.
		assertTrue(Integer.toHexString(c), Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60);
	}
}
