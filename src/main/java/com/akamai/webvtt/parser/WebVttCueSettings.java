package com.akamai.webvtt.parser;

/**
 * Cue settings object
 */
public class WebVttCueSettings
{
    /**
     * Defaults below apply to any setting the cue does not set explicitly.
     */
    private WritingDirection mWritingDirection = WritingDirection.HORIZONTAL;
    private WebVttLinePosition mLinePosition = new WebVttLinePosition();
    /**
     * Percent of the rendering area, 50 places the cue at the centre.
     */
    private int mTextPosition = 50;
    /**
     * Percent of the rendering area, 100 spans the full width.
     */
    private int mSize = 100;
    /**
     * Alignment is relative to the text position, so MIDDLE centres the box on 50.
     */
    private Alignment mAlignment = Alignment.MIDDLE;
    
    public enum WritingDirection {
        HORIZONTAL, VERTICAL_RL, VERTICAL_LR;
    }
    
    public enum Alignment 
    {
        START, MIDDLE, END, LEFT, RIGHT;
    }

    /**
     * Gets writing direction
     * @return The writing direction
     */
    public WritingDirection getWritingDirection()
    {
        return mWritingDirection;
    }

    /**
     * Sets writing direction
     */
    public void setWritingDirection(WritingDirection value)
    {
        mWritingDirection = value;
    }

    /**
     * Gets line position
     * @return The line position
     */
    public WebVttLinePosition getLinePosition()
    {
        // Returns the live instance, so callers change the line position through it rather than
        // via a setter.
        return mLinePosition;
    }

    /**
     * Gets text position
     * @return The text position [0..100]
     */
    public int getTextPosition()
    {
        return mTextPosition;
    }
    
    /**
     * Sets text position
     * @param value The position [0..100]
     */
    public void setTextPosition(int value)
    {
        // No range check is made; values outside 0..100 are stored as given.
        mTextPosition = value;
    }
    
    /**
     * Gets cue size
     * @return The size [0..100]
     */
    public int getSize()
    {
        return mSize;
    }
    
    /**
     * Sets cue size
     * @param size The size
     */
    public void setSize(int size)
    {
        // Stored as given with no clamping to 0..100.
        mSize = size;
    }

    /**
     * Gets cue alignment
     * @return The alignment
     */
    public Alignment getAlignment()
    {
        return mAlignment;
    }

    /**
     * Sets cue alignment
     * @param value The alignment
     */
    public void setAlignment(Alignment value)
    {
        mAlignment = value;
    }
    
    //Constructor
    public WebVttCueSettings()
    {
        
    }
}
