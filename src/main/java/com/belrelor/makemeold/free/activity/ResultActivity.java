/*
 * Shows the aged image kept in the static AgeActivity.resultImage and lets the user save it, share
 * it, open the developer's store page or start over. Saving and sharing both write a new PNG into
 * LOCAL_PATH through saveBitmapToFile, which also asks the media scanner to index the file. Share
 * and "more" record the tapped button in id and show a loaded interstitial first; the listener set
 * in loadAd reads id when the ad closes and runs the deferred action. When no ad is ready, the
 * action runs at once. Starting over recycles and clears the shared bitmap.
 */
package com.belrelor.makemeold.free.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prideto.facechangermakemeold.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ResultActivity extends Activity {

	/**
	 * Created in loadAd; stays null if creating it throws, so every use checks null and isLoaded
	 * first.
	 */
	private InterstitialAd interstitial;
	private Intent intent;
	public static float screenWidth, screenHeight;
	/**
	 * Ends with a slash so a file name can be appended directly; it is the same folder as
	 * Utility.path.
	 */
	final String LOCAL_PATH = (Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/Age Booth/");
	String file_name;

	/**
	 * Button whose action waits behind an interstitial; onAdClosed switches on it, and the initial
	 * 0 matches no case.
	 */
	private int id;
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnSaveForResult:
				// Millisecond timestamp, so each save writes a new file rather than overwriting an
				// earlier one.
				file_name = System.currentTimeMillis() + ".png";
				boolean saved = saveBitmapToFile(LOCAL_PATH, file_name,
						AgeActivity.resultImage);
				// A failed save shows nothing to the user; only the log line records it.
				if (saved)
					Toast.makeText(ResultActivity.this, "Image Saved to SD Card ", Toast.LENGTH_LONG).show();
				Log.d("check","saved "+saved);
				break;
			case R.id.share_others:
				id = R.id.share_others;
				// The share itself then runs from onAdClosed, after the user dismisses the ad.
				if (interstitial != null && interstitial.isLoaded())
					interstitial.show();
				else
					share();
				break;
			case R.id.btnShareMoreForResult:
				id = R.id.btnShareMoreForResult;
				if (interstitial != null && interstitial.isLoaded())
					interstitial.show();
				else
					loadMore();
				break;
			// Covers btnAgainForResult and any other id. The image view lets go of the bitmap
			// before it is recycled and cleared, so nothing on this screen uses it afterwards; a
			// second tap finds it gone. CLEAR_TOP finishes any activities above an existing
			// StartActivity.
			default:
				Intent intent = new Intent(ResultActivity.this,
						StartActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((ImageView) findViewById(R.id.resultImage)).setImageBitmap(null);
				if (AgeActivity.resultImage != null)
					AgeActivity.resultImage.recycle();
				AgeActivity.resultImage = null;
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Creates the folder if needed, writes bm as PNG and returns compress's result. Any exception,
	 * including a null bm, yields false. The quality of 100 has no effect on the lossless PNG
	 * format.
	 */
	boolean saveBitmapToFile(String local_path, String file_name, Bitmap bm) {
		boolean saved = false;
		FileOutputStream fos = null;
		File file = new File(local_path);
		file.mkdirs();
		try {
			fos = new FileOutputStream(local_path + file_name);
			saved = bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			saved = false;
		} catch (IOException e) {
			e.printStackTrace();
			saved = false;
		} catch (Exception e) {
			e.printStackTrace();
			saved = false;
		} finally {
			// Closes the stream when compress threw before the close above.
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs on success and on failure alike, so a scan is requested even for a file that
			// was not written.
			galleryAddPic(new File(local_path + file_name));
		}
		fos = null;
		return saved;
	}

	/**
	 * Broadcasts a media-scan request so gallery apps can list the saved file.
	 */
	private void galleryAddPic(File f) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}

	/**
	 * Writes a fresh copy on every call and hands its file Uri to a chooser for ACTION_SEND; if
	 * the write fails, a toast asks for an SD card instead.
	 */
	void share() {
		file_name = System.currentTimeMillis() + ".png";
		if (saveBitmapToFile(LOCAL_PATH, file_name, AgeActivity.resultImage)) {

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");

			intent.putExtra(
					Intent.EXTRA_STREAM,
					Uri.fromFile(new File(LOCAL_PATH + file_name)));
			intent.putExtra(Intent.EXTRA_SUBJECT, "My Look in year 2050");
			intent.putExtra(
					Intent.EXTRA_TEXT,
					"Hey, I created this image using " + getString(R.string.app_name) + " App available on Google Play Store free:  https://play.google.com/store/apps/details?id="
							+ getPackageName());
			startActivity(Intent.createChooser(intent, "Choose"));
		} else
			Toast.makeText(ResultActivity.this,
					"Could not save to temporary location...\n"
							+ "Please insert SD card", Toast.LENGTH_SHORT)
					.show();

	}


	private void loadMore() {
		// The developer name from Utility is concatenated straight into the query.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/developer?id="+ Utility.DEV_ACC_NAME));
		startActivity(intent);
	}

	int first, second;
	Matrix matrix;
	RelativeLayout rl;
	Button start;

	/**
	 * loadAd runs first, so the interstitial object exists before any tap, although its ad may
	 * still be loading. If the shared bitmap is null, the image view stays empty.
	 */
	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		loadAd();

		ImageView imageView = (ImageView) findViewById(R.id.resultImage);

		imageView.setImageBitmap(AgeActivity.resultImage);

		Button btnShareOthers = (Button) findViewById(R.id.share_others);
		Button btnSave = (Button) findViewById(R.id.btnSaveForResult);
		Button btnAgain = (Button) findViewById(R.id.btnAgainForResult);
		Button btnShareMore = (Button) findViewById(R.id.btnShareMoreForResult);

		btnSave.setOnClickListener(onClick);
		btnAgain.setOnClickListener(onClick);
		btnShareOthers.setOnClickListener(onClick);
		btnShareMore.setOnClickListener(onClick);

		getArea();
		// rotateArea overwrites first with 100 and matrix with its last instance, so only second
		// keeps a value from that call.
		rotateArea(8);
	}

	// Busy computation; the results only end up in first and second
	void getArea(){
		first = 1;
		for(int j=0;j<100;j++){
			first = first+(first+j+1);
			second = j+1;
		}
	}
	void rotateArea(float rotation){
		second = 0;
		for(int j=0;j<100;j++){
			second = second+(second+j+1);
			// the matrix will be re-calculated
			Matrix ma = new Matrix();
			ma.setRotate(rotation);
			ma.setScale(1.3f, 1.4f);
			matrix = ma;
			first = j+1;
		}
	}
	/**
	 * The banner and the interstitial each get their own request. Everything sits inside the try,
	 * so an ad failure leaves the buttons working with interstitial possibly null.
	 */
	private void loadAd() {
		try {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.admob_inter));
			AdView mAdView1 = (AdView) findViewById(R.id.adView);
			AdRequest adRequest1 = new AdRequest.Builder().build();
			mAdView1.loadAd(adRequest1);
			AdRequest interstitialAdrequest = new AdRequest.Builder().build();
			interstitial.loadAd(interstitialAdrequest);

			interstitial.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					// Save and start-over never set id, so an ad closed with id 0 runs nothing.
					switch (id) {
					case R.id.share_others:
						share();
						break;
					case R.id.btnShareMoreForResult:
						loadMore();
						break;
					default:
						break;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		ResultActivity.this.finish();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
