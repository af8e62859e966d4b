package com.tormetia.android.library.activities.phone;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.akamai.captioning.CaptioningWrapper;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerView;
import com.akamai.webvtt.captioner.CaptionComponent;
import com.tormetia.android.library.activities.BaseActivity;
import com.tormetia.android.library.helpers.settings.HSNSettings;
import com.tormetia.android.library.intents.VideoIntentHelper;

/**
 * Plays the live stream of the intent's network full screen, with its captions over the picture.
 */
public class VideoActivity extends BaseActivity {
	private VideoPlayerView _player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout screen = new FrameLayout(this);
		VideoPlayerContainer container = new VideoPlayerContainer(this);
		screen.addView(container);
		// Added after the player, so the frame draws the captions over the picture.
		CaptionComponent captions = new CaptionComponent(this, 0);
		screen.addView(captions);
		setContentView(screen);

		_player = container.getVideoPlayer();
		// Captions are hooked to the player before playback starts.
		new CaptioningWrapper(captions).setVideoPlayerView(_player);
		// The live URL setting is a format string, and the intent's network fills its placeholder.
		_player.playUrl(String.format(HSNSettings.getLiveVideoUrl(), new VideoIntentHelper(getIntent()).getNetwork()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The player resumes after the activity, the reverse of the pause order.
		_player.onResume();
	}

	@Override
	protected void onPause() {
		// The player pauses, and below is destroyed, before the activity's own step.
		_player.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		_player.onDestroy();
		super.onDestroy();
	}
}
