/*
 * Parses the text of an HLS .m3u8 playlist into a list of MediaSegmentsInfo entries: variant
 * streams for a master playlist, or media segments carrying their duration, sequence number, byte
 * range and current key. load resets the parse state and calls parse, which walks the lines once.
 * Per-item tags are collected into a map that the next URI line consumes; playlist-level tags go
 * into mMeta. AES-128 key tags download the key over HTTP only when the key URI changes or the
 * last download has expired, and the fields tracking that survive repeated load calls on the same
 * object.
 */
package com.akamai.media.hls;

import android.util.Log;

import com.akamai.utils.LogManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * A class representing the hls playlist (.m3u8) file
 */

public class PlayListParser {
	/**
	 * Playlist-level numbers under "target-duration" and "media-sequence"; null until one of those
	 * tags is seen, and a non-null value makes a later #EXT-X-STREAM-INF fail the parse.
	 */
	private Map<String, Object> mMeta;
	private ArrayList<MediaSegmentsInfo> mItems;
	/**
	 * Segments keyed by getUrlKey() for getItemByUrl; master playlist variants are never added.
	 */
	private Map<String, Object> mItemsHash;
	/**
	 * Key applied to each segment parsed after the current key tag; null means the segments are
	 * clear.
	 */
	private KeyInfo mKeyInfo = null;
	/**
	 * Not reset by load, so a later load that sees the same key URI can reuse the downloaded key.
	 */
	private String mLastKeyUrl = "";
	/**
	 * Compared with Date.getTime(), so it is treated as epoch milliseconds.
	 */
	private long mLastKeyExpiration = 0;
	/**
	 * Sequence number for the next item: set by #EXT-X-MEDIA-SEQUENCE and incremented once per URI
	 * line.
	 */
	private int mMediaSequence = 0;
	private boolean mIsValid, mIsExtM3U, mIsMasterPlaylist;
	private String mContentData;
	private String mBaseUrl;
	private static final String TAG = "Android SDK HW - PlayListParser";
	/**
	 * Relative URIs shorter than this are rejected by makeItemUrl.
	 */
	private final int MIN_URL_LEN = 4;
	/**
	 * Cookies attached to key downloads.
	 */
	Hashtable<String, String> mCookies = null;
	private boolean mIsEventType = false;

	/**
	 * Byte offset where the next byte range without an explicit "@" start begins; load sets it
	 * back to zero.
	 */
	private long mCalculatedStartValue = 0;
 
	private PlayListParser mLastPlaylist = null;
	/**
	 * Sum of segment durations from the last media playlist parse.
	 */
	private int mDuration = 0;
	/**
	 * Set by #EXT-X-ENDLIST and never cleared by load, so once set or inherited it stays true.
	 */
	private boolean mIsComplete;
	/**
	 * HTTP status from a failed key download; parse resets it to 0.
	 */
	private int mLastHTTPErrorCode;

	public PlayListParser() {
		mIsEventType = false;
	}

	/**
	 * Copies only the complete and event flags from the previous parser, so a reloaded live
	 * playlist keeps them even when the new text omits those tags; lastPlaylist must be non-null.
	 */
	public PlayListParser(PlayListParser lastPlaylist) {
		mLastPlaylist = lastPlaylist;
		mIsComplete = mLastPlaylist.isComplete();
		mIsEventType = mLastPlaylist.isEvent();
	}

	/**
	 * Items, meta and byte-range offset are rebuilt, but the current key and the key cache carry
	 * over from earlier loads; the outcome is read through isValid.
	 */
	public void load(String baseUrl, String playListData, Hashtable<String, String> cookies){
		mBaseUrl = baseUrl;
		mIsExtM3U = false;
		mIsMasterPlaylist = false;
		mMeta = null;
		mItems = null;
		mItemsHash = null;
		mCookies = cookies;
		mContentData = playListData;
		mCalculatedStartValue = 0;
		mIsValid = parse(playListData);
		if (!mIsValid) {
			Log.e(TAG, "Invalid format of M3U8 file");
		}
	}

	/**
	 * @return true if the playlist has been parsed successfully, false otherwise
	 */
	public boolean isValid() {
		return mIsValid;
	}

	/**
	 * @return media items constructed on the base of the playlist
	 */
	public ArrayList<MediaSegmentsInfo> items() {
		return mItems;
	}

	public int getMediaSequence() {
		return mMediaSequence;
	}
	
	public boolean isEvent() {
		return mIsEventType;
	}
	/**
	 * @return the raw playlist text
	 */
	public String getContentData() {
		return mContentData;
	}

	/**
	 * @return playlist-level tags (target duration, media sequence)
	 */
	public Map<String, Object> meta() {
		return mMeta;
	}

	public boolean isComplete() {
		return mIsComplete;
	}

	public int getDuration() {
		return mDuration;
	}

	public boolean isMasterPlaylist() {
		return mIsMasterPlaylist;
	}

	/**
	 * Returns null before any parse, for master playlists, or when the key is not exactly a
	 * getUrlKey value of a parsed segment.
	 */
	public MediaSegmentsInfo getItemByUrl(String sUrl) {
		if (mItemsHash != null) {
			if (mItemsHash.containsKey(sUrl)) return (MediaSegmentsInfo) mItemsHash.get(sUrl);
		}
		return null;
	}
	
	/**
	 * Returns false at the first bad tag or URI line. Tags are read only if the first line is
	 * exactly "#EXTM3U"; otherwise every tag is skipped and the first URI line fails because it
	 * has no duration.
	 */
	private boolean parse(String playlistData) {
		String[] lines;
		int iLine;
		// Tags for the next URI line; replaced after each item so they never carry into the
		// following one.
		Map<String, Object> itemMeta = new HashMap<String, Object>();
		// Running total passed to each segment before its own duration is added, e.g. durations 10
		// and 10 give the second segment 10.
		int durationTemp = 0;
		mMediaSequence = 0;
 		mLastHTTPErrorCode = 0;

		// Splits on runs of CR and LF, so blank lines are dropped.
		lines = playlistData.split("[\\r\\n]+");
		if (lines != null) {
			for (iLine = 0; iLine < lines.length; iLine++) {
				String line = lines[iLine];
				// Only the first line can mark the playlist as extended M3U.
				if (iLine == 0 && line.compareTo("#EXTM3U") == 0) {
					mIsExtM3U = true;
				}
				boolean statusTagBoolean = true;
 
				if (mIsExtM3U) {
					if (line.startsWith("#")) {
						if (line.startsWith("#EXTINF")) {
							if (mIsMasterPlaylist != true) {
								// Duration is stored as a Float taken from the text before the
								// first comma.
								statusTagBoolean = parseMetaData(line, itemMeta, "duration", true);
							} else {
								Log.e(TAG, "Invalid format: #EXTINF");
								return false;
							}
						} else
						if (line.startsWith("#EXT-X-TARGETDURATION")) {
							if (mIsMasterPlaylist != true) {
								if (mMeta == null)
									mMeta = new HashMap<String, Object>();
								statusTagBoolean = parseMetaData(line, mMeta, "target-duration", false);
							} else {
								Log.e(TAG, "Invalid format: #EXT-X-TARGETDURATION");
								return false;
							}
						} else
						if (line.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
							if (!mIsMasterPlaylist) {
								if (mMeta == null)
									mMeta = new HashMap<String, Object>();
								statusTagBoolean = parseMetaData(line, mMeta, "media-sequence", false);
								if (statusTagBoolean) {
									mMediaSequence = (Integer) mMeta.get("media-sequence");
								}
							} else {
								Log.e(TAG, "Invalid format: #EXT-X-MEDIA-SEQUENCE");
								return false;
							}
						} else
						if (line.startsWith("#EXT-X-ENDLIST")) {
							mIsComplete = true;
						} else
						if (line.startsWith("#EXT-X-BYTERANGE")) {
							if (mIsMasterPlaylist != true) {
								statusTagBoolean = parseMetaDataByteRange(line, itemMeta);
							} else {
								Log.e(TAG, "Invalid format: #EXT-X-BYTERANGE");
								return false;
							}
						} else 
						if (line.startsWith("#EXT-X-DISCONTINUITY")) {
						    if (mIsMasterPlaylist != true) {
						    	itemMeta.put("discontinuity", true);
						    } else {
						        LogManager.log(TAG, "Invalid format: #EXT-X-DISCONTINUITY");
						        return false;
						    }
						} else 
						if (line.startsWith("#EXT-X-STREAM-INF")) {
							// A variant tag after target-duration or media-sequence would mix the
							// two playlist kinds, so it fails.
							if (mMeta == null) {
								mIsMasterPlaylist = true;
								statusTagBoolean = parseStreamInfo(line, itemMeta);
							} else {
								Log.e(TAG, "Invalid format: #EXT-X-STREAM-INF: mMeta should be null here");
								return false;
							}
						} else
						if (line.startsWith("#EXT-X-KEY:")) {
							Map<String, Object> keyInfo = new HashMap<String, Object>();
							// parseStreamInfo lowercases attribute names, so METHOD is read back
							// as "method".
							statusTagBoolean = parseStreamInfo(line, keyInfo);
							if (statusTagBoolean) {
								String method = (String)keyInfo.get("method");
								if (method.equalsIgnoreCase("none")) {
									// Segments after METHOD=NONE are clear; a later key is fetched again.
									mKeyInfo = null;
									mLastKeyUrl = "";
								} else
								if (method.equalsIgnoreCase("aes-128")) {
									// The URI may be relative to the playlist.
									String url = keyInfo.get("uri") == null ? null : makeItemUrl((String)keyInfo.get("uri"));
									if (url == null) {
										Log.e(TAG, "Invalid key URI");
										return false;
									}
					
									Date now = new Date();
									// A fresh download happens when the URI differs from the
									// cached one or the cached key's expiration has passed.
									if (!mLastKeyUrl.equals(url) || now.getTime() > mLastKeyExpiration) {
								        Log.v(TAG, "Updating key file.");
								        Log.v(TAG, "Last url: " + mLastKeyUrl + ". New Url: " + url);
								        Log.v(TAG, "Last time: " + mLastKeyExpiration + ". Current Time: " + now.getTime());
				        
							              HttpDownloader downloader = new HttpDownloader();
							              
							              if (mCookies != null) downloader.setCookies(mCookies);
							              
							              byte[] keyData = downloader.loadFile(url, null, false);
							              if (keyData == null) {
							                  Log.e(TAG, "Failed to get key data");
				      			    mLastHTTPErrorCode =downloader.getLastHttpResponseCode();
							                  return false;
							              }
						              // Expiration reported by the downloader decides when the
						              // same URI must be fetched again.
						              mLastKeyExpiration = downloader.getExpiration();
					    
						              String ivStr = (String)keyInfo.get("iv");
						              byte[] iv = null;
						              if (ivStr != null) {
						            	  iv = hexStringToByteArray(ivStr);
						                  if (iv == null) {
						                	  Log.e(TAG, "Invalid IV attribute");
						                	  return false;
						                  }
						              }
					    
				    		              // Every segment after this tag shares this KeyInfo
				    		              // object until another key tag.
				    		              mKeyInfo = new KeyInfo(keyData, iv);
				    		              mLastKeyUrl = url;
									} else {
										// The same key: this tag's IV, or none, applies from here on.
										String ivStr = (String)keyInfo.get("iv");
										// Same URI and not expired: the downloaded key bytes are
										// reused with this tag's IV.
										mKeyInfo = new KeyInfo(mKeyInfo.getKeyData(), ivStr != null ? hexStringToByteArray(ivStr) : null);
									}
								}
							}
						} else
						// Parse #EXT-X-PLAYLIST-TYPE
						if (line.startsWith("#EXT-X-PLAYLIST-TYPE:")) {
							// Only the value EVENT sets the flag; any other type leaves it
							// unchanged.
							parseTypeLine(line);
						}
					}
					// Any tag parser returning false aborts the whole parse.
					if (!statusTagBoolean) {
						return false;
					}
				}
				if (!line.startsWith("#")) {
					// In a master playlist any URI line is a variant; in a media playlist it needs
					// a preceding #EXTINF.
					if (mIsMasterPlaylist || (itemMeta != null && itemMeta.get("duration") != null))
					{
						if (mItems == null) {
							mItems = new ArrayList<MediaSegmentsInfo>(2048);
							mItemsHash = new HashMap<String, Object>(2048);
						}
						
						// With #EXT-X-MEDIA-SEQUENCE:100, three segments get 100, 101 and 102.
						MediaSegmentsInfo item = new MediaSegmentsInfo(itemMeta, makeItemUrl(line), mMediaSequence, durationTemp, mKeyInfo, mIsMasterPlaylist);
						mItems.add(item);
						if (!mIsMasterPlaylist) {
							mItemsHash.put(item.getUrlKey(), item);
							durationTemp += item.getDuration();
 					    }
						++mMediaSequence;
						itemMeta = new HashMap<String, Object>();
					} else {
						Log.e(TAG, "Invalid format: invalid itemMeta");
						Log.e(TAG, "ItemMeta: " + (itemMeta == null ? "Is Null" : "OK") );
						Log.e(TAG, "Line: " + line );
						Log.e(TAG, "All: " + playlistData);
						return false;
					}
				}
			}
			
			// A master playlist leaves mDuration unchanged.
			if (!mIsMasterPlaylist) {
				mDuration = durationTemp;
			}
				
			return true;
		} else {
			Log.e(TAG, "Failed to split playlist");
			return false;
		}
	}
	
	/**
	 * Meta, duration and key state are kept; only items, lookup map and sequence are reset.
	 */
	public void clearItems() {
		if (mItems != null )
			mItems.clear();
	
		if (mItemsHash != null) 
			mItemsHash.clear();
		mMediaSequence = 0;
	}

	public int getLastHTTPErrorCode() {
		return mLastHTTPErrorCode;
	}
	
	/**
	 * mItems must already exist, i.e. a parse produced at least one item; bandwidth is stored as a
	 * String, as parseStreamInfo stores its values.
	 */
	public void addVariant(String sUrl, int iBandwidth) {
		Map<String, Object> itemMeta = new HashMap<String, Object>();
		itemMeta.put("bandwidth", String.valueOf(iBandwidth));
		MediaSegmentsInfo item = new MediaSegmentsInfo(itemMeta, sUrl, 0, 0, null, true);
		mItems.add(item);
	}

	public PlayListParser getLastPlaylist() {
		return mLastPlaylist;
	}
	//Finds <key, value> structures in the line
	private boolean parseStreamInfo(String line, Map<String, Object>meta) {
		int si, ei, qi, qei;
        String attr;
 
        si = line.indexOf(':');
        if (si >= 0) {
        	si++;
        	while (si < line.length()) {
	        	ei				= line.indexOf(",", si);
	            if (ei < 0)		ei = line.length();
	            qi 				= line.indexOf("\"", si);
	            // A quote before the next comma means the value is quoted, so the split moves to
	            // the first comma after the closing quote.
	            if (qi != -1 && qi < ei) {
	                qei 		= line.indexOf("\"", qi + 1);
	                ei 			= line.indexOf(",", qei);
	                if (ei < 0) {
	                   ei 		= line.length();
	                }
	            }
	            attr 			= line.substring(si, ei);
	            attr.trim();
	
	            // Skips the comma just consumed.
	            si = ei + 1;
	 
	            //Add key value pair to dictionary
	            int equalsi = attr.indexOf("=");
	            if (equalsi >= 0) {
	                String key 	= attr.substring(0, equalsi).trim();
	                String val 	= attr.substring(equalsi + 1).trim();
	                Log.d(TAG, "key=_" + key + "_ value=" + val);
	                meta.put(key.toLowerCase(), val.replace("\"", ""));
	            }
	      }
	         
	      return true;
		}
		Log.e(TAG, "parseStreamInfo: colon is missing");
		return false;
	}

	/**
	 * Parses the number between the colon and the first comma, e.g. "#EXT-X-TARGETDURATION:10"
	 * gives Integer 10; text that does not parse, such as "10.5" for an integer key, returns
	 * false.
	 */
	private boolean parseMetaData(String line, Map<String, Object> meta, String key, boolean floatingNumber) {
		boolean result = false;
		int	ki = line.indexOf(":");
		if (ki < 0) {
			Log.e(TAG, "parseMetaData colon is missing");
		} else {
			// The first comma ends the number, so "#EXTINF:9.009,title, more" yields 9.009.
			int ci = line.indexOf(",", ki + 1);
            String strVal;
			if (ci != -1) {
				strVal = line.substring(ki + 1, ci).trim();
			}
			else {
				strVal = line.substring(ki + 1, line.length()).trim();
			}
			try {
				if (!floatingNumber) {
					meta.put(key, Integer.valueOf(strVal));	
				} else {					
					meta.put(key, Float.valueOf(strVal));
				}
				result = true;
			} catch (NumberFormatException e) {
				Log.e(TAG, "parseMetaData " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Handles "size@start" and plain "size"; after "1000@500", a following "500" gives start 1500,
	 * size 500, and moves the offset to 2000.
	 */
	private boolean parseMetaDataByteRange(String line, Map<String, Object> itemMeta) {
		boolean result = false;
		int ki = line.indexOf(":");
		if (ki < 0) {
			Log.e(TAG, "parseMetaData colon is missing");
		} else {
			int ci = line.indexOf("@", ki + 1);
            String strVal;
            Long val;
            Long atVal;
			if (ci != -1) {
				strVal = line.substring(ki + 1, ci).trim();
				val = Long.valueOf(strVal);
				itemMeta.put("rangeSize", val);	

				strVal = line.substring(ci + 1).trim();
				atVal = Long.valueOf(strVal);
				itemMeta.put("rangeStart", atVal);	
            	// The running offset moves past this range, so an implicit start that follows
            	// "1000@500" is 1500.
            	mCalculatedStartValue = atVal + val;
			}
			else {
				strVal = line.substring(ki + 1).trim();
				val = Long.valueOf(strVal);
				itemMeta.put("rangeSize", val);			
				itemMeta.put("rangeStart", mCalculatedStartValue);	
            	mCalculatedStartValue += val;
			}
			result = true;
		}
		return result;
	}

	
	private String makeItemUrl(String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			if (!mBaseUrl.startsWith("http://") && !mBaseUrl.startsWith("https://") && !mBaseUrl.startsWith("file://")) {
				Log.e(TAG, "makeItemUrl: invalid base URL: " + mBaseUrl );
				url = null;
			} else if (url.length() < MIN_URL_LEN) {
				Log.e(TAG, "makeItemUrl: invalid URL: " + url );
				url = null;
			} else {
				int base_len 	= mBaseUrl.length();
 
				if (mBaseUrl.charAt(base_len - 1) == '/') {
					url = mBaseUrl + url;
				} else {
					int slash_pos 	= mBaseUrl.lastIndexOf('/');
					if (url.charAt(0) == '/') { 
						int pos = mBaseUrl.indexOf("//") + 2;
						String domain = mBaseUrl.substring(0, mBaseUrl.indexOf('/', pos));
						url = domain + url;
					} else if (slash_pos > 6) {
						url = mBaseUrl.substring(0, slash_pos) + '/' + url;
					} else {
						url = mBaseUrl + '/' + url;
					}
				}
			}
		}
		return url;
	}
	
	private void parseTypeLine(String line) {
		int	ki = line.indexOf(":");
		if (ki < 0) {
			Log.e(TAG, "parseTypeLine colon is missing");
		} else {
			
			String type = line.substring(ki + 1);
			if (type.equalsIgnoreCase("EVENT")) {
				mIsEventType = true;
			}
		}

	}
	/**
	 * Strips an optional 0x prefix and turns each pair of hex digits into one byte, e.g. "0x1F2A"
	 * gives the two bytes 0x1F and 0x2A.
	 */
	private static byte[] hexStringToByteArray(String s) {
		String sCad;
	    if (s.startsWith("0x") || s.startsWith("0X")) {
	    	sCad = s.substring(2);
	    } else {
	    	sCad = s;
	    }
	    int len = sCad.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(sCad.charAt(i), 16) << 4)
	                             + Character.digit(sCad.charAt(i+1), 16));
	    }
	    return data;
	}

}
