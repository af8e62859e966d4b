package com.akamai.media.decoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.util.Pair;
import android.view.Surface;

import com.akamai.media.IPlayerCodecHelper;
import com.akamai.media.VideoPlayerContainer;
import com.akamai.media.VideoPlayerViewHardwareAdvanced;
import com.akamai.media.VideoPlayerViewHardwareAdvancedTest;
import com.akamai.media.hls.PlayingSegmentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DecodingTest {

	private static byte[] segment() throws Exception {
		// Each call reads the resource again, so every caller gets its own array.
		return DecodingTest.class.getResourceAsStream("/hls/low_0.ts").readAllBytes();
	}

	private static VideoPlayerViewHardwareAdvanced player(VideoPlayerViewHardwareAdvancedTest.Recorder events) {
		VideoPlayerViewHardwareAdvancedTest.addDecoders();
		// The cast holds only while the container's player is the hardware-advanced view; any
		// other player type fails here with a ClassCastException.
		VideoPlayerViewHardwareAdvanced player = (VideoPlayerViewHardwareAdvanced) new VideoPlayerContainer(
				RuntimeEnvironment.getApplication()).getVideoPlayer();
		player.setEventsListener(events);
		player.setSegmentInfoListener(events);
		return player;
	}

	private static IPlayerCodecHelper helper(VideoPlayerViewHardwareAdvanced player) throws Exception {
		// The helper is read from a private field by name, so renaming mPlayerCodecHelper breaks
		// these tests at run time, not at compile time.
		Field field = VideoPlayerViewHardwareAdvanced.class.getDeclaredField("mPlayerCodecHelper");
		field.setAccessible(true);
		return (IPlayerCodecHelper) field.get(player);
	}

	/** Waits until the engine plays the segment, its clock past the given time. */
	private static long awaitPlaying(IPlayerCodecHelper helper, String url, long after) throws InterruptedException {
		PlayingSegmentInfo playing = new PlayingSegmentInfo();
		// Polls at most 300 times 20 ms, about 6 s. A position result of 0 is required together
		// with the matching path and a clock past the given time.
		for (int i = 0; i < 300 && !(helper.getCurrentPosition(playing) == 0 && url.equals(playing.path)
				&& helper.getTimePosition() > after); i++) {
			Thread.sleep(20);
		}
		// Only the path is asserted. Callers that need the clock to have moved compare the
		// returned value themselves.
		assertEquals(url, playing.path);
		return helper.getTimePosition();
	}

	@Test
	public void segmentsAreDecodedAndPlayed() throws Exception {
		VideoPlayerViewHardwareAdvancedTest.Recorder events = new VideoPlayerViewHardwareAdvancedTest.Recorder();
		VideoPlayerViewHardwareAdvanced player = player(events);
		IPlayerCodecHelper helper = helper(player);
		helper.setSurface(new Surface(new SurfaceTexture(0)));
		helper.createStreamingMediaPlayer();
		// Before any buffer is queued the position query answers -1.
		assertEquals(-1, helper.getCurrentPosition(new PlayingSegmentInfo()));
		// The last argument counts up by one for each enqueued segment in every test here.
		helper.enqueueBuffer("http://127.0.0.1/low_0.ts", segment(), false, false, 0, false, 0);
		helper.setPlayingPauseState(true);
		long first = awaitPlaying(helper, "http://127.0.0.1/low_0.ts", 0);
		events.await("12");
		// 160x120 is the frame size of the low segments; the extractor test reads the same size
		// from the SPS.
		assertEquals(160, player.getVideoWidth());
		assertEquals(120, player.getVideoHeight());
		helper.enqueueBuffer("http://127.0.0.1/low_1.ts", DecodingTest.class.getResourceAsStream("/hls/low_1.ts").readAllBytes(),
				false, false, 0, false, 1);
		// The clock must keep rising across the segment boundary, so the second segment continues
		// the first rather than restarting at zero.
		assertTrue(awaitPlaying(helper, "http://127.0.0.1/low_1.ts", first) > first);
		helper.releasePlayer();
	}

	/** The segment with the packets of one PID left out. */
	private static byte[] withoutPid(byte[] ts, int pid) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Transport stream packets are 188 bytes, and ts.length must be a multiple of 188. The PID
		// is 13 bits: the low 5 bits of byte 1, then byte 2. For example, 0x41 0x01 gives (0x01 <<
		// 8) | 0x01 = 257.
		for (int i = 0; i < ts.length; i += 188) {
			if (((ts[i + 1] & 0x1f) << 8 | (ts[i + 2] & 0xff)) != pid) {
				out.write(ts, i, 188);
			}
		}
		return out.toByteArray();
	}

	/** Three raw ADTS frames at 44.1 kHz with the given channel configuration and 9 bytes of payload each. */
	private static byte[] adts(int channels) {
		// Three 16-byte frames: a 7-byte header followed by 9 zero bytes.
		byte[] frames = new byte[48];
		for (int i = 0; i < frames.length; i += 16) {
			// Byte 2: 0x50 is profile 01 (AAC LC) and frequency index 4 (44.1 kHz); its last bit
			// is the top channel bit. The frame length is 13 bits, 0x02 << 3 | 0x1f >> 5 = 16. The
			// remaining bits are all-ones fullness and one raw block. For example, channels 6
			// gives bytes 0x51 0x80.
			byte[] header = { (byte) 0xff, (byte) 0xf1, (byte) (0x50 | channels >> 2), (byte) ((channels & 3) << 6), 0x02, 0x1f, (byte) 0xfc };
			System.arraycopy(header, 0, frames, i, header.length);
		}
		return frames;
	}

	@Test
	public void segmentsLackingATrackOrChangingFormatPlayOn() throws Exception {
		VideoPlayerViewHardwareAdvancedTest.Recorder events = new VideoPlayerViewHardwareAdvancedTest.Recorder();
		VideoPlayerViewHardwareAdvanced player = player(events);
		IPlayerCodecHelper helper = helper(player);
		helper.setSurface(new Surface(new SurfaceTexture(0)));
		helper.createStreamingMediaPlayer();
		// a segment without audio (PID 257), one without video, then a plain one
		helper.enqueueBuffer("http://127.0.0.1/video.ts", withoutPid(segment(), 257), false, false, 0, false, 0);
		// Raw ADTS with no container stands for a segment that has audio but no video.
		helper.enqueueBuffer("http://127.0.0.1/audio.aac", adts(2), false, false, 0, false, 1);
		helper.enqueueBuffer("http://127.0.0.1/low_1.ts", DecodingTest.class.getResourceAsStream("/hls/low_1.ts").readAllBytes(),
				false, false, 0, true, 2);
		helper.setPlayingPauseState(true);
		events.await("1");
		// "3" is the event the decoder-error test waits for, so none may arrive while these
		// segments play.
		assertFalse(events.seen.contains("3"));
		// after the end: other audio, and a continuation with video after a segment without it
		events.seen.clear();
		helper.enqueueBuffer("http://127.0.0.1/audio.aac", adts(2), false, false, 0, false, 3);
		helper.enqueueBuffer("http://127.0.0.1/low_2.ts", DecodingTest.class.getResourceAsStream("/hls/low_2.ts").readAllBytes(),
				false, false, 0, true, 4);
		// The seen events were cleared before the second batch, so this waits for a fresh event.
		events.await("1");
		helper.releasePlayer();
	}

	@Test
	public void decoderErrorStopsWithErrorSix() throws Exception {
		VideoPlayerViewHardwareAdvancedTest.Recorder events = new VideoPlayerViewHardwareAdvancedTest.Recorder();
		VideoPlayerViewHardwareAdvanced player = player(events);
		IPlayerCodecHelper helper = helper(player);
		helper.createStreamingMediaPlayer();
		// An empty segment cannot be decoded. No surface is set in this test.
		helper.enqueueBuffer("http://127.0.0.1/broken.ts", new byte[0], false, false, 0, false, 0);
		helper.setPlayingPauseState(true);
		events.await("3");
		// A decoder failure is reported as error code 6.
		assertEquals(6, player.getLastErrorCode());
	}

	@Test
	public void extractorDemuxesATransportStream() throws Exception {
		TSExtractor video = new TSExtractor();
		video.setDataSource(segment());
		assertEquals(2, video.getTrackCount());
		MediaFormat videoFormat = video.selectTrack(TSExtractor.TRACK_VIDEO);
		assertEquals("video/avc", videoFormat.getString(MediaFormat.KEY_MIME));
		assertEquals(160, videoFormat.getInteger(MediaFormat.KEY_WIDTH));
		assertEquals(120, videoFormat.getInteger(MediaFormat.KEY_HEIGHT));
		byte[] sps = videoFormat.getByteBuffer("csd-0").array();
		// csd-0 starts with the 4-byte start code, so index 4 is the NAL header; 0x67 is an SPS.
		assertEquals(0x67, sps[4]);
		NALSPSParser parser = new NALSPSParser();
		parser.parse(sps, sps.length);
		assertEquals(160, parser.getWidth());
		assertEquals(120, parser.getHeight());
		ByteBuffer sample = ByteBuffer.allocate(64 * 1024);
		// Three video samples with times 0, 100000 and 200000. Clearing first resets the buffer's
		// position for each read.
		for (long time = 0; time < 300000; time += 100000) {
			sample.clear();
			assertTrue(video.readSampleData(sample, 0) > 0);
			assertEquals(time, video.getSampleTime());
			video.advance();
		}

		// A new extractor, because the first one has a video track selected and has advanced past
		// several samples.
		TSExtractor audio = new TSExtractor();
		audio.setDataSource(segment());
		MediaFormat audioFormat = audio.selectTrack(TSExtractor.TRACK_AUDIO);
		assertEquals("audio/mp4a-latm", audioFormat.getString(MediaFormat.KEY_MIME));
		assertEquals(22050, audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
		assertEquals(1, audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
		assertArrayEquals(CodecSpecificUtil.buildAudioSpecificConfig(22050, 1), audioFormat.getByteBuffer("csd-0").array());
		sample.clear();
		// More than 7 bytes means the audio sample keeps its ADTS header in front of the payload.
		assertTrue(audio.readSampleData(sample, 0) > 7);
		// an ADTS header: the 12-bit sync word, MPEG-4, no CRC
		assertEquals(0xff, sample.get(0) & 0xff);
		assertEquals(0xf1, sample.get(1) & 0xff);

		// channel configuration 6 is 5.1
		TSExtractor raw = new TSExtractor();
		// Raw ADTS without a transport stream is accepted as a data source as well.
		raw.setDataSource(adts(6));
		assertEquals(6, raw.selectTrack(TSExtractor.TRACK_AUDIO).getInteger(MediaFormat.KEY_CHANNEL_COUNT));
	}

	@Test
	public void codecSpecificData() {
		// 0x12 0x10 splits into bits 00010 0100 0010: object type 2, frequency index 4 (44100), 2
		// channels.
		assertEquals(Pair.create(44100, 2), CodecSpecificUtil.parseAudioSpecificConfig(new byte[] { 0x12, 0x10 }));
		assertEquals(Pair.create(22050, 1), CodecSpecificUtil.parseAudioSpecificConfig(CodecSpecificUtil.buildAudioSpecificConfig(22050, 1)));
		// One byte cannot hold the object type, frequency and channel fields, so the result is
		// null.
		assertNull(CodecSpecificUtil.parseAudioSpecificConfig(new byte[] { 0x12 }));
		// frequency index 15 is an explicit rate, which is not supported
		assertNull(CodecSpecificUtil.parseAudioSpecificConfig(new byte[] { 0x17, (byte) 0x90 }));

		// Units are an AUD at 0, an SPS at 6, a PPS at 14 and an IDR slice at 27, each behind a
		// 4-byte start code.
		byte[] stream = { 0, 0, 0, 1, 0x09, 0x10, 0, 0, 0, 1, 0x67, 1, 2, 3, 0, 0, 0, 1, 0x68, 4, 5, 6, 7, 8, 9, 10, 11,
				0, 0, 0, 1, 0x65, 12, 13 };
		Pair<byte[], byte[]> units = CodecSpecificUtil.getSPSAndPPSNALUnits(stream);
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 0x67, 1, 2, 3 }, units.first);
		// the PPS is cut to 8 bytes
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 0x68, 4, 5, 6 }, units.second);
		// an SPS at offset 0
		assertArrayEquals(units.first, CodecSpecificUtil.getSPSAndPPSNALUnits(Arrays.copyOfRange(stream, 6, stream.length)).first);
		// The start code at offset 6 itself is not counted; the search backwards finds the one at
		// 0.
		assertEquals(0, CodecSpecificUtil.findNalStartCodeReverse(stream, 6));

		// an interlaced SPS: 10 macroblocks wide, 4 pairs of field rows high
		NALSPSParser interlaced = new NALSPSParser();
		interlaced.parse(new byte[] { 0, 0, 0, 1, 0x67, 66, 0, 30, (byte) 0xf8, 0x51, 0 }, 11);
		// 10 macroblocks of 16 give 160. 4 map units times 2 fields times 16 give 128.
		assertEquals(160, interlaced.getWidth());
		assertEquals(128, interlaced.getHeight());
	}

	@Test
	public void bufferManagerIsFirstInFirstOut() {
		BufferManager buffers = new BufferManager();
		// The two buffers differ only in name and in the sixth argument.
		MediaBuffer first = new MediaBuffer(new byte[1], "a.ts", false, false, false, 0, 0, 0);
		MediaBuffer second = new MediaBuffer(new byte[1], "b.ts", false, false, false, 0, 1, 0);
		buffers.enqueueBuffer(first);
		buffers.enqueueBuffer(second);
		assertEquals(2, buffers.getBufferCount());
		assertSame(first, buffers.dequeueBuffer());
		// Dequeuing hands out the head and makes it the playing buffer.
		assertSame(first, buffers.getPlayingBuffer());
		// Clearing empties the queue and drops the playing buffer as well.
		buffers.clearBuffers();
		assertEquals(0, buffers.getBufferCount());
		assertNull(buffers.dequeueBuffer());
		assertNull(buffers.getPlayingBuffer());
	}
}
