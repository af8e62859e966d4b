/*
 * Adds no members, so only its subclass type distinguishes it; children and classes are inherited.
 */
package com.akamai.webvtt.parser;

public class WebVttBoldNode extends WebVttInternalNode
{
    //Constructor
    public WebVttBoldNode()
    {

    }
}
