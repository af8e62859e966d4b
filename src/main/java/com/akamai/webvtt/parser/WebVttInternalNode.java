package com.akamai.webvtt.parser;

import java.util.ArrayList;

/**
 * Internal nodes, has a list of childs, and represents any cuetext component that apply on its childs
 */
public class WebVttInternalNode extends WebVttNode
{
	/**
	 * Children keep insertion order, which is the order they appear in the cue text.
	 */
	private ArrayList<WebVttNode> mChildNodes = new ArrayList<WebVttNode>();
	private ArrayList<String> mClasses = new ArrayList<String>();

	public WebVttInternalNode()
	{
	}
	
	public void appendNode(WebVttNode node)
	{
		mChildNodes.add(node);
		// Parent is set on every append; a node appended twice gets this node as parent again.
		node.setParent(this);
	}
	
	/**
	 * Gets the number of childs nodes
	 * @return Number of nodes
	 */
	public int getNodesCount()
	{
		return mChildNodes.size();
	}
	
	/**
	 * Gets the child node at position
	 * @param position Position
	 * @return Node at position
	 */
	public WebVttNode getNode(int position)
	{
		// An out-of-range position yields null instead of an exception.
		WebVttNode node = null;
		
		try
		{
			node = mChildNodes.get(position);
		}
		catch (IndexOutOfBoundsException e)
		{
			node = null;
		}
		
		return node;
	}
	
	public void addClass(final String indicator)
	{
		// Null and empty class names are dropped, so "<c.>" adds no class.
		if ((indicator != null) && (indicator.length() != 0))
			mClasses.add(indicator);
	}
	
	/**
	 * Gets the classes of this node
	 * @return List of classes
	 */
	public ArrayList<String> getApplicableClasses()
	{
		// The live list is returned, so changes by the caller affect this node.
		return mClasses;
	}
		
}
