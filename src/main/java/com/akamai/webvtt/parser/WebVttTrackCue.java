/*
 * Collects what is read for one cue: an optional identifier, its timings, its settings, the parsed
 * text node lists and the URL of the segment it came from. The timings and settings objects are
 * created along with the cue and are filled in place through their getters. The identifier, node
 * lists and URL start as null until their setters run.
 */
package com.akamai.webvtt.parser;

//-----------------------------------------------------------------------------
public class WebVttTrackCue {
    private String              mCueIdentifier = null;
    private WebVttTimings       mCueTimings = new WebVttTimings();
    private WebVttCueSettings   mCueSettings = new WebVttCueSettings();
    private WebVttNodesLists    mNodeLists = null;
    private String              mSegmentUrl = null; //<! The URL of segment from where this cue object was read
    //-----------------------------------------------------------------------------
    public String getCueIdentifier() {
        return mCueIdentifier;
    }
    //-----------------------------------------------------------------------------
    public void setCueIdentifier(String identifier) {
        mCueIdentifier = identifier;
    }
    //-----------------------------------------------------------------------------
    public String getUniqueIdentifier() {
        // Builds identifier_startMs_endMs. For example, identifier c1 running from 0:00:01.000 to
        // 0:00:02.500 gives c1_1000_2500, so the same identifier with different timings yields
        // different keys. Returns null when the identifier or either timestamp is unset.
        String  uniqueIdentifier = null;
        if (mCueIdentifier != null &&
            mCueTimings != null &&
            mCueTimings.getStartTime() != null &&
            mCueTimings.getEndTime() != null) {
            StringBuilder   sb = new StringBuilder();
            sb.append(mCueIdentifier);
            sb.append("_").append(mCueTimings.getStartTime().getMilliseconds());
            sb.append("_").append(mCueTimings.getEndTime().getMilliseconds());
            uniqueIdentifier = sb.toString();
        }
        return uniqueIdentifier;
    }
    //-----------------------------------------------------------------------------
    public WebVttTimings getCueTimings() {
        // Returns the cue's own timings object, so setting a start or end time on it changes this
        // cue directly.
        return mCueTimings;
    }
    //-----------------------------------------------------------------------------
    public WebVttCueSettings getCueSettings() {
        // Like the timings, this is the cue's own settings object and is filled in place.
        return mCueSettings;
    }
    //-----------------------------------------------------------------------------
    public void setNodeLists(WebVttNodesLists nodeLists) {
        mNodeLists = nodeLists;
    }
    //-----------------------------------------------------------------------------
    public WebVttNodesLists getNodesLists() {
        return mNodeLists;
    }
    //-----------------------------------------------------------------------------
    public String getSegmentUrl() {
        return mSegmentUrl;
    }
    //-----------------------------------------------------------------------------
    public void setSegmentUrl(String segmentUrl) {
        mSegmentUrl = segmentUrl;
    }
    //-----------------------------------------------------------------------------
}
