package com.tormetia.android.library.activities.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.akamai.media.HlsTestServer;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerViewHardwareAdvanced;
import com.akamai.media.VideoPlayerViewHardwareAdvancedTest;
import com.akamai.webvtt.captioner.CaptionComponent;
import com.tormetia.android.library.helpers.settings.HSNSettings;
import com.tormetia.android.library.services.GcmIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	@Test
	public void liveVideoPlaysUpToTheLicenceRefusal() throws Exception {
		HlsTestServer server = new HlsTestServer("hls");
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(HSNSettings.LIVE_VIDEO_URL, server.url("live/%1$s/master.m3u8")).commit();
		HSNSettings.init();

		ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class,
				shadowOf(GcmIntentService.getLiveVideoPendingIntent(app, "m1", null, "d")).getSavedIntent()).setup();
		ViewGroup screen = (ViewGroup) controller.get().findViewById(android.R.id.content);
		ViewGroup layers = (ViewGroup) screen.getChildAt(0);
		VideoPlayerContainer container = (VideoPlayerContainer) layers.getChildAt(0);
		assertTrue(layers.getChildAt(1) instanceof CaptionComponent);
		VideoPlayerViewHardwareAdvanced player = (VideoPlayerViewHardwareAdvanced) container.getVideoPlayer();
		assertEquals(server.url("live/1/master.m3u8"), player.getStreamUrl());

		VideoPlayerViewHardwareAdvancedTest.Recorder events = new VideoPlayerViewHardwareAdvancedTest.Recorder();
		player.setEventsListener(events);
		player.surfaceChanged(player.getHolder(), 0, 320, 240);
		events.await("3");
		assertTrue(server.requests.isEmpty());

		// with auto resume on, pausing the screen stops the player and resuming plays again
		player.setAutoResume(true);
		controller.pause();
		events.await("1");
		controller.resume();
		events.await("13");
		controller.pause().stop().destroy();
		// Read by reflection because the field is private; destroying the screen must leave it
		// null.
		Field helper = VideoPlayerViewHardwareAdvanced.class.getDeclaredField("mPlayerCodecHelper");
		helper.setAccessible(true);
		assertNull(helper.get(player));
		server.stop();
	}
}
