package com.tormetia.android.library.models.PageLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A CMS page as the web service sends it: a grid layout of cells, each with its widget.
 */
public class PageLayout {
	private final Layout _layout;

	public PageLayout(JSONObject json) throws JSONException {
		_layout = new Layout(json.getJSONObject("layout"));
	}

	public static PageLayout fromJson(String json) throws JSONException {
		return new PageLayout(new JSONObject(json));
	}

	public Layout getLayout() {
		return _layout;
	}
}
