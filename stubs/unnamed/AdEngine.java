// Stand-in for the ads library's interstitial engine that AdManager forwards to (an ad service
// that is not rebuilt here). No ad network is reached: the engine is never ready, so
// isReady() is false and callers act at once instead of waiting for onAdClosed.
package unnamed;

import android.content.Context;

public class AdEngine {

	public AdEngine(Context context) {
	}

	public void setRequest(AdRequest request) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setCallback(AdCallback callback) {
	}

	public void setRewardCallback(AdRewardCallback callback) {
	}

	public void loadAd(Object payload) {
	}

	public void setEnabled(boolean enable) {
	}

	public boolean isReady() {
		return false;
	}

	public void show() {
	}
}
