package com.akamai.webvtt.parser;

/**
 * Root node object
 */
public class WebVttNodesLists extends WebVttInternalNode
{	
	//Constructor
	public WebVttNodesLists()
	{

	}	
}
