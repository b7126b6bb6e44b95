/*
 * Names the alarm table and its columns as constants so table-creation, query and cursor code
 * share one spelling. Alarm inherits _ID and _COUNT from BaseColumns. The columns cover time of
 * day, repeat days and weekly flag, enabled state and tone, plus one date and separate start and
 * end dates split into year, month and day, then intervalo, dias_restantes and proximo_alarme.
 */
package br.com.welrenix.better.ultrafarma.alarm;

import android.provider.BaseColumns;

public class AlarmContract {


	public AlarmContract(){}
	
	/**
	 * Static and abstract, so it is used only for its constants and is never instantiated.
	 */
	public static abstract class Alarm implements BaseColumns{
		public static final String TABLE_NAME = "alarm";
		public static final String COLUMN_NAME_ALARM_NAME = "name";
		public static final String COLUMN_NAME_ALARM_TIME_HOUR = "hour";
		public static final String COLUMN_NAME_ALARM_TIME_MINUTE = "minute";
		public static final String COLUMN_NAME_ALARM_TIME_SECOND = "second";
		public static final String COLUMN_NAME_ALARM_REPEAT_DAYS = "days";
		public static final String COLUMN_NAME_ALARM_REPEAT_WEEKLY = "weekly";
		public static final String COLUMN_NAME_ALARM_ENABLED = "enabled";
		public static final String COLUMN_NAME_ALARM_TONE = "tone";
		public static final String COLUMN_NAME_ALARM_DATE_YEAR = "year";
		public static final String COLUMN_NAME_ALARM_DATE_MONTH = "month";
		public static final String COLUMN_NAME_ALARM_DATE_DAY = "day";
		public static final String COLUMN_NAME_ALARM_DATE_DAY_END = "day_end";
		public static final String COLUMN_NAME_ALARM_DATE_MONTH_END = "month_end";
		public static final String COLUMN_NAME_ALARM_DATE_YEAR_END = "year_end";
		public static final String COLUMN_NAME_ALARM_DATE_DAY_START = "day_start";
		public static final String COLUMN_NAME_ALARM_DATE_MONTH_START = "month_start";
		public static final String COLUMN_NAME_ALARM_DATE_YEAR_START = "year_start";
		public static final String COLUMN_NAME_ALARM_INTERVALO = "intervalo";
		public static final String COLUMN_NAME_ALARM_DIAS_RESTANTES = "dias_restantes";
		public static final String COLUMN_NAME_ALARM_PROXIMO_ALARME = "proximo_alarme";

	}
	

	
}
