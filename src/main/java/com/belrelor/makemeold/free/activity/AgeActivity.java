/*
 * Shows a photo passed as an "image_uri" extra in a BoothView that marks the face, then ages it
 * when the start button is pressed. The photo is decoded to about screen width and turned upright
 * from its orientation data. After six seconds the view is revealed, and a dialog warns when no
 * face was found. The aged, cropped picture goes to the static resultImage before TimerActivity
 * starts, either directly or once an interstitial ad closes.
 */
package com.belrelor.makemeold.free.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.prideto.facechangermakemeold.R;
import com.prideto.facechangermakemeold.free.BoothView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AgeActivity extends Activity {

	protected int id;
	BoothView faceimage;
	Button start;
	/**
	 * Static, so the aged picture stays reachable after this activity finishes and the next one
	 * starts.
	 */
	public static Bitmap resultImage;
	/**
	 * Written by getArea and then overwritten by rotateArea during onCreate.
	 */
	int areaResult,areaCounter;
	ImageView progressBar;
	/**
	 * Filled from the display metrics in onCreate, and public static so other classes can read the
	 * screen size.
	 */
	public static float screenHeight, screenWidth;
	private InterstitialAd interstitial;
	/**
	 * Records which action waits behind the interstitial; onAdClosed continues to TimerActivity
	 * only when it equals R.id.start.
	 */
	private int ids;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_age);
		loadAd();
		faceimage = (BoothView) findViewById(R.id.age_booth_image);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Must be set before extractIntent runs, because the decode size comes from screenWidth.
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		faceimage.setVisibility(View.INVISIBLE);

		extractIntent();
		progressBar = (ImageView) findViewById(R.id.progress_image);
		progressBar.setVisibility(View.VISIBLE);

		// faceBitmap stays null when decoding failed, so the view only gets an image when one was
		// read.
		if (faceBitmap != null)
			faceimage.setImage(faceBitmap);

		start = (Button) findViewById(R.id.start);

		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// No photo could be decoded, so there is no face to age.
				if (faceBitmap == null)
					return;
				
				faceimage.setVisibility(View.INVISIBLE);
				faceimage.setOldEffect();
				Bitmap bitmapFromView = loadBitmapFromView(faceimage);
				Matrix matrix = new Matrix();
				
				// Scale factor that makes the result span the screen width; a 540-pixel-wide
				// bitmap on a 1080-pixel screen gives 2.
				float widthPercentage = screenWidth / bitmapFromView.getWidth();
				
				matrix.setScale(widthPercentage, widthPercentage);

				// Drops the top fifth before scaling: for a height of 1000 the crop starts at y
				// 200 and keeps 800 rows.
				resultImage = Bitmap.createBitmap(bitmapFromView, 0,
						(int) (0.2 * bitmapFromView.getHeight()),
						bitmapFromView.getWidth(),
						(int) ((1f - 0.2f) * bitmapFromView.getHeight()),
						matrix, true);
				// The source bitmaps are recycled once the result exists, and the fields are
				// nulled so later code sees they are gone.
				bitmapFromView.recycle();
				
				faceBitmap.recycle();
				faceBitmap = null;
				faceimage.faceimage.recycle();
				faceimage.faceimage = null;
				
				// Set before showing the ad so its close callback knows to go on to TimerActivity;
				// without a loaded ad it goes on at once.
				ids = R.id.start;
				if(interstitial!=null&&interstitial.isLoaded())
					interstitial.show();
				else
					loadTimerActivity();
			}
		});
		// Six seconds after creation the spinner gives way to the image and the start button, and
		// the user is told to place markers by hand when the view reports zero faces.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				start.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				try {
					faceimage.setVisibility(View.VISIBLE);
					faceimage.invalidate();

					if (faceimage.getNoOfFaceDetected() == 0) {
						faceimage.invalidate();

						AlertDialog.Builder builder = new AlertDialog.Builder(
								AgeActivity.this);
						builder.setMessage(
								"No Face Detected please adjust marker manually")
								.setCancelable(false)
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}

										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}

				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, 6000);

		getArea();
		rotateArea(8);
	}

	/**
	 * Returns a new bitmap turned by the given degrees about its centre and recycles the input, so
	 * callers must keep only the returned bitmap. For zero degrees or a null bitmap it returns the
	 * input unchanged.
	 */
	public Bitmap rotate(Bitmap bitmap, int rotation) {
		if (rotation != 0 && bitmap != null) {
			final int w = bitmap.getWidth();
			final int h = bitmap.getHeight();
			Matrix m = new Matrix();
			m.setRotate(rotation, (float) w / 2, (float) h / 2);

			try {
				final Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, w, h, m,
						true);
				if (bitmap != b2) {
					bitmap.recycle();
					bitmap = b2;
				}

			} catch (OutOfMemoryError ex) {
				throw ex;
			}
		}

		return bitmap;
	}

	/**
	 * Each pass doubles area and adds counter plus one, for counter 0, 2, up to 98, which is 50
	 * passes. It then stores 100 in areaResult and the final area in areaCounter.
	 */
	void rotateArea(float angle) {
		int area = 0;
		int counter;

		// counter advances by two on each pass
		for (counter = 0; counter < 100; counter += 2) {
			area = (counter + 1) + (area + area);
			Matrix m = new Matrix();
			m.setRotate(angle);
			m.setScale(1.3f, 1.4f);
			this.m = m;
		}

		areaResult = counter;
		areaCounter = area;

	}

	Matrix m;
	Bitmap faceBitmap;

	private class DetectFace extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			faceimage.setImage(faceBitmap);
			return true;
		}

	}

	/**
	 * Creates an ARGB bitmap the size of the view's faceimage bitmap, lays the view out starting
	 * at 20 percent of its height, and draws it in, so the picture is captured as shown with the
	 * aging effect.
	 */
	public Bitmap loadBitmapFromView(BoothView view) {
		Bitmap returnedBitmap = null;

		if (faceimage != null)
			if (faceimage.faceimage != null)
				returnedBitmap = Bitmap.createBitmap(faceimage.faceimage
						.getWidth(), faceimage.faceimage.getHeight(),
						Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(returnedBitmap);
		view.layout(0, (int) (faceimage.getHeight() * 0.2f),
				faceimage.getWidth(), faceimage.getHeight());
		view.draw(c);
		return returnedBitmap;

	}

	/**
	 * Runs the same 50-pass recurrence as rotateArea, but starts area at 1. It stores the area in
	 * areaResult and 100 in areaCounter, and rotateArea replaces both right after in onCreate.
	 */
	void getArea() {
		int area = 1;
		int counter;

		// counter advances by two on each pass
		for (counter = 0; counter < 100; counter += 2) {
			area = (counter + 1) + (area + area);
		}
		areaResult = area;
		areaCounter = counter;

	}

	@Override
	public void onBackPressed() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("All Changes will be lost,do you really want to exit?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Content URIs read the orientation column from the media store, and file URIs read the EXIF
	 * orientation tag. Any other scheme, an empty cursor or unreadable EXIF gives 0 degrees.
	 */
	public float checkRotationForImage(Context context, Uri photoUri) {
		if (photoUri.getScheme().equals("content")) {
			String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
			Cursor c = context.getContentResolver().query(photoUri, projection,
					null, null, null);
			try {
				if (c.moveToFirst()) {
					return c.getInt(0);
				}
			} finally {
				// Closed in finally so the cursor is released even when the first row's value is
				// returned.
				c.close();
			}
		} else if (photoUri.getScheme().equals("file")) {
			try {
				ExifInterface exif = new ExifInterface(photoUri.getPath());
				int rotate = (int) exifOrientationToDegrees(exif
						.getAttributeInt(ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_NORMAL));
				return rotate;
			} catch (IOException e) {
				Log.e("Image", "Error checking exif", e);
			}
		}
		return 0;
	}

	public float rotationForImage(Context context, Uri uri) {
		if (uri.getScheme().equals("content")) {

			String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
			Cursor c = getContentResolver().query(uri, projection, null, null,
					null);

			if (c.moveToFirst()) {

				return c.getInt(0);

			}
		} else if (uri.getScheme().equals("file")) {
			try {

				ExifInterface exif = new ExifInterface(uri.getPath());
				int rotate = (int) exifOrientationToDegrees(exif
						.getAttributeInt(ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_NORMAL));
				return rotate;
			} catch (IOException e) {

				Log.e("Image", "Error checking exif", e);
			}
		}

		return 0;
	}

	/**
	 * Only the three plain rotations map to degrees; normal, missing or mirrored orientations all
	 * give 0.
	 */
	public float exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	/**
	 * Code for Loading ads
	 */
	private void loadAd() {
		// Requests the banner and the interstitial together, and any exception is only printed.
		// When the interstitial has not loaded, the start button proceeds without it.
		try {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.admob_inter));
			AdView ad = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			ad.loadAd(adRequest);
			
			AdRequest interstitialRequest = new AdRequest.Builder().build();
			interstitial.loadAd(interstitialRequest);
			interstitial.setAdListener(new AdListener(){
				@Override
				public void onAdClosed() {
					switch (ids) {
					
					case R.id.start:
						loadTimerActivity();
						break;
					}
				}
			});
			
	
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * finish removes this screen, so Back from the timer screen does not return here.
	 */
	private void loadTimerActivity() {
		startActivity(new Intent(AgeActivity.this, TimerActivity.class));
		finish();
	}
	
	/**
	 * Picks the BitmapFactory down-sampling factor from the smaller side. For a 3000 by 4000 image
	 * with 1080 by 1080 requested, width is smaller and 3000 / 1080 in integer arithmetic gives 2.
	 * Images within both limits get 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Scale by the ratio of the smaller side to its requested size
			if (width <= height) {
				inSampleSize = Math.round(width / reqWidth);
			} else {
				inSampleSize = Math.round(height / reqHeight);
			}
		}

		return inSampleSize;
	}

	/**
	 * Reads only the bounds first to choose inSampleSize, then decodes with it. The stream is
	 * opened twice because the first pass consumes it. Returns null on failure, with a toast when
	 * the file is missing.
	 */
	public final Bitmap decodeBitmap(Uri uri, int reqWidth, int reqHeight) {
		Bitmap b = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		try {
			InputStream bounds = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(bounds, null, options);
			bounds.close();

			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			options.inJustDecodeBounds = false;

			InputStream in = getContentResolver().openInputStream(uri);
			b = BitmapFactory.decodeStream(in, null, options);
			in.close();

		} catch (FileNotFoundException e) {
			Log.e("check", "decodeBitmap: " + e.toString());
			Toast.makeText(
					AgeActivity.this,
					"The file doesnot exist on phone. Please download it and then try",
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Log.e("check", "decodeBitmap: " + e.toString());
		}

		return b;
	}

	/**
	 * Decodes the URI from the "image_uri" extra within a screen-width square limit, then rotates
	 * it upright by the orientation found for the same URI.
	 */
	void extractIntent() {
		Uri imageUri;

		int rotationInDegree = 0;

		String uri = getIntent().getStringExtra("image_uri");

		imageUri = Uri.parse(uri);
		Bitmap mbitmap = decodeBitmap(imageUri, (int) screenWidth,
				(int) screenWidth);
		rotationInDegree = (int) checkRotationForImage(this, imageUri);
		faceBitmap = rotate(mbitmap, rotationInDegree);
	}

}
