/*
 * Stores alarms and intervals in a local SQLite database, with one table for each, and converts
 * between table rows and AlarmModel or Intervalo objects. Each alarm read goes through
 * populateModel and each alarm write through populateContent, so the column set in
 * SQL_CREATE_ALARM, both mappers and the column list in getAlarms must stay in step. The helper
 * opens the database lazily through getReadableDatabase or getWritableDatabase. Some read methods
 * close it on their empty-result paths, and getIntervalos always closes it.
 */
package br.com.welrenix.better.ultrafarma.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.welrenix.better.ultrafarma.alarm.AlarmContract;
import br.com.welrenix.better.ultrafarma.alarm.AlarmContract.Alarm;
import br.com.welrenix.better.ultrafarma.model.AlarmModel;
import br.com.welrenix.better.ultrafarma.object.Intervalo;

import java.util.ArrayList;
import java.util.List;

public class AlarmDBHelper extends SQLiteOpenHelper {

	// If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "alarmclock.db";
    public static final String INTERVALO_COLUMN_NAME_CD_INTERVALO = "cd_intervalo";
    public static final String INTERVALO_COLUMN_NAME_NM_INTERVALO = "nm_intervalo";
    public static final String INTERVALO_TABLE = "intervalo";
    
    
    /**
     * The key column is AUTOINCREMENT, but inserirIntervalo always supplies cd_intervalo itself,
     * so interval ids come from the caller and are not generated.
     */
    public static final String SQL_CREATE_INTERVALOS =
            "CREATE TABLE " + INTERVALO_TABLE + " (" +
            		INTERVALO_COLUMN_NAME_CD_INTERVALO + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            		INTERVALO_COLUMN_NAME_NM_INTERVALO + " TEXT" +
            " )";
    
	/**
	 * The weekly and enabled flags are BOOLEAN columns, which SQLite holds as integers, so they
	 * are read back as 0 or 1. The repeat days are kept in a single TEXT column as a comma-joined
	 * list. The start, target and end dates are each split into separate day, month and year
	 * integer columns.
	 */
	private static final String SQL_CREATE_ALARM =
			"CREATE TABLE " + AlarmContract.Alarm.TABLE_NAME + " (" +
					Alarm._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					Alarm.COLUMN_NAME_ALARM_NAME + " TEXT," +
					Alarm.COLUMN_NAME_ALARM_TIME_HOUR + " INTEGER," +
					Alarm.COLUMN_NAME_ALARM_TIME_MINUTE + " INTEGER," +
					Alarm.COLUMN_NAME_ALARM_TIME_SECOND + " INTEGER," +
					Alarm.COLUMN_NAME_ALARM_REPEAT_DAYS + " TEXT," +
					Alarm.COLUMN_NAME_ALARM_REPEAT_WEEKLY + " BOOLEAN," +
					Alarm.COLUMN_NAME_ALARM_ENABLED + " BOOLEAN," +
					Alarm.COLUMN_NAME_ALARM_DATE_YEAR + " INTEGER," +
					Alarm.COLUMN_NAME_ALARM_DATE_MONTH + " INTEGER," +
					Alarm.COLUMN_NAME_ALARM_DATE_DAY + " INTEGER," +
					Alarm.COLUMN_NAME_ALARM_DATE_DAY_END + " INTEGER," +
					Alarm.COLUMN_NAME_ALARM_DATE_MONTH_END + " INTEGER," +
					Alarm.COLUMN_NAME_ALARM_DATE_YEAR_END + " INTEGER," +
					Alarm.COLUMN_NAME_ALARM_INTERVALO + " INTEGER," +
					Alarm.COLUMN_NAME_ALARM_DIAS_RESTANTES + " TEXT," +
					Alarm.COLUMN_NAME_ALARM_PROXIMO_ALARME + " TEXT," +
					Alarm.COLUMN_NAME_ALARM_DATE_DAY_START + " INTEGER," +
					Alarm.COLUMN_NAME_ALARM_DATE_MONTH_START + " INTEGER," +
					Alarm.COLUMN_NAME_ALARM_DATE_YEAR_START + " INTEGER" +
					" )";
	
	private static final String SQL_DELETE_ALARM =
	    "DROP TABLE IF EXISTS " + AlarmContract.Alarm.TABLE_NAME;
	private static final String SQL_DELETE_INTERVALO =
			"DROP TABLE IF EXISTS " + INTERVALO_TABLE;		
	
	
	public AlarmDBHelper(Context context) {
		// Passing DATABASE_VERSION lets SQLiteOpenHelper decide on first open whether onCreate or
		// onUpgrade runs.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}	
	
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ALARM);	
		db.execSQL(SQL_CREATE_INTERVALOS);
	}
	
    /**
     * Any version change discards every stored alarm and interval, because both tables are dropped
     * and then rebuilt empty.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the tables and recreates them
        db.execSQL(SQL_DELETE_ALARM);
        db.execSQL(SQL_DELETE_INTERVALO);
        // Both DROPs must run before onCreate, since the CREATE TABLE statements have no IF NOT
        // EXISTS and would fail on an existing table.
        onCreate(db);
    }
    
    /**
     * Reads the row at the cursor's current position; the caller must have moved the cursor onto a
     * row first. Columns are looked up by name, so the query only has to select every column read
     * here, in any order.
     */
    private AlarmModel populateModel(Cursor c){
    	
		AlarmModel model = new AlarmModel();
		model.id = c.getInt(c.getColumnIndex(AlarmContract.Alarm._ID));
		model.name = c.getString(c.getColumnIndex(AlarmContract.Alarm.COLUMN_NAME_ALARM_NAME));
		model.timeHour = c.getInt(c.getColumnIndex(AlarmContract.Alarm.COLUMN_NAME_ALARM_TIME_HOUR));
		model.timeMinute = c.getInt(c.getColumnIndex(AlarmContract.Alarm.COLUMN_NAME_ALARM_TIME_MINUTE));
		model.timeSecond = c.getInt(c.getColumnIndex(AlarmContract.Alarm.COLUMN_NAME_ALARM_TIME_SECOND));
		// A stored 1 becomes true and a stored 0 becomes false.
		model.repeatWeekly = c.getInt(c.getColumnIndex(AlarmContract.Alarm.COLUMN_NAME_ALARM_REPEAT_WEEKLY)) != 0;
		model.isEnabled = c.getInt(c.getColumnIndex(AlarmContract.Alarm.COLUMN_NAME_ALARM_ENABLED)) != 0;
		model.Year = c.getInt(c.getColumnIndex(AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_YEAR));
		model.Month = c.getInt(c.getColumnIndex(AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_MONTH));
		model.Day = c.getInt(c.getColumnIndex(AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_DAY));
		String days = c.getString(c.getColumnIndex(AlarmContract.Alarm.COLUMN_NAME_ALARM_REPEAT_DAYS));
		// The string written by populateContent ends with a comma, and split drops the trailing
		// empty piece. So "true,false,false,false,false,false,true," yields seven entries, and
		// days 0 and 6 come out set.
		String[] repeatingDays = days.split(",");
		for(int i = 0; i < repeatingDays.length; i++) {
		    // Any entry other than the exact text "false" counts as a repeating day.
		    model.setRepeatingDay(i, !repeatingDays[i].equals("false"));
		} 
		
		model.YearEnd = c.getInt(c.getColumnIndex(AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_YEAR_END));
		model.MonthEnd = c.getInt(c.getColumnIndex(AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_MONTH_END));
		model.DayEnd = c.getInt(c.getColumnIndex(AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_DAY_END));
		
		model.intervalo = c.getInt(c.getColumnIndex(AlarmContract.Alarm.COLUMN_NAME_ALARM_INTERVALO));
		
		model.diasRestantes = c.getString(c.getColumnIndex(AlarmContract.Alarm.COLUMN_NAME_ALARM_DIAS_RESTANTES));
		model.proximoAlerta = c.getString(c.getColumnIndex(AlarmContract.Alarm.COLUMN_NAME_ALARM_PROXIMO_ALARME));
		
		model.YearStart = c.getInt(c.getColumnIndex(AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_YEAR_START));
		model.MonthStart = c.getInt(c.getColumnIndex(AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_MONTH_START));
		model.DayStart = c.getInt(c.getColumnIndex(AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_DAY_START));
		
		return model;
	}
    
    /**
     * Leaves out _ID, so an insert gets a new autoincrement key and an update never changes the
     * key.
     */
    private ContentValues populateContent(AlarmModel model){
    	
		ContentValues content = new ContentValues();
		content.put(AlarmContract.Alarm.COLUMN_NAME_ALARM_NAME, model.name);
		content.put(AlarmContract.Alarm.COLUMN_NAME_ALARM_TIME_HOUR, model.timeHour);
		content.put(AlarmContract.Alarm.COLUMN_NAME_ALARM_TIME_MINUTE, model.timeMinute);
		content.put(AlarmContract.Alarm.COLUMN_NAME_ALARM_TIME_SECOND, model.timeSecond);
		// ContentValues stores a Boolean as 1 or 0, which matches the != 0 test in populateModel.
		content.put(AlarmContract.Alarm.COLUMN_NAME_ALARM_REPEAT_WEEKLY, model.repeatWeekly);
		content.put(AlarmContract.Alarm.COLUMN_NAME_ALARM_ENABLED, model.isEnabled);
		content.put(AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_YEAR, model.Year);
		content.put(AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_MONTH, model.Month);
		content.put(AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_DAY, model.Day);
		String days = "";
		// Always writes exactly seven entries, indices 0 through 6, each followed by a comma.
		for(int i = 0; i < 7; i++) {
		    days += model.getRepeatingDay(i) + ",";
		}
		content.put(AlarmContract.Alarm.COLUMN_NAME_ALARM_REPEAT_DAYS, days);
		
		content.put(AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_YEAR_END, model.YearEnd);
		content.put(AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_MONTH_END, model.MonthEnd);
		content.put(AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_DAY_END, model.DayEnd);
		
		content.put(AlarmContract.Alarm.COLUMN_NAME_ALARM_INTERVALO, model.intervalo);
		
		content.put(AlarmContract.Alarm.COLUMN_NAME_ALARM_DIAS_RESTANTES, model.diasRestantes);
		content.put(AlarmContract.Alarm.COLUMN_NAME_ALARM_PROXIMO_ALARME, model.proximoAlerta);
		
		content.put(AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_YEAR_START, model.YearStart);
		content.put(AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_MONTH_START, model.MonthStart);
		content.put(AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_DAY_START, model.DayStart);
		
		
		
		return content;
	}
    
    /**
     * Returns the new row id, or -1 if SQLite rejects the insert; the model's own id field is
     * ignored.
     */
    public long createAlarm(AlarmModel model){
    	Log.i("Model-DBHelper", "Model Recebido = "+model.toString());
    	ContentValues content = populateContent(model);
    	return getWritableDatabase().insert(
    			AlarmContract.Alarm.TABLE_NAME, 
    			null, 
    			content);
    }
    
    /**
     * Matches the row on model.id, so the model must already carry the key it was loaded with. The
     * result is the number of rows changed, which is 0 when no alarm has that id.
     */
    public long updateAlarm(AlarmModel model){
    	ContentValues content = populateContent(model);
    	
    	Log.i("updateAlarm", model.toString());
    	return getWritableDatabase().update(
    			AlarmContract.Alarm.TABLE_NAME, 
    			content,
    			AlarmContract.Alarm._ID + " = ?",
    			new String[] { String.valueOf(model.id) });
    }
	/**
	 * Returns null when no alarm has the given id. The id is a long, so putting it straight into
	 * the SQL text can only produce a number.
	 */
	public AlarmModel getAlarm(long _id){
		AlarmModel model = null;
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * FROM "
				+ AlarmContract.Alarm.TABLE_NAME
				+ " WHERE " + AlarmContract.Alarm._ID
				+ " = " + _id;
		Cursor c = db.rawQuery(query, null); 
		
		// The WHERE clause is on the primary key, so at most one row can match.
		if(c.moveToNext()){
			model = populateModel(c);
			Log.i("getAlarm", model.toString());			
			c.close();
		}else{
			c.close();
			db.close();
		}
		
		return model;
	}
	
	/**
	 * Returns null instead of an empty list when the table has no rows, so callers must check for
	 * null.
	 */
	public List<AlarmModel> getAlarms(){
		SQLiteDatabase db = getReadableDatabase();
		
		
		// This column list must name every column that populateModel reads. A column left out
		// would give getColumnIndex -1 and break the mapping.
		String query =  "SELECT DISTINCT " + AlarmContract.Alarm._ID + ", "
				+ AlarmContract.Alarm.COLUMN_NAME_ALARM_NAME + ", "
				+ AlarmContract.Alarm.COLUMN_NAME_ALARM_TIME_HOUR + ", "
				+ AlarmContract.Alarm.COLUMN_NAME_ALARM_TIME_MINUTE + ", "
				+ AlarmContract.Alarm.COLUMN_NAME_ALARM_TIME_SECOND + ", "
				+ AlarmContract.Alarm.COLUMN_NAME_ALARM_REPEAT_DAYS + ", "
				+ AlarmContract.Alarm.COLUMN_NAME_ALARM_REPEAT_WEEKLY + ", "
				+ AlarmContract.Alarm.COLUMN_NAME_ALARM_ENABLED + ", "
				+ AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_YEAR + ", "
				+ AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_MONTH + ", "
				+ AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_DAY + ", "
				
				+ AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_DAY_END + ", "
				+ AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_MONTH_END + ", "
				+ AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_YEAR_END + ", "
				+ AlarmContract.Alarm.COLUMN_NAME_ALARM_INTERVALO + ", "
				+ AlarmContract.Alarm.COLUMN_NAME_ALARM_DIAS_RESTANTES + ", "
				+ AlarmContract.Alarm.COLUMN_NAME_ALARM_PROXIMO_ALARME + ", "
				
				+ AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_DAY_START + ", "
				+ AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_MONTH_START + ", "
				+ AlarmContract.Alarm.COLUMN_NAME_ALARM_DATE_YEAR_START
				
				+ " FROM "
				+ AlarmContract.Alarm.TABLE_NAME;
		 
		Cursor c = db.rawQuery(query, null); 
		
		List<AlarmModel> alarms = new ArrayList<AlarmModel>();
		
		while(c.moveToNext()){			
			alarms.add(populateModel(c));
		}
		c.close();
		
		// The database handle is closed only when nothing was found.
		if(alarms.isEmpty()){
			db.close();
			alarms = null;
		}
		
		return alarms;
	}
	
	/**
	 * Returns the number of rows deleted, 0 or 1 because _ID is the key.
	 */
	public int deleteAlarm(long id){
		Log.i("DeleteAlarm", "Delete Alarm(ID) = "+String.valueOf(id));		
		return getWritableDatabase().delete(
				AlarmContract.Alarm.TABLE_NAME,
				AlarmContract.Alarm._ID + " = ?",
				new String[] { String.valueOf(id) });
	}
	
    /**
     * The interval id comes from the caller, so reusing an existing cd_intervalo breaks the
     * primary key, and insert returns -1.
     */
    public long inserirIntervalo(Intervalo intervalo) {
    	ContentValues content = populateContentIntervalo(intervalo);
        return getWritableDatabase().insert(
        		INTERVALO_TABLE,
         null,
             content);
    }
    
	private ContentValues populateContentIntervalo(Intervalo intervalo) {
		ContentValues content = new ContentValues();
		content.put(INTERVALO_COLUMN_NAME_CD_INTERVALO, intervalo.getIdIntervalo());
		content.put(INTERVALO_COLUMN_NAME_NM_INTERVALO, intervalo.getNomeIntervalo());
		return content;
	}
	
	

	/**
	 * Unlike getAlarms, this returns an empty list when there are no intervals, and it always
	 * closes the database after reading.
	 */
	public List<Intervalo> getIntervalos(){
		SQLiteDatabase db = getReadableDatabase();
		
		String query = "SELECT * FROM " 
				+ INTERVALO_TABLE
				+ " ORDER BY " + INTERVALO_COLUMN_NAME_CD_INTERVALO;		
		Cursor c = db.rawQuery(query, null); 
		
		List<Intervalo> intervalos = new ArrayList<Intervalo>();
		
		while(c.moveToNext()){			
			intervalos.add(populateIntervalo(c));
		}
		c.close();
		db.close();
		
		return intervalos;
	}
	
	
	private Intervalo populateIntervalo(Cursor c){
    	
    	Intervalo intervalo = new Intervalo();
    	intervalo.setIdIntervalo(c.getInt(c.getColumnIndex(INTERVALO_COLUMN_NAME_CD_INTERVALO)));
    	intervalo.setNomeIntervalo(c.getString(c.getColumnIndex(INTERVALO_COLUMN_NAME_NM_INTERVALO)));
		
		return intervalo;
	}

	/**
	 * Returns null when no interval has the given code.
	 */
	public Intervalo getIntervalo(int id) {
		Intervalo intervalo = null;
		SQLiteDatabase db = getReadableDatabase();

		String query = "SELECT * FROM "
				+ INTERVALO_TABLE 
				+ " WHERE " + INTERVALO_COLUMN_NAME_CD_INTERVALO
				+ " = " + id;
		
		Cursor c = db.rawQuery(query, null); 
		
		if(c.moveToNext()){
			intervalo = populateIntervalo(c);
			Log.i("getIntervalo", intervalo.toString());		
			c.close();
		}else{
			c.close();
			db.close();
		}
		return intervalo;
	}
	
	
	/**
	 * Returns the alarm with the highest _ID, or null if the table is empty. AUTOINCREMENT never
	 * reuses or lowers ids, so this is the alarm inserted most recently that has not been deleted.
	 */
	public AlarmModel recuperarUltimoAlerta(){
		AlarmModel ultimoAlerta = null;
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * FROM "
				+ AlarmContract.Alarm.TABLE_NAME + " ORDER BY " + Alarm._ID + " DESC limit 1";		
		Cursor c = db.rawQuery(query, null); 
		
		if(c.moveToNext()){
			ultimoAlerta = populateModel(c);
			Log.i("recuperarUltimoAlerta", "recuperarUltimoAlerta = "+ultimoAlerta.toString());
			c.close();
		}else{
			c.close();
			db.close();
		}
	
		return ultimoAlerta;
	}

}
