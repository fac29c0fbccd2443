// Stand-in for Google Mobile Ads' banner view: there is no ad network here, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/** The constructor that layout inflation calls. */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Nothing to fetch: the banner shows no ad. */
	public void loadAd(AdRequest request) {
	}
}
