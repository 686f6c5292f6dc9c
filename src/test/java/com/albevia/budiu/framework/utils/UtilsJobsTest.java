/*
 * Checks several utility classes. A saved UserInfo must read back through UserInfoUtil, and
 * StringFilteUtil must drop spaces and punctuation. MonkeyClick must drop a repeated click on the
 * same view until a pause has passed, and YouUpUploadTask must send a file to a local
 * ButtonServer. The upload test points the task's static UPLOAD_DOMAIN at that server and stops
 * the server in finally.
 */
package com.albevia.budiu.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.albevia.budiu.app.bean.BabyInfo;
import com.albevia.budiu.app.bean.UserInfo;
import com.albevia.budiu.stubs.server.ButtonServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsJobsTest {

	@Test
	public void savedUserInfoReadsBack() {
		// saveUserInfo writes the file and then "moves" a _tmp file it never wrote
		Context context = RuntimeEnvironment.getApplication();
		UserInfo info = new UserInfo();
		info.uid = "7";
		info.babylist = new BabyInfo[] { new BabyInfo() };
		info.babylist[0].baby_nickname = "宝宝";
		UserInfoUtil.saveUserInfo(context, info);
		// The nickname sits inside the baby array, so this checks that nested data also comes
		// back.
		assertEquals("宝宝", UserInfoUtil.getUserInfo(context).babylist[0].baby_nickname);
	}

	@Test
	public void nameFilterKeepsLettersDigitsAndChinese() {
		// The space, underscore and "!" are removed, and the Chinese, Latin and digit characters
		// are kept in order.
		assertEquals("宝宝Tom1", StringFilteUtil.stringFilter("宝宝 Tom_1!"));
	}

	@Test
	public void repeatedClickOnSameViewIsDropped() {
		final List<View> got = new ArrayList<View>();
		CallBackClickHandler h = new CallBackClickHandler() {
			@Override
			public void onClickMonkey(int clickid, String par1, String par2, AdapterView<?> parent, View view, int position) {
				got.add(view);
			}
		};
		Context context = RuntimeEnvironment.getApplication();
		View a = new View(context);
		View b = new View(context);
		// Clicks in order are a, a, b, then b after a wait. The second a is dropped, and b is
		// taken because it is a different view.
		MonkeyClick.getInstance().onClick(0, null, null, null, a, -1, h);
		MonkeyClick.getInstance().onClick(0, null, null, null, a, -1, h);
		MonkeyClick.getInstance().onClick(0, null, null, null, b, -1, h);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// After 600 ms of looper time, a click on the same view is taken again, giving three in
		// all with b last.
		MonkeyClick.getInstance().onClick(0, null, null, null, b, -1, h);
		assertEquals(3, got.size());
		assertEquals(b, got.get(2));
	}

	@Test
	public void avatarUploadLandsInImageStore() throws Exception {
		ButtonServer server = new ButtonServer();
		YouUpUploadTask.UPLOAD_DOMAIN = server.start();
		try {
			File file = File.createTempFile("avatar", ".jpg");
			byte[] bytes = new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 };
			FileOutputStream out = new FileOutputStream(file);
			out.write(bytes);
			out.close();
			// The task returns the server domain followed by the name it uploaded under, and the
			// server must hold the same bytes.
			assertEquals(YouUpUploadTask.UPLOAD_DOMAIN + "/abc.jpg", upload(file.getPath(), "/abc.jpg"));
			assertArrayEquals(bytes, server.image("/abc.jpg"));
			// A path to a file that does not exist gives null to the listener.
			assertNull(upload(file.getPath() + ".missing", "/x.jpg"));
		} finally {
			server.stop();
		}
	}

	/** Uploads as the avatar screen does; the URL the task hands its listener. */
	private static String upload(String path, String name) throws InterruptedException {
		// "unset" tells a listener that was never called apart from one called with null.
		final String[] url = { "unset" };
		new YouUpUploadTask(path, name, new YouUpUploadTask.YPUploadListener() {
			@Override
			public void uploadFinish(String u) {
				url[0] = u;
			}
		}).execute();
		// Polls for up to about 5 seconds, idling the main looper so uploadFinish can be
		// delivered.
		for (int i = 0; i < 100 && "unset".equals(url[0]); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return url[0];
	}
}
