// Stand-in for the ads library's banner view (an ad service that is not rebuilt here).
// A plain View that takes no ads: loadAd and the lifecycle calls do nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AdUnit;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdUnit adUnit) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
