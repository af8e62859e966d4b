/*
 * Holds four public integer insets, one per side, all set together by the constructor.
 */
package com.akamai.webvtt.captioner.ui;

public class TextPadding {
	
	public int left;
	public int top;
	public int right;
	public int bottom;
	
	public TextPadding(int left, int top, int right, int bottom){
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;		
	}

}
