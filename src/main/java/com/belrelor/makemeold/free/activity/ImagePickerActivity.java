package com.belrelor.makemeold.free.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.prideto.facechangermakemeold.R;

import java.io.File;

/**
 * Lets the user take a photo with the camera or choose one from the gallery, then opens
 * AgeActivity with it. A file: Uri (camera) is turned upright by EXIF there, a content: Uri
 * (gallery) by MediaStore's orientation column.
 */
public class ImagePickerActivity extends Activity {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_picker);

		findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri());
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		});
		findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, REQUEST_GALLERY);
			}
		});
	}

	/**
	 * The camera writes its photo here. It is the app's cache, not Utility.appDirectory, which
	 * holds only the saved results.
	 */
	private Uri cameraUri() {
		return Uri.fromFile(new File(getExternalCacheDir(), "camera.jpg"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the picker open.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == REQUEST_CAMERA)
			loadAge(cameraUri());
		else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null)
			loadAge(data.getData());
	}

	private void loadAge(Uri uri) {
		Intent intent = new Intent(ImagePickerActivity.this, AgeActivity.class);
		intent.putExtra("image_uri", uri.toString());
		startActivity(intent);
		finish();
	}
}
