package com.tormetia.android.library.intents;

import android.content.Intent;

import com.tormetia.android.library.enumerator.VideoType;
import com.tormetia.android.library.helpers.prefs.HSNPrefsVideo;

public class VideoIntentHelper extends BaseIntentHelper {
	private static final String NETWORK = "Network";
	private static final String VIDEO_TYPE = "VideoType";

	public VideoIntentHelper(Intent intent) {
		super(intent);
	}

	/** The live stream of the network, played the way the user's video prefs choose. */
	public void setLiveVideoType(String network, HSNPrefsVideo.UserVideoPrefs videoPrefs) {
		intent.putExtra(NETWORK, network);
		intent.putExtra(VIDEO_TYPE, (videoPrefs == HSNPrefsVideo.UserVideoPrefs.Flash ? VideoType.HSNLiveFlash
				: VideoType.HSNLive).name());
	}

	public String getNetwork() {
		return intent.getStringExtra(NETWORK);
	}

	public VideoType getVideoType() {
		String type = intent.getStringExtra(VIDEO_TYPE);
		return type == null ? null : VideoType.valueOf(type);
	}
}
