package com.akamai.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.akamai.utils.AMPConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerContainerTest {
	private final VideoPlayerContainer container = new VideoPlayerContainer(RuntimeEnvironment.getApplication());

	private void assertMode(int mode, Class<?> player) {
		container.setMode(mode);
		assertEquals(1, container.getChildCount());
		assertEquals(player, container.getChildAt(0).getClass());
		assertSame(container.getChildAt(0), container.getVideoPlayer());
	}

	@Test
	public void eachModeRunsItsPlayer() {
		assertMode(VideoPlayerContainer.MODE_SOFTWARE, VideoPlayerViewSoftware.class);
		assertMode(VideoPlayerContainer.MODE_HARDWARE, VideoPlayerViewHardware.class);
		assertMode(VideoPlayerContainer.MODE_NATIVE_BASIC, VideoPlayerViewNativeBasic.class);
		assertMode(VideoPlayerContainer.MODE_HARDWARE_ADVANCED, VideoPlayerViewHardwareAdvanced.class);
		VideoPlayerView advanced = container.getVideoPlayer();
		container.setMode(VideoPlayerContainer.MODE_AUTOMATIC);
		assertSame(advanced, container.getVideoPlayer());
		assertEquals(VideoPlayerContainer.MODE_HARDWARE_ADVANCED, container.getMode());
		container.setMode(VideoPlayerContainer.MODE_SOFTWARE);
		container.setMode(VideoPlayerContainer.MODE_NONE);
		assertEquals(VideoPlayerContainer.MODE_HARDWARE_ADVANCED, container.getMode());
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void configWithABeaconStartsTheAnalytics() throws Exception {
		AMPConfig config = new AMPConfig();
		config.setMediaAnalyticsBeaconUrl("http://127.0.0.1/beacon.xml");
		// before any player: loadConfig creates it
		container.loadConfig(config);
		Field analytics = VideoPlayerViewHardwareAdvanced.class.getDeclaredField("mAnalyticsPlugin");
		analytics.setAccessible(true);
		assertNotNull(analytics.get(container.getVideoPlayer()));
	}
}
