/*
 * Ties a WebVTT cue to the text elements built for it and records the size, position and
 * CCTextView chosen for showing it. The cue and its element list are fixed at construction and
 * handed back as the same objects. Width, height, coordinates and view are set separately and read
 * back unchanged; the numbers stay 0 and the view null until their setters run.
 */
package com.akamai.webvtt.captioner;

import com.akamai.webvtt.parser.WebVttTrackCue;

import java.util.ArrayList;

public class VisibleCueElement
{
	private WebVttTrackCue				 mCue;
	private ArrayList<CueTextElement>	 mTextElements;
	private int							 mWidth;
	private int							 mHeight;
	private int							 mXPos;
	private int							 mYPos;
	private CCTextView					 mView;

	public VisibleCueElement(WebVttTrackCue cue, ArrayList<CueTextElement> textElements)
	{
		mCue = cue;
		mTextElements = textElements;
	}

	public WebVttTrackCue getCue()
	{
		return mCue;
	}

	/**
	 * Returns the list passed to the constructor, so changes made through it show up here.
	 */
	public ArrayList<CueTextElement> getTextElements()
	{
		return mTextElements;
	}

	public void setWidth(int width)
	{
		mWidth = width;
	}

	public int getWidth()
	{
		return mWidth;
	}

	public void setHeight(int height)
	{
		mHeight = height;
	}

	public int getHeight()
	{
		return mHeight;
	}

	public void setXPos(int xPos)
	{
		mXPos = xPos;
	}

	public int getXPos()
	{
		return mXPos;
	}

	public void setYPos(int yPos)
	{
		mYPos = yPos;
	}

	public int getYPos()
	{
		return mYPos;
	}

	public void setTextView(CCTextView view)
	{
		mView = view;
	}

	public CCTextView getTextView()
	{
		return mView;
	}
}
