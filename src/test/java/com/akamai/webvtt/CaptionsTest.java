package com.akamai.webvtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.akamai.captioning.CaptioningWrapper;
import com.akamai.captioning.Serialization;
import com.akamai.ccextractor.Subtitle;
import com.akamai.media.HlsTestServer;
import com.akamai.webvtt.captioner.CCTextView;
import com.akamai.webvtt.captioner.CaptionComponent;
import com.akamai.webvtt.captioner.Captioner;
import com.akamai.webvtt.captioner.CueTextElement;
import com.akamai.webvtt.captioner.VisibleCueElement;
import com.akamai.webvtt.captioner.WebVttSegmentsManager;
import com.akamai.webvtt.model.CaptioningSettings;
import com.akamai.webvtt.parser.WebVttCueSettings;
import com.akamai.webvtt.parser.WebVttCueTextTokenizer;
import com.akamai.webvtt.parser.WebVttEndTagTextToken;
import com.akamai.webvtt.parser.WebVttParser;
import com.akamai.webvtt.parser.WebVttStartTagTextToken;
import com.akamai.webvtt.parser.WebVttStringTextToken;
import com.akamai.webvtt.parser.WebVttTimestamp;
import com.akamai.webvtt.parser.WebVttTimestampTagToken;
import com.akamai.webvtt.parser.WebVttTrackCue;
import com.akamai.webvtt.utils.FontInfo;
import com.akamai.webvtt.utils.FontManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CaptionsTest {

	private static void await(Supplier<Boolean> condition) throws InterruptedException {
		// Polls at most 300 times 20 ms, about 6 s, and then asserts once more so a timeout fails
		// the test.
		for (int i = 0; i < 300 && !condition.get(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.get());
	}

	private static String html(Captioner captioner, long ms) {
		StringBuilder text = new StringBuilder();
		// Joins the HTML of every cue visible at the given millisecond.
		ArrayList<VisibleCueElement> cues = captioner.getTextForPosition(ms);
		for (VisibleCueElement cue : cues) {
			for (CueTextElement element : cue.getTextElements()) {
				text.append(element.toHtml());
			}
		}
		return text.toString();
	}

	@Test
	public void captionerShowsTheSelectedRendition() throws Exception {
		HlsTestServer server = new HlsTestServer("captions");
		Captioner captioner = new Captioner();
		assertTrue(captioner.processMainList(server.url("master.m3u8")));
		assertEquals("[English, Espanol]", captioner.getLanguages().toString());
		captioner.selectDefaultLanguage();
		assertEquals("English", captioner.getCurrentLanguage());
		// Segments arrive in the background, so wait before the exact checks.
		await(() -> html(captioner, 12000).length() > 0);
		assertEquals("Second segment", html(captioner, 12000));
		assertEquals("<b>Hello</b> <i>big</i> <u>world</u>", html(captioner, 2000));
		// a timestamped part is shown from its time on
		assertEquals("Fish & chips ", html(captioner, 6000));
		assertEquals("Fish & chips later", html(captioner, 8000));
		// 4000 ms falls between cues, so nothing shows.
		assertEquals("", html(captioner, 4000));

		assertTrue(captioner.selectLanguage("Espanol"));
		await(() -> html(captioner, 2000).equals("Hola"));
		// An unknown language is refused with false.
		assertFalse(captioner.selectLanguage("Deutsch"));
		captioner.stop();
		server.stop();
	}

	@Test
	public void encryptedSegmentsAreDecrypted() throws Exception {
		HlsTestServer server = new HlsTestServer("captions");
		byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// no IV given: the segment's media sequence number is the IV
		byte[] iv = new byte[16];
		// The media sequence is 4, so the IV is 4 in its last byte, big-endian over 16 bytes.
		iv[15] = 4;
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		server.files.put("/sub/secret.vtt", cipher.doFinal("WEBVTT\n\n00:01.000 --> 00:03.000\nSecret\n".getBytes(StandardCharsets.UTF_8)));
		// a given IV is hex after "0x"
		iv[0] = 0x7f;
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		server.files.put("/sub/secret2.vtt", cipher.doFinal("WEBVTT\n\n00:11.000 --> 00:13.000\nSecret two\n".getBytes(StandardCharsets.UTF_8)));
		server.files.put("/sub/clear.vtt", "WEBVTT\n\n00:21.000 --> 00:23.000\nClear\n".getBytes(StandardCharsets.UTF_8));
		server.files.put("/key.bin", key);
		// "/key.bin" resolves from the host root and "key.bin" from /sub/, so the key is served at
		// both paths.
		server.files.put("/sub/key.bin", key);
		// key URIs are quoted, one from the host root and one relative to the playlist; METHOD=NONE ends encryption
		server.files.put("/sub/secret.m3u8", ("#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:4\n#EXT-X-KEY:METHOD=AES-128,URI=\"/key.bin\"\n"
				+ "#EXTINF:10.0,\nsecret.vtt\n#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\",IV=0x7f000000000000000000000000000004\n"
				+ "#EXTINF:10.0,\nsecret2.vtt\n#EXT-X-KEY:METHOD=NONE\n#EXTINF:10.0,\nclear.vtt\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
		WebVttSegmentsManager manager = new WebVttSegmentsManager(server.url("sub/secret.m3u8"), null);
		manager.start();
		// Each segment holds one cue, at 1-3 s, 11-13 s and 21-23 s. A cue at each time proves
		// both keys and the clear segment were read.
		await(() -> manager.getTrackCues(2000).size() == 1);
		await(() -> manager.getTrackCues(12000).size() == 1);
		await(() -> manager.getTrackCues(22000).size() == 1);
		manager.stop();
		server.stop();
	}

	private static String livePlaylist(int sequence, String... segments) {
		// No ENDLIST, so the manager treats the list as live and reloads it.
		StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n");
		for (String segment : segments) {
			playlist.append("#EXTINF:10.0,\n").append(segment).append('\n');
		}
		return playlist.toString();
	}

	@Test
	public void liveReloadDropsTheSegmentsThatLeft() throws Exception {
		HlsTestServer server = new HlsTestServer("captions");
		for (int i = 0; i < 3; i++) {
			// Cue i runs from second i1 to i9; for example, i = 1 gives 00:00:11.000 to
			// 00:00:19.000.
			server.files.put("/live_" + i + ".vtt", ("WEBVTT\n\n00:00:" + i + "1.000 --> 00:00:" + i + "9.000\nPart " + i + "\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		server.files.put("/live.m3u8", livePlaylist(0, "live_0.vtt", "live_1.vtt").getBytes(StandardCharsets.UTF_8));
		WebVttSegmentsManager manager = new WebVttSegmentsManager(server.url("live.m3u8"), null);
		manager.start();
		// 15000 ms lies in live_1 and 5000 ms in live_0.
		await(() -> manager.getTrackCues(15000).size() == 1);
		assertEquals(1, manager.getTrackCues(5000).size());

		// Sequence 1 drops live_0 and adds live_2.
		server.files.put("/live.m3u8", livePlaylist(1, "live_1.vtt", "live_2.vtt").getBytes(StandardCharsets.UTF_8));
		// the playlist is reloaded five seconds on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		await(() -> manager.getTrackCues(25000).size() == 1);
		// The cues of a segment that left the playlist are removed, not kept.
		await(() -> manager.getTrackCues(5000).isEmpty());
		manager.stop();
		server.stop();
	}

	@Test
	public void parserReadsCuesWithSettingsAndTags() throws Exception {
		WebVttParser parser = new WebVttParser();
		assertTrue(parser.parseWebVttFile("en_0.vtt", CaptionsTest.class.getResourceAsStream("/captions/en_0.vtt").readAllBytes()));
		List<WebVttTrackCue> cues = parser.getCues();
		assertEquals(2, cues.size());
		WebVttTrackCue first = cues.get(0);
		assertEquals("1", first.getCueIdentifier());
		assertEquals(1000, first.getCueTimings().getStartTime().getMilliseconds());
		assertEquals(4000, first.getCueTimings().getEndTime().getMilliseconds());
		WebVttCueSettings settings = first.getCueSettings();
		assertEquals(WebVttCueSettings.Alignment.START, settings.getAlignment());
		assertEquals(10, settings.getLinePosition().getPosition());
		// False here means the line value is a percentage, not a line number.
		assertFalse(settings.getLinePosition().isSnapToLine());
		assertEquals(20, settings.getTextPosition());
		assertEquals(50, settings.getSize());
		// Each cue keeps the name passed to parseWebVttFile.
		assertEquals("en_0.vtt", first.getSegmentUrl());
		// A file without the WEBVTT header is rejected.
		assertFalse(parser.parseWebVttFile("bad.vtt", "NOT VTT\n".getBytes(StandardCharsets.UTF_8)));
		// a block of one line before a blank one is skipped alone
		assertTrue(parser.parseWebVttFile("note.vtt", "WEBVTT\n\nNOTE x\n\n00:01.000 --> 00:02.000\nA\n".getBytes(StandardCharsets.UTF_8)));
		assertEquals(1, parser.getCues().size());
	}

	@Test
	public void timestamps() {
		// 1 h, 2 min and 3.456 s: 3600000 + 120000 + 3000 + 456 = 3723456.
		assertEquals(3723456, WebVttTimestamp.fromString("01:02:03.456").getMilliseconds());
		assertEquals(123456, WebVttTimestamp.fromString("02:03.456").getMilliseconds());
		// Hours may have more than two digits.
		assertEquals(360000000L, WebVttTimestamp.fromString("100:00:00.000").getMilliseconds());
		// Seconds must be below 60.
		assertNull(WebVttTimestamp.fromString("00:60.000"));
		// The fraction must be exactly three digits after a dot.
		assertNull(WebVttTimestamp.fromString("00:01.45"));
		assertNull(WebVttTimestamp.fromString("00:01,450"));
		assertNull(WebVttTimestamp.fromString("x"));
		// 600 h is 2160000000 ms, above Integer.MAX_VALUE (2147483647), so milliseconds must be
		// held in a long.
		assertEquals(2160000000L, WebVttTimestamp.fromString("600:00:00.000").getMilliseconds());
		// A trailing separator with nothing after it is rejected.
		assertNull(WebVttTimestamp.fromString("00:01."));
		assertNull(WebVttTimestamp.fromString("01:02:"));
	}

	@Test
	public void cueTextTokens() {
		WebVttCueTextTokenizer tokenizer = new WebVttCueTextTokenizer("a &lt;&amp;&gt; <c.loud.red>x</c><v Bob>y<00:01.000>");
		// The entities &lt; &amp; &gt; are decoded to < & >, and the text runs up to the next tag.
		assertEquals("a <&> ", ((WebVttStringTextToken) tokenizer.getNextToken()).getData());
		WebVttStartTagTextToken c = (WebVttStartTagTextToken) tokenizer.getNextToken();
		assertEquals("c", c.getName());
		// Classes follow the tag name, one after each dot.
		assertEquals("[loud, red]", c.getClasses().toString());
		assertEquals("x", ((WebVttStringTextToken) tokenizer.getNextToken()).getData());
		assertEquals("c", ((WebVttEndTagTextToken) tokenizer.getNextToken()).getName());
		WebVttStartTagTextToken voice = (WebVttStartTagTextToken) tokenizer.getNextToken();
		assertEquals("v", voice.getName());
		// The annotation is the text after the space in the tag.
		assertEquals("Bob", voice.getAnnotation());
		assertEquals("y", ((WebVttStringTextToken) tokenizer.getNextToken()).getData());
		assertEquals("00:01.000", ((WebVttTimestampTagToken) tokenizer.getNextToken()).getTimestampString());
	}

	@Test
	public void settingsAreKeptInThePreferences() {
		CaptioningSettings settings = new CaptioningSettings(RuntimeEnvironment.getApplication());
		settings.CommitFontSize(20);
		settings.CommitScreenPosition(CaptioningSettings.CC_SETTINGS_SCREEN_POSITION_BOTTOM);
		settings.CommitAnimationMode(CaptioningSettings.CC_SETTINGS_SCROLLING_PAINT_ON);
		settings.CommitWindowColor(Color.RED);
		// A second instance reads the values back from the shared preferences.
		CaptioningSettings again = new CaptioningSettings(RuntimeEnvironment.getApplication());
		assertEquals(20, again.GetFontSize());
		// The bottom position reads back as 4 and paint-on scrolling as 1.
		assertEquals(4, again.GetSubtitlesPosition());
		assertEquals(1, again.GetScrollingType());
		again.CommitPresetOptionsAsDefault(CaptioningSettings.PRESET_NO_BACKGROUND_BLUE_TEXT);
		// The preset was committed through the other instance, and this one still sees it, so the
		// getters read the preferences on each call.
		assertEquals(0, settings.GetBackgroundColor());
		assertEquals(CaptioningSettings.BLUE_COLOR_FROM_RES, settings.GetFontColor());
		assertEquals(3, settings.GetSubtitlesTextStyle());
		// The preset also puts the window colour back to its default, replacing the red committed
		// above.
		assertEquals(CaptioningSettings.CC_SETTINGS_DEFAULT_WINDOW_COLOR, settings.GetWindowColor());
		// a chosen preset overrides the stored colours
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(CaptioningSettings.CC_SETTINGS_PRESET_ROOT_NODE, CaptioningSettings.CC_SETTINGS_PRESET_BLACK_BACKGROUND_YELLOW_TEXT).commit();
		assertEquals(Color.YELLOW, settings.GetSelectedPresent().mTextColor);
		assertEquals(Color.BLACK, settings.GetSelectedPresent().mBackGroundColor);
		assertTrue(settings.IsPresentSelected());
	}

	@Test
	public void fontsListTheAssetFonts() {
		List<FontInfo> fonts = FontManager.enumerateStandardFonts(RuntimeEnvironment.getApplication());
		// Exactly one font is expected in the test assets.
		assertEquals(1, fonts.size());
		assertEquals("avalon-medium-webfont", fonts.get(0).name);
	}

	@Test
	public void typewriterRevealsACharacterEvery20Ms() {
		CCTextView view = new CCTextView(RuntimeEnvironment.getApplication());
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setTypewriterText("Hello");
		// The first character shows at once.
		assertEquals("H", view.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		view.onDraw(new Canvas());
		assertEquals("Hel", view.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		view.onDraw(new Canvas());
		// After the extra 200 ms all five characters show.
		assertEquals("Hello", view.getText().toString());
	}

	private static byte[] record(int start, int end, String text) {
		// A record is 520 little-endian bytes: start ms, end ms, then UTF-8 text padded with
		// zeros.
		ByteBuffer record = ByteBuffer.allocate(520).order(ByteOrder.LITTLE_ENDIAN);
		record.putInt(start).putInt(end).put(text.getBytes(StandardCharsets.UTF_8));
		return record.array();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void captions608ShowOnceAtTheirPosition() throws Exception {
		Subtitle subtitle = Serialization.deserialize(record(1000, 3000, "Caption one"), 0, 520);
		assertEquals("Caption one", subtitle.GetText());
		assertEquals(1000, subtitle.GetStartTimeMS());
		// The URL ties the subtitle to the segment it belongs to.
		subtitle.SetSegmentUrl("seg.ts");
		// an all-zero text field is no text; records follow each other every 520 bytes
		byte[] two = new byte[1040];
		System.arraycopy(record(5000, 6000, "Two"), 0, two, 520, 520);
		assertEquals(new Subtitle().GetText(), Serialization.deserialize(two, 0, 520).GetText());
		assertEquals("Two", Serialization.deserialize(two, 520, 520).GetText());
		assertEquals(6000, Serialization.deserialize(two, 520, 520).GetEndTimeMS());

		CaptionComponent component = new CaptionComponent(RuntimeEnvironment.getApplication(), 0);
		CaptioningWrapper wrapper = new CaptioningWrapper(component);
		Field subtitles = CaptioningWrapper.class.getDeclaredField("mSubtitles");
		subtitles.setAccessible(true);
		((List<Subtitle>) subtitles.get(wrapper)).add(subtitle);
		CCTextView text = (CCTextView) component.getChildAt(0);

		wrapper.onPlayerExtendedEvent(2, "seg.ts", 1000);
		wrapper.onPlayerExtendedEvent(2, "other.ts", 1500);
		shadowOf(Looper.getMainLooper()).idle();
		// The time is inside the cue, but the last event came from another segment, so nothing
		// shows.
		assertEquals(View.INVISIBLE, text.getVisibility());
		wrapper.onPlayerExtendedEvent(2, "seg.ts", 1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, text.getVisibility());
		// Only the first character shows, as the text is typed out.
		assertEquals("C", text.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// 1500 ms were left before the cue's end at 3000 ms, so 2000 ms later it is hidden.
		assertEquals(View.INVISIBLE, text.getVisibility());
		// shown once: the cue is gone
		wrapper.onPlayerExtendedEvent(2, "seg.ts", 1600);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, text.getVisibility());
	}
}
