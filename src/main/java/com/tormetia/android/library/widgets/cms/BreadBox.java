package com.tormetia.android.library.widgets.cms;

import android.content.Context;
import android.widget.FrameLayout;

import com.tormetia.android.library.models.PageLayout.PageTheme;
import com.tormetia.android.library.models.PageLayout.Widget;

/**
 * A bread box cell: the widget's links as the departments list.
 */
public class BreadBox extends FrameLayout {
	private final Widget _widget;

	public BreadBox(Context context, Widget widget, PageTheme theme) {
		super(context);
		_widget = widget;
		setBackgroundColor(theme.getBackgroundColor());
	}

	public void DisplayBreadBox() {
		addView(new Departments(getContext(), _widget.getLinks()));
	}
}
