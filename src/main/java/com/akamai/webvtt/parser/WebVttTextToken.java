/*
 * Base token carrying only a type tag; the parser switches on getType and casts to the matching
 * subclass, such as a start-tag or string token.
 */
package com.akamai.webvtt.parser;

public class WebVttTextToken {
	public enum TextTokenType{
		WEBVTT_STRING_TOKEN,
		WEBVTT_START_TAG_TOKEN,
		WEBVTT_END_TAG_TOKEN,
		WEBVTT_TIMESTAMP_TOKEN
	}
	
	private TextTokenType mType;
	
	public WebVttTextToken(final TextTokenType type) {
		mType = type;
	}

	public TextTokenType getType(){
		return mType;
	}
}
