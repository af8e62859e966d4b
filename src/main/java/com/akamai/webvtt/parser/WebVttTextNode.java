/*
 * Leaf node holding a run of cue text built from a string token.
 */
package com.akamai.webvtt.parser;

public class WebVttTextNode extends WebVttLeafNode {
	private String mText;
	
	public WebVttTextNode(String text) {
		mText = text;
	}
	
	public String getText() {
		return mText;
	}
}
