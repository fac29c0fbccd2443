/*
 * Home screen whose four buttons open the image picker, the image list, this app's store page or
 * the developer's listing. Each tap stores the button in id and shows the interstitial if one is
 * loaded, otherwise it runs the action immediately. onAdClosed then runs the action for the stored
 * id. loadAd runs on every onResume, so each return to this screen builds a new interstitial and
 * listener. Until the first onResume, interstitial is null and taps act directly.
 */
package com.belrelor.makemeold.free.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.prideto.facechangermakemeold.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class StartActivity extends Activity implements View.OnClickListener {

	private InterstitialAd interstitial;
	/**
	 * Read by onAdClosed to run the action that the shown ad postponed.
	 */
	private int id;
	/**
	 * Each of these views gets this activity as its listener in onCreate.
	 */
	private static final int[] clickIDs = {
			R.id.btnTapToStartForActivityStart,
			R.id.btnImgList,
			R.id.btnRateForActivityStart, R.id.btnMoreForActivityStart,};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		for (int id : clickIDs)
			findViewById(id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnImgList:
			id = R.id.btnImgList;
			if (interstitial != null && interstitial.isLoaded())
				interstitial.show();
			else
				loadImageList();
			break;
		case R.id.btnRateForActivityStart:
			id = R.id.btnRateForActivityStart;
			if (interstitial != null && interstitial.isLoaded())
				interstitial.show();
			else
				loadRateUs();
			break;
		case R.id.btnMoreForActivityStart:
			id = R.id.btnMoreForActivityStart;
			if (interstitial != null && interstitial.isLoaded())
				interstitial.show();
			else
				loadMore();
			break;
		// Covers the tap-to-start button and any other view routed here.
		default:
			id = R.id.btnTapToStartForActivityStart;
			if (interstitial != null && interstitial.isLoaded())
				interstitial.show();
			else
				loadImagePicker();
			break;
		}

	}

	private void loadMore() {
		Intent intentG = new Intent(Intent.ACTION_VIEW);
		// A market: URI is opened by whichever store app handles that scheme.
		intentG.setData(Uri.parse("market://search?q=pub:" + Utility.DEV_ACC_NAME));
		startActivity(intentG);
	}

	private void loadRateUs() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		startActivity(intent);
	}

	private void loadImageList() {
		Intent in = new Intent(StartActivity.this, ImageListActivity.class);
		startActivity(in);

	}

	private void loadImagePicker() {
		Intent openCam = new Intent(StartActivity.this, ImagePickerActivity.class);
		startActivity(openCam);
	}

	/**
	 * The listener is attached after loadAd, before any close can happen, and it reads id at close
	 * time.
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
					switch (id) {
					case R.id.btnTapToStartForActivityStart:
						loadImagePicker();
						break;
					case R.id.btnImgList:
						loadImageList();
						break;
					case R.id.btnRateForActivityStart:
						loadRateUs();
						break;
					case R.id.btnMoreForActivityStart:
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
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each resume, replacing an ad that has already been shown with a new one.
		loadAd();
	}

}
