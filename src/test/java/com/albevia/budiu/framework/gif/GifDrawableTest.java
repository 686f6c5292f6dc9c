/*
 * Plays the welcome GIF and counts completion callbacks. There must be none just after start and
 * exactly one after sixty seconds of main-looper time, with the drawable no longer running.
 */
package com.albevia.budiu.framework.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.albevia.budiubutton.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GifDrawableTest {

	/** The splash leaves only after its GIF reports the end of its one pass. */
	@Test
	public void reportsCompletionOnceAfterOnePass() throws Exception {
		GifDrawable gif = new GifDrawable(RuntimeEnvironment.getApplication().getResources(), R.drawable.welcome);
		final int[] completed = { 0 };
		gif.addAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationUpdate(Bitmap bmp) {
			}

			@Override
			public void onAnimationCompleted() {
				completed[0]++;
			}
		});
		gif.start();
		// start alone does not finish; frames advance only as the main looper runs.
		assertEquals(0, completed[0]);

		// Moving the looper clock 60 seconds runs the frame steps that were queued, through to the
		// end of the pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(1, completed[0]);
		assertFalse(gif.isRunning());
	}
}
