package com.tormetia.android.library.models.PageLayout;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * The page's colours as far as the widgets use them; white when the page names none.
 */
public class PageTheme {
	private final int _backgroundColor;

	public PageTheme(JSONObject json) {
		_backgroundColor = Color.parseColor(json == null ? "#FFFFFF" : json.optString("backgroundColor", "#FFFFFF"));
	}

	public int getBackgroundColor() {
		return _backgroundColor;
	}
}
