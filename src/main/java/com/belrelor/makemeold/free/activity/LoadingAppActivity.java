/*
 * Splash screen that starts loading an interstitial ad and a five-second countdown. When the
 * countdown ends, the ad is shown if it has loaded; otherwise StartActivity opens at once, and
 * closing the ad also opens it. Destroying the screen cancels the countdown.
 */
package com.belrelor.makemeold.free.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.prideto.facechangermakemeold.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class LoadingAppActivity extends Activity{
	
	 private InterstitialAd mInterstitialAd;
	 private CountDownTimer mCountDownTimer;
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apploading);
		// Create the interstitial.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.admob_inter));

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		mInterstitialAd.loadAd(adRequest);

		// Set the AdListener.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				Log.i("LOAD", "onAdClosed");
				startApp();
			}
		});
		
		// Gives the ad five seconds to load before the countdown decides whether to show it.
		createTimer(5000);
	}

	private void showInterstitial() {
		Log.i("LOAD", "onShowInter");
		// Show the ad if it's ready.
		if(mCountDownTimer != null) {
			// Stops the countdown so it cannot trigger this method again.
			mCountDownTimer.cancel();	
		}
		
		if(mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
			Log.i("LOAD", "if show");
		} else {
			Log.i("LOAD", "else show");
			startApp();
		}
	}
	
	/**
	 * finish keeps Back from returning to the splash screen.
	 */
	protected void startApp() {
		Log.i("LOAD", "onStart");
		startActivity(new Intent(this, StartActivity.class));
		finish();
	}

	private void createTimer(long milis) {
		Log.i("LOAD", "createTimer");

		// Any earlier timer is cancelled so only one countdown runs.
		if (mCountDownTimer != null)
			mCountDownTimer.cancel();
		// The 50 ms ticks only log; onFinish does the work.
		mCountDownTimer = new CountDownTimer(milis, 50) {

			@Override
			public void onTick(long millisUntilFinished) {
				Log.i("LOAD", "onTick " + millisUntilFinished);

			}

			@Override
			public void onFinish() {
				Log.i("LOAD", "onFinish");
				showInterstitial();
			}
		};
		mCountDownTimer.start();
	}

	/**
	 * Back during the splash: the countdown must not start the app afterwards.
	 */
	@Override
	protected void onDestroy() {
		if (mCountDownTimer != null)
			mCountDownTimer.cancel();
		super.onDestroy();
	}
	
}
