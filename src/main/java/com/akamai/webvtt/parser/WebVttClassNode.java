package com.akamai.webvtt.parser;

/**
 * Class node object
 */
public class WebVttClassNode extends WebVttInternalNode
{
	//Constructor
	public WebVttClassNode()
	{

	}	
}
