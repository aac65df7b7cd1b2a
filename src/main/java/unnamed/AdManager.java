/*
 * Forwards ad settings, loading, enabling and display to one AdEngine it creates from the given
 * Context, so callers deal only with this class. loadAd hands the engine the AdUnit's payload and
 * needs the INTERNET permission.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.support.annotation.RequiresPermission;

public final class AdManager {
    private final AdEngine engine;

    public AdManager(Context mainActivity) {
        engine = new AdEngine(mainActivity);
    }

    public void setRequest(AdRequest request) {
        engine.setRequest(request);
    }

    public void setAdUnitId(String adUnitId) {
        engine.setAdUnitId(adUnitId);
    }

    /**
     * Sets the callback; it is also registered as reward callback when it is an AdRewardCallback
     * @param callback instance of AdCallback (or AdRewardCallback) implementation
     */
    public void setCallback(AdCallback callback) {
        engine.setCallback(callback);

        // A non-null callback that is not an AdRewardCallback leaves any earlier reward callback
        // registered.
        if (callback != null && callback instanceof AdRewardCallback) {
            engine.setRewardCallback((AdRewardCallback) callback);
        } else if (callback == null) {
            engine.setRewardCallback(null);
        }
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    public void loadAd(AdUnit adUnit) {
        engine.loadAd(adUnit.getPayload());
    }

    public void setEnabled(boolean enable) {
        engine.setEnabled(enable);
    }

    public boolean isReady() {
        return engine.isReady();
    }

    public void show() {
        engine.show();
    }
}
