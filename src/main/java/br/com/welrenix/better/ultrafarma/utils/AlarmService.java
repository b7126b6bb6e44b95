/*
 * Relays an alarm start request to the AlarmScreen activity. Each onStartCommand copies the name,
 * id, timeHour and timeMinute extras into a new activity intent, launches it, then stops the
 * service. Binding is not supported, since onBind returns null.
 */
package br.com.welrenix.better.ultrafarma.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import br.com.welrenix.better.ultrafarma.AlarmScreen;

public class AlarmService extends Service {
	public static String TAG = AlarmService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("AlarmService", "AlarmService");

		Intent alarmIntent = new Intent(getBaseContext(), AlarmScreen.class);
		// Required when an activity is started from a service context, which has no task of its
		// own.
		alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {			
			// A null intent or a null extras bundle raises NullPointerException, which is
			// swallowed so no screen opens. A missing key only yields null or 0.
			alarmIntent.putExtra("name", intent.getExtras().getString("name"));
			alarmIntent.putExtra("id", intent.getExtras().getInt("id"));
			alarmIntent.putExtra("timeHour", intent.getExtras().getInt("timeHour"));
			alarmIntent.putExtra("timeMinute", intent.getExtras().getInt("timeMinute"));
			getApplication().startActivity(alarmIntent);
		} catch (NullPointerException e) {
			
		}
		// stopSelf(startId) stops the service only if no newer start request has arrived.
		stopSelf(startId);
		return super.onStartCommand(intent, flags, startId);
	}
}
