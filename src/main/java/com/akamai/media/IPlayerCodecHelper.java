package com.akamai.media;

import android.view.Surface;

import com.akamai.media.hls.PlayingSegmentInfo;

/**
 * Bridge between the Java player and a native media engine; the on* methods return int status
 * values to the native side.
 */
public interface IPlayerCodecHelper {
	/**
	 * Queues one downloaded segment with its URL, discontinuity and failure flags, bitrate, wrap
	 * flag and segment number.
	 */
	public boolean enqueueBuffer(String url, byte[] video, boolean isDiscontinuity, boolean markDownloadFailEvent, int playingSegmentBitrate, boolean wrap, int segmentNumber);

	public boolean isSurfaceAvailable();
	public boolean createStreamingMediaPlayer();
	public void initEventCallbacks();
	public boolean initNativeEngine();
	public void close();
	public void clearBuffer();
	public int getBufferInQueue();
	public void setSurface(Surface surface);
	/**
	 * Fills outSegment with the segment now playing and returns the playback position.
	 */
	public int getCurrentPosition(PlayingSegmentInfo outSegment);
	public void shutdownNativeMediaEngine();
	public void releasePlayer();
	void setOnStreamPropertiesChange(IStreamPropertiesChange listener);
	public int onStartBuffering();
	public int onEndBuffering();
	public int onPlaybackFinished();
	public boolean isAudioOnly();
	
	public void setPlayingPauseState(boolean play);

    public int onVideoPropertiesChange(int newVidHeight, int newVidWidth, int newVidDuration, int videoPeelFactor);
    public int onAudioPropertiesChange(int sampleRate, int channels, int pcmFormat);
    
	public long getTimePosition();

	public boolean isRebuffering();

    public boolean isResettingTimestamps();

    int getBitrateOfLastSegmentPushed();
}
