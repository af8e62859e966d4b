/*
 * Marker node for rt tags, created only inside a ruby node and also closed by a ruby end tag.
 */
package com.akamai.webvtt.parser;

public class WebVttRubyTextNode extends WebVttInternalNode {
}
