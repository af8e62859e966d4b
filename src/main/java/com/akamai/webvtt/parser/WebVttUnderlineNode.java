package com.akamai.webvtt.parser;

//-----------------------------------------------------------------------------
public class WebVttUnderlineNode extends WebVttInternalNode {
}
