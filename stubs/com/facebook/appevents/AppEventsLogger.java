// Stand-in for Facebook's app events (an ad-measurement service, not rebuilt here): it only logs the call.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	public static void activateApp(Context context, String applicationId) {
		Log.i("AppEventsLogger", "activateApp " + applicationId + " (" + context.getClass().getSimpleName() + ")");
	}
}
