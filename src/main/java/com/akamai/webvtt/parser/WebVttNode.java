package com.akamai.webvtt.parser;

/**
 * Cuetext node object. Nodes are organized in a tree.
 */
public class WebVttNode { 
	/**
	 * Null for the root and for nodes not yet appended to a parent.
	 */
	private WebVttNode mParent = null;
	
	public void setParent(WebVttNode parent)
	{
		mParent = parent;
	}
	
	/**
	 * Gets the node parent node
	 * @return Parent node, null if no parent
	 */
	public WebVttNode getParent()
	{
		return mParent;
	}
}
