package com.akamai.media;

/**
 * One variant's bitrate for the selector. Each step down from a variant raises its reliability
 * count, and an up-switch to it is granted only once the requests outnumber that count.
 */
public class BitrateInfo {
	private final int mBitrate;
	private final boolean mAudioOnly;
	private int mReliability = 0;
	private int mSwitchRequests = 0;

	public BitrateInfo(int bitrate, boolean audioOnly) {
		mBitrate = bitrate;
		mAudioOnly = audioOnly;
	}

	public int getBitrate() {
		return mBitrate;
	}

	public boolean isAudioOnly() {
		return mAudioOnly;
	}

	public void increaseReliability() {
		mReliability++;
	}

	public boolean switchRequested() {
		// With reliability 2, the first two requests are refused and the third is granted. The
		// count then starts over, while reliability stays raised.
		if (++mSwitchRequests > mReliability) {
			mSwitchRequests = 0;
			return true;
		}
		return false;
	}
}
