package com.akamai.webvtt.parser;

/**
 * Leaf nodes, have no child nodes
 */
public class WebVttLeafNode extends WebVttNode
{
	//Constructor
	public WebVttLeafNode()
	{
		
	}
}
