package es.ixvatro.sdk;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import thirdparties.AdvertisingIdUtil;

public class MSUtils {
	/**
	 * The tracker reads this when an instance is created, so a change affects only trackers
	 * created afterwards.
	 */
	public static String MS_HOST = "ads.ixvatro.es";

	public static boolean installReferrerReceived(Context context){
		
		boolean hasReceivedInfo = false;
		
		// Check for received referrer info (install info)
		Map<String, String> installTrackingdata = MSInstallReferrer.retrieveReferer(context);
		
		// Any one stored utm key counts as received.
		if (installTrackingdata != null && !installTrackingdata.isEmpty())
			hasReceivedInfo = true;
		
		return hasReceivedInfo;
	}
	
	/**
	 * Return the advertising Id, or null if it cannot be retrieved
	 */
	public static String getAdvertisingId(Context context) {
		String androidAdvertisingId = null;
		try {
			AdvertisingIdUtil.AdInfo adInfo = AdvertisingIdUtil.getAdvertisingIdInfo(context);
			// Any failure, including a null AdInfo, leaves the result null.
			androidAdvertisingId = adInfo.getId();
		} catch (Exception e) {
			Log.e("IxvaTro", "Error retrieving the google Advertiser Identifier", e);
			Log.i("IxvaTro","Please make sure this is run on a real device or you have the Google Play Services SDK installed");
			Log.i("IxvaTro","More info at: https://developer.android.com/google/play-services/setup.html");
		}
		return androidAdvertisingId;
	}
	
	/**
	 * Appends type and id to the comma separated chain if id is not empty
	 */
	private static void addToIdentifierChain(StringBuilder buf, String type, String id) {
		// Entries are comma-joined, for example "gid:abc,ref:xyz".
		if (id != null && id.length()>0) {
			if (buf.length()>0) buf.append(",");
			buf.append(type);
			buf.append(id);
		}
	}
	
	/**
	 * Recovers a userIdentifier that may be useful for optimizing installs
	 * Will include the referrer info if available and gid if available
	 */
	public static String userIdentifier(Context context){
		StringBuilder sz = new StringBuilder();
		String gid = getAdvertisingId(context);
		// Store as google id if present
		String idType = "gid:";
		addToIdentifierChain(sz,idType,gid);
		
		Map<String, String> referer = MSInstallReferrer.retrieveReferer(context);
		try {
			// adding to the udid the refer if present
			if (referer.containsKey("utm_content")) {
				String ref = removeMetaData(referer.get("utm_content"));
				if (ref != null){
						// Encoding keeps commas or "&" in the value from breaking the chain or the
						// query string.
						String eref = URLEncoder.encode(ref,"UTF-8");
						addToIdentifierChain(sz,"ref:",eref);
				}
				
			} 
			else if (referer.containsKey("utm_source")) {
				String ref = removeMetaData(referer.get("utm_source"));
				if (ref != null) {
					String eref = URLEncoder.encode(ref,"UTF-8");
					addToIdentifierChain(sz,"ref:",eref);
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Should never happen
		}

		return sz.toString();
	}
	
	/**
	 * Decodes the value if needed and strips any "header:" prefix
	 */
	public static String removeMetaData(String str) {
	    String ret = null;
	    if (str!=null && str.length() != 0) {
	    		String s = str;
	           
	            // Decodes only when there is a %XX escape or a "+". If decoding fails, the
	            // original text is kept.
	            if (str.matches(".*%[A-Fa-f0-9]{2}.*") || str.contains("+")) {
	            		try {
						s = URLDecoder.decode(str, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					} catch (IllegalArgumentException e) {}
	            }
	            // skip values that are a bare tokenizer character
	            if (!str.matches("[\\{\\}\\[\\],\"']")) {
	                int index = s.indexOf(':');
	                if (index != -1) {
	                    // Only the first colon counts. "src:abc" gives "abc", while "abc:" gives
	                    // null.
	                    if (index >= s.length() - 1) {
	                        return ret;
	                    }
	                    s = s.substring(index + 1);
	                }
	                ret = s.trim();
	            }
	        
	    }
	    return ret;
	}
}
