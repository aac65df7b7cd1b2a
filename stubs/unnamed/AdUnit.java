// Stand-in for the ads library's ad unit (an ad service that is not rebuilt here): it carries
// no payload.
package unnamed;

public class AdUnit {

	public Object getPayload() {
		return null;
	}

	public static class Builder {

		public AdUnit build() {
			return new AdUnit();
		}
	}
}
