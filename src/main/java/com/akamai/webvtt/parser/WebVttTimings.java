/*
 * Pairs the start and end WebVttTimestamp of one cue. Both begin as null and are set independently
 * through the setters, with no check tying them together, so readers such as
 * WebVttTrackCue.getUniqueIdentifier must handle either one being unset.
 */
package com.akamai.webvtt.parser;

//-----------------------------------------------------------------------------
public class WebVttTimings {
    private WebVttTimestamp mStartTime;
    private WebVttTimestamp mEndTime;
    //-----------------------------------------------------------------------------
    public WebVttTimestamp getStartTime() {
        return mStartTime;
    }
    //-----------------------------------------------------------------------------
    public void setStartTime(WebVttTimestamp startTime) {
        mStartTime = startTime;
    }
    //-----------------------------------------------------------------------------
    public WebVttTimestamp getEndTime() {
        return mEndTime;
    }
    //-----------------------------------------------------------------------------
    public void setEndTime(WebVttTimestamp endTime) {
        mEndTime = endTime;
    }
    //-----------------------------------------------------------------------------
}
