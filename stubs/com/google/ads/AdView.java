// Stand-in for the AdMob ad view (an ad service, not rebuilt here): a plain View that the quiz
// layout inflates, showing no ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/**
	 * The attributes only reach View here. The library's AdView reads its ad unit and size from
	 * them.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Fetches nothing: this stand-in never shows an ad.
	public void loadAd(AdRequest request) {
	}

}
