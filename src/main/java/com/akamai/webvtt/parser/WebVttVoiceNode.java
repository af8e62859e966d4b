/*
 * Voice span node in the cue text tree that keeps the voice annotation. A null annotation is
 * stored as an empty string, so getAnnotation never returns null.
 */
package com.akamai.webvtt.parser;

//-----------------------------------------------------------------------------
public class WebVttVoiceNode extends WebVttInternalNode {
    private String  mAnnotation;
    //-----------------------------------------------------------------------------
    public WebVttVoiceNode(String annotation) {
        if (annotation == null) {
            mAnnotation = new String();
        } else {
            mAnnotation = annotation;
        }
    }
    //-----------------------------------------------------------------------------
    public String getAnnotation() {
        return mAnnotation;
    }
    //-----------------------------------------------------------------------------
}
