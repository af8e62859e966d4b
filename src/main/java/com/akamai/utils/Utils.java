/*
 * Static helpers that load the native library so the two CPU queries can bind, hash stream URLs to
 * MD5 hex codes, read a device id, compare dates and objects, check Android API levels and replace
 * a URL's host with its resolved IP address.
 */
package com.akamai.utils;

import android.content.Context;
import android.util.Log;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class Utils {

	private final static String TAG = "Utils";
	
	static {
		try {
			// A load failure is only printed; calls to getCPUCores or getCPUBogoMips would then
			// throw UnsatisfiedLinkError.
			System.loadLibrary("android_playerV4");
		} catch (UnsatisfiedLinkError exc) {
			exc.printStackTrace();
		}
    }

	public static  native int    getCPUCores();
	public static  native int    getCPUBogoMips();

	/**
	 * This function generates a MD5 based stream-code from the stream-url
	 * @param sInUrl
	 * @return stream-code 
	 */
	public static final String getCodeFromStreamUrl(String sInUrl) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the hash depends on it for non-ASCII
			// URLs.
			md.update(sInUrl.getBytes());

			byte bin[] = md.digest();

			StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < bin.length; i++) {
				// Masking with 0xFF drops sign extension, so byte -1 becomes "ff"; padding turns
				// 0x0a into "0a", giving 32 hex characters for the 16-byte digest.
				String sCh = Integer.toHexString(0xFF & bin[i]);
				while (sCh.length() < 2)
					sCh = "0" + sCh;

				hexString.append(sCh);
			}

			return hexString.toString();
		} catch(NoSuchAlgorithmException exc) {
			exc.printStackTrace();
		}

		return "";
	}

	public final static String getDeviceId(Context oInContext) {
		String sDeviceId = android.provider.Settings.Secure.getString(oInContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// The System setting is tried when the Secure one is null or empty; "Unknown" is used only
		// if the result is still null.
		if(sDeviceId == null || sDeviceId.length() == 0)
			sDeviceId = android.provider.Settings.System.getString(oInContext.getContentResolver(), android.provider.Settings.System.ANDROID_ID);

		if(sDeviceId == null) {
			sDeviceId = "Unknown";
		}

		return sDeviceId;
	}


	@SuppressWarnings("deprecation")
	public static final	boolean equalDatesSecondLevel(Date oInDate, Date oInDate2) {
		if(oInDate == null || oInDate2 == null) 
			return false;

		// Fields are compared in the local time zone and milliseconds are ignored, so 12:00:00.100
		// and 12:00:00.900 count as equal.
		if(oInDate.getYear() == oInDate2.getYear() &&
				oInDate.getMonth() == oInDate2.getMonth() &&
				oInDate.getDate() == oInDate2.getDate() &&
				oInDate.getHours() == oInDate2.getHours() &&
				oInDate.getMinutes() == oInDate2.getMinutes() &&
				oInDate.getSeconds() == oInDate2.getSeconds())
			return true;

		return false;
	}

	public static boolean areEqual(Object object1, Object object2) {
		if(object1 == null) {
			return object2 == null;
		}

		return object1.equals(object2);
	}
	
	public static final boolean isAndroid3OrAbove(){
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
	}
	
	public static final boolean isAndroid31rAbove(){
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1;
	}
	
	public static final boolean isAndroid412rAbove(){
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
	}
	
	public static final boolean isAndroid40rAbove(){
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	public static final boolean isAndroid42rAbove(){
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static final boolean isNonStandardHost(String urlStr){
		return urlStr.contains("_");
	}

	public static final URL setIPasHost(URL aUrl) throws Exception
	{
		try
		{
			InetAddress addr = InetAddress.getByName(aUrl.getHost());
		    // IPv6 addresses are bracketed as URL syntax requires; String.replace swaps every
		    // occurrence of the host text anywhere in the URL.
		    return new URL(aUrl.toString().replace(aUrl.getHost(), addr instanceof Inet6Address ? "[" + addr.getHostAddress() + "]" : addr.getHostAddress()));
			}
		catch (Exception exc)
		{
			// Resolution errors such as an unknown host are logged and then rethrown to the
			// caller.
			Log.e(TAG, "Error resolving IP address from URL: " + aUrl);
			throw exc;
		}
	}	
}
