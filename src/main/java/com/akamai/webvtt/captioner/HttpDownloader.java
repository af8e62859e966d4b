/*
 * Downloads a URL into a byte array over HttpURLConnection, sending a fixed User-Agent and any
 * stored cookies, and optionally replacing the stored cookies with the response's Set-Cookie
 * values. The cookie table persists on the instance: setCookies or a cookie-reading loadFile fills
 * it, and later loadFile calls send it. cancelDownload sets a flag that loadFile checks between
 * reads and clears at its start.
 */
package com.akamai.webvtt.captioner;

import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.http.util.ByteArrayBuffer;

public class HttpDownloader {
    private static final String TAG = "HttpDownloader";
    /**
     * Initial capacity of the accumulation buffer; ByteArrayBuffer grows past it for larger
     * bodies.
     */
    private static final int BUFFER_CAPACITY = 65535;
    private static final int READ_BUFFER_SIZE = 4096;
    private int mLastHttpResponseCode = 0;
    private boolean mCancel = false;
    private Hashtable<String, String> mCookies = null;

    /**
     * Returns the body bytes, or null for a null or empty path, a malformed URL, an I/O error or a
     * cancellation.
     */
    public byte[] loadFile(String path, boolean useDefaultCookies) {
        Log.d(TAG, "loadFile. URL: " + path);
        if (path == null || path.length() == 0) {
            Log.e(TAG, "load File: path is null or empty");
            return null;
        }
        byte[] result = null;
        URL url = null;
        // Strips one leading and one trailing double quote, so "\"x\"" becomes x; a path of a lone
        // quote is empty after the first strip and rejected.
        StringBuilder s = new StringBuilder(path);
        if (s.charAt(0) == '"') {
            s.deleteCharAt(0);
        }
        if (s.length() == 0) {
            Log.e(TAG, "load File: invalid path: " + path);
            return null;
        }
        if (s.charAt(s.length() - 1) == '"') {
            s.deleteCharAt(s.length() - 1);
        }
        String path2 = s.toString();

        try {
            url = new URL(path2);
        } catch (MalformedURLException e) {
            Log.e(TAG, path2 + " " + e.getMessage());
            return result;
        }

        HttpURLConnection urlConn = null;
        // Cleared here so an earlier cancellation does not abort this download.
        mCancel = false;
        try {
            urlConn = (HttpURLConnection) url.openConnection();

            String userAgent = String.format("Android SDK WebVTT (%s; %s; %s; %s)",
                    "2.0.0", Build.VERSION.RELEASE, Build.DEVICE, Build.CPU_ABI);
            urlConn.setRequestProperty("User-Agent", userAgent);
            if (mCookies != null) {
                writeCookies(urlConn, mCookies);
            }
            BufferedInputStream bis = new BufferedInputStream(
                    urlConn.getInputStream(), 8192);
            ByteArrayBuffer buffer = new ByteArrayBuffer(BUFFER_CAPACITY);
            int bytesRead = 0;
            byte[] readBuffer = new byte[READ_BUFFER_SIZE];

            while ((bytesRead = bis.read(readBuffer)) != -1) {
                // The flag is checked only after a read returns, and data read so far is
                // discarded.
                if (mCancel)
                    return null;
                buffer.append(readBuffer, 0, bytesRead);
            }
            bis.close();
            // Cookies are read only after the whole body arrived, and this call clears the stored
            // cookies first.
            if (useDefaultCookies) {
                readCookies(urlConn, false, true);
            }
            return buffer.toByteArray();

        } catch (IOException e) {
            // Records the status for getLastHttpResponseCode; if even that fails, it logs and
            // returns null, and otherwise falls through to return null too.
            try {
                mLastHttpResponseCode = urlConn.getResponseCode();
            } catch (Exception ex) {
                Log.e(TAG, e.getMessage());
                return null;
            }
            Log.e(TAG, "Error: " + e.getMessage());
        } finally {
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }

        return result;
    }

    /**
     * An empty table is reported as null, the same as no table.
     */
    public Hashtable<String, String> getCookies() {
        return (mCookies != null && !mCookies.isEmpty()) ? mCookies : null;
    }

    public void setCookies(Hashtable<String, String> cookies) {
        mCookies = cookies;
    }

    /**
     * Joins entries as name=value separated by "; " in Hashtable enumeration order, so {a=1, b=2}
     * may give "b=2; a=1"; it replaces any Cookie property set earlier.
     */
    public void writeCookies(HttpURLConnection urlConn, Hashtable<String, String> cookies) {
        String cookieString = "";
        Enumeration<String> keys = cookies.keys();
        while (keys.hasMoreElements()) {
            String elem = keys.nextElement();
            cookieString += elem + "=" + cookies.get(elem);
            if (keys.hasMoreElements()) {
                cookieString += "; ";
            }
        }
        urlConn.setRequestProperty("Cookie", cookieString);
    }

    /**
     * Scans response headers from index 1 until a null key. Each Set-Cookie value is split on
     * commas, and only the name=value before any ";" of each piece is kept. A name already
     * stored keeps its first value.
     */
    public void readCookies(HttpURLConnection urlConn, boolean print, boolean refreshCookies) {

        if (mCookies == null) {
            mCookies = new Hashtable<String, String>();
        }
        // Without a refresh, new names are added and names already present keep their old values.
        if (refreshCookies)
            mCookies.clear();

        String key = null;
        // Starts at 1 because HttpURLConnection gives index 0, the status line, a null key, which
        // would end the loop at once.
        int i = 1;
        do {
            key = urlConn.getHeaderFieldKey(i);
            if (key == null) {
                break;
            }
            if (key.equalsIgnoreCase("Set-Cookie")) {
                String cookieString = urlConn.getHeaderField(i);
                // For example, "a=1; Path=/, b=2" splits into "a=1; Path=/" and " b=2", storing a
                // as 1 and " b" as 2, since pieces are not trimmed.
                StringTokenizer st = new StringTokenizer(cookieString, ",");
                while (st.hasMoreTokens()) {
                    String tok = st.nextToken();
                    int mid = tok.indexOf(";");
                    // Pieces starting with ";" are skipped; one without a ";" is all name=value.
                    if (tok != null && mid != 0) {
                        String aCookie = mid > 0 ? tok.substring(0, mid) : tok;
                        int equalsDelimPos = aCookie.indexOf("=");
                        if (equalsDelimPos != -1) {
                            if (!mCookies.containsKey(aCookie.substring(0, equalsDelimPos))) {
                                mCookies.put(aCookie.substring(0, equalsDelimPos), aCookie.substring(equalsDelimPos + 1));
                                if (print) {
                                    System.out.println("Reading Key: " + aCookie.substring(0, equalsDelimPos));
                                    System.out.println("        Val: " + aCookie.substring(equalsDelimPos + 1));
                                }
                            }
                        }
                    }
                }
            }
            i++;
        } while (true);
    }

    /**
     * Sets the flag loadFile checks after each read.
     */
    public void cancelDownload() {
        mCancel = true;
    }

    /**
     * Updated only when an IOException occurs, so after a successful download it still holds 0 or
     * the last error's code.
     */
    public int getLastHttpResponseCode() {
        return mLastHttpResponseCode;
    }

}
