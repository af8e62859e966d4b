/*
 * Runs playback through one or two workers, each looping on its own thread: the constructor always
 * adds an audio worker flagged as master, and adds a video worker only when a surface is given.
 * start() spawns the threads, which call doWork while the shared state is playing and sleep 10 ms
 * while paused. enqueueBuffer hands each incoming buffer to every worker whose type matches it.
 * Workers call back here when they start or stop rebuffering and when they finish, and counters
 * held under one lock turn those per-worker events into single calls to the parent. The master
 * audio worker writes masterSampleTime, and the video worker reads it to time its frames.
 */
package com.akamai.media.decoder;

import android.util.Log;
import android.view.Surface;

import com.akamai.media.MediaCodecHelper;

import java.util.ArrayList;

public class MediaEngine {
	//////////////////////////////////////////////////////////////////////////////
	// constants
	//////////////////////////////////////////////////////////////////////////////
	public static final int MEDIA_STATE_PAUSED = 0;
	public static final int MEDIA_STATE_PLAYING = 1;
	//////////////////////////////////////////////////////////////////////////////
	// vars
	//////////////////////////////////////////////////////////////////////////////
	private String TAG = "MediaEngine";
	/**
	 * Playback clock in milliseconds, written by the master worker as it decodes and read by the
	 * video worker; it holds -1 until the first decoded output and again after terminate.
	 */
	public long masterSampleTime = -1;
	//////////////////////////////////////////////////////////////////////////////
	// privates
	//////////////////////////////////////////////////////////////////////////////
	private Object syn = new Object();
	/**
	 * Both flags are volatile because the worker threads read them while other threads set them.
	 */
	private volatile boolean _stop = false;
	private volatile int _state = MEDIA_STATE_PAUSED;
	private MediaCodecHelper _parent;
	/**
	 * Number of workers now rebuffering; it changes only under syn in onStartBuffering and
	 * onEndBuffering.
	 */
	private int _rebufferWorkerCount = 0;
	private int _finishedWorkerCount = 0;
	private ArrayList<IMediaEngineWorker> _workers;
	//////////////////////////////////////////////////////////////////////////////
	// methods
	//////////////////////////////////////////////////////////////////////////////
	public MediaEngine(MediaCodecHelper parent, Surface surface) {
		_parent = parent;

		_workers = new ArrayList<IMediaEngineWorker>();

		// Audio is always the master, so getBufferCount and getPlayingBuffer report the audio
		// queue.
		_workers.add(new MediaEngineAudioWorker(this, true));
		if (surface != null) {
			_workers.add(new MediaEngineVideoWorker(this, false, surface));
		}
	}

	public void start() {
		for (final IMediaEngineWorker worker : _workers) {
			// Each call spawns a new thread for every worker.
			new Thread() {
				public void run() {
					if (worker instanceof MediaEngineVideoWorker) {
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
					}
					else if (worker instanceof MediaEngineAudioWorker) {
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
					}

					// The loop ends when terminate sets _stop. An exception in any worker sets the
					// shared flag too, so every thread stops, and the failing thread reports
					// onError.
					while (!_stop) {
						try {
							if (_state == MEDIA_STATE_PLAYING) {
								worker.doWork();
							}
							else if (_state == MEDIA_STATE_PAUSED) {
								Thread.sleep(10);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
							MediaEngine.this._stop = true;
							_parent.onError();
							return;
						}
					}
					// After the loop ends the state returns to paused, and reset drops the
					// worker's queue and decoder.
					_state = MEDIA_STATE_PAUSED;
					worker.reset();
				}
			}.start();
		}
	}

	public void enqueueBuffer(MediaBuffer buffer) {
		Log.d(TAG, "New buffer enqueued");
		for (IMediaEngineWorker worker : _workers) {
			// An AUDIO_VIDEO buffer goes to both the audio and the video worker, while a DATA
			// buffer goes only to a DATA worker; for example, with no surface a VIDEO buffer
			// reaches no worker.
			if (worker.getBufferType() == MediaBuffer.MEDIA_BUFFER_TYPE_VIDEO && 
				(buffer.getType() == MediaBuffer.MEDIA_BUFFER_TYPE_AUDIO_VIDEO || buffer.getType() == MediaBuffer.MEDIA_BUFFER_TYPE_VIDEO)
			 || worker.getBufferType() == MediaBuffer.MEDIA_BUFFER_TYPE_AUDIO &&
				(buffer.getType() == MediaBuffer.MEDIA_BUFFER_TYPE_AUDIO_VIDEO || buffer.getType() == MediaBuffer.MEDIA_BUFFER_TYPE_AUDIO)
			 || worker.getBufferType() == MediaBuffer.MEDIA_BUFFER_TYPE_DATA &&
				buffer.getType() == MediaBuffer.MEDIA_BUFFER_TYPE_DATA
			) {
				worker.getBufferManager().enqueueBuffer(buffer);
			}
		}
	}

	public int getBufferCount() {
		for (IMediaEngineWorker worker : _workers) {
			if (worker.isMaster()) {
				return worker.getBufferManager().getBufferCount();
			}
		}

		// This value is returned when no worker is master.
		return Integer.MAX_VALUE;
	}

	/**
	 * The buffer the master worker is playing, or null while it plays none.
	 */
	public MediaBuffer getPlayingBuffer() {
		for (IMediaEngineWorker worker : _workers) {
			if (worker.isMaster()) {
				return worker.getBufferManager().getPlayingBuffer();
			}
		}
		return null;
	}

	public void clearBuffers() {
		for (IMediaEngineWorker worker : _workers) {
			// Each worker's reset also empties its own queue and drops or flushes its decoder.
			worker.reset();
		}
	}

	public int getMediaState() {
		return _state;
	}

	public void setMediaState(int state) {
		_state = state;
	}

	public boolean isRebuffering() {
		return _rebufferWorkerCount > 0;
	}

	/**
	 * Only the flag is set here, so each thread exits at its next loop check and then resets its
	 * worker itself.
	 */
	public void terminate() {
		Log.d(TAG, "Terminate");
		this.masterSampleTime = -1;
		this._rebufferWorkerCount = 0;
		this._finishedWorkerCount = 0;
		this._stop = true;
	}

	public int onVideoPropertiesChange(int width, int height, int frameRate, int bitRate) {
		Log.d(TAG, "onVideoPropertiesChange");		
		return _parent.onVideoPropertiesChange(width, height, frameRate, bitRate);
	}

	public int onAudioPropertiesChange(int channels, int sampleRate, int bitRate) {
		Log.d(TAG, "onAudioPropertiesChange");
		return _parent.onAudioPropertiesChange(channels, sampleRate, bitRate);
	}

	public int onStartBuffering() {
		synchronized (syn) {
			// Only the first worker to start rebuffering reaches the parent. For example, when
			// audio and video both run dry, the count goes to 1 and then 2, but onStartBuffering
			// is called once.
			_rebufferWorkerCount++;
			
			if (_rebufferWorkerCount == 1) {
				Log.d(TAG, "onStartBuffering");
				return _parent.onStartBuffering();
			}
			return 0;
		}
	}

	public int onEndBuffering() {
		synchronized (syn) {
			_rebufferWorkerCount--;
			
			// The parent hears about the end only when the last rebuffering worker has its data
			// back.
			if (_rebufferWorkerCount == 0) {
				Log.d(TAG, "onEndBuffering");
				return _parent.onEndBuffering();
			}
			return 0;
		}
	}

	public int onPlaybackFinished() {
		synchronized (syn) {
			_finishedWorkerCount++;

			// Finished fires once every worker has reported, and the count is then cleared for the
			// next playback; with two workers the first call returns 0 and the second calls the
			// parent.
			if (_finishedWorkerCount == _workers.size()) {
				_finishedWorkerCount = 0;
				Log.d(TAG, "onPlaybackFinished");
				return _parent.onPlaybackFinished();
			}
			return 0;
		}
	}
}
