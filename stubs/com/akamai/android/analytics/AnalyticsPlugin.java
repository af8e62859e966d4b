package com.akamai.android.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the media analytics plugin (a vendor library no registry serves, and a beacon
 * service that can't be had): it logs what it would report.
 */
public class AnalyticsPlugin {
	private static final String TAG = "AnalyticsPlugin";

	public AnalyticsPlugin(Context context, String configUrl) {
		Log.d(TAG, "Config: " + configUrl);
	}

	public static void setViewerId(String viewerId) {
		Log.d(TAG, "Viewer: " + viewerId);
	}

	public static void setViewerDiagnosticsId(String viewerId) {
		Log.d(TAG, "Viewer diagnostics: " + viewerId);
	}

	public void handleSessionInit(PluginCallBacks callbacks, boolean resume) {
		Log.d(TAG, "Session: " + callbacks.streamURL());
	}

	public void setData(String key, String value) {
		Log.d(TAG, key + "=" + value);
	}

	public void handlePlay() {
		Log.d(TAG, "Play");
	}

	public void handlePause() {
		Log.d(TAG, "Pause");
	}

	public void handleResume(boolean resume) {
		Log.d(TAG, "Resume");
	}

	public void handlePlayEnd(String reason) {
		Log.d(TAG, "End: " + reason);
	}

	public void handleError(String error) {
		Log.d(TAG, "Error: " + error);
	}

	public void handleBufferStart() {
		Log.d(TAG, "Buffer start");
	}

	public void handleBufferEnd() {
		Log.d(TAG, "Buffer end");
	}

	public void handleSwitchedTo(int bitrate) {
		Log.d(TAG, "Switched to " + bitrate);
	}

	public void handleFullScreen(boolean fullScreen) {
		Log.d(TAG, "Full screen: " + fullScreen);
	}

	public void handleSeekStart(float position) {
		Log.d(TAG, "Seek start: " + position);
	}

	public void handleSeekEnd(float position) {
		Log.d(TAG, "Seek end: " + position);
	}

	public void handleEnterBackground() {
		Log.d(TAG, "Background");
	}

	public void handleExitBackground() {
		Log.d(TAG, "Foreground");
	}
}
