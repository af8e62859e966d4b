/*
 * Holds a WebVTT cue time as hours, minutes, seconds and milliseconds, and converts it between a
 * millisecond count and the h:mm:ss.ooo text form. The long constructor splits a count into fields
 * and getMilliseconds rebuilds it. fromString accepts either the hours form or the shorter
 * mm:ss.ooo form, and returns null after logging when the text does not match.
 */
package com.akamai.webvtt.parser;

import android.util.Log;

//-----------------------------------------------------------------------------
public class WebVttTimestamp
{
    private final static String TAG = "WebVttTimestamp";
    private int                 mHour;
    private int                 mMinutes;
    private int                 mSeconds;
    /**
     * Millisecond part of the time. fromString and the long constructor keep it within 0 to 999,
     * while the four-int constructor stores any value as given.
     */
    private int                 mSecondsFrac;
    //-----------------------------------------------------------------------------
    public WebVttTimestamp(int hour, int minutes, int seconds, int secondsFrac) {
        // No range check is done here; fromString validates its groups before calling this.
        mHour = hour; mMinutes = minutes; mSeconds = seconds; mSecondsFrac = secondsFrac;
    }
    //-----------------------------------------------------------------------------
    public WebVttTimestamp(long milliseconds) {
        // A negative count leaves all four fields at zero, so the result reads as 0:00:00.000.
        // Example: 3723004 ms gives 1 h with 123004 left over, then 2 min with 3004 left over,
        // then 3 s and 4 ms.
        if (milliseconds >= 0) {
            mHour           = (int)(milliseconds / (60 * 60 * 1000));
            milliseconds    = milliseconds % (60 * 60 * 1000);
            mMinutes        = (int)(milliseconds / (60 * 1000));
            milliseconds    = milliseconds % (60 * 1000);
            mSeconds        = (int)(milliseconds / (1000));
            mSecondsFrac    = (int)(milliseconds % (1000));
        }
    }
    //-----------------------------------------------------------------------------
    public int getHour() {
        return mHour;
    }
    //-----------------------------------------------------------------------------
    public int getMinutes() {
        return mMinutes;
    }
    //-----------------------------------------------------------------------------
    public int getSeconds() {
        return mSeconds;
    }
    //-----------------------------------------------------------------------------
    public int getSecondsFrac() {
        return mSecondsFrac;
    }
    //-----------------------------------------------------------------------------
    public long getMilliseconds() {
        // Multiplying by 3600L moves the sum into long arithmetic before the times 1000, so large
        // hour counts do not overflow int. Example: 1:02:03.004 gives (3600 + 120 + 3) * 1000 + 4
        // = 3723004.
        return ((mHour * 3600L) + (mMinutes * 60) + mSeconds) * 1000 + mSecondsFrac;
    }
    //-----------------------------------------------------------------------------
    @Override
    public String toString() {
        StringBuilder   sb = new StringBuilder();
        sb.append(mHour);
        sb.append(":"); sb.append(mMinutes < 10 ? "0" : ""); sb.append(mMinutes);
        sb.append(":"); sb.append(mSeconds < 10 ? "0" : ""); sb.append(mSeconds);
        // Minutes and seconds are zero-padded to two digits and the fraction to three, but hours
        // get no padding, so 3723004 ms prints as 1:02:03.004.
        sb.append("."); sb.append(mSecondsFrac < 100 ? (mSecondsFrac < 10 ? "00" : "0") : ""); sb.append(mSecondsFrac);
        return sb.toString();
    }
    //-----------------------------------------------------------------------------
    // time-stamp ::= h...h:mm:ss.ooo | mm:ss.ooo
    public static WebVttTimestamp fromString(String timestampStr)
    {
        // timestampStr must not be null, because length() is called on it first.
        final int           length = timestampStr.length();
        WebVttTimestamp     timestamp = null;

        if (length == 0) {
            Log.e(TAG, "Empty timestamp string");
        } else {
            int             pos = 0;
            boolean         isMostSignUnitsHours = false;
            char            ch;
            StringBuilder   sNumber = new StringBuilder();
            int             num_1 = 0;
            int             num_2 = 0;
            int             num_3 = 0;
            int             num_4 = 0;
            // Each scan loop below stops on the first non-digit, which is left in ch as the
            // separator, or at the end of the string; a group that would start past the end reads
            // no digit and fails its length check.
            ch = timestampStr.charAt(pos++);
            if (Character.isDigit(ch)) {
                sNumber.append(ch);
                do {
                    ch = timestampStr.charAt(pos++);
                    if (Character.isDigit(ch)) {
                        sNumber.append(ch);
                    }
                } while(Character.isDigit(ch) && (pos < timestampStr.length()));
                // An hour group with too many digits for an int makes Integer.parseInt throw
                // NumberFormatException instead of returning null.
                num_1 = Integer.parseInt(sNumber.toString());
                // A first group that is not exactly two digits, or that is above 59, can only be
                // hours, so the text must then have three colon-separated groups.
                if (sNumber.length() != 2 || num_1 > 59) {
                    isMostSignUnitsHours = true;
                }
                // The first group must be followed by a colon with at least one character after
                // it.
                if (pos < length && ch == ':') {
                    sNumber = new StringBuilder();
                    do {
                        ch = timestampStr.charAt(pos++);
                        if (Character.isDigit(ch)) {
                            sNumber.append(ch);
                        }
                    } while(Character.isDigit(ch) && (pos < timestampStr.length()));
                    if (sNumber.length() != 2) {
                        Log.e(TAG, "Invalid timestamp: " + timestampStr);
                        return timestamp;
                    }
                    num_2 = Integer.parseInt(sNumber.toString());

                    // Three groups are read when the first group must be hours or when a second
                    // colon follows. Otherwise the two groups are minutes and seconds, shifted
                    // down with hours set to zero. Example: 01:02.500 becomes 0:01:02.500, while
                    // 1:02:03.004 keeps hours at 1.
                    if (isMostSignUnitsHours || ch == ':') {
                        sNumber = new StringBuilder();
                        do {
                            ch = pos < length ? timestampStr.charAt(pos++) : '\0';
                            if (Character.isDigit(ch)) {
                                sNumber.append(ch);
                            }
                        } while(Character.isDigit(ch) && (pos < timestampStr.length()));
                        if (sNumber.length() != 2) {
                            Log.e(TAG, "Invalid timestamp: " + timestampStr);
                            return timestamp;
                        }
                        num_3 = Integer.parseInt(sNumber.toString());
                    } else {
                        num_3 = num_2;
                        num_2 = num_1;
                        num_1 = 0;
                    }
                    if (ch != '.') {
                        Log.e(TAG, "Invalid timestamp: " + timestampStr);
                        return timestamp;
                    }
                    sNumber = new StringBuilder();
                    do {
                        ch = pos < length ? timestampStr.charAt(pos++) : '\0';
                        if (Character.isDigit(ch)) {
                            sNumber.append(ch);
                        }
                    } while(Character.isDigit(ch) && (pos < timestampStr.length()));
                    // The fraction must have exactly three digits, so .5 and .5000 are both
                    // rejected.
                    if (sNumber.length() != 3) {
                        Log.e(TAG, "Invalid timestamp: " + timestampStr);
                        return timestamp;
                    }
                    num_4 = Integer.parseInt(sNumber.toString());
                    // Minutes and seconds are limited to 0 through 59 in both forms; hours have no
                    // upper bound here.
                    if (num_2 > 59 || num_3 > 59) {
                        Log.e(TAG, "Invalid timestamp: " + timestampStr);
                        return timestamp;
                    }
                    timestamp = new WebVttTimestamp(num_1, num_2, num_3, num_4);
                } else {
                    Log.e(TAG, "Invalid timestamp: " + timestampStr);
                }
            } else {
                Log.e(TAG, "Invalid timestamp: " + timestampStr);
            }
        }
        // Null on every failure, including an empty string.
        return timestamp;
    }
}
