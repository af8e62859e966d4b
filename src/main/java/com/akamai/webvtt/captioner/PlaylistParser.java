/*
 * Turns HLS playlist text into caption data: parseMainPlaylist picks the subtitle renditions out
 * of a master playlist, and parseSubtitlesPlaylist turns a subtitle media playlist into segments
 * with absolute URLs, durations, sequence numbers and any decryption key. Both split the text into
 * lines, hand attribute lines to parseStreamInfo and resolve relative URIs through makeItemUrl.
 * The current key, the next sequence number and the end-of-list flag live in fields, so they carry
 * over from one parseSubtitlesPlaylist call to the next on the same instance. isComplete reports
 * whether an #EXT-X-ENDLIST line has been seen.
 */
package com.akamai.webvtt.captioner;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class PlaylistParser
{
	private final String			TAG							= "PlaylistParser";
	/**
	 * Set by #EXT-X-ENDLIST and never cleared by this class.
	 */
	private boolean					mIsComplete					= false;
	/**
	 * Key from the latest #EXT-X-KEY; every later segment gets this same object until another key
	 * tag or METHOD=NONE replaces it.
	 */
	private KeyInfo					mKeyInfo					= null;
	/**
	 * Sequence number for the next #EXTINF; it advances for each #EXTINF, even one whose duration
	 * is rejected.
	 */
	private int						mMediaSequence				= 0;
	/**
	 * Created on the first #EXT-X-MEDIA-SEQUENCE line and reused after that.
	 */
	private Map<String, Object>		mMeta						= null;

	/**
	 * Returns one entry per #EXT-X-MEDIA line whose TYPE is SUBTITLES in any case and that has a
	 * GROUP-ID, in playlist order; other lines are ignored and the list is empty if none match.
	 * Surrounding quotes are stripped from GROUP-ID, URI, LANGUAGE and NAME.
	 */
	public ArrayList<ExtXSubtitlesMedia> parseMainPlaylist(String baseUrl, String playListData)
	{
		ArrayList<ExtXSubtitlesMedia> medias = new ArrayList<ExtXSubtitlesMedia>();
		String[] lines = playListData.split("[\\r\\n]+");
		if(lines==null){
			Log.e(TAG, "Failed to split playlist");
		}
		else{
			for(int i=0; i<lines.length; i++){
				String line = lines[i];
				if(line.startsWith("#EXT-X-MEDIA:")){
					Map<String, Object> keyInfo = new HashMap<String, Object>();
					if(parseStreamInfo(line, keyInfo)){
						String type = (String)keyInfo.get("type");
						if(type==null){
							Log.e(TAG, "Invalid key TYPE");
						}
						else if(type.equalsIgnoreCase("SUBTITLES")){
							String groupId =  (String)keyInfo.get("group-id");
							if(groupId==null){
								Log.e(TAG, "Invalid key GROUP-ID");
							}
							else{
								groupId = getStringWithoutQuotes(groupId);
								ExtXSubtitlesMedia mediaTag = new ExtXSubtitlesMedia();
								mediaTag.setGroupId(groupId);
								String uri = (String)keyInfo.get("uri");
								if(uri!=null){
									// The URI stays unset when makeItemUrl returns null, for
									// example when the base URL is not http or https.
									String fullUrl = makeItemUrl(baseUrl, getStringWithoutQuotes(uri));
									if(fullUrl!=null){
										mediaTag.setUri(fullUrl);
									}
								}
								String language = (String)keyInfo.get("language");
								if(language!=null){
									mediaTag.setLanguage(getStringWithoutQuotes(language));
								}
								String name = (String)keyInfo.get("name");
								if(name!=null){
									mediaTag.setName(getStringWithoutQuotes(name));
								}
								else if(mediaTag.getLanguage()!=null){
									Log.e(TAG, "NAME tag is missed");
								}
								String sDefault = (String)keyInfo.get("default");
								// DEFAULT, AUTOSELECT and FORCED become true only for YES in any
								// case; any other value gives false, and an absent attribute
								// leaves the setter uncalled.
								if(sDefault!=null){
									mediaTag.setDefault(sDefault.equalsIgnoreCase("YES"));
								}
								String autoselect = (String)keyInfo.get("autoselect");
								if(autoselect!=null){
									mediaTag.setAutoSelect(autoselect.equalsIgnoreCase("YES"));
								}
								String forced = (String)keyInfo.get("forced");
								if(forced!=null){
									mediaTag.setForced(forced.equalsIgnoreCase("YES"));
								}
								medias.add(mediaTag);
							}
						}
					}
				}
			}
		}
		return medias;
	}
	
	/**
	 * A segment is emitted only when an #EXTINF with positive duration is directly followed by a
	 * non-# line; any other line in between clears the flag and drops it. On a bad key URI, failed
	 * key download or bad IV it returns the segments gathered so far. The cookies go to the key
	 * download.
	 */
	public ArrayList<SubtitlesSegment> parseSubtitlesPlaylist(String baseUrl, String playListData, Hashtable<String, String> cookies)
	{
		ArrayList<SubtitlesSegment> extInfs = new ArrayList<SubtitlesSegment>();
		String[] lines = playListData.split("[\\r\\n]+");
		if(lines==null){
			Log.e(TAG, "Failed to split playlist");
		}
		else{
			boolean isLineExtInfUri = false; //has #EXTINF:
			SubtitlesSegment currentExtInf = null;
			for(int i=0; i<lines.length; i++){
				String line = lines[i];
				if(line.startsWith("#EXTINF:")){
					isLineExtInfUri = false;
					double duration = getExtInfDuration(line);
					// Example: "#EXTINF:6.006," with the counter at 42 gives a segment of 6.006
					// and sequence 42, and the next #EXTINF gets 43. A zero or unparseable
					// duration makes no segment and skips the URI line after it.
					if(duration>0){
						currentExtInf = new SubtitlesSegment();
						currentExtInf.setDuration(duration);
						currentExtInf.setKeyInfo(mKeyInfo);
						currentExtInf.setMediaSequence(mMediaSequence);
						isLineExtInfUri = true;
					}
					mMediaSequence++;
				}
				else if(!line.startsWith("#")){ //Url line
					if(isLineExtInfUri){
						String url = makeItemUrl(baseUrl, line);
						if(url!=null){
							// A URI that cannot be resolved drops the segment.
							currentExtInf.setUrl(url);
							extInfs.add(currentExtInf);
						}
					}
					isLineExtInfUri = false;
				}
				else if(line.startsWith("#EXT-X-KEY:")){
					isLineExtInfUri = false;
					Map<String, Object> keyInfo = new HashMap<String, Object>();
					if(parseStreamInfo(line, keyInfo)){
						if("NONE".equalsIgnoreCase((String)keyInfo.get("method"))){
							// Segments after METHOD=NONE are clear and carry no key.
							mKeyInfo = null;
							continue;
						}
						// The URI is quoted and may be relative to the playlist.
						String url = keyInfo.get("uri")==null ? null : makeItemUrl(baseUrl, getStringWithoutQuotes((String)keyInfo.get("uri")));
						if(url==null){
							Log.e(TAG, "Invalid key URI");
							return extInfs;
						}
						HttpDownloader downloader = new HttpDownloader();
						if(cookies!=null){
							downloader.setCookies(cookies);
						}
						byte[] keyData = downloader.loadFile(url, false);
						if(keyData==null){
							Log.e(TAG, "Failed to get key data");
							return extInfs;
						}
						
						String ivStr = (String)keyInfo.get("iv");
						byte[] iv = null;
						if(ivStr!=null){
							// A hex IV begins with "0x" or "0X"; the digits after it are decoded and
							// an IV without the prefix is rejected.
							iv = ivStr.toLowerCase().startsWith("0x") ? hexStringToByteArray(ivStr.substring(2)) : null;
							if(iv==null){
								Log.e(TAG, "Invalid IV attribute");
								return extInfs;
							}
						}
						
						// The IV stays null when the tag has no IV attribute.
						mKeyInfo = new KeyInfo(keyData, iv);
					}
				}
				else if(line.startsWith("#EXT-X-MEDIA-SEQUENCE")){
					isLineExtInfUri = false;
					if(mMeta==null){
						mMeta = new HashMap<String, Object>();
					}
					// Example: "#EXT-X-MEDIA-SEQUENCE:42" makes the next #EXTINF number 42; a
					// value that is not an integer leaves the counter as it was.
					if(parseMetaData(line, mMeta, "media-sequence")){
						mMediaSequence = (Integer)mMeta.get("media-sequence");
					}
				}
				else if(line.startsWith("#EXT-X-ENDLIST")){
					mIsComplete = true;
					isLineExtInfUri = false;
				}
				else{
					isLineExtInfUri = false;
				}
			}
		}
		return extInfs;
	}
	
	public boolean isComplete()
	{
		return mIsComplete;
	}
	
	/**
	 * Splits the text after the first colon on commas and trims each part; keys are lowercased and
	 * values kept as written, quotes included. Example:
	 * "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\"" gives type=SUBTITLES and group-id="subs"
	 * with its quotes. Returns false only when there is no colon or it ends the line; parts
	 * without '=' are skipped.
	 */
	private boolean parseStreamInfo(String line, Map<String, Object> meta)
	{
		int colonPos = line.indexOf(':');
		if(colonPos < 0){
			Log.e(TAG, "parseStreamInfo: colon is missing");
			return false;
		}
		if(colonPos == line.length() - 1){
			Log.e(TAG, "parseStreamInfo: invalid line: " + line);
			return false;
		}
		int offset = colonPos + 1;
	    while(offset < line.length()){
	        int end = line.indexOf(",", offset);
	        if(end < 0){
	            end = line.length();
	        }
	        String attr = line.substring(offset, end).trim();
	        offset = end + 1;
	        int equalPos= attr.indexOf("=");
	        if(equalPos < 0){
	        	Log.w(TAG, "Invalid attribute: " + attr);
	            continue;
	        }
	        String key = attr.substring(0, equalPos).trim();
	        String value;
	        if(equalPos + 1 < attr.length()){
	        	value = attr.substring(equalPos + 1).trim();
	        }
	        else{
	        	value = "";
	        }
	        meta.put(key.toLowerCase(), value);
	    }
	    return true;
	}
	
	/**
	 * Reads the number between the colon and the first comma; returns 0 when it is missing or
	 * unparseable, which the caller treats as an invalid segment.
	 */
	private double getExtInfDuration(String line)
	{
		double duration = 0;
		int colonPos = line.indexOf(":");
		if(colonPos<0){
			Log.e(TAG, "getExtInfDuration colon is missing");
		}
		else if(colonPos+1>=line.length()){
			Log.e(TAG, "Invalid #EXT-INF line: " + line);
		}
		else{
			String value;
			int commaPos = line.indexOf(",",colonPos+1);
			if(commaPos!=-1){
				value = line.substring(colonPos+1, commaPos).trim(); 
			}
			else{
				value = line.substring(colonPos+1).trim();
			}
			try{
				duration = Double.valueOf(value);
			}
			catch (NumberFormatException e){
				Log.e(TAG, "getExtInfDuration " + e.getMessage());
			}
		}
		return duration;
	}
	
	private String makeItemUrl(String baseUrl, String url)
	{
		Log.d(TAG, "makeItemUrl: " + url);
		String result = null;
		if(!baseUrl.toLowerCase().startsWith("http://") && !baseUrl.toLowerCase().startsWith("https://")){
			Log.e(TAG, "makeItemUrl: invalid base URL: " + baseUrl);
		}
		else if(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")){
			result = url;
		}
		else{
			int questionMarkPos = baseUrl.indexOf('?');
			if(questionMarkPos != -1){
				baseUrl = baseUrl.substring(0, questionMarkPos);
			}
			int baseLen = baseUrl.length();
			// A base that ends in '/' is already a directory, so the url is appended directly.
			if(baseUrl.charAt(baseLen - 1) == '/'){
				result = baseUrl + url;
			}
			else{
				int slashPos = baseUrl.lastIndexOf('/');
				// A leading slash makes "/x" relative to the host root: the directory ends before
				// the first slash after the scheme's "//".
				if(url.charAt(0) != '/'){
					//Nothing
				}
				else{
					slashPos = baseUrl.indexOf('/', baseUrl.indexOf("//") + 2);
					url = url.substring(1);
				}
				if(slashPos > 6){
					result = baseUrl.substring(0, slashPos) + "/" + url;
				}
				else{
					result = baseUrl + "/" + url;
				}
			}
		}
		return result;
	}
	
	/**
	 * Removes at most one leading and one trailing double quote, each on its own. "\"en\"" becomes
	 * "en", a lone quote becomes "", and null stays null.
	 */
	private String getStringWithoutQuotes(String source)
	{
		String result = null;
		if(source==null){
			//Nothing
		}
		else if(source.length()==0){
			result = source;
		}
		else{
			StringBuilder strBuilder = new StringBuilder(source);
			if(strBuilder.charAt(0)=='"'){
				strBuilder.deleteCharAt(0);
			}
			if(strBuilder.length()>0){
				int lastSymbol = strBuilder.length()-1;
				if(strBuilder.charAt(lastSymbol)=='"'){
					strBuilder.deleteCharAt(lastSymbol);
				}
			}
			result = strBuilder.toString();
		}
		return result;
	}
	
	/**
	 * Stores the integer between the colon and the first comma under the given key and returns
	 * true; when the value is missing or not an integer, meta is left unchanged and false is
	 * returned.
	 */
	private boolean parseMetaData(String line, Map<String, Object> meta, String key)
	{
		boolean result = false;
		int colonPos = line.indexOf(":");
		if(colonPos < 0){
			Log.e(TAG, "parseMetaData colon is missing");
		}
		else if(colonPos + 1 >= line.length()){
			Log.e(TAG, "Invalid line: " + line);
		}
		else{
			String value;
			int commaPos = line.indexOf(",",colonPos+1);
			if(commaPos != -1){
				value = line.substring(colonPos + 1, commaPos).trim(); 
			}
			else{
				value = line.substring(colonPos + 1).trim();
			}
			try{
				Integer valInt = Integer.valueOf(value);
				meta.put(key, valInt);
				result = true;
			}
			catch(NumberFormatException e){
				Log.e(TAG, "ParseMetaData " + e.getMessage());
			}
		}
		return result;
	}
	
	/**
	 * Reads hex digits in pairs, high nibble first: "0a1b" gives the bytes 0x0a and 0x1b. An empty
	 * or odd-length string returns null.
	 */
	private static byte[] hexStringToByteArray(String s)
	{
	    int len = s.length();
	    if(len == 0 || len % 2 != 0){
	        return null;
	    }
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
}
