package com.akamai.webvtt.parser;

/**
 * End tag object
 */
public class WebVttEndTagTextToken extends WebVttTextToken
{
	private String mName = "";
	
	/**
	 * The name is everything between "</" and '>', with no trimming.
	 */
	public WebVttEndTagTextToken(final String name)
	{
		super(TextTokenType.WEBVTT_END_TAG_TOKEN);
		mName = name;
	}

	/**
	 * Gets the end tag name
	 * @return The name
	 */
	public String getName()
	{
		return mName;
	}
}
