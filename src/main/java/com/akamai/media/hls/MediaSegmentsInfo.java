/*
 * Describes one playlist entry, either a variant stream or a media segment, built from a metadata
 * map. The constructor picks the parse path: a variant entry gets its resolution, codecs and
 * bandwidth from String values, and a segment entry gets its duration from a Float. Byte-range
 * entries carry Long start and size values. These values produce both the HTTP Range header and a
 * separate lookup key for each range of the same URL. When a parse fails, the error is logged and
 * the default stays.
 */
package com.akamai.media.hls;

import android.util.Log;

import com.akamai.utils.LogManager;

import java.util.Map;

public class MediaSegmentsInfo 
{
	private final static String TAG = "MediaSegmentsInfo";
	
	/**
	 * Keys read: resolution, codecs and bandwidth as String, duration as Float, and rangeStart and
	 * rangeSize as Long.
	 */
	private Map<String, Object> mMeta;
	private String mUrl;
	private int mMediaSequence;
	private int mPosition;
	private int mBandwidth;
	private int mDuration;
	/**
	 * Not set by the constructor, so the value stays false until setForceDiscontinuity is called.
	 */
	private boolean mForceDiscontinuity;
	private KeyInfo	mKeyInfo;
	private int mResolutionWidth;
	private int mResolutionHeight;
	private String mVideoCodec;
	private String mAudioCodec;
	private String mLevel;
	private String mProfile;

	MediaSegmentsInfo(Map<String, Object> meta, String url, int mediaSequence,int position, KeyInfo keyInfo, boolean variant)
	{
		mMeta = meta;
		mUrl = url;
		mMediaSequence = mediaSequence;
		mPosition = position;
		// -1 marks a value that is not parsed for this kind of entry: duration for variants and
		// bandwidth for segments.
		mDuration = -1;
		mBandwidth = -1;
		mKeyInfo = keyInfo;
		mResolutionWidth=0;
		mResolutionHeight=0;
		mProfile="";
		mLevel="";
		mVideoCodec="";
		mAudioCodec="";

		if (variant)
		{
			parseResolutionTag();
			parseCodecTag();
			parseBandwidth();
		}
		else
		{
			parseDuration();
		}
	}
	
	public void printInfo()
	{
		LogManager.log(TAG, "Video Codec: " + mVideoCodec);
		LogManager.log(TAG, "Video Profile: " + mProfile + ". Level: " + mLevel);
		LogManager.log(TAG, "Resolution: " + mResolutionWidth + "x" + mResolutionHeight);
		LogManager.log(TAG, "Audio Codec: " + mAudioCodec);
	}

	private void parseResolutionTag()
	{
		try 
		{
			String resolutionTag = (String)mMeta.get("resolution");
			
			if (resolutionTag!=null)
			{
				// Expects WIDTHxHEIGHT, so "1280x720" gives 1280 and 720. A part that is not a
				// number is caught and logged, possibly after the width has already been set.
				String[] res = resolutionTag.split("x");
				if (res!=null && res.length>=2)
				{
					mResolutionWidth=Integer.parseInt(res[0]);
					mResolutionHeight=Integer.parseInt(res[1]);
				}
			}
		}
		catch(Exception ex)
		{
			LogManager.error(TAG, "Resolution value in m3u8 is invalid");	
		}
	}
		
	private void parseCodecTag()
	{
		try 
		{
			String codecTag = (String)mMeta.get("codecs");
			
			if (codecTag!=null)
			{
				// Each comma-separated codec is classified on its own, so a later codec of the
				// same kind overwrites an earlier one.
				String[] codecs = codecTag.split(",");
			
				if (codecs!=null)
				{
					for(int i=0;i<codecs.length;i++)
					{
						parseCodecInformation(codecs[i].trim());
					}
				}
			}
		}
		catch(Exception ex)
		{
			LogManager.error(TAG, "codec value in m3u8 is invalid");	
		}
	}
	
	private void parseCodecInformation(String value)
	{
		// An AVC code that is not listed sets only the codec name and leaves the profile and level
		// empty.
		if (value.startsWith("avc1."))
		{
			mVideoCodec="AVC-H.264";
			
			if (value.equals("avc1.42001e") || value.equals("avc1.66.30"))
			{
				mProfile = "Baseline";
				mLevel = "3.0";
			}
			else if (value.equals("avc1.42001f"))
			{
				mProfile = "Baseline";
				mLevel = "3.1";
			}
			else if (value.equals("avc1.4d001e") || value.equals("avc1.77.30"))
			{
				mProfile = "Main";
				mLevel = "3.0";
			}
			else if (value.equals("avc1.4d001f"))
			{
				mProfile = "Main";
				mLevel = "3.1";
			}	
		}
		else if (value.startsWith("mp4a."))
		{
			// "mp4a.40.29" (HE-AAC v2) contains "40.2", so AAC-LC must match the whole code.
			if (value.equals("mp4a.40.2"))
			{
				mAudioCodec="AAC-LC";
			}
			else if (value.contains("40.5") || value.contains("40.29"))
			{
				mAudioCodec="HE-AAC";	
			}
			else if (value.contains("40.34"))
			{
				mAudioCodec="MP3";	
			}
		}
	}

	private void parseBandwidth()
	{
		Integer value;
		// A missing bandwidth defaults to 1 rather than counting as an error; a value that is not
		// an integer, such as "2.5M", sets 0.
		String val="1";
		
		if (mMeta.get("bandwidth")!=null)
			val = (String)mMeta.get("bandwidth");
		
		if (val!=null)  
		{
			try
			{
				value = Integer.valueOf(val);
			} 
			catch (Exception e) 
			{
				Log.e(TAG, "Bandwidth value is invalid: " + val);
				mBandwidth = 0;
				return;
			}
			
			mBandwidth = value;
		}
		else
		{
			Log.e(TAG, "Bandwidth value is missing");
			mBandwidth = 0;
		}
	}
	
	private void parseDuration()
	{
		Float val = (Float)mMeta.get("duration");
		
		if (val!=null)
		{
			// The Float is truncated, so 9.97 gives 9.
			mDuration = (int)val.floatValue();
		}
		else
		{
			Log.e(TAG, "Duration value is missing");
			mDuration = 0;
		}
	}
	
	public KeyInfo getKeyInfo()
	{
		return mKeyInfo;
	}
	
	public int getMediaSequence()
	{
		return mMediaSequence;
	}

	public int getPosition()
	{
		return mPosition;
	}

	public String getUrl()
	{
		return mUrl;
	}
	
	/**
	 * Appends the range to the URL so that byte ranges of one file map to different keys: "seg.ts"
	 * with size 1000 at start 0 becomes "seg.ts?akSDKRange=1000-0". A "?" after position 0
	 * switches the separator to "&".
	 */
	public String getUrlKey()
	{
		Long rangeSize = (Long)mMeta.get("rangeSize");
		Long rangeStart = (Long)mMeta.get("rangeStart");
		
		String u = mUrl;

		if (rangeSize!=null && rangeStart !=null)
		{
			if (u.indexOf("?")>0)
				u += "&";
			else
				u += "?";
		 
			u += "akSDKRange=" + rangeSize + "-" + rangeStart;
		}
			
		return u;
	}
	
	public String getRangeHeader()
	{
		String res = null;
		Long rangeSize = (Long)mMeta.get("rangeSize");
		Long rangeStart = (Long)mMeta.get("rangeStart");
		
		if (rangeSize!=null && rangeStart !=null)
		{
			// The end is inclusive, so start 1000 and size 500 give "bytes=1000-1499".
			res = String.format("bytes=%d-%d",rangeStart,rangeStart+rangeSize-1);	 
		}
		
		return res;
	}
	
	public int getBandwidth()
	{
		return mBandwidth;
	}

	public int getDuration()
	{
		return mDuration;
	}
	
	public String getVideoCodec()
	{
		return mVideoCodec;
	}
	
	public String getAudioCodec()
	{
		return mAudioCodec;
	}
	
	public String getVideoCodecProfile()
	{
		return mProfile;
	}
	
	public String getVideoCodecLevel()
	{
		return mLevel;
	}

	public int getVideoResolutionWidth()
	{
		return mResolutionWidth;
	}
	
	public int getVideoResolutionHeight()
	{
		return mResolutionHeight;
	}
	
	public boolean forceDiscontinuity()
	{
		return mForceDiscontinuity;
	}
	
	public void setForceDiscontinuity(boolean value)
	{
		mForceDiscontinuity = value;
	}
}
