/*
 * Adds nothing to the inherited child list and classes, so only its type distinguishes it.
 */
package com.akamai.webvtt.parser;

public class WebVttItalicNode extends WebVttInternalNode
{
	//Constructor
	public WebVttItalicNode()
	{
		
	}
}
