package com.akamai.utils;

import android.util.Log;

/**
 * The player's log: informational messages only while logging is enabled, errors always.
 */
public class LogManager {
	private static final String TAG = "AkamaiPlayer";
	/**
	 * On from the start. Turning it off silences log but never error.
	 */
	private static boolean sLogEnabled = true;

	public static void setLogEnabled(boolean enabled) {
		sLogEnabled = enabled;
	}

	public static void log(String tag, String message) {
		if (sLogEnabled) {
			// Logs at debug level under the caller's tag.
			Log.d(tag, message);
		}
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}

	public static void error(String message) {
		// Falls back to the shared tag when the caller has none.
		error(TAG, message);
	}
}
