package com.akamai.media.decoder;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * A track's format as the TS extractor finds it, turned into the framework's format for the
 * decoder.
 */
public class MediaFormat {
	private final String _mime;
	private final int _maxInputSize;
	private final int _width, _height;
	private final int _channelCount, _sampleRate;
	private final List<byte[]> _initializationData;

	private MediaFormat(String mime, int maxInputSize, int width, int height, int channelCount, int sampleRate,
			List<byte[]> initializationData) {
		_mime = mime;
		_maxInputSize = maxInputSize;
		_width = width;
		_height = height;
		_channelCount = channelCount;
		_sampleRate = sampleRate;
		_initializationData = initializationData;
	}

	public static MediaFormat createVideoFormat(String mime, int maxInputSize, int width, int height,
			List<byte[]> initializationData) {
		// -1 marks the audio fields as unused in a video format.
		return new MediaFormat(mime, maxInputSize, width, height, -1, -1, initializationData);
	}

	public static MediaFormat createAudioFormat(String mime, int maxInputSize, int channelCount, int sampleRate,
			List<byte[]> initializationData) {
		return new MediaFormat(mime, maxInputSize, -1, -1, channelCount, sampleRate, initializationData);
	}

	public android.media.MediaFormat getFrameworkMediaFormatV16() {
		// A positive width is what makes this a video format; audio formats carry -1 here.
		android.media.MediaFormat format = _width > 0
				? android.media.MediaFormat.createVideoFormat(_mime, _width, _height)
				: android.media.MediaFormat.createAudioFormat(_mime, _sampleRate, _channelCount);
		// Each initialization buffer goes under its list index: two buffers become "csd-0" and
		// "csd-1", in list order. The arrays are wrapped, not copied, so later changes to them
		// show in the format.
		for (int i = 0; _initializationData != null && i < _initializationData.size(); i++) {
			format.setByteBuffer("csd-" + i, ByteBuffer.wrap(_initializationData.get(i)));
		}
		// Zero or -1 leaves the decoder's own input size in place.
		if (_maxInputSize > 0) {
			format.setInteger(android.media.MediaFormat.KEY_MAX_INPUT_SIZE, _maxInputSize);
		}
		return format;
	}
}
