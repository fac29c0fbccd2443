/*
 * Checks TimerActivity and ResultActivity against the static AgeActivity.resultImage, a 320 x 383
 * red bitmap that @Before puts in place for every test. TimerActivity must show a spinning
 * img_wait, start ResultActivity at about six seconds and start nothing after back. ResultActivity
 * must save the bitmap unchanged as a numbered PNG in the Age Booth folder on external storage,
 * share that file through a chooser, refuse to share when the folder cannot take files, and clear
 * the bitmap on again.
 */
package com.belrelor.makemeold.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.RotateAnimation;

import com.prideto.facechangermakemeold.R;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaitAndResultTest {

	/**
	 * The folder is named here rather than taken from ResultActivity, so moving the saved files
	 * makes these tests fail.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory(), "Age Booth");

	@Before
	public void ageResult() {
		// Each test needs a fresh bitmap, because the again button sets this field to null.
		AgeActivity.resultImage = Bitmap.createBitmap(320, 383, Bitmap.Config.ARGB_8888);
		AgeActivity.resultImage.eraseColor(Color.rgb(200, 0, 0));
	}

	@Test
	public void waitScreenSpinsThenOpensTheResultAfterSixSeconds() {
		long created = SystemClock.uptimeMillis();
		TimerActivity timer = Robolectric.setupActivity(TimerActivity.class);
		assertTrue(timer.findViewById(R.id.img_wait).getAnimation() instanceof RotateAnimation);

		// showing the screen runs the spinner's first frames, so the clock has moved on already
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500 - (SystemClock.uptimeMillis() - created)));
		// For example, if setup took 40 ms, the idle lasts 5460 ms and the clock stands at 5.5 s
		// with nothing started yet.
		assertNull(shadowOf(timer).getNextStartedActivity());
		assertFalse(timer.isFinishing());

		// This brings the clock to about 6.1 s, past the six-second start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(ResultActivity.class.getName(),
				shadowOf(timer).getNextStartedActivity().getComponent().getClassName());
		assertTrue(timer.isFinishing());
	}

	@Test
	public void backDuringTheCountdownOpensNoResult() {
		ActivityController<TimerActivity> controller = Robolectric.buildActivity(TimerActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		controller.get().onBackPressed();
		// Drives the lifecycle on to destroy, as the framework would after back finishes the
		// activity.
		controller.pause().stop().destroy();
		// That is eight seconds after creation in all, well past the six-second start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void saveAndShareWriteThePngToAgeBooth() {
		ResultActivity result = Robolectric.setupActivity(ResultActivity.class);
		result.findViewById(R.id.btnSaveForResult).performClick();
		assertEquals("Image Saved to SD Card ", ShadowToast.getTextOfLatestToast());
		File[] saved = folder.listFiles();
		// Only this one save is expected, so the folder must hold nothing else at this point.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("\\d+\\.png"));
		Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(320, png.getWidth());
		assertEquals(383, png.getHeight());
		// PNG is lossless, so the centre pixel keeps the exact colour set in @Before.
		assertEquals(Color.rgb(200, 0, 0), png.getPixel(160, 190));
		// The first broadcast asks the media scanner to index the new file.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());

		result.findViewById(R.id.share_others).performClick();
		Intent chooser = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual ACTION_SEND intent, whose stream Uri must be a file in the
		// same folder.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals("My Look in year 2050", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Age Booth App"));
		File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(folder, shared.getParentFile());
		// The shared file is 383 px high like the bitmap, so share writes the result bitmap too.
		assertEquals(383, BitmapFactory.decodeFile(shared.getPath()).getHeight());
	}

	@Test
	public void shareThatCannotSaveToastsAndOffersNothing() throws Exception {
		// a plain file where the folder should be: nothing can be written into it
		assertTrue(folder.createNewFile());
		ResultActivity result = Robolectric.setupActivity(ResultActivity.class);
		result.findViewById(R.id.share_others).performClick();
		assertEquals("Could not save to temporary location...\nPlease insert SD card",
				ShadowToast.getTextOfLatestToast());
		// A failed save stops share before the chooser, so no intent is started.
		assertNull(shadowOf(result).getNextStartedActivity());
	}

	@Test
	public void moreAgainAndBackLeaveTheResult() {
		ResultActivity result = Robolectric.setupActivity(ResultActivity.class);
		result.findViewById(R.id.btnShareMoreForResult).performClick();
		Intent more = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		// More opens the publisher page over https, unlike the market: search on StartActivity.
		assertEquals("https://play.google.com/store/apps/developer?id=" + Utility.DEV_ACC_NAME, more.getDataString());

		result.findViewById(R.id.btnAgainForResult).performClick();
		// Again releases the result bitmap before leaving the screen.
		assertNull(AgeActivity.resultImage);
		Intent again = shadowOf(result).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), again.getComponent().getClassName());
		// CLEAR_TOP brings the existing StartActivity forward and removes the activities above it.
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// the screen still draws while it closes, and a second quick tap is harmless
		View image = result.findViewById(R.id.resultImage);
		// Draws the result image view after the bitmap was cleared; a throw here fails the test.
		image.draw(new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)));
		result.findViewById(R.id.btnAgainForResult).performClick();

		result.onBackPressed();
		assertTrue(result.isFinishing());
	}
}
