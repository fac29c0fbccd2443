// Stand-in for Google Mobile Ads' interstitial: there is no ad network here, so it never loads,
// isLoaded() stays false and every caller goes on with its action at once.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/** onAdClosed is never called: no ad is ever shown. */
	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
