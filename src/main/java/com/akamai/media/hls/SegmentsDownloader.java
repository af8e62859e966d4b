/*
 * Tracks an HLS media playlist and hands out its segments in order while keeping a playback
 * position across reloads, seeks and primary/backup switches. The constructor builds a playlist
 * parser and two worker threads that both receive this object, and start() records resume state
 * and launches them. reloadPlaylist re-parses fetched text and repositions mCurrentSegmentIndex,
 * getNextMediaSegment returns the segment at that index and advances it, and seekTo moves it.
 * mLock guards the index, the pending seek index and the parser between callers. Live streams keep
 * their last three segments out of reach for start positions and seeks.
 */
package com.akamai.media.hls;

import android.util.Log;

import com.akamai.utils.LogManager;

import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SegmentsDownloader 
{
	private static final String TAG = "Android SDK HW - SegmentsDownloader";
	
	/**
	 * Chooses which URL getPlaylistPath returns; switchPrimaryBackupStreams flips it, or forces it
	 * back to true when there is no backup URL.
	 */
	private boolean mWorkingWithPrimary = true;
	private PlayListParser mPlaylist = null;
	private SegmentsDownloaderThread mSegmentsDownloaderThread;
	private SegmentProcessingThread mSegmentProcessingThread;
	private String mPrimaryPlaylistUrl;
	private String mBackupPlaylistUrl;
	private Hashtable<String, String> mCookies;
	private MemoryBufferProcessor mProcessor;
	/**
	 * Set to false only when reloadPlaylist receives text equal to the current content, so callers
	 * can skip work on an unchanged playlist.
	 */
	private boolean mPlaylistChanged = true;
	/**
	 * True until the first valid, non-empty load has run the start/resume branch of
	 * reloadPlaylist; later loads continue after the last handed-out segment instead.
	 */
	private boolean mFirstlyLoaded = true;
	/**
	 * Set by a primary/backup switch so that the next segment handed out is flagged with a forced
	 * discontinuity.
	 */
	private boolean mNextSegmentIsFromSwitch = false;
	
	// Last handed out segment, used to find where to continue after a playlist reload
	private String mLastDownloadedSegmentUrl = null;
	private long mLastDownloadedSegmentMediaSequence = 0;
	
	/**
	 * Index of the next segment to hand out. -1 means no position yet, for example while a reload
	 * is parsing, and a value equal to the item count means every segment has been handed out.
	 */
	private int mCurrentSegmentIndex = -1;	
	/**
	 * Pending seek target, -1 when none; getNextMediaSegment applies it and then clears it.
	 */
	private int mSeekingSegmentIndex = -1;
	
	/**
	 * Start time in seconds of the segment chosen by getSeekingSegmentIndex, written there as a
	 * side effect and read by seekTo.
	 */
	private int mSegmentOffset;
	/**
	 * When true, start() records its state but does not launch the worker threads.
	 */
	private boolean mCreateForUnitTesting = false;
	
	// Media sequence of the last played segment; playback resumes after it
	private int mLastPlayedSegmentSequence = -1;
	// Requested start position, -1 when none
	private int mStartPosition = -1;
	// Position of the segment playback started at
	private int mStartPositionOffset = 0;
	
	// Start position offset, reset on seek
	private int mTempStartPositionOffset = 0;
	
	//DVR
	private int mLastDVRPositionReturned = -1;
	
	/**
	 * Reentrant, so getSeekingSegmentIndex and getSegmentsBeforeLiveDuration can lock again while
	 * seekTo or reloadPlaylist already hold it.
	 */
	private final Lock mLock = new ReentrantLock();
    
	public SegmentsDownloader(
			MemoryBufferProcessor aProcessor, 
			String aPrimaryPlaylistUrl, 
			String aBackupPlaylistUrl, 
			Hashtable<String, String> cookies,
			PlayListParser lastPlaylist,
			int tempStartPositionOffset,
			int startPositionOffset)
	{
		// Builds the parser from the previous playlist when one is given; getPosition and
		// getSegmentsBeforeLiveDuration can fall back to earlier playlists through
		// getLastPlaylist.
		if (lastPlaylist != null) {
			mPlaylist = new PlayListParser(lastPlaylist);
		} else {
			mPlaylist = new PlayListParser();
		}
		
		mPrimaryPlaylistUrl = aPrimaryPlaylistUrl;
		mBackupPlaylistUrl = aBackupPlaylistUrl;
		mCookies = cookies;
		mProcessor = aProcessor;
		mTempStartPositionOffset = tempStartPositionOffset;
		mStartPositionOffset = startPositionOffset;
		
		LogManager.log(TAG, "Segments Downloader started. Primary: "+mPrimaryPlaylistUrl+", Backup: "+mBackupPlaylistUrl);

		// Both threads get this object to call back into, but they only run once start() is
		// called.
		mSegmentsDownloaderThread = new SegmentsDownloaderThread(this);
		mSegmentProcessingThread = new SegmentProcessingThread(this);
	}
	
	/**
	 * A negative startPosition leaves mStartPosition at its current value, which is -1 unless set
	 * before. The sequence, DVR position and start position are consumed by the first successful
	 * reloadPlaylist.
	 */
	public void start(int lastPlayedItemMediaSequence, int dvrPosition, int startPosition, boolean aWorkingWithPrimary)
	{
		if (startPosition >= 0) 
		{
			mStartPosition = startPosition;
		}
		mWorkingWithPrimary = aWorkingWithPrimary;
		mLastPlayedSegmentSequence = lastPlayedItemMediaSequence;
		mLastDVRPositionReturned = dvrPosition;
		
		if (!mCreateForUnitTesting)
		{
			mSegmentsDownloaderThread.start();
			mSegmentProcessingThread.start();
		}
	}

	public int getStreamDuration()
	{
		return mPlaylist.getDuration();
	}
	
	public int getClientBandwidth()
	{
		return mSegmentProcessingThread.getClientBandwidth();
	}
	
	public long getNumberOfBytesDownloaded()
	{
		return (mSegmentProcessingThread.getNumberOfBytesDownloaded() + 
				mSegmentsDownloaderThread.getNumberOfBytesDownloaded());
	}
	
	public boolean isPlayingPrimary()
	{
		return mWorkingWithPrimary;
	}
	
	public boolean isFailoverAvailable()
	{
		return mBackupPlaylistUrl != null;
	}
	
	void stop()
	{
		try
		{			
			if (mSegmentsDownloaderThread != null)
			{
				LogManager.log(TAG, "Stopping mSegmentsDownloaderThread");
				mSegmentsDownloaderThread.stopThread();
				// Waits at most 250 ms per thread, so stop() can return while a thread is still
				// finishing. An interrupt during the first join skips stopping the second thread.
				mSegmentsDownloaderThread.join(250);
				LogManager.log(TAG , "The mSegmentsDownloaderThread is stopped");
			}
			
			if (mSegmentProcessingThread != null)
			{
				LogManager.log(TAG, "Stopping mSegmentProcessingThread");
				mSegmentProcessingThread.stopThread();
				mSegmentProcessingThread.join(250);
				LogManager.log(TAG, "The mSegmentProcessingThread is stopped");
			}
		}
		catch(InterruptedException e)
		{
			Log.e(TAG, "stopDownloader: "+e.getMessage());
		}
	}
	
	public int getNumberOfSegmentsInQueue()
	{
		// Counts the segments from the next index to the end; with 10 items and index 7 it returns
		// 3. Returns 0 while no position is set.
		return mCurrentSegmentIndex != -1 ? mPlaylist.items().size()-mCurrentSegmentIndex : 0;
	}

	public SeekResult seekTo(int aPosition)
	{
		SeekResult seekResult = null;
		
		if (isLive() == false)
		{
			// Event and complete playlists are checked against the full duration, and live ones
			// against the duration that excludes the last three segments. Out-of-range positions
			// return null without touching any state.
			if (aPosition < 0 || aPosition > getStreamDuration())
			{
				Log.e(TAG, "Invalid position: "+aPosition+". Stream Duration: "+getStreamDuration());
				return seekResult;
			}
		}
		else
		{
			if (aPosition < 0 || aPosition > getSegmentsBeforeLiveDuration())
			{
				Log.e(TAG, "Invalid position: "+aPosition+". Segments before live duration: "+getSegmentsBeforeLiveDuration());
				return seekResult;
			}
		}
		
		try
		{
			mLock.lock();
			mSeekingSegmentIndex = getSeekingSegmentIndex(aPosition);
			
			// Cancel the current download
			mSegmentProcessingThread.cancelCurrentDownload();
			mCurrentSegmentIndex = mSeekingSegmentIndex;
			
			Log.d(TAG, "Seeking - CurrentSegment: " + mCurrentSegmentIndex);
			
			if (mCurrentSegmentIndex >= 0)
			{
				seekResult = new SeekResult();
				MediaSegmentsInfo mediaSegmentsInfo = mPlaylist.items().get(mCurrentSegmentIndex);
				seekResult.SegmentUrl = mediaSegmentsInfo.getUrlKey();
				// Offset is the start time of the chosen segment, not aPosition itself.
				seekResult.Offset = mSegmentOffset;
				
				//by default the mLastDVRPositionReturned is for the last download segment, but if we seek somewhere else
				//we must change this saved value in order to be accurate.
				mLastDVRPositionReturned = -1;
				
				//reset the temp start position offset
				mTempStartPositionOffset = 0;
				
				LogManager.log(TAG, "Seeking position: " + aPosition+" mCurrentSegmentIndex: "+mCurrentSegmentIndex+" "+seekResult.SegmentUrl);
			}
			else
			{
				// In case of error un-mark seeking in progress
				Log.e(TAG, "seekTo failed");
				mSeekingSegmentIndex = -1;
			}
		}
		finally
		{
			mLock.unlock();
		}
		return seekResult;
	}
	
	public boolean isLive()
	{
		// Counts as live only when the playlist is neither complete nor an event playlist, so
		// event streams are positioned like on-demand ones.
		return !mPlaylist.isComplete() && !mPlaylist.isEvent();
	}
	
	public MediaSegmentsInfo getNextMediaSegment() 
	{
		MediaSegmentsInfo segment = null;
		// This first check runs outside the lock and may return early. hasNextMediaSegment takes
		// mLock itself, which is allowed inside the locked block because the lock is reentrant.
		if (hasNextMediaSegment() == false)
		{
			return segment;
		}

		mLock.lock();
		try
		{
			// A reload may have reset the index since the check above.
			if (hasNextMediaSegment() == false)
			{
				return segment;
			}
			if (mSeekingSegmentIndex != -1)
			{
				if (mCurrentSegmentIndex != mSeekingSegmentIndex)
				{
					mCurrentSegmentIndex = mSeekingSegmentIndex;
				}
				
				// Lets downloads proceed again after the cancellation that seekTo requested.
				mSegmentProcessingThread.resetCancelDownload();
				mSeekingSegmentIndex = -1;
			}
			
			segment = mPlaylist.items().get(mCurrentSegmentIndex);
			mCurrentSegmentIndex++;
			// These two values let reloadPlaylist find the following segment in a refreshed
			// playlist, either by media sequence or by URL.
			mLastDownloadedSegmentMediaSequence = segment.getMediaSequence();
			mLastDownloadedSegmentUrl = segment.getUrlKey();
			
			if (mNextSegmentIsFromSwitch)
			{
				LogManager.log(TAG, "Next segment is from switch: forcing discontinuity");
				segment.setForceDiscontinuity(true);
				mNextSegmentIsFromSwitch = false;
			}
		}
		finally
		{
			mLock.unlock();
		}
		
		return segment;
	}
		
	/**
	 * Guarded by the object monitor, not mLock. It flips the source and asks the downloader thread
	 * for a fresh playlist; the discontinuity flag then marks the first segment taken from the new
	 * source.
	 */
	synchronized public void switchPrimaryBackupStreams()
	{
		if (mBackupPlaylistUrl != null)
		{
			mWorkingWithPrimary = !mWorkingWithPrimary;
			if (mSegmentsDownloaderThread != null)
			{
				mSegmentsDownloaderThread.forcePlaylistUpdate();
			}
			mNextSegmentIsFromSwitch = true;
			LogManager.log(TAG, "switchPrimaryBackup. Working with primary: "+mWorkingWithPrimary);
		}
		else
		{
			mWorkingWithPrimary = true;
		}
	}
	
	public void reportSegmentDownloadIssues()
	{
		if (mSegmentsDownloaderThread != null)
		{
			// Asks the downloader thread to switch source and to refresh the playlist.
			mSegmentsDownloaderThread.forcePrimaryBackupSwitch();	
			mSegmentsDownloaderThread.forcePlaylistUpdate();
		}
	}
	
	public boolean hasNextMediaSegment()
	{		
        mLock.lock();
        try 
        {
        	if (mPlaylist == null || mPlaylist.items() == null)
            {
        		return false;
            }
        	
            // False when the playlist is empty, has no position yet (-1), or every segment has
            // already been handed out.
            if (mPlaylist.items().size() == 0 || mCurrentSegmentIndex == -1 || mCurrentSegmentIndex >= mPlaylist.items().size())
            {
            	return false;
            }
        } 
        finally 
        {
            mLock.unlock();
        }
		
		return true;
	}
	
	public boolean isPlaylistComplete()
	{
		if (mPlaylist != null && mPlaylist.isValid() && mPlaylist.isComplete())
		{
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	public boolean reloadPlaylist(String aPlaylistUrl, String aContentData)
	{
		if (mPlaylist != null && mPlaylist.getContentData() != null)
		{
			// The comparison ignores case. If the text is unchanged, the method returns true
			// before taking the lock, so the current index is kept.
			boolean isEqual = mPlaylist.getContentData().equalsIgnoreCase(aContentData);
			if (isEqual ==  true)
			{
				mPlaylistChanged = false;
				return true;
			}
		}
		
		mLock.lock();
		mPlaylistChanged = true;
		// Resetting to -1 under the lock makes hasNextMediaSegment report false until a new index
		// is chosen.
		mCurrentSegmentIndex = -1;
		
		try
		{			
			mPlaylist.load(aPlaylistUrl, aContentData, mCookies);
			if (mPlaylist.isValid() == false || mPlaylist.items().size() == 0)
			{
				return false;
			}

			int numberOfSegments = mPlaylist.items().size();
			
			// On later reloads with a non-zero playlist media sequence, the first segment with a
			// sequence above the last handed out one is chosen; if the last was 105 and the
			// playlist holds 103 to 108, index 3 (sequence 106) is picked. Without a sequence, the
			// code matches the last URL and takes the entry after it.
			if (mFirstlyLoaded == false)
			{
				long seq = mLastDownloadedSegmentMediaSequence;
				for (int i=0; i<numberOfSegments; i++)
				{
					MediaSegmentsInfo segment = mPlaylist.items().get(i);
					if (mPlaylist.getMediaSequence() != 0) 
					{
						if (segment.getMediaSequence() > seq)
						{
							mCurrentSegmentIndex = i;
							break;
						}	
					}
					else
					{
						// Old playlist
						if (segment.getUrlKey().equalsIgnoreCase(mLastDownloadedSegmentUrl))
						{
							mCurrentSegmentIndex = i+1;
							break;
						}
					}
				}
				
				// If the last segment is no longer listed, live streams jump to three from the end
				// (10 segments gives index 7) and other streams restart at 0.
				if (mCurrentSegmentIndex == -1)
				{
					// ERROR: The playlist is too old ...
					if (isLive())
					{
						mCurrentSegmentIndex = (numberOfSegments > 3) ? numberOfSegments-3 : 0;
					}
					else
					{
						mCurrentSegmentIndex = 0;
					}
				}
			}
			else
			{
				boolean switchHappened = false;
				
				// On the first load, playback resumes after mLastPlayedSegmentSequence. If that
				// segment is the last one of a live playlist, nothing is set and the live-edge
				// default below applies.
				if (mLastPlayedSegmentSequence != -1)
				{
					//DVR
					for (int i=0; i<numberOfSegments; i++)
					{
						MediaSegmentsInfo segment = mPlaylist.items().get(i);
						
						if (segment.getMediaSequence() == mLastPlayedSegmentSequence)
						{
							if (i<numberOfSegments-1)
							{
								mCurrentSegmentIndex = i+1;
								switchHappened = true;
							}
							else if (isLive() == false)
							{
								// If a non-live stream is resumed from its last segment, the index points past the end.
								// This is not a mistake but a complete playback, because all segments have been already downloaded before
								mCurrentSegmentIndex = i+1;
								switchHappened = true;
							}
						}
					}
				}
				
				// A start position inside the duration overrides the resume index and records that
				// segment's start time in both offsets. The start position is cleared either way,
				// so it is used once.
				if (mStartPosition != -1)
				{
					if (mStartPosition < mPlaylist.getDuration())
					{
						mCurrentSegmentIndex = getSeekingSegmentIndex(mStartPosition);
						mTempStartPositionOffset = mPlaylist.items().get(mCurrentSegmentIndex).getPosition();
						mStartPositionOffset = mTempStartPositionOffset;
						switchHappened = true;
					}
					
					mStartPosition = -1;
				}
				
				LogManager.log(TAG, "Switch to begin...");
				
				if (switchHappened == false)
				{
					//Live
					if (isLive())
					{
						// With no resume or start point, live streams start three segments before
						// the end so they do not begin at the very edge.
						mCurrentSegmentIndex = (numberOfSegments > 3) ? numberOfSegments-3 : 0;
					}
					else
					{
						mCurrentSegmentIndex = 0;
					}
				}

				mFirstlyLoaded = false;
			}

			if (mCurrentSegmentIndex == -1)
			{
				LogManager.log(TAG, "Invalid playback");
				return false;
			}
		}
		finally
		{
			mLock.unlock();
		}
		
		return true;
	}
	
	public boolean isPlaylistChanged()
	{
		return mPlaylistChanged;
	}
	
	public Hashtable<String, String> getCookies()
	{
		return mCookies;
	}
	
	public String getPlaylistPath()
	{
		return mWorkingWithPrimary ? mPrimaryPlaylistUrl : mBackupPlaylistUrl;
	}
	
	/**
	 * Requires a non-empty playlist, because get(size-1) on an empty list throws
	 * IndexOutOfBoundsException.
	 */
	public int getLastSegmentDuration()
	{
		MediaSegmentsInfo info = mPlaylist.items().get(mPlaylist.items().size()-1);
		return info.getDuration();
	}
	
	public MemoryBufferProcessor getBufferProcessor()
	{
		return mProcessor;
	}
	
	public PositionResult getPosition(String aSegmentUrl, int aSeconds)
	{
		mLock.lock();
		
		PositionResult position = new PositionResult();
		int positionInSegment = 0;
		int duration = 0;
		boolean found = false;
		
		try
		{
			// The URL is searched in the current playlist, then in up to two earlier playlists.
			MediaSegmentsInfo segment = mPlaylist.getItemByUrl(aSegmentUrl);
			
			/* 
			 * Try the previous playlists
			 */
			PlayListParser retryPlaylist = null;
			if (segment == null) {
            	retryPlaylist = mPlaylist.getLastPlaylist();
            	if (retryPlaylist != null) {
            		segment = retryPlaylist.getItemByUrl(aSegmentUrl);
            	}
            }
            if (retryPlaylist != null && segment == null) {
            	retryPlaylist = retryPlaylist.getLastPlaylist();
            	if (retryPlaylist != null) {
            		segment = retryPlaylist.getItemByUrl(aSegmentUrl);
            	}
            }
			
			if (segment != null)
			{
				found = true;
				duration = segment.getDuration();
				positionInSegment = segment.getPosition();
			}
			
			Date current = new Date();
			
			if (found == true)
			{
				//DVR
				if (mLastDVRPositionReturned == -1) {
					mLastDVRPositionReturned = positionInSegment;
				}
				
				// Keeps the last returned DVR position while the new one is within one segment
				// duration, so the reported value does not jump. With a last value of 40, a
				// segment at 46 with duration 10 still yields 40; a segment at 52 yields 52 and is
				// stored.
				if (Math.abs(mLastDVRPositionReturned - positionInSegment) <= duration) {
					positionInSegment = mLastDVRPositionReturned;
				} else {
					mLastDVRPositionReturned = positionInSegment;
				}
				
				position.setPositionInDVR(positionInSegment);
				
				if (isLive()) {
					// The date is set back by the distance behind the seekable live point. With
					// 120 s before live and a position of 40 s, it is 80000 ms before now; a
					// negative distance gives the current time.
					int diff = getSegmentsBeforeLiveDuration() - positionInSegment;
					if (diff < 0) {
						diff = 0;
					} else {
						/* Convert from sec to ms */
						diff = diff*1000;
					}
					position.setPositionAsDate(new Date(current.getTime() - diff));
				} else {
					position.setPositionAsDate(current);
				}
			}
			else
			{
				if (isLive())
				{
					// If the segment is not found in a live stream, the position is treated as 0,
					// which puts the date the whole seekable duration before now.
					position.setPositionAsDate(new Date(current.getTime() - getSegmentsBeforeLiveDuration()*1000));
				}
				else 
				{
					position.setPositionAsDate(current);
				}
			}
		}
		finally
		{
			mLock.unlock();
		}
		
		return position;
	}
	
	public void setCreateForUnitTesting()
	{
		mCreateForUnitTesting = true;
	}
	
	/**
	 * Adds segment durations until a segment contains the position. With durations 10, 10, 10 and
	 * position 25, index 2 is chosen and mSegmentOffset becomes 20. A position past the end leaves
	 * -1.
	 */
	private int getSeekingSegmentIndex(int aPositionInSeconds)
	{
		int segmentNumber = -1;
		int playlistItems = 0;

		if (mPlaylist == null || mPlaylist.items() == null || mPlaylist.items().size() == 0)
		{
			return segmentNumber;
		}
		mSegmentOffset = 0;
		try
		{
			mLock.lock();
			playlistItems = mPlaylist.items().size();
			
			// Seeking exactly to the end picks the last segment, or for live streams the segment
			// three from the end.
			if (aPositionInSeconds == getStreamDuration())
			{
				// Seek at the end of the stream
				if (isLive())
				{
					segmentNumber = Math.max(playlistItems-3, 0);
				}
				else
				{
					segmentNumber = playlistItems-1;
				}
				mSegmentOffset = mPlaylist.items().get(segmentNumber).getPosition();
 				return segmentNumber;
			}
			
			for (int i=0; i<playlistItems; i++)
			{
				MediaSegmentsInfo segment = mPlaylist.items().get(i);
				int duration = segment.getDuration();
				
				if (mSegmentOffset+duration > aPositionInSeconds)
				{
					segmentNumber = i;
					// Do not seek in the last 3 segments of a live stream
					if (isLive() && i > (playlistItems-3))
					{
						segmentNumber = Math.max(playlistItems-3, 0);
					}
					
					Log.d(TAG, "seekTo segment: "+segmentNumber);
					break;
				}
				
				mSegmentOffset += duration;
			}
		}
		finally
		{
			mLock.unlock();
		}
		
		return segmentNumber;
	}
	
	/**
	 * Returns -1 when the URL is not in the current playlist; earlier playlists are not searched
	 * here.
	 */
	public int getMediaSequenceForSegment(String segmentUrl)
	{
		mLock.lock();
		try
		{
			MediaSegmentsInfo segment = mPlaylist.getItemByUrl(segmentUrl);
			if (segment == null)
			{
				return -1;
			}
			return segment.getMediaSequence();
		}
		finally
		{
			mLock.unlock();
		}
	}
	
	/**
	 * Returns the total duration minus the last three segments; ten 6-second segments give 60 - 18
	 * = 42. If the current playlist has no items, up to two earlier playlists are tried, and 0 is
	 * returned if none has items.
	 */
	public int getSegmentsBeforeLiveDuration()
	{
		int forbiddenDuration = 0;
		int totalDuration = 0;
		
		mLock.lock();
		try
		{
			PlayListParser playlist = mPlaylist;
			if (playlist.items() == null) {
				playlist = mPlaylist.getLastPlaylist();
				if (playlist == null) {
					return 0;
				}
				if (playlist.items() == null) {
					playlist = playlist.getLastPlaylist();
					if (playlist == null) {
						return 0;
					}
					if (playlist.items() == null) {
						return 0;
					}
				}
			}
			
			int itemsSize = playlist.items().size();
			// With three or fewer segments, every segment falls in the excluded range.
			int itemsMax = (itemsSize > 2) ? (itemsSize-3) : 0;

			for (int i=itemsMax; i<itemsSize; i++)
			{
				MediaSegmentsInfo segment = playlist.items().get(i);
				forbiddenDuration += segment.getDuration();
			}
			
			totalDuration = playlist.getDuration();
		}
		finally
		{
			mLock.unlock();
		}
		
		return (totalDuration - forbiddenDuration);
	}

	public int getStartPositionOffset()
	{
		return mStartPositionOffset;
	}
	
	public int getTempStartPositionOffset()
	{
		// Equal to the start offset after a start position is applied, and reset to 0 by each
		// successful seek.
		return mTempStartPositionOffset;
	}
	
	public PlayListParser getPlaylist() {
		return mPlaylist;
	}
}
