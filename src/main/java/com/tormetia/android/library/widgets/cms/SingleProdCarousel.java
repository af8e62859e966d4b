package com.tormetia.android.library.widgets.cms;

import android.content.Context;
import android.widget.ViewFlipper;

import com.tormetia.android.library.models.PageLayout.PageTheme;
import com.tormetia.android.library.models.PageLayout.Product;
import com.tormetia.android.library.models.PageLayout.Widget;

/**
 * A vertical product carousel cell: one product card at a time, turning to the next.
 */
public class SingleProdCarousel extends ViewFlipper {
	private final Widget _widget;
	private final int _height;

	public SingleProdCarousel(Context context, Widget widget, PageTheme theme, int height) {
		super(context);
		_widget = widget;
		_height = height;
		setBackgroundColor(theme.getBackgroundColor());
	}

	public void DisplaySingleProdCarousel() {
		for (Product product : _widget.getProducts()) {
			addView(MultiProdCarousel.createCard(getContext(), _widget, product, _height));
		}
		setFlipInterval(4000);
		startFlipping();
	}
}
