package com.tormetia.android.library.models.PageLayout;

import android.view.View;

/**
 * A cell's place in the quilt: its size in grid cells and the view that fills it, if any.
 */
public class PageLayoutPatch {
	private int _width, _height;
	private View _view;

	public int getWidth() {
		return _width;
	}

	public void setWidth(int width) {
		_width = width;
	}

	public int getHeight() {
		return _height;
	}

	public void setHeight(int height) {
		_height = height;
	}

	public View getView() {
		return _view;
	}

	public void setView(View view) {
		_view = view;
	}
}
