/*
 * Holds one run of cue text with its bold, italic and underline flags and an optional timestamp;
 * Captioner fills it while walking a cue's node tree, and toHtml renders it.
 */
package com.akamai.webvtt.captioner;

import com.akamai.webvtt.parser.WebVttTimestamp;

public class CueTextElement {
    /**
     * Null until a text node fills it; Captioner reads null text as "still open" and adds later
     * styles and timestamps to this element.
     */
    private String  mText = null;
    private boolean mIsBold = false;
    private boolean mIsItalic = false;
    private boolean mIsUnderline = false;
    /**
     * Null means the element shows whenever its cue is active; otherwise Captioner hides it until
     * playback reaches this time.
     */
    private WebVttTimestamp mTimestamp = null;

    public CueTextElement() {
    }


    public void setText (String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }


    public void setIsBold (boolean isBold) {
        mIsBold = isBold;
    }

    public void setIsItalic (boolean isItalic) {
        mIsItalic = isItalic;
    }

    public void setIsUnderline (boolean isUnderline) {
        mIsUnderline = isUnderline;
    }

    public void setTimestamp(WebVttTimestamp timestamp) {
        mTimestamp = timestamp;
    }

    public WebVttTimestamp getTimestamp() {
        return mTimestamp;
    }


    /**
     * Tags open as b, i, u and close in reverse order. The text must be non-null,
     * and newlines become br tags.
     */
    public String toHtml () {
        // For example, bold and underline set with text "a\nb" yields <b><u>a<br/>b</u></b>.
        String res = new String ();
        String closeTags = new String();
        if (mIsBold) {
            res = res.concat("<b>");
            closeTags = closeTags.concat("</b>");
        }
        if (mIsItalic) {
            res = res.concat("<i>");
            closeTags =  "</i>".concat(closeTags);
        }
        if (mIsUnderline) {
            res = res.concat("<u>");
            closeTags = "</u>".concat(closeTags);
        }

        res = res.concat(mText.replace("\n", "<br/>"));

        res = res.concat(closeTags);
        return res;
    }


}
