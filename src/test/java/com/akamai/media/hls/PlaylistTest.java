package com.akamai.media.hls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.akamai.media.HlsTestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	private final HlsTestServer server;

	public PlaylistTest() throws Exception {
		// Serves the "hls" test resources; each test gets its own server, which tearDown stops.
		server = new HlsTestServer("hls");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void keysAndByteRangesFollowTheirTags() {
		PlayListParser parser = new PlayListParser();
		parser.load(server.url("list.m3u8"), "#EXTM3U\n#EXT-X-TARGETDURATION:10\n"
				+ "#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\",IV=0x00000000000000000000000000000001\n"
				+ "#EXTINF:10.0,\n#EXT-X-BYTERANGE:1000@500\na.ts\n"
				// the same key with another IV
				+ "#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\",IV=0x00000000000000000000000000000002\n"
				+ "#EXTINF:10.0,\n#EXT-X-BYTERANGE:200\na.ts\n"
				+ "#EXT-X-KEY:METHOD=NONE\n#EXTINF:10.0,\nb.ts\n#EXT-X-ENDLIST\n", null);
		assertTrue(parser.isValid());
		// The IV is 16 bytes, and the hex value ends up with its last digit in byte 15.
		assertEquals(1, parser.items().get(0).getKeyInfo().getIV()[15]);
		assertEquals(2, parser.items().get(1).getKeyInfo().getIV()[15]);
		// an implicit range starts after the one before it
		assertEquals("bytes=1500-1699", parser.items().get(1).getRangeHeader());
		// After METHOD=NONE the segment carries no key info at all.
		assertNull(parser.items().get(2).getKeyInfo());
	}

	@Test
	public void aLiveStartWithFewSegmentsAndNoMeasureYet() {
		SegmentsDownloader downloader = new SegmentsDownloader(null, server.url("live.m3u8"), null, null, null, 0, 0);
		downloader.setCreateForUnitTesting();
		// Unit-test mode must be set before start.
		downloader.start(-1, -1, 5, true);
		// No ENDLIST, so the playlist is live.
		assertTrue(downloader.reloadPlaylist(server.url("live.m3u8"),
				"#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\na.ts\n#EXTINF:10.0,\nb.ts\n"));
		// With only two segments the download starts at the first one.
		assertEquals(server.url("a.ts"), downloader.getNextMediaSegment().getUrl());
		// A fresh manager with nothing measured estimates 0.
		assertEquals(0, new BandwidthManager().getEstimatedBandwidth());
	}

	@Test
	public void aCookieWithoutAttributesIsKept() {
		// A bare name=value cookie, with no path or expiry, must still be stored.
		server.cookie = "session=42";
		HttpDownloader downloader = new HttpDownloader();
		downloader.loadFile(server.url("low.m3u8"), null, true);
		assertEquals("42", downloader.getCookies().get("session"));
	}
}
