// Stand-in for Google Mobile Ads' listener: the app overrides onAdClosed to go on after an ad.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
