/*
 * Leaf node in the cue text tree that carries one WebVttTimestamp. It only stores the value, and
 * getTimestamp returns the same reference, which can be null.
 */
package com.akamai.webvtt.parser;

//-----------------------------------------------------------------------------
public class WebVttTimestampNode extends WebVttLeafNode {
    private WebVttTimestamp mTimestamp = null;
    //-----------------------------------------------------------------------------
    public WebVttTimestampNode(WebVttTimestamp timestamp) {
        mTimestamp = timestamp;
    }
    //-----------------------------------------------------------------------------
    public WebVttTimestamp getTimestamp() {
        return mTimestamp;
    }
}
