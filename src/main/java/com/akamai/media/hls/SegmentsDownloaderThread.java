/*
 * Periodically downloads an HLS playlist through HttpDownloader and passes its text to
 * SegmentsDownloader to parse. run polls every 200 ms until mReloadTime is reached, then calls
 * reloadPlaylist, which retries the download, can switch primary and backup streams, and sets the
 * next reload time from the last segment duration. Once the playlist reports itself complete, the
 * thread waits for the remaining segments and exits. Other threads stop it through stopThread and
 * request stream switches through forcePrimaryBackupSwitch.
 */
package com.akamai.media.hls;

import android.text.format.Time;
import android.util.Log;

import com.akamai.utils.LogManager;

public class SegmentsDownloaderThread extends Thread {
	private static final String TAG = "Android SDK HW - SegmentsDownloaderThread";
	private final int MAX_DOWNLOAD_RETRIES = 40;

	private boolean mForcePlaylistSwitch = false;
	private HttpDownloader 	mHttpLoader;
	private SegmentsDownloader mSegmentsDownloader;
	
	private Time mReloadTime = null;
    private Time mLastFailoverTime = null;
	private int mUnchangedCount = 0;
	private int mStreamDuration = 0;
	private int mLastSegmentDuration = 0;
	private long mNumberOfBytesDownloaded = 0;
	
	private volatile boolean mStop;
    
	public SegmentsDownloaderThread(SegmentsDownloader segmentsDownloader) {
		mSegmentsDownloader = segmentsDownloader;
		mStop = false;
		mReloadTime = new Time();
		mHttpLoader = new HttpDownloader();
	}
	
	/**
	 * mStop is set first so every loop exits at its next check; the cancel runs on a new thread,
	 * so this method returns without waiting for cancelDownload.
	 */
	public void stopThread() {
		mStop = true;
		
		(new Thread(new Runnable() {
			@Override
			public void run() {
				mHttpLoader.cancelDownload();
			}
		})).start();
	}
	
	/**
	 * Moving the reload time to now lets run's next check pass, so the playlist is fetched within
	 * about 200 ms.
	 */
	public void forcePlaylistUpdate() {
		if (mReloadTime != null) {
			mReloadTime.setToNow();
		}
	}
	
	public long getNumberOfBytesDownloaded() {
		return mNumberOfBytesDownloaded;
	}

	@Override
	public void run() {
		super.run();
		Log.i(TAG,"Running Segment Downloader Thread: " + mStop);
		
		mNumberOfBytesDownloaded = 0;
		
		try {
			while (!mStop) {
				if(mReloadTime != null) {
					Time t = new Time();
					t.setToNow();
					// A negative compare means now is earlier than the scheduled reload time.
					if (Time.compare(t, mReloadTime) < 0) {
						sleep(200);
						continue;
					}
				}
				
				// A complete playlist needs no more reloads, so the thread only waits until no
				// media segment is left or a stop is requested, then ends.
				if (mSegmentsDownloader.isPlaylistComplete()) {
					while (mSegmentsDownloader.hasNextMediaSegment() && !mStop) {
						sleep(200);
					}					
					if (!mStop) {
						LogManager.log(TAG, "Playlist is completed");
						mStop = true;
					}  else {
						LogManager.log(TAG, "Thread 1: returning *");
					}
					return;
				}
				
				// A false result, from a failed download or a failed parse, ends the thread.
				if (!reloadPlaylist()) {
					LogManager.error(TAG, "Failed to reload a playlist");
					return;
				}				
			}
			LogManager.log(TAG, "Thread 1: returning");
		} catch (Exception ex) {
			LogManager.error(TAG, "Error in thread: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	// Part of primary/backup failover. 
	public synchronized void forcePrimaryBackupSwitch() {
        // Requests within 8 s of the last accepted one are ignored; the flag is consumed on the
        // next retry pass of reloadPlaylist.
        Time t = new Time();
        t.setToNow();
        if ((mLastFailoverTime == null) || (t.toMillis(true) - mLastFailoverTime.toMillis(true) > 8000)) { // failovers for the same stream must be at least 8s apart
            mForcePlaylistSwitch = true;
            mLastFailoverTime = t;            
        }
    }
	
	private boolean reloadPlaylist() {
		boolean result = false;
		byte[] playListData = null;
		String sPlaylistPath = null;
		
		mHttpLoader.setCookies(mSegmentsDownloader.getCookies());
		
		int nCounter = 0;
		while ((nCounter < MAX_DOWNLOAD_RETRIES) && !mStop) {
			// After 20 failed tries with a 404 as the last code, the thread requests a switch
			// itself, so the remaining 20 tries can go to the other stream.
			if (mHttpLoader.getLastHttpResponseCode() == 404 && nCounter == 20){
				LogManager.log(TAG, "Primary/backup switch requested by playlist thread");
				forcePrimaryBackupSwitch();
			}
			if (mForcePlaylistSwitch) {
                LogManager.log(TAG, "Primary/backup switch executed by playlist thread and ordered by segment thread");
    	    	mSegmentsDownloader.switchPrimaryBackupStreams();
                mForcePlaylistSwitch = false;
            }
			
			sPlaylistPath = mSegmentsDownloader.getPlaylistPath();
			playListData = mHttpLoader.loadFile(sPlaylistPath, null, false);
			// Null or empty data counts as a failed try and is retried after 200 ms.
			if ((playListData != null) && (playListData.length != 0)) {
				break;
			}
			nCounter++;
			
			LogManager.error(TAG, "Failed to load variant playlist: " + mSegmentsDownloader.getPlaylistPath() + 
					". Number of retries: " + nCounter + ". Last HTTP code: " + mHttpLoader.getLastHttpResponseCode());
			try {
				sleep(200);
			} catch (InterruptedException exc) {
				exc.printStackTrace();
			}
		}
		
		// Null when no try ran or the last try returned nothing; the last HTTP code is passed on
		// as the error.
		if (playListData == null) {
			int errorCode = mHttpLoader.getLastHttpResponseCode();
			mSegmentsDownloader.getBufferProcessor().setLastErrorCode(0, errorCode);
		} else {
			mNumberOfBytesDownloaded += playListData.length;

			if (!mSegmentsDownloader.reloadPlaylist(sPlaylistPath,new String(playListData))) {
				LogManager.error(TAG, "ReloadPlaylist: Failed to parse variant playlist");
				result = false;
			} else {
				mLastSegmentDuration = mSegmentsDownloader.getLastSegmentDuration();
				// A reported duration of zero falls back to 10 s.
				if(mLastSegmentDuration == 0) {
					mLastSegmentDuration = 10;
				}

				if (mSegmentsDownloader.isPlaylistChanged()) {
					long nTimeoutValue;
					mUnchangedCount = 0;
					// A changed playlist is reloaded one segment duration later, e.g. 6 s segments
					// give 6000 ms.
					nTimeoutValue = mLastSegmentDuration * 1000;
					mReloadTime.setToNow();
					mReloadTime.set(mReloadTime.toMillis(false) + nTimeoutValue);
					result = true;
				} else {
					long nTimeoutValue;
					// Each unchanged reload backs off: 1x, then 1.5x, then 3x the duration, scaled
					// by 2/3; for 6 s segments this gives 4000, 6000 and then 12000 ms.
					if (mUnchangedCount == 0) {
						nTimeoutValue = mLastSegmentDuration * 1000;
					} else if (mUnchangedCount == 1) {
						nTimeoutValue = mLastSegmentDuration * 1500;
					} else {
						nTimeoutValue = mLastSegmentDuration * 3000;
					}
					nTimeoutValue = (2 * nTimeoutValue)/3; // compensation of round to integer seconds 
					mUnchangedCount++;
					mReloadTime.setToNow();
					mReloadTime.set(mReloadTime.toMillis(false) + nTimeoutValue);
					result = true;
				}
			}
		}
		
		return result;
	}

	public int getStreamDuration() {
		return mStreamDuration;
	}
}
