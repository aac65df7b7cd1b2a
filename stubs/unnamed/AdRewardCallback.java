// Stand-in for the ads library's reward callback (an ad service that is not rebuilt here).
package unnamed;

public interface AdRewardCallback {
}
