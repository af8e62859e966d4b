/*
 * Turns a WebVTT byte buffer into a list of cues with timings, settings and a tree of styled text
 * nodes. parseWebVttFile decodes and normalises the text, then drives a one-char reader
 * (readSymbol, wrapped by collectLine) through a signature check, header skipping and a cue loop
 * until end of input. The reader position, the EOF flag and a one-line lookahead
 * (mCueCollectedLine with mAlreadyCollectedLine) are shared instance state, so these steps must
 * run in this order. Each cue block has its timing line split by parseTimingsAndSettings and its
 * text turned into nodes by parseCueText from tokenizer output.
 */
package com.akamai.webvtt.parser;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class WebVttParser {
	
	final private String TAG = "WebVttParser";
	final private String UTF8_CODEPAGE = "UTF8";
	final private int SIGNATURE_LENGTH = "WEBVTT".length();
	final private String TIMESTAMP_DIVIDER = "-->";
	final private int TIMESTAMP_DIVIDER_LEN = TIMESTAMP_DIVIDER.length();
	/**
	 * Number of fraction digits after the dot in a timestamp, used to find where cue settings
	 * begin after the end time.
	 */
	final private int TIMESTAMP_FRAQ_SECONDS_LEN = 3;
	
	/**
	 * Reader over the preprocessed text; readSymbol advances it, and verifySignature rewinds it to
	 * the start when the first char is not a byte order mark.
	 */
	private StringReader mContentStream = null;
	private char mCurrentSymbol = 0;
	/**
	 * Set by readSymbol at end of input or on a read error. Every loop stops on it, because
	 * collectLine returns an empty string at EOF just as it does for a blank line.
	 */
	private boolean mIsEOF = false;
	/**
	 * One-line lookahead: skipHeaders stores a timing line it ran into here and sets
	 * mAlreadyCollectedLine, so parseCue starts from it instead of reading a new line;
	 * parseTimingsAndSettings clears the flag.
	 */
	private	String mCueCollectedLine = null;
	private	boolean mAlreadyCollectedLine = false;
	
	private ArrayList<WebVttTrackCue> mCues = null;
	private String mSegmentUrl = null;
	
	/**
	 * Returns false on a decoding error, empty input or a bad signature; otherwise true, with
	 * malformed cues skipped instead of failing the call. All reader state is reset first, so the
	 * same instance can parse another file.
	 */
	public boolean parseWebVttFile(String segmentUrl, byte[] content) {

		
		String strContent = null;
		String convertedInput;
		
		try {
			strContent = new String(content, UTF8_CODEPAGE);
		}
		catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage());
			return false;
		}
			
		convertedInput = preprocessInput(strContent);
		// Preprocessing only merges CR LF pairs and never drops other chars, so this is reached
		// only for empty content.
		if (convertedInput.length() == 0) {
			Log.e(TAG, "Preprocessing failed: result string is empty");
			return false;
		}
		
		mContentStream = new StringReader(convertedInput);
		mAlreadyCollectedLine = false;
		mCurrentSymbol = 0;
		mIsEOF = false;
		mCueCollectedLine = null;
		mSegmentUrl = segmentUrl;
		
		if (!verifySignature()) {
			return false;
		}
		
		// Created only after the signature passes, so after a failed signature getCues still
		// returns the list from an earlier successful call, or null.
		mCues = new ArrayList<WebVttTrackCue>();
		
		//Skip unknown headers. Parser will return on the first line with timings (-->)
		skipHeaders();
		
		// Each parseCue call consumes one cue block (or the blank lines before it) and advances
		// the reader, so the loop ends once readSymbol hits end of input.
		while (!mIsEOF) {
			parseCue();
		}
		
		return true;
	}

	public ArrayList<WebVttTrackCue> getCues() {
		return mCues;
	}
	
	// This function preprocesses input (NULL replacement and line ending normalization),
	// so initial stage of parsing is completed
	private String preprocessInput(String content) {
		
		StringBuilder preprocessedString = new StringBuilder(content.length());
		char currentChar;
		boolean isCRprev = false;
			
		// Example: "a\r\nb\rc" becomes "a\nb\nc": the CR is turned into LF and sets isCRprev, so
		// the LF right after it is dropped, while a lone CR still ends a line.
		for (int i = 0; i < content.length(); i++) {
			currentChar = content.charAt(i);
			boolean skipSymbol = false;
			
			switch (currentChar) {
				case 0:
					currentChar = 0xFFFD;
					isCRprev = false;
					break;
				case '\r':
					isCRprev = true;
					currentChar = '\n';
					break;
				case '\n':
					if (isCRprev) {
						skipSymbol = true;
					}
				// LF falls through to here, so isCRprev is cleared even when that LF was skipped;
				// CR LF LF therefore still yields two line breaks.
				default:
					isCRprev = false;
					break;
			}
			
			if (!skipSymbol) {
				preprocessedString.append(currentChar);
			}
		}
		
		return preprocessedString.toString();
	}

	//verifies WebVTT file signature. The signature must be "WEBVTT", optionally followed by space or tab and more text
	private boolean verifySignature() {
		// Reads one char to test for a byte order mark; a BOM stays consumed so it never becomes
		// part of the signature text.
		readSymbol();
		
		if (mIsEOF) {
			Log.e(TAG, "File is empty");
			return false;
		}
		
		//In case of file is not started with byte order mark, do reset of the stream to read all the signature.
		if (mCurrentSymbol != '\uFEFF') {
			try {
				// A StringReader's mark defaults to its start, so reset rewinds to offset 0 and
				// the first char is read again as part of the signature.
				mContentStream.reset();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				return false;
			}
		}
		
		//Skip the empty lines before signature
		String signature = collectLine();
		
		while (signature.length() == 0 && !mIsEOF) {
			signature = collectLine();
		}
		
		// Examples: "WEBVTT" and "WEBVTT\tKind" pass; "WEBVT" is too short and "WEBVTTX" fails the
		// seventh-char check.
		if (SIGNATURE_LENGTH > signature.length()) {
			Log.e(TAG, "Invalid WebVTT signature: " + signature);
			return false;
		}
		else if (SIGNATURE_LENGTH == signature.length()) {
			if (!signature.equals("WEBVTT")) {
				Log.e(TAG, "Invalid WebVTT signature: " + signature);
				return false;
			}
		}
		else  {
			//signature contain more symbols. First six must be WEBVTT and the seventh must be space or tab
			if (!signature.substring(0, SIGNATURE_LENGTH).equals("WEBVTT")){
				Log.e(TAG, "Invalid WebVTT signature: " + signature);
				return false;
			}
			
			char seventhSymbol = signature.charAt(SIGNATURE_LENGTH);
			
			if (!(seventhSymbol == ' ' || seventhSymbol == '\t')) {
				Log.e(TAG, "Invalid WebVTT signature: " + signature);
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Consumes header lines after the signature up to the first blank line. A line containing the
	 * timing divider is taken as the start of the first cue and passed to parseCue through the
	 * lookahead fields instead of being lost.
	 */
	private void skipHeaders(){
		String line = null;
		
		while (!mIsEOF) {
			line = collectLine();
			
			//here we check headers
			if (line.length() == 0) {
				break;
			}
			
			if (line.contains(TIMESTAMP_DIVIDER)) {
				mAlreadyCollectedLine = true;
				mCueCollectedLine = line;
				break;
			}
		}
	}
	
	/**
	 * Returns the chars up to, but not including, the next LF; at end of input it returns whatever
	 * was gathered, which may be empty, so callers check mIsEOF to tell EOF from a blank line.
	 * Relies on preprocessInput having turned every CR into LF.
	 */
	private String collectLine(){
		StringBuilder collectedLine = new StringBuilder();
		char currentSymbol;
		
		while(true) {
			readSymbol();
			if (mIsEOF) {
				break;
			}
			
			currentSymbol = mCurrentSymbol;
			if (currentSymbol == '\n') {
				break;
			}
			
			collectedLine.append(currentSymbol);
		}
		
		return collectedLine.toString();
	}
	
	/**
	 * Reads one cue block: an optional identifier line, a timing line, then text lines up to a
	 * blank line or end of input. A block whose timing line is missing or invalid is skipped
	 * through its next blank line and yields no cue.
	 */
	private void parseCue(){
		String line;
		
		if (!mAlreadyCollectedLine) {
		
			//Read symbols until char = '\n'
			line = null;
			
			// Skips blank lines between blocks; the first non-empty line starts the cue.
			while (!mIsEOF) {	
				line = collectLine();
				if (line.length() != 0) {
					break;
				}
			};
			
			// Input ended while looking for a block, so no cue is built; mIsEOF also stops the
			// loop in parseWebVttFile.
			if (mIsEOF)
				return;
			
			mCueCollectedLine = line;
		
		}
		
		WebVttTrackCue cue = new WebVttTrackCue();
		cue.setSegmentUrl(mSegmentUrl);
		
		//Now we have cue line
		if (mCueCollectedLine.length() > 0){ //Check that first line is not empty
		
			if (mCueCollectedLine.contains(TIMESTAMP_DIVIDER)) {
				//syntax: cueTimings(ts + TIMESTAMP_DIVIDER + ts) + " " + cueSettings (Optional)
				
				if (!parseTimingsAndSettings(cue, mCueCollectedLine)) {
					skipBadCue();
					return;
				}
			}
			else {
				//First line is the cue identifier, timings must follow
				cue.setCueIdentifier(mCueCollectedLine);
				
				// Only one identifier line is allowed; the very next line must hold the timings.
				mCueCollectedLine = collectLine();
				if (mCueCollectedLine.contains(TIMESTAMP_DIVIDER)) {
					if (!parseTimingsAndSettings(cue, mCueCollectedLine)) {
						skipBadCue();
						return;
					}
				}
				else {
					//Not timings, skip until empty line unless that line was already the blank one
					if (mCueCollectedLine.length() != 0)
						skipBadCue();
					return;
				}
			}
		}
				
		//Collect lines for cue description
		String cueSection = new String();
		
		
		
		// Joins text lines with LF, e.g. lines "Hello" and "world" give "Hello\nworld"; a blank
		// line or end of input ends the text.
		while(true) {
	
			line = collectLine();
			if(line.length() == 0) {
				break;
			}
			
			if (cueSection.length() != 0) {
				cueSection = cueSection.concat("\n");
			}
			
			cueSection = cueSection.concat(line);
		}
		
		// parseCueText returns true on every path, so each cue whose timings parsed is added.
		if (!parseCueText(cue, cueSection)) {
			//Skip cue
			Log.e(TAG, "Failed to parse cue text");
		}
		else {
			mCues.add(cue);
		}
	}
	
	//This function is responsible for return true in case "line" string is Valid WEBVTT TimeStampAndSettings line
	private boolean parseTimingsAndSettings(WebVttTrackCue currentCue, String synchLine) {
		
		boolean ok = true;
		
		// The lookahead line, if any, is consumed by this call, so the flag is cleared before any
		// early return.
		mAlreadyCollectedLine = false;
		
		String parsedString = synchLine.trim();
		int synchPos = parsedString.indexOf(TIMESTAMP_DIVIDER);
		
		if (synchPos == -1) {
			Log.e(TAG, "Invalid timestamp and settings line: " + parsedString);
			return false;
		}
		
		String startTimestamp = parsedString.substring(0, synchPos);
		WebVttTimestamp wstartTimestamp = WebVttTimestamp.fromString(startTimestamp);
		
		if (wstartTimestamp == null) {
			return false;
		}
		
		// Rejects a line with nothing after the divider, such as "00:01.000 -->".
		if ((synchPos + TIMESTAMP_DIVIDER_LEN) >= parsedString.length()) {
			Log.e(TAG, "Invalid timestamp and settings line: " + parsedString);
			return false;
		}
		
		String endTimestamp = parsedString.substring(synchPos + TIMESTAMP_DIVIDER_LEN);
		
		endTimestamp = endTimestamp.trim();
		WebVttTimestamp wendTimestamp = WebVttTimestamp.fromString(endTimestamp);
		
		if (wendTimestamp == null) {
			Log.e(TAG, "Invalid end timestamp and settings line: " + endTimestamp);
			return false;
		}

		//Calculate cue settings location
		int end3FracSeconds = endTimestamp.indexOf('.') + TIMESTAMP_FRAQ_SECONDS_LEN;
		
		if ((end3FracSeconds + 1) < endTimestamp.length()) {
			String settings = endTimestamp.substring(end3FracSeconds + 1).trim();
			
			if (settings.length() != 0) {
				parseCueSettings(currentCue, settings);
			}
		}
			
		currentCue.getCueTimings().setStartTime(wstartTimestamp);
		currentCue.getCueTimings().setEndTime(wendTimestamp);
		
		return ok;
	}

	/**
	 * Splits the settings text on whitespace into name:value pairs and applies recognised ones to
	 * the cue's settings; invalid or unknown pairs are logged and skipped and never fail the cue.
	 */
	private void parseCueSettings(WebVttTrackCue currentCue, String settingsLine) {
		String[] settings = settingsLine.split("\\s+");
		
		for (String nameAndValue : settings) {
			int colonPos = nameAndValue.indexOf(':');
			
			// Requires a non-empty name and a non-empty value, which keeps the charAt calls on
			// value below in range.
			if ((colonPos == -1) || (colonPos == 0) || (colonPos == (nameAndValue.length() - 1))) {
				Log.w(TAG, "Invalid setting string: " + nameAndValue);
				continue;
			}
			
			String name = nameAndValue.substring(0, colonPos);
			String value = nameAndValue.substring(colonPos + 1);
			
			if (name.equals("vertical")) {
				if (value.equals("rl")) {
					currentCue.getCueSettings().setWritingDirection(WebVttCueSettings.WritingDirection.VERTICAL_RL);
				}
				else if (value.equals("lr")) {
					currentCue.getCueSettings().setWritingDirection(WebVttCueSettings.WritingDirection.VERTICAL_LR);
				}
				else {
					Log.w(TAG, "Invalid vertical value: " + value);
				}
				continue;
			}
			
			if (name.equals("line")) {
				Integer integerValue;
				boolean snapToLine;
				String extractedValue;
				
				// Rules for line: a plain integer such as "-2" or "3" snaps to lines; a trailing %
				// as in "50%" gives a non-snapping percentage that must lie in 0..100; a negative
				// percentage such as "-5%" is rejected.
				if (value.charAt(0) == '-') {
					if (value.charAt(value.length() - 1) != '%') {
						snapToLine = true;
						extractedValue = value;
					}
					else {
						Log.w(TAG, "Invalid line value: " + value);
						continue;
					}
				}
				else {
					if (value.charAt(value.length() - 1) == '%') {
						snapToLine = false;
						extractedValue = value.substring(0, value.length() - 1);
					}
					else {
						snapToLine = true;
						extractedValue = value;
					}
				}
				
				try {
					integerValue = Integer.valueOf(extractedValue);
					if (snapToLine || ((integerValue >= 0) && (integerValue <= 100))) {
						currentCue.getCueSettings().getLinePosition().setPosition(integerValue, snapToLine);
					}
					else {
						Log.w(TAG, "Invalid line value: " + value);
					}
				}
				catch (NumberFormatException ex) {
					Log.w(TAG, "Invalid line value: " + value);
				}
				
				continue;
			}
			
			if (name.equals("position")) {
				Integer integerValue;
				
				// Position and size accept only a percentage in 0..100, e.g. "30%"; a bare number
				// or "120%" is logged and ignored.
				if (value.charAt(value.length() - 1) != '%') {
					Log.w(TAG, "Invalid position value: " + value);
					continue;
				}
				
				String integerString = value.substring(0, value.length() - 1);
				
				try {
					integerValue = Integer.valueOf(integerString);
				}
				catch (NumberFormatException ex) {
					Log.w(TAG, "Invalid position value: " + value);
					continue;
				}
				
				if ((integerValue < 0) || (integerValue > 100)) {
					Log.w(TAG, "Invalid position value: " + value);
					continue;
				}
			
				currentCue.getCueSettings().setTextPosition(integerValue);
				
				continue;
			}

			if (name.equals("size")) {
				Integer integerValue;
				
				if (value.charAt(value.length() - 1) != '%') {
					Log.w(TAG, "Invalid size value: " + value);
					continue;
				}
				
				String integerString = value.substring(0, value.length() - 1);
				
				try {
					integerValue = Integer.valueOf(integerString);
				}
				catch (NumberFormatException ex) {
					Log.w(TAG, "Invalid size value: " + value);
					continue;
				}
				
				if ((integerValue < 0) || (integerValue > 100)) {
					Log.w(TAG, "Invalid size value: " + value);
					continue;
				}
			
				currentCue.getCueSettings().setSize(integerValue);
				
				continue;
			}
			
			if (name.equals("align")) {
				WebVttCueSettings cueSettings = currentCue.getCueSettings();
				if (value.equals("start")) {
					cueSettings.setAlignment(WebVttCueSettings.Alignment.START);
				}
				else if (value.equals("middle")) {
					cueSettings.setAlignment(WebVttCueSettings.Alignment.MIDDLE);
				}
				else if (value.equals("end")) {
					cueSettings.setAlignment(WebVttCueSettings.Alignment.END);
				}
				else if (value.equals("left")) {
					cueSettings.setAlignment(WebVttCueSettings.Alignment.LEFT);
				}
				else if (value.equals("right")) {
					cueSettings.setAlignment(WebVttCueSettings.Alignment.RIGHT);
				}
				else {
					Log.w(TAG, "Invalid align value: " + value);
				}
				
				continue;
			}
			
			Log.w(TAG, "Unknown setting: " + name);
		}
	}
	
	/**
	 * Puts the next char in mCurrentSymbol; with no stream, at end of stream or on an IOException
	 * it sets mIsEOF and leaves mCurrentSymbol at 0.
	 */
	private void readSymbol(){
		if (mContentStream == null) {
			mIsEOF = true;
			mCurrentSymbol = 0;
		}
		else {
			try {
				int value = mContentStream.read();
				
				if (value == -1) {
					mCurrentSymbol = 0;
					mIsEOF = true;
				}
				else {
					mCurrentSymbol = (char)value;
				}
			}
			catch (IOException e) {
				Log.e(TAG, e.getMessage());
				
				mIsEOF = true;
				mCurrentSymbol = 0;
			}
		}
	}
	
	/**
	 * Consumes lines through the next blank line or end of input, so parsing resumes at the start
	 * of the next block.
	 */
	private void skipBadCue() {
		String line;
		
		//Skip lines until an empty line or end of file
		while (true) {
			line = collectLine();
			if (line.length() <= 0 || mIsEOF) {
				break;
			}
		}
	}
	
	//Builds the node tree of the cue text and attaches it to the cue. Always returns true
	private boolean parseCueText(final WebVttTrackCue cue, final String cueText) {
		//Do internal parsing
		WebVttCueTextTokenizer tokenizer = new WebVttCueTextTokenizer(cueText);
		// The root list is the first current node; start tags descend into the new node and
		// matching end tags climb back through getParent, so currentNode tracks the innermost open
		// element.
		WebVttNodesLists result = new WebVttNodesLists();
		WebVttTextToken token;
		
		//Get hierarchy root
		WebVttInternalNode currentNode = result;
		
		do{
			token = tokenizer.getNextToken();
			
			if (token == null)
				break;
			
			switch(token.getType()) {
				case WEBVTT_START_TAG_TOKEN:
					WebVttStartTagTextToken startTagToken = (WebVttStartTagTextToken)token;
					WebVttInternalNode newNode = attachStartToken(startTagToken, currentNode);
					
					if (newNode != null) {
						currentNode = newNode;
					}
					
					break;
				// An end tag closes the current node only when its type matches; any other end
				// tag, such as </b> while inside <i>, is ignored and the tree is unchanged.
				case WEBVTT_END_TAG_TOKEN:
					String tagName = ((WebVttEndTagTextToken)token).getName();
					
					//Current end token is for currentNode
					if ((tagName.equals("c") && currentNode instanceof WebVttClassNode) ||
						(tagName.equals("i") && currentNode instanceof WebVttItalicNode) ||
						(tagName.equals("b") && currentNode instanceof WebVttBoldNode) ||
						(tagName.equals("u") && currentNode instanceof WebVttUnderlineNode) ||
						(tagName.equals("ruby") && currentNode instanceof WebVttRubyNode) ||
						(tagName.equals("rt") && currentNode instanceof WebVttRubyTextNode) ||
						(tagName.equals("v") && currentNode instanceof WebVttVoiceNode)) {
						
						//Move current node up in structure
						currentNode = (WebVttInternalNode)currentNode.getParent();
					}
					else if (tagName.equals("ruby") && currentNode instanceof WebVttRubyTextNode) {
						//Imply </rt> when end tag is "</ruby>" and active node is "<rt>"
						currentNode = (WebVttInternalNode)currentNode.getParent();
						
						if (currentNode != null) {
							currentNode = (WebVttInternalNode)currentNode.getParent();
						}
					}
					
					break;
				case WEBVTT_STRING_TOKEN:
					WebVttStringTextToken stringToken = (WebVttStringTextToken)token;
					WebVttTextNode textNode = new WebVttTextNode(stringToken.getData());
					currentNode.appendNode(textNode);
					break;
				case WEBVTT_TIMESTAMP_TOKEN:
					WebVttTimestampTagToken timestampToken = (WebVttTimestampTagToken)token;
					String timeString = timestampToken.getTimestampString();
					
					// A timestamp tag whose text fails to parse is dropped without adding a node.
					WebVttTimestamp timestamp = WebVttTimestamp.fromString(timeString);
					
					if (timestamp != null) {
						WebVttTimestampNode timestampNode = new WebVttTimestampNode(timestamp);
						currentNode.appendNode(timestampNode);
					}					
					break;
				default:
					break;
			}
			
		} while (token != null);
		
		cue.setNodeLists(result);
		
		return true;
	}
	
	//Method for processing token of a WebVTT START TAG in cue
	//Method returns reference to new WebVttInternalNode node, or null if the token is not supported
	private WebVttInternalNode attachStartToken(WebVttStartTagTextToken startTagToken, WebVttInternalNode currentNode) {
		String tagName = startTagToken.getName();
		WebVttInternalNode newNode = null;
		
		// Unknown tag names leave newNode null, so the caller stays on the current node and the
		// tag's content is appended there.
		if (tagName.equals("c")) {
			newNode = new WebVttClassNode();
		}
		else if (tagName.equals("i")) {
			newNode = new WebVttItalicNode();
		}
		else if (tagName.equals("b")) {
			newNode = new WebVttBoldNode();
		}
		else if (tagName.equals("u")) {
			newNode = new WebVttUnderlineNode();
		}
		else if (tagName.equals("ruby")) {
			newNode = new WebVttRubyNode();
		}
		else if (tagName.equals("rt")) {
			/*For this implementation we reject internal "rt" tag node if it not a child of
			* WebVttRubyNode
			*/
			if (currentNode instanceof WebVttRubyNode) {
				newNode = new WebVttRubyTextNode();
			}
		}
		else if (tagName.equals("v")) {
			// Only voice nodes receive the tag's annotation text.
			WebVttVoiceNode voiceNode = new WebVttVoiceNode(startTagToken.getAnnotation());
			newNode = voiceNode;
		}
		
		if (newNode != null) {
			if (startTagToken.getClasses() != null) {
				for (String className : startTagToken.getClasses()) {
					newNode.addClass(className);
				}
			}
			
			// The new node is linked under the current node before it becomes current, so the tree
			// is built top-down.
			currentNode.appendNode(newNode);
			
			return newNode;
		}
		
		return null;
	}
}
