/*
 * Binds the codec-helper interface to a native library. The static block loads the library when
 * the class is first used. If loading fails, the error is printed and ignored, so the class still
 * loads but calls to its native methods throw UnsatisfiedLinkError. All playback work happens
 * through the native methods. Java keeps only the listener, and the on* callbacks forward to it
 * when it is set.
 */
package com.akamai.media;

import android.view.Surface;

import com.akamai.media.hls.PlayingSegmentInfo;

class NativeMediaPlayerHelper implements  IPlayerCodecHelper {
    static {
        // Load the entire NDK Module
        try {
            System.loadLibrary("androidsdk-native");
        } catch (UnsatisfiedLinkError e) {
            // The failure is only logged, so the missing library shows up later, at the first
            // native call.
            e.printStackTrace();
        }
    }

    private IStreamPropertiesChange mEventsListener;

    public native void initEventCallbacks();
    public native boolean initNativeEngine();
    public void setOnStreamPropertiesChange(IStreamPropertiesChange listener) {
        mEventsListener = listener;
    }
    public native void setSurface(Surface surface);
    public native boolean createStreamingMediaPlayer();
    public native int getBufferInQueue();
    public native void setPlayingPauseState(boolean play);
    public native boolean enqueueBuffer(String fileName, byte[] audioData,
                 boolean audioDiscontinuity, boolean audioNewCodec,
                 int qualityIndex, boolean isEndOfStream, int currentBitrate);
    public native long getTimePosition();
    public native void clearBuffer();
    public native int getCurrentPosition(PlayingSegmentInfo playingSegmentInfo);
    public native int getBitrateOfLastSegmentPushed();
    public native boolean isRebuffering();
    public native boolean isAudioOnly();
    public native boolean isSurfaceAvailable();
    public native void releasePlayer();
    public native void shutdownNativeMediaEngine();

    /**
     * Fixed at false, unlike MediaCodecHelper, which reports true.
     */
    public boolean isResettingTimestamps() {
        return false;
    }

    /**
     * Only the listener is cleared; native resources stay until releasePlayer or
     * shutdownNativeMediaEngine.
     */
    public void close() {
        mEventsListener = null;
    }

    // listener callbacks
    public int onVideoPropertiesChange (int width, int height, int pts, int bitRate ) {
        // Each callback ignores the event when no listener is set and always returns 0.
        if (mEventsListener != null) mEventsListener.onVideoPropertiesChange(width, height, pts, bitRate);

        return 0;
    }
    public int onAudioPropertiesChange ( int channelCount, int sampleRate, int bitRate ) {
        if (mEventsListener != null) mEventsListener.onAudioPropertiesChange(channelCount, sampleRate, bitRate);

        return 0;
    }
    public int onStartBuffering() {
        if (mEventsListener != null) mEventsListener.onStartBuffering();

        return 0;
    }
    public int onEndBuffering() {
        if (mEventsListener != null) mEventsListener.onEndBuffering();

        return 0;
    }
    public int onPlaybackFinished() {
        if (mEventsListener != null) mEventsListener.onPlaybackFinished();

        return 0;
    }
}
