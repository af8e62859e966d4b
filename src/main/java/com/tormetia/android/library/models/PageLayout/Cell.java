package com.tormetia.android.library.models.PageLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cell of the page grid; its size counts grid cells.
 */
public class Cell {
	private final int _width, _height;
	private final Widget _widget;

	public Cell(JSONObject json) throws JSONException {
		_width = json.getInt("width");
		_height = json.getInt("height");
		JSONObject widget = json.optJSONObject("widget");
		_widget = widget == null ? null : new Widget(widget);
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public Widget getWidget() {
		return _widget;
	}
}
