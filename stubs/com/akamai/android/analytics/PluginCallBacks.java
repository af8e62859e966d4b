package com.akamai.android.analytics;

/**
 * Stand-in for the media analytics plugin's callbacks (a vendor library no registry serves): what
 * the plugin asks the player about its playback.
 */
public interface PluginCallBacks {
	String viewSize();

	String videoSize();

	String streamURL();

	float streamLength();

	float streamHeadPosition();

	String serverIP();

	float playBackRate();

	boolean isLive();

	float getFps();

	int droppedFrames();

	long bytesLoaded();

	boolean isPlaying();
}
