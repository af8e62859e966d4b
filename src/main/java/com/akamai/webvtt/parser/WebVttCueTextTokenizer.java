package com.akamai.webvtt.parser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Splits cue text into string, start tag, end tag and timestamp tokens, one per getNextToken call.
 */
public class WebVttCueTextTokenizer {

	private StringReader mInputReader;
	/**
	 * A single character pushed back when a token ends on '<', replayed first by the next call; -1
	 * means empty.
	 */
	private int mLastPrevToken = -1;
	
	public enum TokenizerState { WEBVTT_DATA_STATE,
								 WEBVTT_ESCAPE_STATE,
								 WEBVTT_TAG_STATE,
								 WEBVTT_START_TAG_STATE,
								 WEBVTT_START_TAG_CLASS_STATE,
								 WEBVTT_START_TAG_ANNOTATION_STATE,
								 WEBVTT_END_TAG_STATE, 	
								 WEBVTT_TIMESTAMP_TAG_STATE,};
	
	public WebVttCueTextTokenizer(final String cueText)
	{
		mInputReader = new StringReader(cueText);
	}
	
	/**
	 * Gets next cuetext token 
	 * @return Next token, null at end of text or on error
	 */
	public WebVttTextToken getNextToken()
	{
		// Each call starts fresh in the data state, so all tag and text state is local to one
		// token.
		TokenizerState state = TokenizerState.WEBVTT_DATA_STATE;
		// Holds the pending entity such as "&amp", or the current class or annotation text.
		StringBuilder buffer = new StringBuilder();
		// Accumulates the text output, or the tag name for tag tokens.
		StringBuilder buffer2 = new StringBuilder();
		ArrayList<String> tags = new ArrayList<String>();
		int c;
		
		try
		{		
			while (true)
			{
				//Read char
				if (mLastPrevToken != -1)
				{
					c = mLastPrevToken;
				}
				else
				{
					c = mInputReader.read();
				}
				// Clear the pushback at once so a replayed character is consumed only once.
				mLastPrevToken = -1;
				
				//Dispatch on state
				switch (state)
				{
				case WEBVTT_DATA_STATE:
					if (c == '&')
					{
						//Set the return state to the data state. Switch to an escape state.
						buffer.setLength(0);
						buffer.append((char)c);
						state = TokenizerState.WEBVTT_ESCAPE_STATE;
					}
					else if (c == '<')
					{
						//Switch to the tag state. If the temporary buffer is not an empty string return a character token of that. 						 
						if (buffer2.length() == 0)
						{
							state = TokenizerState.WEBVTT_TAG_STATE;
						}
						else
						{
							// Push '<' back so the next call starts the tag instead of losing it.
							mLastPrevToken = c;
							return new WebVttStringTextToken(buffer2.toString());
						}
					}
					else if (c == -1)
					{
						//Return an end of file token.
						if (buffer2.length() == 0)
							return null;
						else
							return new WebVttStringTextToken(buffer2.toString());
					}
					else
					{
						buffer2.append((char)c);
					}
					break;
				case WEBVTT_ESCAPE_STATE:
					// A second '&' flushes the first partial entity as text and starts a new one,
					// e.g. "&&amp;" gives "&&".
					if (c == '&')
					{
						buffer2.append(buffer);
						buffer.setLength(0);
						buffer.append((char)c);
					}
					else if (!Character.isDigit(c) && 
							!(c >= 'A' && c <= 'Z') && 
							!(c >= 'a' && c <= 'z'))
					{
						if (c == ';')
						{
							// Only these six named references are decoded; the ';' is consumed
							// with them.
							if (buffer.toString().equals("&amp"))
								buffer2.append("&");
							else if (buffer.toString().equals("&lt"))
								buffer2.append("<");
							else if (buffer.toString().equals("&gt"))
								buffer2.append(">");
							else if (buffer.toString().equals("&lrm"))
								buffer2.append('\u200E');
							else if (buffer.toString().equals("&rlm"))
								buffer2.append('\u200F');
							else if (buffer.toString().equals("&nbsp"))
								buffer2.append('\u00A0');
							else
							{
								//Unknown entity, keep &[partialStr]; as text.
								buffer2.append(buffer);
								buffer2.append((char)c);
							}
							
							//Switch to the data state.
							state = TokenizerState.WEBVTT_DATA_STATE;
						}
						else
						{
							// On '<' or end of input the partial entity is kept literally, e.g.
							// "a&lt<b>" emits "a&lt".
							if (c == '<' || c == -1)
							{
								//Emit the text with the partial entity name as is.
								buffer2.append(buffer);
								if (c == '<')
									mLastPrevToken = c;
								return new WebVttStringTextToken(buffer2.toString());
							}
							else
							{
								//Not an entity just & char.
								buffer2.append(buffer);
								buffer2.append((char)c);
								state = TokenizerState.WEBVTT_DATA_STATE;
							}
						}
					}
					else
					{
						buffer.append((char)c);
					}		
					break;
				case WEBVTT_TAG_STATE:
					// Whitespace directly after '<' means a tag with an empty name and only an
					// annotation.
					if (c == '\t' || c == '\n' || c == '\f' || c == ' ')
					{
						//Switch to the start tag annotation state.
						state = TokenizerState.WEBVTT_START_TAG_ANNOTATION_STATE;
					}
					else if (c == '.')
					{
						//Switch to the start tag class state.
						state = TokenizerState.WEBVTT_START_TAG_CLASS_STATE;
					}
					else if (c == '/')
					{
						//Switch to the end tag state.
						state = TokenizerState.WEBVTT_END_TAG_STATE;
					}
					else if (Character.isDigit(c))
					{
						//Append the current input character to the current token's tag name. Switch to the timestamp tag state. 
						buffer2.setLength(0);
						buffer2.append((char)c);
						state = TokenizerState.WEBVTT_TIMESTAMP_TAG_STATE;
					}
					else if (c == '>' || c == -1)
					{
						//Emit the current tag token. Switch to the data state.
						return new WebVttStartTagTextToken("", null, null);
					}
					else
					{
						buffer2.setLength(0);
						buffer2.append((char)c);
						state = TokenizerState.WEBVTT_START_TAG_STATE;
					}
					break;
				case WEBVTT_START_TAG_STATE:
					if (c == '\t' || c == '\f' || c == ' ')
					{
						//Switch to the start tag annotation state.
						state = TokenizerState.WEBVTT_START_TAG_ANNOTATION_STATE;
					}
					else if (c == '\n')
					{
						//Switch to the start tag annotation state.
						//Start the annotation with the current input character. 
						buffer.setLength(0);
						buffer.append((char)c);
						state = TokenizerState.WEBVTT_START_TAG_ANNOTATION_STATE;
					}
					else if (c == '.')
					{
						//Switch to the start tag class state.
						state = TokenizerState.WEBVTT_START_TAG_CLASS_STATE;
					}
					else if (c == '>' || c == -1)
					{
						return new WebVttStartTagTextToken(buffer2.toString(), null, null);
					}
					else
					{
						buffer2.append((char)c);
					}
					break;
				case WEBVTT_START_TAG_CLASS_STATE:
					if (c == '\t' || c == '\f' || c == ' ')
					{
						//Append the current tag class to the current token's tag classes. 
						tags.add(buffer.toString());
						buffer.setLength(0);
						//Switch to the start tag annotation state.
						state = TokenizerState.WEBVTT_START_TAG_ANNOTATION_STATE;
					}
					else if (c == '\n')
					{
						//Append the current tag class to the current token's tag classes. 
						//Start the annotation with the current input character. 
						tags.add(buffer.toString());
						buffer.setLength(0);
						buffer.append((char)c);
						//Switch to the start tag annotation state.
						state = TokenizerState.WEBVTT_START_TAG_ANNOTATION_STATE;
					}
					else if (c == '.')
					{
						//Append the current tag class to the current token's tag classes. 
						tags.add(buffer.toString());
						buffer.setLength(0);						
					}
					else if (c == '>' || c == -1)
					{
						//Append the current tag class to the current token's tag classes. 
						tags.add(buffer.toString());
						//Emit the current tag token.
						return new WebVttStartTagTextToken(buffer2.toString(), tags, null);
					}
					else
					{
						buffer.append((char)c);
					}
					break;
				case WEBVTT_START_TAG_ANNOTATION_STATE:
					if (c == '>' || c == -1)
					{
						//Emit the current tag token.
						boolean asLast = false;
						// Scanning from the end, the second of each pair of adjacent spaces is
						// deleted, collapsing runs to one space.
						for (int i = buffer.length() - 1; i >= 0; --i)
						{
							if (buffer.charAt(i) == ' ')
							{
								if (asLast)
									buffer.deleteCharAt(i);
								else
									asLast = true;
							}
							else
								asLast = false;
						}
						// Trim removes the leading and trailing space that the collapse leaves.
						return new WebVttStartTagTextToken(buffer2.toString(), tags, buffer.toString().trim());
					}
					else
					{
						buffer.append((char)c);
					}
					break;
				case WEBVTT_END_TAG_STATE:
					if (c == '>' || c == -1)
					{
						//Emit the current end tag token. Switch to the data state.
						return new WebVttEndTagTextToken(buffer2.toString());
					}
					else
					{
						buffer2.append((char)c);
					}
					break;
				case WEBVTT_TIMESTAMP_TAG_STATE:
					if (c == '>' || c == -1)
					{
						//Emit the current timestamp tag. Switch to the data state.
						return new WebVttTimestampTagToken(buffer2.toString());
					}
					else
					{
						buffer2.append((char)c);
					}
					break;
				}				
			}
		}
		catch (IOException e)
		{
			// A read failure discards any pending text and ends tokenization with null.
			buffer2.setLength(0);
		}
		
		return null;
	}
}
