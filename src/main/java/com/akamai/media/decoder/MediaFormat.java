package com.akamai.media.decoder;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * A track's format as the TS extractor finds it, turned into the framework's format for the
 * decoder.
 */
public class MediaFormat {
	private final String mMime;
	private final int mMaxInputSize;
	private final int mWidth, mHeight;
	private final int mChannelCount, mSampleRate;
	private final List<byte[]> mInitializationData;

	private MediaFormat(String mime, int maxInputSize, int width, int height, int channelCount, int sampleRate,
			List<byte[]> initializationData) {
		mMime = mime;
		mMaxInputSize = maxInputSize;
		mWidth = width;
		mHeight = height;
		mChannelCount = channelCount;
		mSampleRate = sampleRate;
		mInitializationData = initializationData;
	}

	public static MediaFormat createVideoFormat(String mime, int maxInputSize, int width, int height,
			List<byte[]> initializationData) {
		return new MediaFormat(mime, maxInputSize, width, height, -1, -1, initializationData);
	}

	public static MediaFormat createAudioFormat(String mime, int maxInputSize, int channelCount, int sampleRate,
			List<byte[]> initializationData) {
		return new MediaFormat(mime, maxInputSize, -1, -1, channelCount, sampleRate, initializationData);
	}

	public android.media.MediaFormat getFrameworkMediaFormatV16() {
		android.media.MediaFormat format = mWidth > 0
				? android.media.MediaFormat.createVideoFormat(mMime, mWidth, mHeight)
				: android.media.MediaFormat.createAudioFormat(mMime, mSampleRate, mChannelCount);
		for (int i = 0; mInitializationData != null && i < mInitializationData.size(); i++) {
			format.setByteBuffer("csd-" + i, ByteBuffer.wrap(mInitializationData.get(i)));
		}
		if (mMaxInputSize > 0) {
			format.setInteger(android.media.MediaFormat.KEY_MAX_INPUT_SIZE, mMaxInputSize);
		}
		return format;
	}
}
