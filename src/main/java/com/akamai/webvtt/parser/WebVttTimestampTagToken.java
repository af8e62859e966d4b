/*
 * Text token of type WEBVTT_TIMESTAMP_TOKEN that keeps a timestamp tag's text as an unparsed
 * string. The token does no parsing itself; WebVttTimestamp.fromString can turn the text into a
 * timestamp.
 */
package com.akamai.webvtt.parser;

//-----------------------------------------------------------------------------
public class WebVttTimestampTagToken extends WebVttTextToken {
    private String  mTimestampString;
    //-----------------------------------------------------------------------------
    public WebVttTimestampTagToken(String timestampString) {
        super(TextTokenType.WEBVTT_TIMESTAMP_TOKEN);
        mTimestampString = timestampString;
    }
    //-----------------------------------------------------------------------------
    public String getTimestampString() {
        return mTimestampString;
    }
}
