package com.tormetia.android.library.intents;

import android.content.Intent;

public class WebViewIntentHelper extends BaseIntentHelper {
	private static final String URL = "Url";
	private static final String IS_POPUP = "IsPopup";

	public WebViewIntentHelper(Intent intent) {
		super(intent);
	}

	public String getUrl() {
		return intent.getStringExtra(URL);
	}

	public void setUrl(String url) {
		intent.putExtra(URL, url);
	}

	public void setIsPopup(boolean isPopup) {
		intent.putExtra(IS_POPUP, isPopup);
	}
}
