package unnamed;

import android.Manifest;
import android.content.Context;
import android.support.annotation.RequiresPermission;

/**
 * Facade forwarding every call to one AdEngine owned by this instance.
 */
public final class AdManager {
    private final AdEngine engine;

    public AdManager(Context mainActivity) {
        engine = new AdEngine(mainActivity);
    }

    public void setRequest(AdRequest request) {
        engine.setRequest(request);
    }

    public void load(String unitName) {
        engine.load(unitName);
    }

    /**
     * Sets the callback; it is also registered as reward callback when it is an AdRewardCallback
     * @param getAdFromModule instance of AdCallback (or AdRewardCallback) implementation
     */
    public void setCallback(AdCallback getAdFromModule) {
        engine.setCallback(getAdFromModule);

        // A plain AdCallback leaves any earlier reward callback registered; only null clears both.
        if (getAdFromModule != null && getAdFromModule instanceof AdRewardCallback) {
            engine.setRewardCallback((AdRewardCallback) getAdFromModule);
        } else if (getAdFromModule == null) {
            engine.setRewardCallback((AdRewardCallback) null);
        }
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    public void show(AdUnit adUnit) {
        // Only the unit's payload reaches the engine, and adUnit must not be null.
        engine.show(adUnit.getPayload());
    }

    public void setEnabled(boolean enable) {
        engine.setEnabled(enable);
    }

    public boolean isReady() {
        return engine.isReady();
    }

    public void destroy() {
        engine.destroy();
    }
}
