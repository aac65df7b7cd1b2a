// Stand-in for the ads library's ad request (an ad service that is not rebuilt here).
package unnamed;

public class AdRequest {
}
