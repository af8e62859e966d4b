/*
 * Marker node type for a ruby tag; the parser accepts an rt child only directly under it.
 */
package com.akamai.webvtt.parser;

public class WebVttRubyNode extends WebVttInternalNode {
}
