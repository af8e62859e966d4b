package com.akamai.ccextractor;

/**
 * One caption cue with times in ms; every field defaults to 0 or "" until a setter is called.
 */
public class Subtitle {
    private int mStartTimeMS = 0;
    private int mEndTimeMS = 0;
    private String mSubtitlesText = "";
    /**
     * Set after deserializing so a cue can be matched to the segment it was parsed from.
     */
    private String mSegmentUrl = "";

    public Subtitle() {

    }

    public int GetStartTimeMS() {

        return this.mStartTimeMS;
    }

    public int GetEndTimeMS() {

        return this.mEndTimeMS;
    }

    public String GetText() {

        return this.mSubtitlesText;
    }

    public String GetSegmentUrl() {
        return this.mSegmentUrl;
    }

    public void SetStartTimeMS(int iInStartTime) {

        this.mStartTimeMS = iInStartTime;
    }

    public void SetEndTimeMS(int iInEndTime) {

        this.mEndTimeMS = iInEndTime;
    }

    public void SetText(String sInText) {

        this.mSubtitlesText = sInText;
    }

    public void SetSegmentUrl(String sInUrl) {
        this.mSegmentUrl = sInUrl;
    }
}
