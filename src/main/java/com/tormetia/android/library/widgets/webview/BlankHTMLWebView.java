package com.tormetia.android.library.widgets.webview;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A web view for a CMS HTML cell, laid out at the given size.
 */
public class BlankHTMLWebView extends WebView {

	public BlankHTMLWebView(Context context, int width, int height, boolean javaScriptEnabled) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(width, height));
		getSettings().setJavaScriptEnabled(javaScriptEnabled);
	}
}
