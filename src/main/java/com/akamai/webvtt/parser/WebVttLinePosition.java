package com.akamai.webvtt.parser;

/**
 * Line position object
 */
public class WebVttLinePosition
{
	/**
	 * Auto stays true until setPosition is called; there is no way back to auto.
	 */
	private boolean mIsAuto = true;
	/**
	 * Meaningful only when not auto; 100 is the value used while auto.
	 */
	private int mPosition = 100;
	private boolean mSnapToLine = true;
	
	/**
	 * Gets if the line position is auto
	 * @return true if it is auto, false otherwise
	 */
	public boolean isAuto()
	{
		return mIsAuto;
	}
		
	/**
	 * Setting any position, including the default 100, turns auto off.
	 */
	public void setPosition(int position, boolean snapToLine)
	{
		mPosition = position;
		mSnapToLine = snapToLine;
		mIsAuto = false;
	}
	
	/**
	 * Gets the position value
	 * @return The position value
	 */
	public int getPosition()
	{
		return mPosition;
	}
	
	/**
	 * Gets use snapToLine
	 * @return true/false
	 */
	public boolean isSnapToLine()
	{
		return mSnapToLine;
	}
	
	//Constructor
	public WebVttLinePosition()
	{
		
	}
}
