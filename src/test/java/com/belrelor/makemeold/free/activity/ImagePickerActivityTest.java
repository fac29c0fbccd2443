/*
 * Drives ImagePickerActivity's two buttons and feeds back the results the camera and the gallery
 * would return. The gallery half checks the pick intent, checks that a cancelled result starts
 * nothing and leaves the picker open, and checks that a picked content: Uri reaches AgeActivity as
 * the image_uri string. The camera half opens a fresh picker and checks that the Uri passed on is
 * the file: Uri in the external cache dir, since the result Intent is null.
 */
package com.belrelor.makemeold.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.prideto.facechangermakemeold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The camera and gallery apps are the host's: the test hands their results back. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

	/**
	 * Reaches the picker through StartActivity's tap-to-start button and builds it from the intent
	 * that click started.
	 */
	private ImagePickerActivity openPicker() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		start.findViewById(R.id.btnTapToStartForActivityStart).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		return Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
	}

	@Test
	public void galleryAndCameraResultsOpenTheAgeScreenAndCancelDoesNot() {
		ImagePickerActivity picker = openPicker();
		ShadowActivity shadow = shadowOf(picker);
		picker.findViewById(R.id.btnGallery).performClick();
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		// onActivityResult returns early on any code other than RESULT_OK.
		shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivity());
		assertFalse(picker.isFinishing());

		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent age = shadow.getNextStartedActivity();
		assertEquals(AgeActivity.class.getName(), age.getComponent().getClassName());
		assertEquals(photo.toString(), age.getStringExtra("image_uri"));
		assertTrue(picker.isFinishing());

		// Puts TestMediaProvider under MediaStore.AUTHORITY to answer the media scan of the
		// camera's file: Uri; no photo is read here, so it is null.
		TestMediaProvider.register(null, 0);
		picker = openPicker();
		shadow = shadowOf(picker);
		picker.findViewById(R.id.btnCamera).performClick();
		Intent capture = shadow.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// Android hands the camera the content: Uri of the file that the picker names
		assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// For REQUEST_CAMERA the picker ignores the data Intent and reuses cameraUri(), so passing
		// null is enough.
		shadow.receiveResult(capture, Activity.RESULT_OK, null);
		age = shadow.getNextStartedActivity();
		assertEquals(AgeActivity.class.getName(), age.getComponent().getClassName());
		Uri file = Uri.parse(age.getStringExtra("image_uri"));
		assertEquals("file", file.getScheme());
		assertTrue(file.getPath().startsWith(picker.getExternalCacheDir().getPath()));
	}
}
