/*
 * Resolves the launcher activity from the manifest and checks that it is LoadingAppActivity. It
 * then advances the main looper past the splash and expects StartActivity to be started and the
 * splash to finish. StartActivity is then built from that very intent, and its drawn decor view is
 * saved for a person to look at.
 */
package com.belrelor.makemeold.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the launcher activity from the manifest, its 5 s splash, then the start screen,
 * written as a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void launcherShowsSplashThenStartScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// This is null if the manifest declares no launcher activity, and the test then fails on
		// the next line.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		assertEquals(LoadingAppActivity.class, launcher);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

		// 5100 ms is 100 ms past the 5 s splash, so the posted start has run by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// visible() attaches the window so the decor view is laid out; at a width or height of 0,
		// createBitmap would throw.
		Activity start = Robolectric.buildActivity(StartActivity.class, next).setup().visible().get();
		View screen = start.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory; if target/ is missing the stream cannot
		// be opened and the test fails.
		File png = new File("target/start-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Start screen: " + png);
	}
}
