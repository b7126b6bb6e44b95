// Stand-in for Google Play services' advertising id, which this machine does not have:
// it answers as a device without Play services does, with an exception.
package thirdparties;

import android.content.Context;

public class AdvertisingIdUtil {

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		throw new IllegalStateException("Google Play services not available");
	}

	public static class AdInfo {
		private String id;

		public String getId() {
			return id;
		}
	}
}
