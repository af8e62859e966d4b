/*
 * Token for a run of plain cue text; the parser wraps its data in a text node under the current
 * open node.
 */
package com.akamai.webvtt.parser;

public class WebVttStringTextToken extends WebVttTextToken {
	private String mData;
	
	public WebVttStringTextToken(final String data) {
		super(TextTokenType.WEBVTT_STRING_TOKEN);
		mData = data;
	}
	
	public String getData() {
		return mData;
	}
}
