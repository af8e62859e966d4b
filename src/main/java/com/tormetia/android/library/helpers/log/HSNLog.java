package com.tormetia.android.library.helpers.log;

import android.util.Log;

import com.tormetia.android.library.helpers.base.HSNBase;

import org.acra.ACRA;

/**
 * Logging and crash reporting; the crash reports are configured by the app's @ReportsCrashes.
 */
public class HSNLog {

	public static void init() {
		// Needs HSNBase.init first, since it reads the app from there.
		ACRA.init(HSNBase.getApp());
	}

	public static void logErrorMessage2(String tag, Throwable error) {
		// String.valueOf turns a null message into "null", since the log won't take null.
		Log.e(tag, String.valueOf(error.getMessage()), error);
	}

	public static void logDebugMessage2(String tag, String message) {
		Log.d(tag, message);
	}
}
