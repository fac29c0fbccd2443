/*
 * Clicks the four buttons of one StartActivity in turn and checks the intent each click starts:
 * the picker, the saved-image grid, the app's store page and the publisher search.
 */
package com.belrelor.makemeold.free.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prideto.facechangermakemeold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void eachButtonOpensItsScreenOrStorePage() {
		StartActivity activity = Robolectric.setupActivity(StartActivity.class);
		// getNextStartedActivity takes the oldest intent not yet read, so each read has to follow
		// its own click.
		ShadowActivity shadow = shadowOf(activity);

		activity.findViewById(R.id.btnTapToStartForActivityStart).performClick();
		assertEquals(ImagePickerActivity.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.btnImgList).performClick();
		assertEquals(ImageListActivity.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.btnRateForActivityStart).performClick();
		Intent rate = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The store page is looked up by the app's package name in the id parameter.
		assertEquals("market://details?id=com.prideto.facechangermakemeold", rate.getDataString());

		activity.findViewById(R.id.btnMoreForActivityStart).performClick();
		// The search query is built from Utility.DEV_ACC_NAME, so changing that constant changes
		// this URL.
		assertEquals("market://search?q=pub:" + Utility.DEV_ACC_NAME,
				shadow.getNextStartedActivity().getDataString());
	}
}
