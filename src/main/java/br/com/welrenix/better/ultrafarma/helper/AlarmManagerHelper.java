/*
 * Schedules and cancels one-shot alarms for stored alarm records. A broadcast carrying an "ID"
 * extra, or a direct call to setAlarms, loads the record through AlarmDBHelper, builds a Calendar
 * from its date and time fields, and registers a wake-up PendingIntent for AlarmService with
 * AlarmManager. cancelAlarms rebuilds the same PendingIntent from the stored record so
 * AlarmManager can match and remove it. Both paths act only when the record exists and is enabled.
 */
package br.com.welrenix.better.ultrafarma.helper;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import br.com.welrenix.better.ultrafarma.model.AlarmModel;
import br.com.welrenix.better.ultrafarma.utils.AlarmService;

import java.util.Calendar;

public class AlarmManagerHelper extends BroadcastReceiver {

	/**
	 * Extra keys that createPendingIntent puts on the Intent started for AlarmService.
	 */
	public static final String NAME  = "name";
	public static final String ID = "id";
	public static final String TIME_HOUR = "timeHour";
	public static final String TIME_MINUTE = "timeMinute";
	public static final String TONE = "alarmTone";
	  
	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("onReceive", "onReceive");
		// The broadcast key is the literal "ID", not the ID constant "id". A missing extra yields
		// 0, so record 0 is looked up.
		int StartIDManager =  intent.getIntExtra("ID", 0);

		setAlarms(context, StartIDManager);
	}

	public static void setAlarms(Context context, int StartIDManager) {
		
		Log.i("StartIDMANAGER", "StartIDManager=" + String.valueOf(StartIDManager));
		
		PendingIntent pIntent;

		AlarmDBHelper alarm = new AlarmDBHelper(context);

				AlarmModel modelo = alarm.getAlarm(StartIDManager);
				
				if (modelo != null)
				{

					if (modelo.isEnabled == true) {
						
						pIntent = createPendingIntent(context, modelo);
				
						// A stored month of 0 is set to 1 before the Calendar is built, so the
						// Month-1 below gives January instead of -1.
						if (modelo.getMonth() == 0)
						{
							modelo.setMonth(1);
						}
							
						// The Calendar starts at the current instant, so milliseconds are not
						// reset and carry over from now. Example: a stored Month of 3 becomes
						// Calendar.MONTH 2.
						Calendar c = Calendar.getInstance();
						//+++++++++++++++++++++++++++++++++++++++++
						//O Month aqui é entendido como no formato convencional(1..12)
						//e não de acordo com a lógica do objeto Calendar(0...11)
						//por isso o modelo.Month -1
						//+++++++++++++++++++++++++++++++++++++++++
						Log.i("CALENDAR", "Calendar ANTES = " + c );
						c.set(Calendar.DAY_OF_MONTH, modelo.Day);
						c.set(Calendar.MONTH, modelo.Month-1);
						c.set(Calendar.YEAR, modelo.Year);
						c.set(Calendar.HOUR_OF_DAY, modelo.timeHour);
						c.set(Calendar.MINUTE, modelo.timeMinute);
						c.set(Calendar.SECOND, modelo.timeSecond);
						Log.i("CALENDAR", "Calendar DEPOIS = " + c);
						
						// Calendar.MONTH is zero-based, so the logged month is one less than the
						// stored one.
						Log.i("setAlarm(MA)", "setAlarm(MA) = " + String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + "/" + String.valueOf(c.get(Calendar.MONTH)) + "/" + String.valueOf(c.get(Calendar.YEAR)) + "---" + String.valueOf(c.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(c.get(Calendar.MINUTE)) + ":" +  String.valueOf(c.get(Calendar.SECOND)));
						setAlarm(context, c, pIntent);

					}
				}
	}

	@SuppressLint("NewApi")
	private static void setAlarm(Context context, Calendar c,
			PendingIntent pIntent) {

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		  // From KitKat on, set() may be deferred by the system, so setExact keeps the exact
		  // trigger time. RTC_WAKEUP wakes the device at that wall-clock time. A time already past
		  // makes the alarm fire right away.
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			  Log.i("KIT-KAT", "KIT-KAT");
		        alarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pIntent);
		    } else {
		    	alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pIntent);
		    }
	}

	/**
	 * Nothing is cancelled if the record is missing or already disabled, so this must run while
	 * the record is still enabled.
	 */
	public static void cancelAlarms(Context context, int StartIDManager) {

		
		AlarmDBHelper alarm = new AlarmDBHelper(context);
		
		Log.i("CancelAlarms", "Cancel Alarm - ID = " +  String.valueOf(StartIDManager));
		
		AlarmModel alarmRecuperado = alarm.getAlarm(StartIDManager);
		
		if (alarmRecuperado != null) {

		if (alarmRecuperado.isEnabled == true) {
			
			Log.i("CancelAlarmPendingIntent", "CancelAlarmPending ID= " +  alarmRecuperado.getId());
			
			// AlarmManager matches on request code and Intent identity, not extras, so a
			// PendingIntent rebuilt with the same id and component cancels the scheduled one.
			PendingIntent pintent = createPendingIntent(context, alarmRecuperado);
			AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pintent);

			}
		}
	}

	private static PendingIntent createPendingIntent(Context context, AlarmModel model) {
		
		Log.i("createPendingIntent(MODEL)", "Model = " + model.toString());
		
		Intent intent = new Intent(context, AlarmService.class);
		intent.putExtra(ID, model.id);
		intent.putExtra(NAME, model.name);
		intent.putExtra(TIME_HOUR, model.timeHour);
		intent.putExtra(TIME_MINUTE, model.timeMinute);
		
		Log.i("PendingIntentCONTEXT", "Context= " + context.toString());
		Log.i("PendingIntentIntent", "Intent= " + intent.toString());
		Log.i("PendingIntent", "  PendingIntent(ID) = " +  String.valueOf(model.id) + ", TimeHour= " + String.valueOf(model.timeHour) + ", TimeMinute= " + String.valueOf(model.timeMinute));
		
		// Using model.id as request code gives each alarm its own PendingIntent.
		// FLAG_UPDATE_CURRENT overwrites the extras of an existing one with the same id, so
		// rescheduling an id replaces its earlier alarm.
		return PendingIntent.getService(context, model.id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

}
