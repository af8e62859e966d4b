/*
 * Performs blocking HTTP GETs that read a whole response into memory. Each request sends a custom
 * User-Agent, an optional Referer, a byte Range and any stored cookies, and records the
 * expiration, throughput and last error status. Cookies read from Set-Cookie headers stay on the
 * instance, so getCookies can hand them to other callers and setCookies can supply cookies before
 * a download. cancelDownload can be called from another thread to stop a running loadFile. The
 * cancel flag stays set until resetCancelDownload, so the instance must be reset before it is
 * reused.
 */
package com.akamai.media.hls;

import android.os.Build;
import android.util.Log;

import com.akamai.media.VideoPlayerView;
import com.akamai.utils.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.http.util.ByteArrayBuffer;

public class HttpDownloader 
{
	private static final String TAG = "HttpDownloader";

	/**
	 * Data is read in 4 KB chunks into an accumulation buffer that starts at 2 MB and grows when
	 * more data arrives.
	 */
	private static final int READ_BUFFER_SIZE = 1024 * 4;
	private static final int STORE_BUFFER_SIZE = 1024 * 1024 * 2;
	
	/**
	 * These are kept as fields so that cancelDownload, called on another thread, can close the
	 * stream and the connection of the download in progress.
	 */
	HttpURLConnection mConnection = null;
	BufferedInputStream mInputStream = null;
	private long mExpiration = 0;
	private int mBandwidth = 0;
	private int mLastHttpResponseCode = 0;
	/**
	 * Set by cancelDownload and checked after each chunk is read.
	 */
	private boolean mCancel = false;
	private Hashtable<String, String> mCookies = null;
	private String mReferer = "";

	public byte[] loadFile(String url, String rangeString, boolean getCookies) 
	{
		byte[] buf = null;

		if (url == null || url.length() == 0) 
		{
			Log.e(TAG, "URL to download is null or empty");
			return buf;
		}
		
		Log.d(TAG, "Downlading file: " + 
				url.substring(url.lastIndexOf('/')+1));

		
		String host = null;
		
		StringBuilder sb = new StringBuilder(url);
		// Strips one leading and one trailing double quote, so a quoted URI still parses as a URL.
		if (sb.charAt(0)=='"')
			sb.deleteCharAt(0);
		if (sb.charAt(sb.length()-1)=='"')
			sb.deleteCharAt(sb.length()-1);
		
		String urlToDownload = sb.toString();
		URL u;
		try 
		{
			u = new URL(urlToDownload);
			// For hosts that Utils flags as non-standard, Utils.setIPasHost rewrites the URL and
			// the original name is sent in the Host header.
			if (Utils.isNonStandardHost(u.getHost()))
			{
				host = u.getHost();
				u = Utils.setIPasHost(u);
			}
		} 
		catch (Exception e1) 
		{
			Log.e(TAG, urlToDownload + " " + e1.getMessage());
			return buf;
		}

		
		long startTime = System.currentTimeMillis();
		
		try 
		{	
			mConnection = (HttpURLConnection) u.openConnection();
			String userAgent = String.format("Android SDK HW (%s; %s; %s; %s)", 
					VideoPlayerView.VERSION, 
					Build.VERSION.RELEASE,
					Build.DEVICE, 
					Build.CPU_ABI);
			
			if (host!=null)
				mConnection.setRequestProperty("Host", host);
			mConnection.setRequestProperty("User-Agent", userAgent);
			
			if (mReferer.length()>0)
				mConnection.setRequestProperty("Referer", mReferer);
			
			if (rangeString != null)
				mConnection.addRequestProperty("Range", rangeString);
			if (mCookies != null)
				writeCookies(mConnection, mCookies);
		
			// Reading the expiration connects and sends the request, so every request header has
			// to be set before this line.
			mExpiration = mConnection.getExpiration();

			mInputStream = new BufferedInputStream(
					mConnection.getInputStream(), READ_BUFFER_SIZE);
			int current = 0;
			ByteArrayBuffer baf = new ByteArrayBuffer(STORE_BUFFER_SIZE);
			byte[] read_buffer = new byte[READ_BUFFER_SIZE];

			while (true) 
			{
				current = mInputStream.read(read_buffer);
				if (current == -1) 
				{
					break;
				}
				
				// Cancel is checked only after a read returns; a read that is blocked ends when
				// cancelDownload closes the stream and the resulting IOException returns null.
				if (mCancel) 
				{
					return null;
				}
				baf.append(read_buffer, 0, current);
			}
			
			mInputStream.close();

			buf = baf.toByteArray();
			
			// at least one millisecond, so very fast downloads don't divide by zero
			long elapsed = Math.max(System.currentTimeMillis() - startTime, 1);
			// Bits per millisecond, which equals kilobits per second: 500,000 bytes in 1000 ms
			// give 4000.
			mBandwidth = (int) (buf.length * 8 / elapsed);
			
			Log.d(TAG, "Downlad complete. File: " + urlToDownload.substring(urlToDownload.lastIndexOf('/')+1) + 
					". Size: " + buf.length / 1024 + "K, Bandwidth: " + mBandwidth + "KB/s");

			// Clears the stored cookies and replaces them with the cookies from this response.
			if (getCookies)
				readCookies(mConnection, false, true);

		} 
		
		catch (UnknownHostException e) 
		{
			// For a non-standard host whose name did not resolve, loadFile is called again with
			// the connection's URL; for any other unknown host, null is returned.
			if (Utils.isNonStandardHost(mConnection.getURL().getHost()))
				return loadFile(mConnection.getURL().toString(),rangeString,getCookies);
		} 
		catch (IOException e) 
		{
			try 
			{
				// Keeps the HTTP status, for example 404, for getLastHttpResponseCode; the error
				// is logged only when the failure was not caused by a cancel.
				mLastHttpResponseCode = mConnection.getResponseCode();
			} 
			catch (Exception e1) 
			{
				e1.printStackTrace();
			}
			
			if (!mCancel) 
			{
				Log.e(TAG, "Error: " + e.getMessage());
				Log.e(TAG, "Url: " + urlToDownload);
			}
		}
		catch (OutOfMemoryError ex) 
		{
			Log.e(TAG, "Error: " + ex.getMessage());
			ex.printStackTrace();
			buf = null;
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "Error: " + e.getMessage());
			Log.e(TAG, "Host: " + u.getHost());
			e.printStackTrace();
			buf = null;
		} 
		finally 
		{
			// A canceled download is left for cancelDownload to disconnect.
			if (mConnection!=null && !mCancel)
				mConnection.disconnect();
		}

		return buf;
	}
	
	public Hashtable<String, String> getCookies() 
	{
		// Returns null for an empty table, so callers can test for no cookies with a null check.
		return (!mCookies.isEmpty()) ? mCookies : null;
	}
	
	public void setCookies(Hashtable<String, String> cookies) 
	{
		mCookies = cookies;
	}
	
	/**
	 * Joins all pairs into one Cookie header as name=value separated by "; ", in the table's
	 * enumeration order.
	 */
	public void writeCookies(HttpURLConnection urlConn, Hashtable<String, String> cookies) 
	{
		String theCookies = "";
		Enumeration<String> keys = cookies.keys();
		while (keys.hasMoreElements()) 
		{
			String key = keys.nextElement();			
			theCookies += key + "=" + cookies.get(key);
			if (keys.hasMoreElements())
				theCookies += "; ";
		}
		urlConn.setRequestProperty("Cookie", theCookies);
	}	

	public void readCookies(HttpURLConnection urlConn, boolean doPrint, boolean doReset)
	{
		String headerFieldKey, hdrString;

		if (mCookies == null)
			mCookies = new Hashtable<String,String>();
			
		if (doReset)
			mCookies.clear();
		
		// Header index 0 is the status line, which has no key, so the scan starts at 1 and ends at
		// the first index that has no key.
		int cnt = 1; 
		
		while (true)
		{
			headerFieldKey = urlConn.getHeaderFieldKey(cnt);

			if (headerFieldKey==null)
				break;
			
			if (headerFieldKey.equalsIgnoreCase("Set-Cookie"))
			{
				hdrString = urlConn.getHeaderField(cnt);
				// Splitting on commas also breaks cookie attributes that contain commas, such as
				// Expires dates; only the name=value part before any semicolon is kept.
				StringTokenizer st = new StringTokenizer(hdrString, ",");

				while (st.hasMoreTokens())
				{
					String s = st.nextToken();
					int semicolPos = s.indexOf(";");

					// A semicolon at position 0 means the token has no name part and is skipped;
					// -1 keeps the whole token. For example, "id=7; Path=/" gives key id and value
					// 7.
					if (s != null && semicolPos != 0)
					{
						String chunk = semicolPos > 0 ? s.substring(0, semicolPos) : s;
						int equaPos = chunk.indexOf("=");
						// The first value for a name wins, so a later Set-Cookie header with the
						// same name is ignored unless the table was reset.
						if (equaPos != -1 && !mCookies.containsKey(chunk.substring(0, equaPos)))
						{
							mCookies.put(chunk.substring(0, equaPos), chunk.substring(equaPos+1));
							if (doPrint)
							{
								System.out.println("Reading Key: " + chunk.substring(0, equaPos));
								System.out.println("        Val: " + chunk.substring(equaPos+1));
							}
						}
					}
				}
			}
			cnt++;
		}
	}
	
	public boolean getDownloadCanceled()
	{
		return mCancel;
	}
	
	public void cancelDownload()
	{
		mCancel = true;
		
		// Closing the stream makes the blocked read in loadFile fail, which ends the download; the
		// connection is disconnected only when a stream exists.
		if (mInputStream!=null)
		{
			try
			{
				mInputStream.close();
				mInputStream.notify();
			}
			catch(IOException ex)
			{
				
			}
			catch(Exception ex)
			{
				
			}
			
			try
			{
				if (mConnection!=null)
					mConnection.disconnect();		
			}
			catch(Exception ex)
			{
				
			}
		}

	}
	
	public void resetCancelDownload()
	{
		mCancel = false;	
	}
	
	public int getLastHttpResponseCode()
	{
		return mLastHttpResponseCode;
	}
	
	public int getBandwidth()
	{
		return mBandwidth;
	}
	
	/**
	 * Taken from the last response headers, in milliseconds since the epoch, or 0 when the
	 * response gave none.
	 */
	public long getExpiration()
	{
		return mExpiration;
	}
	
	public void setReferer(String referer)
	{
		mReferer = referer;
	}
}
