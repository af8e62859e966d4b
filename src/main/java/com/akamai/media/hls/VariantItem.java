package com.akamai.media.hls;

/**
 * One variant of a master playlist; variants sort by bitrate, lowest first.
 */
public class VariantItem implements Comparable<VariantItem> {
	private final int mBitrate;
	private final int mWidth;
	private final int mHeight;
	private final String mVideoCodec;
	private final String mVideoProfile;
	private final String mAudioCodec;

	public VariantItem(int bandwidth, int width, int height, String videoCodec, String videoProfile, String audioCodec) {
		mBitrate = bandwidth;
		mWidth = width;
		mHeight = height;
		// Missing codec strings become empty, so the getters and toString never return null for
		// them.
		mVideoCodec = videoCodec == null ? "" : videoCodec;
		mVideoProfile = videoProfile == null ? "" : videoProfile;
		mAudioCodec = audioCodec == null ? "" : audioCodec;
	}

	public int getBitrate() {
		return mBitrate;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public String getVideoCodec() {
		return mVideoCodec;
	}

	public String getVideoProfile() {
		return mVideoProfile;
	}

	@Override
	public int compareTo(VariantItem other) {
		// Integer.compare cannot overflow the way subtracting two large bitrates can. Equal
		// bitrates compare equal even when size or codecs differ, so a sort keeps their input
		// order.
		return Integer.compare(mBitrate, other.mBitrate);
	}

	@Override
	public String toString() {
		return mBitrate + " bps " + mWidth + "x" + mHeight + " " + mVideoCodec + " " + mVideoProfile + " " + mAudioCodec;
	}
}
