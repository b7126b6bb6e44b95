/*
 * Static helpers that convert dates to and from three fixed text patterns, check for a connected
 * network, test for a camera, resolve a content URI to a file path through the media store, and
 * rewrite an offer link onto a fixed base address. The three date formatters are static fields
 * shared by every caller. The parsing methods log and return null instead of throwing when the
 * text does not match.
 */
package br.com.welrenix.better.ultrafarma.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class Utils {
	public static final String LOG = "UTILS";
	private static final Logger logger = Logger.getLogger(LOG);

	/**
	 * The two pattern pieces are joined with no separator, so 5 March 2014 at 09:30 formats as
	 * "2014-03-0509:30".
	 */
	private static final SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd" + "HH:mm");
	private static final SimpleDateFormat sdfOutput = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	private static final SimpleDateFormat sdfDatabase = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public static String dateToStringXML(Date date) {
		return sdfInput.format(date);
	}

	/**
	 * Unlike stringToDateDb, there is no null check, so only a ParseException is turned into a
	 * logged null result.
	 */
	public static Date stringToDateXML(String date) {
		Date ret = null;
		try {
			ret = sdfInput.parse(date);
		} catch (ParseException e) {
			logger.error("stringToDateXML unparseable string to date: " + date);
		}
		return ret;
	}

	/**
	 * Formats with the day/month/year pattern and keeps only the text before the first space, so 5
	 * March 2014 09:30 becomes "05/03/2014".
	 */
	public static String formataData(Date d) {
		String ret = null;
		if (d == null){
			ret = null;
		}else{
			ret = sdfOutput.format(d);
			ret = ret.substring(0,ret.indexOf(" "));
		}
		return ret;
	}
	
	/**
	 * Keeps the time part, for example "05/03/2014 09:30".
	 */
	public static String dateToString(Date date) {
		return date == null ? null : sdfOutput.format(date);
	}
	
	public static String dateToStringDb(Date date){
		return date == null ? null : sdfDatabase.format(date);
	}
	
	/**
	 * Null input returns null without logging, and unparseable text returns null after logging.
	 */
	public static Date stringToDateDb(String date) {
		Date ret = null;
		try {
			if(date != null){
				ret = sdfDatabase.parse(date);
			}
		} catch (ParseException e) {
			logger.error("stringToDateDb unparseable string to date: " + date);
		}
		return ret;
	}

	public static Date stringToDate(String date) {
		Date ret = null;
		try {
			ret = sdfOutput.parse(date);
		} catch (ParseException e) {
			logger.error("stringToDate unparseable string to date: " + date);
		}
		return ret;
	}

	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvaliable(Context context) {
		logger.debug("isNetworkAvaliable");
		Log.i("isNetworkAvaliable", "isNetworkAvaliable");
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			logger.warn("network unavaliable");
			Log.i("isNetworkAvaliable", "network unavaliable (manager == null)");
			return false;
		} else {
			NetworkInfo[] info = manager.getAllNetworkInfo();
			if (info == null) {
				logger.warn("network unavaliable");
				Log.i("isNetworkAvaliable2", "network unavaliable (info == null)");
			} else {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						logger.debug("connected to a " + info[i].getTypeName() + " network [" + info[i].getSubtypeName() + "]" + " [" + info[i].getExtraInfo() + "]" + " [" + info[i].getDetailedState().name() + "]");
						Log.i("isNetworkAvaliable", "Connected to a " + info[i].getType() + " network [" + info[i].getSubtypeName() + "]" + " [" + info[i].getExtraInfo() + "]" + " [" + info[i].getDetailedState().name() + "]");
						return true;
					}
				}
				// This point is reached only when the list exists but none of its entries is
				// connected.
				logger.warn("network unavaliable");
				Log.i("isNetworkAvaliable2", "network unavaliable (info == null)");
			}
		}
		return false;
	}
	
	public static boolean hasCameraHardware(Context context){
		// checks whether this device has a camera
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
    
    /**
     * Reads the media DATA column from the first row of the query result. Any exception, such as a
     * null cursor or an empty result, is logged and gives null. The cursor is closed whenever it
     * was opened.
     */
    public static String getRealPathFromURI(Uri contentUri, Context context) {

    	String realPath = null;
    	
    	if (contentUri != null){
    		Cursor cursor = null;
    		try{
            	String[] proj = { Media.DATA };
            	cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            	int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
            	cursor.moveToFirst();
            	realPath = cursor.getString(column_index);
        	}catch(Exception e){
        		logger.error("erro getting file from uri",e);
        	}finally{
        		if (cursor != null){
        			cursor.close();
        		}
        	}
    	}
    	
    	return realPath;
    }
    
    /**
     * Cuts the text from "/detalhes-" up to the last slash, then drops those ten marker characters
     * and prefixes the fixed base. For example, "x/detalhes-abc-123/" gives "abc-123" after the
     * base. If the marker is missing, substring throws.
     */
    public static String tratarLinkOferta(String link){
    	String linkTratado = "";
    	
    	String fixo = "http://www.pharmacy-shop.example/mobile/detalhes/";
    	    	
    	linkTratado = link.substring(link.indexOf("/detalhes-"), link.lastIndexOf("/"));
    	linkTratado = linkTratado.substring(10);
    	linkTratado = fixo+linkTratado;
    	
    	return linkTratado;
    }
}
