package com.tormetia.android.library.models.PageLayout;

import org.json.JSONObject;

public class Link {
	private final String _uri;

	public Link(JSONObject json) {
		_uri = json.optString("uri", null);
	}

	public String getUri() {
		return _uri;
	}
}
