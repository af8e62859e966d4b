package com.akamai.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import com.akamai.media.hls.HlsClient;
import com.akamai.media.hls.SeekResult;
import com.akamai.media.hls.VariantItem;
import com.akamai.model.ConfigModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewHardwareAdvancedTest {
	private HlsTestServer server;
	private VideoPlayerViewHardwareAdvanced player;
	private final Recorder events = new Recorder();

	/** Records the player's events as "event", "x9 a b", "segment1 url" and "segment2 url". */
	public static class Recorder implements IPlayerEventsListener, ISegmentInfoListener {
		public final List<String> seen = new CopyOnWriteArrayList<String>();
		volatile boolean vetoLoad = false;

		public boolean onPlayerEvent(int eventType) {
			seen.add(String.valueOf(eventType));
			return !(vetoLoad && eventType == 13);
		}

		public boolean onPlayerExtendedEvent(int eventType, int arg1, int arg2) {
			seen.add("x" + eventType + " " + arg1 + " " + arg2);
			return true;
		}

		public boolean onPlayerExtendedEvent(int eventType, String url, byte[] data) {
			seen.add("segment" + eventType + " " + url.substring(url.lastIndexOf('/') + 1));
			return true;
		}

		public boolean onPlayerExtendedEvent(int eventType, String url, int offset) {
			seen.add("segment" + eventType + " " + url.substring(url.lastIndexOf('/') + 1));
			return true;
		}

		/** Runs the main looper until a plain event, or an event starting with the prefix, was seen. */
		public String await(String prefix) throws InterruptedException {
			for (int i = 0; i < 300; i++) {
				for (String event : seen) {
					if (prefix.matches("\\d+") ? event.equals(prefix) : event.startsWith(prefix)) {
						return event;
					}
				}
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			}
			throw new AssertionError("no " + prefix + " in " + seen);
		}
	}

	public static void addDecoders() {
		ShadowMediaCodec.CodecConfig config = new ShadowMediaCodec.CodecConfig(256 * 1024, 256 * 1024, (in, out) -> out.put(in));
		ShadowMediaCodec.addDecoder("video/avc", config);
		ShadowMediaCodec.addDecoder("audio/mp4a-latm", config);
	}

	@Before
	public void setUp() throws Exception {
		addDecoders();
		server = new HlsTestServer("hls");
		player = (VideoPlayerViewHardwareAdvanced) new VideoPlayerContainer(RuntimeEnvironment.getApplication()).getVideoPlayer();
		player.setEventsListener(events);
		player.setSegmentInfoListener(events);
	}

	@After
	public void tearDown() {
		player.stop();
		server.stop();
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The private steps playInternal takes once the licence check has passed. */
	public static void startBehindTheLicenceCheck(VideoPlayerViewHardwareAdvanced player, String url) throws Exception {
		IPlayerCodecHelper helper = (IPlayerCodecHelper) field(player, "mPlayerCodecHelper");
		helper.setSurface(new Surface(new SurfaceTexture(0)));
		helper.createStreamingMediaPlayer();
		Method load = VideoPlayerViewHardwareAdvanced.class.getDeclaredMethod("loadMainPlaylist", String.class);
		load.setAccessible(true);
		load.invoke(player, url);
	}

	private static void setField(Object owner, String name, Object value) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	@Test
	public void playUrlStopsAtTheLicenceRefusal() throws Exception {
		// the timestamp base of a stream played before
		setField(player, "mSegmentTSoffset", 90000L);
		player.playUrl(server.url("master.m3u8"));
		assertEquals(0L, field(player, "mSegmentTSoffset"));
		assertEquals("[13, 8]", events.seen.toString());
		player.surfaceChanged(player.getHolder(), 0, 320, 240);
		events.await("3");
		assertEquals(server.url("master.m3u8"), player.getStreamUrl());
		assertTrue(server.requests.isEmpty());
		assertFalse(player.isPlaying());
		player.onDestroy();
		assertEquals("", player.getCurrentSegmentUrl());
	}

	@Test
	public void listenerVetoHoldsTheLoadUntilResume() throws Exception {
		events.vetoLoad = true;
		player.playUrl(server.url("master.m3u8"));
		assertEquals("[13]", events.seen.toString());
		assertTrue(player.isPlaybackProcessInterrupted());
		player.resume();
		assertEquals("[13, 8]", events.seen.toString());
	}

	@Test
	public void streamPlaysBehindTheLicenceCheck() throws Exception {
		startBehindTheLicenceCheck(player, server.url("master.m3u8"));
		assertEquals("segment1 low_0.ts", events.await("segment1"));
		events.await("2");
		events.await("segment2 low_0.ts");
		int bandwidth = Integer.parseInt(events.await("x9").split(" ")[1]);
		// bits per millisecond, averaged, times 1000
		assertTrue("bits per second: " + bandwidth, bandwidth > 0 && bandwidth < 1000000000 && bandwidth % 1000 == 0);
		assertEquals(bandwidth, player.getLastMeasuredBandwidth());
		// the local server is fast: the player steps up to the encrypted variant
		events.await("6");
		events.await("segment1 high_");
		assertTrue(server.requests.contains("/key.bin"));
		events.await("1");
		assertEquals(320, player.getVideoWidth());
		assertEquals(240, player.getVideoHeight());
	}

	@Test
	public void seekLandsOnItsSegmentAfterDroppingOneInFlight() throws Exception {
		player.setManualSwitching(true);
		startBehindTheLicenceCheck(player, server.url("low.m3u8"));
		events.await("2");
		// past the end no segment is found, and the next seek is taken
		player.seek(100, 0);
		for (int i = 0; i < 100 && !events.seen.contains("x10 2 0"); i++) {
			player.seek(2, 0);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertEquals("x10 2 0", events.await("x10"));
		events.await("segment1 low_2.ts");

		SeekResult seek = new SeekResult();
		seek.SegmentUrl = server.url("low_1.ts");
		seek.Offset = 1;
		Field last = VideoPlayerViewHardwareAdvanced.class.getDeclaredField("mLastSeekOperation");
		last.setAccessible(true);
		last.set(player, seek);
		events.seen.clear();
		// one segment that is not the target is dropped, the next is taken as the target
		assertTrue(player.processBuffer(server.url("low_0.ts"), new byte[188], 1, false, false, 0));
		assertFalse(events.seen.contains("5"));
		player.processBuffer(server.url("low_0.ts"), new byte[188], 1, false, false, 0);
		assertEquals("x10 1 0", events.await("x10"));
		assertNull(last.get(player));
	}

	@Test
	public void feedGivesTheStreamAndTheAnalyticsDimensions() throws Exception {
		player.playFeedFromJson("{\"media\":{\"title\":\"Live\",\"src\":\"" + server.url("master.m3u8")
				+ "\",\"type\":\"application/x-mpegURL\",\"show\":{\"id\":\"s7\"}}}");
		assertEquals(server.url("master.m3u8"), player.getStreamUrl());
		assertEquals("[13, 8]", events.seen.toString());
		ConfigModel config = ConfigModel.getInstance();
		assertEquals("Live", config.evaluateVariable(player.getFeed(), "#{media.title}"));
		assertEquals("show s7", config.evaluateVariable(player.getFeed(), "show #{media.show.id}"));
		assertEquals("media.none", config.evaluateVariable(player.getFeed(), "#{media.none}"));
		assertEquals("plain", config.evaluateVariable(player.getFeed(), "plain"));
		assertEquals("Live s7", config.evaluateVariable(player.getFeed(), "#{media.title} #{media.show.id}"));

		events.seen.clear();
		player.playFeedFromUrl(server.url("missing.json"));
		events.await("3");
		assertEquals(4, player.getLastErrorCode());
	}

	@Test
	public void masterPlaylistErrorsGiveTheirCodes() throws Exception {
		Method load = VideoPlayerViewHardwareAdvanced.class.getDeclaredMethod("loadMainPlaylist", String.class);
		load.setAccessible(true);
		load.invoke(player, server.url("missing.m3u8"));
		assertEquals(2, player.getLastErrorCode());
		assertEquals(404, player.getLastHttpErrorCode());
		load.invoke(player, server.url("forbidden.m3u8"));
		assertEquals(3, player.getLastErrorCode());
		load.invoke(player, server.url("bad.m3u8"));
		assertEquals(4, player.getLastErrorCode());
		assertTrue(events.seen.contains("3"));
	}

	private static VariantItem[] variants() {
		return new VariantItem[] { new VariantItem(800000, 640, 480, "avc1", "Baseline", "mp4a"),
				new VariantItem(64000, 0, 0, "", "", "mp4a"), new VariantItem(200000, 320, 240, "avc1", "Baseline", "mp4a") };
	}

	@Test
	public void startingAndMaxBitrate() {
		HlsClient client = new HlsClient(player);
		// the Akamai policy starts at the best video variant under 300 kbps, the other at the first listed
		assertEquals(200000, new BitrateSelector(client, variants(), 8000000, 0).getStartingBitrate());
		assertEquals(800000, new BitrateSelector(client, variants(), 8000000, 1).getStartingBitrate());
		assertEquals(200000, new BitrateSelector(client, variants(), 500000, 1).getStartingBitrate());
		assertEquals(-1, new BitrateSelector(client, variants(), 1000, 1).getStartingBitrate());
	}

	@Test
	public void automaticSwitchingWaitsOutAVariantThatFailed() {
		BitrateSelector selector = new BitrateSelector(new HlsClient(player), variants(), 8000000, 1);
		selector.setManualBitrateSwitching(false);
		assertEquals(2, selector.getCurrentBitrate());
		assertFalse(selector.isBitrateSwitchNeeded("s", 900000));
		assertTrue(selector.isBitrateSwitchNeeded("s", 300000));
		selector.doSwitchBitrate("s");
		assertEquals(1, selector.getCurrentBitrate());
		// stepping down from 800k counted against it: the second up request is granted
		assertFalse(selector.isBitrateSwitchNeeded("s", 900000));
		assertTrue(selector.isBitrateSwitchNeeded("s", 900000));
		selector.doSwitchBitrate("s");
		assertEquals(2, selector.getCurrentBitrate());
		// a cap below the faster variant keeps the current one
		selector.switchBitrateDown();
		selector.doSwitchBitrate("s");
		selector.setMaxBitrate(500000);
		assertFalse(selector.isBitrateSwitchNeeded("s", 900000));
		// never down to an audio-only variant
		assertFalse(selector.isBitrateSwitchNeeded("s", 100000));
	}

	@Test
	public void manualSwitchingOnlyOnRequest() {
		BitrateSelector selector = new BitrateSelector(new HlsClient(player), variants(), 8000000, 0);
		assertEquals(1, selector.getCurrentBitrate());
		assertFalse(selector.isBitrateSwitchNeeded("s", 10000000));
		selector.switchBitrateUp();
		assertTrue(selector.isBitrateSwitchNeeded("s", 10000));
		selector.doSwitchBitrate("s");
		assertEquals(2, selector.getCurrentBitrate());
		selector.switchBitrateUp();
		assertFalse(selector.isBitrateSwitchNeeded("s", 10000000));
		// the lowest variant can be chosen
		selector.setBitrateToPlay(0);
		assertTrue(selector.isBitrateSwitchNeeded("s", 10000000));
		selector.doSwitchBitrate("s");
		assertEquals(0, selector.getCurrentBitrate());
	}

	@Test
	public void eachVariantIsJudgedByItsOwnSizeAndProfile() throws Exception {
		setField(player, "mAvailableBandwidths", new VariantItem[] { new VariantItem(200000, 160, 120, "avc1", "Baseline", "mp4a"),
				new VariantItem(4000000, 1920, 1080, "avc1", "Baseline", "mp4a"), new VariantItem(400000, 320, 240, "avc1", "Main", "mp4a") });
		// the small variant is playing
		setField(player, "mVideoWidth", 160);
		setField(player, "mVideoHeight", 120);
		assertTrue(player.isBitrateSupported(0));
		assertFalse(player.isBitrateSupported(1));
		assertFalse(player.isBitrateSupported(2));
		assertFalse(player.isBitrateSupported(3));
	}
}
