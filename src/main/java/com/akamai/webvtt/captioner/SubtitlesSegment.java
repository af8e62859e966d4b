/*
 * Holds one subtitle segment from a media playlist: its absolute URL, its #EXTINF duration, its
 * sequence number and the key in force when it was listed. PlaylistParser fills every field except
 * the empty flag.
 */
package com.akamai.webvtt.captioner;

public class SubtitlesSegment
{
	private double		mDuration		= 0;
	private String		mUrl;
	/**
	 * Null for clear segments; segments under the same #EXT-X-KEY share one KeyInfo object.
	 */
	private KeyInfo		mKeyInfo		= null;
	private int			mMediaSequence	= 0;
	/**
	 * Starts true; PlaylistParser never changes it.
	 */
	private boolean		mIsEmpty		= true;
	
	public SubtitlesSegment()
	{
		super();
	}
	
	public double getDuration()
	{
		return mDuration;
	}
	
	public void setDuration(double duration)
	{
		mDuration = duration;
	}
	
	public String getUrl()
	{
		return mUrl;
	}
	
	public void setUrl(String url)
	{
		mUrl = url;
	}
	
	public KeyInfo getKeyInfo()
	{
		return mKeyInfo;
	}
	
	public void setKeyInfo(KeyInfo keyInfo)
	{
		mKeyInfo = keyInfo;
	}

	public void setMediaSequence(int value)
	{
		mMediaSequence = value;
	}
	
	public int getMediaSequence()
	{
		return mMediaSequence;
	}
	
	public boolean isEmpty()
	{
		return mIsEmpty;
	}
	
	public void setIsEmpty(boolean value)
	{
		mIsEmpty = value;
	}
}
