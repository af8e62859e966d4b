package com.tormetia.android.library.helpers;

import android.content.Context;

import com.tormetia.android.library.helpers.log.HSNLog;

/**
 * Stand-in for the page-view analytics service, which can't be had here: it logs what it would
 * report.
 */
public class CoreMetricsHlpr {
	private static final String LOG_TAG = "CoreMetricsHlpr";

	public static void recordCoreMetricsPageView(Context context, String pageId, String categoryId) {
		HSNLog.logDebugMessage2(LOG_TAG, "Page view: " + pageId + " " + categoryId);
	}

	public static void recordCoreMetricsPushMessage(Context context, String sendDate) {
		HSNLog.logDebugMessage2(LOG_TAG, "Push message opened, sent " + sendDate);
	}
}
