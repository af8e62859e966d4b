/*
 * Loads an HLS top playlist and runs segment downloading for a chosen bandwidth. loadMainPlaylist
 * fetches and parses the playlist, turns a plain media playlist into a single variant, and returns
 * one VariantItem per parsed item. start then looks up items with that bandwidth in the same
 * parser and hands them to a new SegmentsDownloader. The parser and the cookies from the first
 * download are shared state, so start only works on what loadMainPlaylist parsed. The getters
 * forward to the current downloader and return fixed defaults when there is none.
 */
package com.akamai.media.hls;

import android.util.Log;

import com.akamai.utils.LogManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class HlsClient 
{
	private final static String TAG = "Android SDK HW - HlsClient";

	private PlayListParser mParser = null;
	private SegmentsDownloader mSegmentsDownloader = null;
	private Hashtable<String, String> mCookies = null;
	/**
	 * Receives error codes from this client and is passed on to every SegmentsDownloader it
	 * creates.
	 */
	private MemoryBufferProcessor mProcessor;
	
	public HlsClient(MemoryBufferProcessor processor)
	{
		mProcessor = processor;
		mParser = new PlayListParser();
	}

	public VariantItem[] loadMainPlaylist(String playListPath) 
	{
		VariantItem[] variants = null;
		
		LogManager.log(TAG, "loadMainPlaylist. URL: " + playListPath);
	
		HttpDownloader downloader = new HttpDownloader();
		byte[] playlistData = downloader.loadFile(playListPath, null, true);

		if (playlistData == null) 
		{
			Log.e(TAG, "Failed to load " + playListPath);
			// Type 0 is used for a failed playlist download, with that request's HTTP status; type
			// -1 is used below for a playlist the parser rejects.
			mProcessor.setLastErrorCode(0,downloader.getLastHttpResponseCode());
		}
		else
		{
			LogManager.log(TAG, "Main play list downloaded");
			mCookies = downloader.getCookies();

			String s = new String(playlistData);
			mParser.load(playListPath, s, mCookies);
			if (mParser.isValid())
			{
				// A media playlist has no variants, so the items are replaced by one variant with
				// bandwidth 1 that points at the same URL; start must then be called with
				// bandwidth 1.
				if (!mParser.isMasterPlaylist())
				{
					mParser.clearItems();
					mParser.addVariant(playListPath, 1);
				}
				
				ArrayList<MediaSegmentsInfo> items = mParser.items();
	
				if (items!=null)
				{
					// Variant i is built from parser item i, so a bandwidth from the returned
					// array can be passed straight back to start.
					variants = new VariantItem[items.size()];
	
					for(int i=0;i<items.size();i++)
					{
						VariantItem var = new VariantItem(items.get(i).getBandwidth(),
								items.get(i).getVideoResolutionWidth(), items.get(i).getVideoResolutionHeight(),
								items.get(i).getVideoCodec(), items.get(i).getVideoCodecProfile(), items.get(i).getAudioCodec());
						variants[i]=var;
						
						items.get(i).printInfo();
					}
				}
			}
			else
			{
				mProcessor.setLastErrorCode(-1, mParser.getLastHTTPErrorCode());
			}
		}

		return variants;
	}

	public boolean start(int bandwidth, int startAfter, int dvrPosition, int startPosition, boolean usePrimaryStream) 
	{
		LogManager.log(TAG, "start. Bandwidth: " + bandwidth);

		if (mParser.isValid())
		{
			ArrayList<MediaSegmentsInfo> items = mParser.items();
	
			if (items!=null)
			{
				String primaryUrl = null;
				String backupUrl = null;
				// The first item with exactly this bandwidth becomes the primary URL and the
				// second, if any, becomes the backup; later matches are ignored. With no match,
				// start returns false and leaves the running downloader untouched.
				for(int i=0;i<items.size();i++)
				{
					MediaSegmentsInfo item = items.get(i);
					if (items.get(i).getBandwidth()==bandwidth)
					{		
						if (primaryUrl==null)
						{
							primaryUrl =  item.getUrl();
						}
						else
						{
							backupUrl =  item.getUrl();
							break;
						}
					}
				}
	
				if (primaryUrl!=null)
				{
					// The old downloader is stopped but still referenced, so its playlist and
					// start offsets can be read and handed to the new one.
					stopDownloader();
									
					PlayListParser lastPlaylist = null;
					int tempStartPositionOffset = 0;
					int startPositionOffset = 0;
					
					if (mSegmentsDownloader!=null)
					{
						lastPlaylist = mSegmentsDownloader.getPlaylist();
						tempStartPositionOffset = mSegmentsDownloader.getTempStartPositionOffset();
						startPositionOffset = mSegmentsDownloader.getStartPositionOffset();
					}
					
					mSegmentsDownloader = new SegmentsDownloader(mProcessor, primaryUrl, backupUrl, mCookies, lastPlaylist, tempStartPositionOffset, startPositionOffset);
					mSegmentsDownloader.start(startAfter, dvrPosition, startPosition, usePrimaryStream);

					return true;
				}
			}
		}

		return false;
	}
	
	public void stop(boolean freeResources) 
	{
		LogManager.log(TAG, "stop");

		stopDownloader();
		
		// Without freeResources, the stopped downloader stays in place, so the getters keep
		// reporting its last values and the next start reuses its playlist and offsets.
		if (freeResources)
		{
			mSegmentsDownloader = null;
			mCookies = null;
		}
	}
	
	public SeekResult seekTo(int position)
	{
		SeekResult result = null;
		
		if (mSegmentsDownloader!=null) 
		{
			LogManager.log(TAG, "seekTo:" + position);
			
			result = mSegmentsDownloader.seekTo(position);
		}
		
		return result;
	}

	/**
	 * Synchronized on this client, so two calls to stop the downloader cannot run at the same
	 * time.
	 */
	private synchronized void stopDownloader()
	{
		LogManager.log(TAG, "stopDownloaderThread");

		if (mSegmentsDownloader!=null)
			mSegmentsDownloader.stop();
	}

	public int getDuration()
	{
		return mSegmentsDownloader!=null?mSegmentsDownloader.getStreamDuration():0;
	}
	
	public int getDVRLength()
	{
		return mSegmentsDownloader!=null?mSegmentsDownloader.getSegmentsBeforeLiveDuration():0;
	}
	
	public int getNumberOfSegmentsInQueue()
	{
		return mSegmentsDownloader!=null?mSegmentsDownloader.getNumberOfSegmentsInQueue():0;
	}

	public long getNumberOfBytesDownloaded()
	{
		return mSegmentsDownloader!=null?mSegmentsDownloader.getNumberOfBytesDownloaded():0;
	}
	
	public boolean isPlayingPrimary()
	{
		// With no downloader, this reports that the primary stream is playing.
		return mSegmentsDownloader!=null?mSegmentsDownloader.isPlayingPrimary():true;
	}
	
	public boolean isLive()
	{
		return (mSegmentsDownloader!=null?mSegmentsDownloader.isLive():false);
	}
	
	public int getClientBandwidth()
	{
		return (mSegmentsDownloader!=null?mSegmentsDownloader.getClientBandwidth():0);
	}

	public PositionResult getPosition(String playingPath, int bufferSize)
	{
		PositionResult res = null;
		
		if (mSegmentsDownloader!=null)
		{
			res = mSegmentsDownloader.getPosition(playingPath, bufferSize);
		}
		
		return res;
	}
	
	public int getMediaSequenceForSegment(String url)
	{
		int res = -1;
		
		// -1 is returned when no downloader exists.
		if (mSegmentsDownloader!=null)
		{
			res = mSegmentsDownloader.getMediaSequenceForSegment(url);
		}
		
		return res;
	}
	
	public int getTempStartPositionOffset()
	{
		return mSegmentsDownloader!=null?mSegmentsDownloader.getTempStartPositionOffset():0;
	}
	
	public int getStartPositionOffset()
	{
		return mSegmentsDownloader!=null?mSegmentsDownloader.getStartPositionOffset():0;
	}	
}
