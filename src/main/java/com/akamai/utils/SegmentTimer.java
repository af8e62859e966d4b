package com.akamai.utils;

import com.akamai.media.VideoPlayerView;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SegmentTimer {
	/**
	 * A negative duration means the timer never finishes and getRemainingTime() returns -1.
	 */
	public static final int INFINITY = -1;
	public static final int DEFAULT_TICK = 500;

	private long mDuration = 0;
	private int mElapsedTime = 0;
	private ScheduledExecutorService mExecService = Executors.newSingleThreadScheduledExecutor();
	private Future<?> mFuture = null;
	
	private long mInterval = 0;
	private volatile boolean mIsRunning = false;
	private VideoPlayerView mParentVideoPlayerView = null;
	private String mCurrentSegmentUrl = "";

	public SegmentTimer(VideoPlayerView parent) {
		mParentVideoPlayerView = parent;
		mInterval = DEFAULT_TICK;
		mDuration = INFINITY;
		mElapsedTime = 0;
	}

	public SegmentTimer(VideoPlayerView parent, long interval, long duration) {
		mParentVideoPlayerView = parent;
		mInterval = interval;
		mDuration = duration;
		mElapsedTime = 0;
	}

	public void cancel() {
		pause();
		mElapsedTime = 0;
	}
	
	/**
	 * Cancels the timer and ends its thread; the timer is not started again.
	 */
	public void release() {
		cancel();
		mExecService.shutdown();
	}

	public long getElapsedTime() {
		return mElapsedTime;
	}
	
	public long getRemainingTime() {
		// Elapsed time can pass the duration by up to one interval, making this negative.
		return mDuration < 0 ? -1 : (mDuration - mElapsedTime);
	}

	public boolean isRunning() {
		return mIsRunning;
	}

	protected void onFinish() {
		// empty implementation, subclasses to override
	}

	protected void onTick() {
		// reports segment progress to the parent view, subclasses may override
		mParentVideoPlayerView.onSegmentProgress(mCurrentSegmentUrl, mElapsedTime);
	}

	public void pause() {
		if(mIsRunning) {
			// cancel(false) lets a tick already running complete.
			mFuture.cancel(false);
			mIsRunning = false;
		}
	}
	
	public void restart(String segmentUrl) {
		start(segmentUrl);
	}
	
	public void resume() {
		start(mCurrentSegmentUrl);
	}
	
	public void start(String segmentUrl) {
		// Every start resets elapsed time and schedules a new task on the single shared executor.
		mElapsedTime = 0;
		mIsRunning = true;
		mFuture = mExecService.scheduleWithFixedDelay(new Runnable(){
			@Override
			public void run() {
				// retrieve the currently playing segmentUrl, if the value differs from 
				// the current timer's we reset the timer
				String currentSegmentUrl = mParentVideoPlayerView.getCurrentSegmentUrl();
				// When the view reports a new non-empty segment URL, this task is cancelled and a
				// fresh one started with zero elapsed time, which ticks at once in place of this one.
				if(!currentSegmentUrl.equals("") && !currentSegmentUrl.equalsIgnoreCase(mCurrentSegmentUrl)) {
					mCurrentSegmentUrl = currentSegmentUrl;
					cancel();
					restart(currentSegmentUrl);
					return;
				} 
				
				if(mParentVideoPlayerView.isPlaying()) {
					onTick();
					// Time only advances while the player is playing, so paused time is not
					// counted.
					mElapsedTime += mInterval; 
					if(mDuration > 0 && mElapsedTime >= mDuration) {
						onFinish();
						mFuture.cancel(false);
						mIsRunning = false;
					}
				}				
			}
		}, 0, mInterval, TimeUnit.MILLISECONDS);
	}
}
