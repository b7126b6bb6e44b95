/*
 * Handles the store's install-referrer broadcast by URL-decoding the referrer query string and
 * keeping four campaign parameters in private preferences. It then passes the same intent on to
 * the receivers named in this receiver's manifest meta-data. If the conversion tracker saved an
 * event id earlier, it clears the tracker's stored triggers and reports that event again.
 * retrieveReferer reads back whichever of the four parameters were stored.
 */
package es.ixvatro.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class MSInstallReferrer extends BroadcastReceiver {

	public static final String SP_FNAME = "msInstallReceiver";

	private static final String[] REF_KEYS = new String[] {	"utm_source", "utm_term", "utm_content", "utm_campaign" };

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		
		if (extras == null) return;

		// Ensure the extras can be read
		try{
			// Any key lookup makes the bundle read its contents, so an extras bundle that cannot
			// be read throws here and the broadcast is ignored.
			extras.containsKey(null);
			} catch(Exception e){
				return;
			}
		if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) return;
	
		String referrer = extras.getString("referrer");
		
		if (referrer != null && referrer.length()!=0) {
			// Malformed percent escapes make decode throw IllegalArgumentException, and the
			// broadcast is then dropped.
			try { referrer = URLDecoder.decode(referrer, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return;
			} catch (IllegalArgumentException e) {
				return;
			}
		} else {
			return; // If we get here we don't even have the source...
		}

		// Do the parsing
		Map<String, String> referralParams = new HashMap<String, String>();
		// Only pieces with exactly one "=" are kept, so "a=b=c" and "flag" are skipped. Keys are
		// lowercased, and a repeated key keeps its last value.
		String[] params = referrer.split("&");
		for (String param: params) {
			String[] kv = param.split("=");
			if (kv.length==2) {
				referralParams.put(kv[0].toLowerCase(), kv[1]);
			}
		}

		// Store them
		storeReferrer(context, referralParams);

		// Chaining: get receivers defined in meta-data and call them
		try {
			// Each meta-data value is treated as a class name. The class is created through its
			// no-argument constructor and then receives the same context and intent.
			ComponentName receiverComponent = new ComponentName(context, "es.ixvatro.sdk.MSInstallReferrer");
			ActivityInfo ai = context.getPackageManager().getReceiverInfo(receiverComponent, PackageManager.GET_META_DATA);
			Bundle b = ai.metaData;
			if (b!=null) {
				for (String key : b.keySet()) {
					String receiverName = b.getString(key);
					BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receiverName).newInstance();
					receiver.onReceive(context, intent);
					Log.d("IxvaTro", "Receiver called:"+receiverName);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("IxvaTro","Error in MSInstallReferrer",e);
		} catch (IllegalAccessException e) {
			Log.e("IxvaTro","Error in MSInstallReferrer",e);
		} catch (InstantiationException e) {
			Log.e("IxvaTro","Error in MSInstallReferrer",e);
		} catch (ClassNotFoundException e) {
			Log.e("IxvaTro","Error in MSInstallReferrer",e);
		}
		
		// The event is reported again with number 1, after all stored triggers are cleared so that
		// the earlier record does not block it.
		String lastEventId = MSConversionTracker.lastEventId(context);
		if (lastEventId != null){
			// clear all trigers
			MSConversionTracker.clearTriggers(context);
			// refire
			MSConversionTracker cTracker = new MSConversionTracker();
			cTracker.reportConversion(context, lastEventId, 1); 
		}
	}
	
	/**
	 * Only keys from REF_KEYS that appear in the map are written. Keys missing from this referrer
	 * keep any value stored earlier.
	 */
	public static void storeReferrer(Context context, Map<String, String> referrer) {
		
		SharedPreferences storage = context.getSharedPreferences(SP_FNAME, Context.MODE_PRIVATE);
		
        SharedPreferences.Editor editor = storage.edit();
        
        String value;
        
        for (String key :REF_KEYS){
        	value = referrer.get(key);
        	if (null != value){
	            editor.putString(key,value);
	            Log.d("IxvaTro", "saving received referer key "+key+" with value "+value);
        	}
        }
        
        editor.commit();
    }
	
	/**
	 * Any exception while reading the preferences returns the keys gathered so far. When nothing
	 * has been stored, the map is empty.
	 */
	public static Map<String, String> retrieveReferer(Context context) {
		
		HashMap<String, String> storedParams = new HashMap<String, String>();
        try {
            SharedPreferences storage = context.getSharedPreferences(SP_FNAME, Context.MODE_PRIVATE);
            String value;
            for (String key :REF_KEYS){
	            value = storage.getString(key, null);
	            if(null != value) storedParams.put(key,value);
            }
            
        } catch (Exception e) {
            return storedParams;
        }

        return storedParams;
    }
}
