package com.tormetia.android.library.helpers.push;

import com.tormetia.android.library.helpers.log.HSNLog;

/**
 * Stand-in for the push service's open tracking, which can't be had here: it logs what it would
 * report.
 */
public class PushHlpr {
	private static final String LOG_TAG = "PushHlpr";

	public static void NotificationReceived(String sendDate, String messageId) {
		HSNLog.logDebugMessage2(LOG_TAG, "Notification received: " + messageId + " sent " + sendDate);
	}
}
