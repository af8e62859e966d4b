/*
 * Adapts the player's codec-helper calls onto a MediaEngine that runs in Java, and relays engine
 * events to a listener. createStreamingMediaPlayer builds and starts the engine once, using
 * whatever surface setSurface stored before it. After that, enqueueBuffer, the play/pause, clear
 * and position calls go to the engine, and each one does nothing or returns a fallback while no
 * engine exists. The engine gets this object, and its property, buffering, finish and error events
 * pass through the on* methods to the stored listener. releasePlayer ends the engine so a later
 * create call can build a new one.
 */
package com.akamai.media;

import android.util.Log;
import android.view.Surface;

import com.akamai.media.decoder.MediaBuffer;
import com.akamai.media.decoder.MediaEngine;
import com.akamai.media.hls.PlayingSegmentInfo;

public class MediaCodecHelper implements IPlayerCodecHelper {
    private final String TAG = "MediaCodecHelper";

    /**
     * Null until setOnStreamPropertiesChange runs or after close; every on* method checks it
     * first, so events with no listener are dropped.
     */
    private IStreamPropertiesChange mEventsListener;
    private Surface _surface;

    private MediaEngine _mediaEngine;

    private int _lastQualityIndex;

    public MediaCodecHelper() {
        _lastQualityIndex = 0;
    }

    public void initEventCallbacks() {
        Log.d(TAG, "initEventCallbacks");
    }

    public boolean initNativeEngine() {
        Log.d(TAG, "initNativeEngine");
        return true;
    }

    public void setOnStreamPropertiesChange(IStreamPropertiesChange listener) {
        Log.d(TAG, "setOnStreamPropertiesChange");
        mEventsListener = listener;
    }

    public void setSurface(Surface surface) {
        Log.d(TAG, "setSurface");
        _surface = surface;
    }

    public boolean createStreamingMediaPlayer() {
        Log.d(TAG, "createStreamingMediaPlayer");

        // The engine takes the surface only here, so a surface set after creation never reaches
        // the running engine; repeated calls keep the first engine.
        if (_mediaEngine == null) {
            _mediaEngine = new MediaEngine(this, _surface);
            _mediaEngine.start();
        }

        return true;
    }

    public int getBufferInQueue() {
        // With no engine this reports the largest possible count, not zero.
        return (_mediaEngine != null ? _mediaEngine.getBufferCount() : Integer.MAX_VALUE);
    }

    public void setPlayingPauseState(boolean play) {
        Log.d(TAG, "setPlayingPauseState: " + play);

        if (_mediaEngine != null) {
            _mediaEngine.setMediaState(play ? MediaEngine.MEDIA_STATE_PLAYING : MediaEngine.MEDIA_STATE_PAUSED);
        }
    }

    /**
     * Always returns true, even when no engine exists and the data is dropped; each call wraps the
     * bytes as one combined audio/video buffer.
     */
    public boolean enqueueBuffer(String segmentName, byte[] audioData,
                                 boolean audioDiscontinuity, boolean audioNewCodec,
                                 int qualityIndex, boolean isEndOfStream, int currentTime) {

        Log.d(TAG, "enqueueBuffer: " + segmentName);

        if (_mediaEngine != null) {
            _mediaEngine.enqueueBuffer(new MediaBuffer(audioData, segmentName,
                    audioDiscontinuity, audioNewCodec, isEndOfStream,
                    MediaBuffer.MEDIA_BUFFER_TYPE_AUDIO_VIDEO, currentTime, qualityIndex));
        }

        return true;
    }

    public long getTimePosition() {
        return (_mediaEngine != null ? _mediaEngine.masterSampleTime : 0);
    }

    public void clearBuffer() {
        Log.d(TAG, "clearBuffer");

        if (_mediaEngine != null) {
            // The engine is paused before its queue is emptied, so playback must be resumed
            // through setPlayingPauseState afterwards.
            _mediaEngine.setMediaState(MediaEngine.MEDIA_STATE_PAUSED);
            _mediaEngine.clearBuffers();
        }
    }

    /**
     * Returns -1 and leaves playingSegmentInfo unchanged when there is no engine or nothing is
     * playing; otherwise it fills the segment path and offset and returns 0.
     */
    public int getCurrentPosition(PlayingSegmentInfo playingSegmentInfo) {
        MediaBuffer playing = (_mediaEngine != null ? _mediaEngine.getPlayingBuffer() : null);
        if (playing == null) {
            return -1;
        }
        playingSegmentInfo.path = playing.getSegmentUrl();
        playingSegmentInfo.offset = playing.getSegmentPosition();
        return 0;
    }

    /**
     * Gives the bitRate from the latest onVideoPropertiesChange, or 0 before any such event.
     */
    public int getBitrateOfLastSegmentPushed() {
        return _lastQualityIndex;
    }

    public boolean isRebuffering() {
        Log.d(TAG, "isRebuffering");
        return _mediaEngine != null && _mediaEngine.isRebuffering();
    }

    @Override
    public boolean isResettingTimestamps() {
        return true;
    }

    public boolean isAudioOnly() {
        Log.d(TAG, "isAudioOnly");
        // Audio-only mode depends only on whether a surface was set.
        return _surface == null;
    }

    public boolean isSurfaceAvailable() {
        Log.d(TAG, "isSurfaceAvailable");
        return _surface != null;
    }

    public void releasePlayer() {
        Log.d(TAG, "releasePlayer");

        if (_mediaEngine != null) {
            _mediaEngine.terminate();
            // Clearing the field lets createStreamingMediaPlayer start a fresh engine later.
            _mediaEngine = null;
        }
    }

    public void shutdownNativeMediaEngine() {
        Log.d(TAG, "shutdownNativeMediaEngine");
    }

    public void close() {
        Log.d(TAG, "close");

        // Only the listener is dropped; a running engine keeps going until releasePlayer.
        mEventsListener = null;
    }

    // listener callbacks
    public int onVideoPropertiesChange(int width, int height, int pts, int bitRate) {
        Log.d(TAG, "onVideoPropertiesChange");

        if (mEventsListener != null)
            mEventsListener.onVideoPropertiesChange(width, height, pts, bitRate);

        _lastQualityIndex = bitRate;

        return 0;
    }

    public int onAudioPropertiesChange(int channelCount, int sampleRate, int bitRate) {
        Log.d(TAG, "onAudioPropertiesChange");

        if (mEventsListener != null)
            mEventsListener.onAudioPropertiesChange(channelCount, sampleRate, bitRate);

        return 0;
    }

    public int onStartBuffering() {
        Log.d(TAG, "onStartBuffering");

        if (mEventsListener != null)
            mEventsListener.onStartBuffering();

        return 0;
    }

    public int onEndBuffering() {
        Log.d(TAG, "onEndBuffering");

        if (mEventsListener != null)
            mEventsListener.onEndBuffering();

        return 0;
    }

    public int onPlaybackFinished() {
        Log.d(TAG, "onPlaybackFinished");

        if (mEventsListener != null)
            mEventsListener.onPlaybackFinished();

        return 0;
    }

    public int onError() {
        Log.d(TAG, "onError");

        if (mEventsListener != null)
            mEventsListener.onError();

        return 0;
    }
}
