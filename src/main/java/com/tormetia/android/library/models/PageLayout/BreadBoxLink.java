package com.tormetia.android.library.models.PageLayout;

import org.json.JSONObject;

public class BreadBoxLink extends Link {
	private final String _text;

	public BreadBoxLink(JSONObject json) {
		super(json);
		_text = json.optString("text");
	}

	public String getText() {
		return _text;
	}
}
