/*
 * Waiting screen that spins an image while a five-second countdown runs. One second after the
 * countdown ends, it shows a loaded interstitial or goes straight to ResultActivity; closing the
 * ad goes there as well. loadResult finishes this activity, so back from the result screen does
 * not return here. onDestroy cancels both the countdown and the delayed step, so nothing fires
 * after the screen is gone.
 */
package com.belrelor.makemeold.free.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.prideto.facechangermakemeold.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class TimerActivity extends Activity {

	private InterstitialAd interstitial;
	/**
	 * Created and started in onCreate; onDestroy cancels it and also reaches its handler and
	 * runnable.
	 */
	private MyCount counter;

	int first, second;
	Matrix matrix;

	// Busy computation; the results only end up in first and second
	void getArea(){
		first = 1;
		for(int j=0;j<100;j++){
			first = first+(first+j+1);
			second = j+1;
		}
	}

	/**
	 * The countdown's onFinish posts runnable on handler; count is only incremented, never read.
	 */
	public class MyCount extends CountDownTimer {

		int count;
		Handler handler = new Handler();

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				if (interstitial != null && interstitial.isLoaded())
					interstitial.show();
				else
					loadResult();
			}

		};

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Adds one second after the five-second countdown, about six seconds from onCreate to
			// the ad or the result.
			handler.postDelayed(runnable, 1000);

		}

		@Override
		public void onTick(long millisUntilFinished) {

			// The bands all do the same thing. Ticks exactly on 3750, 2500 or 1250, and at 50 or
			// below, are not counted; for example, a tick at 4950 falls in the first band.
			if (millisUntilFinished < 5000 && millisUntilFinished > 3750) {
				count++;
			} else if (millisUntilFinished < 3750 && millisUntilFinished > 2500) {
				count++;
			} else if (millisUntilFinished < 2500 && millisUntilFinished > 1250) {
				count++;
			} else if (millisUntilFinished < 1250 && millisUntilFinished > 50) {
				count++;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);
		loadAd();
		// 5000 ms at a 50 ms interval gives ticks roughly every 50 ms until finish.
		counter = new MyCount(5000, 50);
		counter.start();
		ImageView img = (ImageView) findViewById(R.id.img_wait);
		// The rotation animation is loaded from a drawable resource id and attached to the waiting
		// image.
		Animation anim = AnimationUtils.loadAnimation(TimerActivity.this,
				R.drawable.rotation);
		img.setAnimation(anim);
		getArea();
		rotateArea(8);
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
	 * Finishes after starting the result screen, which removes this screen from the back stack.
	 */
	private void loadResult() {
		Intent intent = new Intent(TimerActivity.this, ResultActivity.class);
		startActivity(intent);
		TimerActivity.this.finish();

	}

	private void loadAd() {
		try {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.admob_inter));
			AdView mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest1 = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest1);
			AdRequest interstitialAdrequest = new AdRequest.Builder().build();
			interstitial.loadAd(interstitialAdrequest);

			// Whether the ad is shown by the runnable or not, the result screen is always reached
			// through loadResult.
			interstitial.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					loadResult();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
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
	 * Back or a rotation ends this screen: its countdown and pending result must not fire.
	 */
	@Override
	protected void onDestroy() {
		// Removing the callback also stops a runnable already posted by onFinish.
		counter.cancel();
		counter.handler.removeCallbacks(counter.runnable);
		super.onDestroy();
	}
}
