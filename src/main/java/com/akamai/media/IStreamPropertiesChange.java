package com.akamai.media;

/**
 * What the codec helper reports about the stream being decoded.
 */
public interface IStreamPropertiesChange {
	public int onVideoPropertiesChange(int width, int height, int frameRate, int bitRate);

	public int onAudioPropertiesChange(int channels, int sampleRate, int bitRate);

	/**
	 * Buffering is reported as a start and an end, not as a state flag.
	 */
	public int onStartBuffering();

	public int onEndBuffering();

	public int onPlaybackFinished();

	public int onError();
}
