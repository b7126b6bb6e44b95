package es.ixvatro.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

/**
 * One instance reports one conversion. A second reportConversion on the same instance is refused
 * through mFired.
 */
public class MSConversionTracker {

	// App parameters
	private Context mContext;
	private String mEvent;
	private String mNumber;
	private String mUserAgent;
	private String mHost = MSUtils.MS_HOST;
	private boolean mFired = false;

	// Const params
	private static String TRACK_HANDLER = "/m/open";
	private static String SP_FILE = "msSettings";
	/**
	 * Suffix of the preferences key that marks a conversion as sent. For example, event "abc" with
	 * number "2" gives the key "abc2 mapped".
	 */
	private static String MS_TAG = " mapped";

	// Runnable trackOpen (asynch)
	Runnable mTrackOpen = new Runnable() {
		@Override
		public void run() {
			// This runs on the thread started by reportConversion. An interrupt only cuts the wait
			// short, and tracking still goes ahead.
			try {
				// delay five seconds to give the install referrer
				// a chance to arrive (if not done yet)
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			// Check if we still need this conversion to be fired
			if (isConversionNeeded(mContext, mEvent, mNumber)){
				// check post installation info
				if (!MSUtils.installReferrerReceived(mContext)) {
					// No referrer Info received
					Log.w( "IxvaTro", "(Strongly adviced) Install Referrer has not been received. Either apk not download from google play or" +
						" integration is pending. " +
						"Please add the install referrer receiver to your application manifest");
					// Only logs the manifest entry. Tracking goes on without a referrer.
					Log.i( "IxvaTro", 
						"<receiver android:name=\"es.ixvatro.sdk.MSInstallReferrer\"\n" +
						" android:exported=\"true\">\n" +
						"<intent-filter>\n" +
						" <action android:name=\"com.android.vending.INSTALL_REFERRER\"></action>" +
						"</intent-filter>\n" +
						"</receiver>");
				}
				
				// Build URL
				StringBuilder urlBuilder = new StringBuilder();
				// mEvent is appended without URL encoding.
				urlBuilder.append("http://" + mHost + TRACK_HANDLER);
				urlBuilder.append("?msv=9"); // version 9
				urlBuilder.append("&id=" + mEvent);
				urlBuilder.append("&ms_event_num=" + mNumber);
				// udid is empty when neither an advertising id nor a referrer value is available.
				urlBuilder.append("&udid=" + MSUtils.userIdentifier(mContext) );
				String url = urlBuilder.toString();
				
				// debug
				Log.d("IxvaTro", "Conversion track url: "+url);
	
				// mUserAgent is the WebView agent when one could be built, otherwise "Android
				// app".
				DefaultHttpClient httpclient = new DefaultHttpClient();
				// Use the browser user agent
				httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, mUserAgent);
				HttpResponse response = null;
				// Network errors end the run without recording anything, so a later call can send
				// again.
				try {
					// Execute URL
					HttpGet httpget = new HttpGet(url);
					response = httpclient.execute(httpget);
				} catch(ClientProtocolException e) {
					Log.e( "IxvaTro", "Conversion track failed: ClientProtocolException (no signal?)");
					return;	
				} catch (IOException e) {
					Log.e( "IxvaTro", "Conversion track failed: IOException (no signal?)");
					return;
				} catch (Exception x) {
					// Any other exception leaves response null, so nothing is recorded.
					Log.e( "IxvaTro", "Conversion track failed:",x);
				}
	
				if (response != null) {
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						// Success needs status 200 and a body whose length is not 0. An unknown
						// length (-1) also counts.
						if (entity != null && entity.getContentLength() != 0) {
							Log.i("IxvaTro", "Conversion track successful");
							
							SharedPreferences.Editor editor = mContext.
															getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).edit();
							// This is the only place that marks the conversion as sent. commit
							// writes synchronously.
							editor.putBoolean(mEvent+mNumber+MS_TAG, true).commit();
						} else {
							Log.e("IxvaTro", "Conversion track failed: Response was empty");
						}
					} else {
						Log.e("IxvaTro", "Conversion track failed: Status code != 200");
					}
				}
				httpclient.getConnectionManager().shutdown();
			} else {
				// The check is repeated after the delay because another tracker may have sent the
				// same conversion in the meantime.
				Log.d("IxvaTro", "Conversion already triggered in another thread. Nothing to do.");
			}
		}
	};

	
	/* * * * * * * * ** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * 
	 * 
	 * API
	 * 
	 * * * * * * * * ** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	
	/**
	 * reportConversion
	 * @param event event id
	 * @param number event number (1 to 5, otherwise 1)
	 */
	public static void reportConversion(Context context, String event, int number) {
		MSConversionTracker t = new MSConversionTracker();
		t.reportConversion(context, null, event, number);
	}

	/**
	 * reportConversion
	 * @param optionalScheme no longer supported, must be null
	 * @param event event id
	 * @param number event number (1 to 5, otherwise 1)
	 */
	public void reportConversion(Context context, String optionalScheme, String event, int number) {
		if ((context == null) || (event == null)) {
			Log.e("IxvaTro", "reportConversion: Missing mandatory parameter");
			return;
		}
		if (mFired) {
			Log.e("IxvaTro", "reportConversion: Please create a new MSConversionTracker instance");
			return;
		}
		if (optionalScheme != null) {
			Log.e("IxvaTro", "reportConversion: optionalScheme is no longer supported. Please pass null.");
			return;
		}
		// For example, 0 or 7 become 1, which makes the event non-redoable.
		if ((number <= 0) || (number > 5)) {
			number = 1;
		}
		// Set before any async work, so the instance stays used even if tracking later fails.
		mFired = true;
		mContext = context;
		mEvent = event;
		mNumber = String.valueOf(number);
		mUserAgent = "Android app";
		
		// grab user agent
		try {
			// If the WebView cannot be built, the default agent "Android app" is kept.
			WebView uaSource = new WebView(mContext);
			mUserAgent = uaSource.getSettings().getUserAgentString();
		} catch (Exception e) {
			Log.e("IxvaTro","Error instantiating web view");
		}
		
		// persist state
		saveLastEventId();
		
		// if conversion has been already tracked for this event_id and it's not a redoable event
		if (isConversionNeeded(mContext,mEvent,mNumber) == false){
			Log.d("IxvaTro", "Conversion already triggered and not redoable. EOP");
		} else {
			// the tracking thread waits for an install referrer first
			new Thread(mTrackOpen).start();
		}
	}

	/**
	 * isConversionNeeded
	 * @return false only if the conversion was already fired and is not redoable
	 */
	private boolean isConversionNeeded(Context context, String event, String number) {
		// False only when already sent and the number is "1". Numbers 2 to 5 are sent on every
		// call.
		return (!isConversionFired(context, event, number) || !isConversionFiltered(context, number));
	}

	/**
	 * isConversionFired
	 * @return true if a record of the conversion being triggered
	 */
	private boolean isConversionFired(Context context, String event, String number) {
		SharedPreferences settings = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
		return settings.getBoolean(mEvent+mNumber+MS_TAG,false);
	}

	/**
	 * isConversionFiltered
	 * @return true if the event number is 1 (not redoable)
	 */
	private boolean isConversionFiltered(Context context, String number) {
		// Compares the number as text, so only "1" is filtered.
		return "1".equalsIgnoreCase(number);
	}
	
	/**
	 * saveLastEventId
	 */
	private void saveLastEventId(){

		SharedPreferences settings = mContext.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();

	    // Kept so the install receiver can clear the triggers and resend this event.
	    editor.putString("lastEventId", mEvent);

	    editor.commit();
	}
	
	/**
	 * clearTriggers
	 * Reset all trigger info.
	 * invoked when new install is detected, to allow
	 * all conversions already reported to be retriggered
	 * with the new install
	 */
	public static void clearTriggers(Context context) {
    	
		SharedPreferences storage = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
		
        SharedPreferences.Editor editor = storage.edit();
        
        // Wipes the whole file, lastEventId included, not just the sent flags.
        editor.clear();
        
        editor.commit();
    }

	public static String lastEventId(Context context){
		SharedPreferences settings = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
		return (settings!=null) ? settings.getString("lastEventId", null):null;
	}
}
