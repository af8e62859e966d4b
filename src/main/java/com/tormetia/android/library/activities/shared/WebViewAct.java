package com.tormetia.android.library.activities.shared;

import android.os.Bundle;
import android.webkit.WebView;

import com.tormetia.android.library.activities.BaseActivity;
import com.tormetia.android.library.intents.WebViewIntentHelper;

public class WebViewAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The web view fills the screen and loads the intent's URL once per create.
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(new WebViewIntentHelper(getIntent()).getUrl());
	}
}
