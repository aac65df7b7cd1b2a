// Stand-in for the ads library's ad callback (an ad service that is not rebuilt here). The
// engine is never ready, so onAdClosed is never called.
package unnamed;

public abstract class AdCallback {

	public void onAdClosed() {
	}
}
