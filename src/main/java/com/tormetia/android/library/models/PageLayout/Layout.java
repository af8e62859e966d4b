package com.tormetia.android.library.models.PageLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Layout {
	private final int _gridWidth;
	private final ArrayList<Cell> _cells = new ArrayList<Cell>();
	private final PageTheme _pageTheme;

	public Layout(JSONObject json) throws JSONException {
		_gridWidth = json.getInt("gridWidth");
		JSONArray cells = json.getJSONArray("cells");
		for (int i = 0; i < cells.length(); i++) {
			_cells.add(new Cell(cells.getJSONObject(i)));
		}
		_pageTheme = new PageTheme(json.optJSONObject("pageTheme"));
	}

	public int getGridWidth() {
		return _gridWidth;
	}

	public ArrayList<Cell> getCells() {
		return _cells;
	}

	public PageTheme getPageTheme() {
		return _pageTheme;
	}
}
