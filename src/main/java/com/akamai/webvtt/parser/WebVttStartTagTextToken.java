/*
 * Token for an opening cue tag, holding its name, class list and annotation; the parser picks a
 * node type from the name, copies the classes onto that node and passes the annotation only to
 * voice nodes.
 */
package com.akamai.webvtt.parser;

import java.util.ArrayList;

public class WebVttStartTagTextToken extends WebVttTextToken {
	private String mName;
	/**
	 * The parser checks this list for null before copying classes.
	 */
	private ArrayList<String> mClasses;
	private String mAnnotation;
	
	public WebVttStartTagTextToken(final String name, final ArrayList<String> classes, final String annotation) {
		super(TextTokenType.WEBVTT_START_TAG_TOKEN);
		mName = name;
		mClasses = classes;
		mAnnotation = annotation;
	}

	public String getName(){
		return mName;
	}
	
	public ArrayList<String> getClasses(){
		return mClasses;
	}
	
	public String getAnnotation(){
		return mAnnotation;
	}
}
