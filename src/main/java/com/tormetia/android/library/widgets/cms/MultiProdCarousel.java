package com.tormetia.android.library.widgets.cms;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetia.android.library.helpers.image.HSNImageHlpr;
import com.tormetia.android.library.models.PageLayout.PageTheme;
import com.tormetia.android.library.models.PageLayout.Product;
import com.tormetia.android.library.models.PageLayout.Widget;
import com.tormetia.android.library.widgets.text.SansTextView;

/**
 * A product carousel cell: the widget's product cards in a horizontal row.
 */
public class MultiProdCarousel extends HorizontalScrollView {
	private final Widget _widget;
	private final int _height;

	public MultiProdCarousel(Context context, Widget widget, PageTheme theme, int height) {
		super(context);
		_widget = widget;
		_height = height;
		setBackgroundColor(theme.getBackgroundColor());
	}

	public void DisplayMultiProdCarousel() {
		LinearLayout row = new LinearLayout(getContext());
		for (Product product : _widget.getProducts()) {
			row.addView(createCard(getContext(), _widget, product, _height));
		}
		addView(row);
	}

	/**
	 * A card shows the product's image, its name and the line its widget type names: price,
	 * tagline, rating or promo badge.
	 */
	static View createCard(Context context, Widget widget, Product product, int height) {
		LinearLayout card = new LinearLayout(context);
		card.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		HSNImageHlpr.loadImage(image, product.getImageUrl());
		card.addView(image, new LinearLayout.LayoutParams(height / 2, height / 2));
		TextView name = new SansTextView(context, true);
		name.setText(product.getName());
		name.setTextColor(Color.BLACK);
		card.addView(name);
		TextView line = new SansTextView(context, false);
		String type = widget.getType();
		line.setText(type.contains("Price") ? product.getPrice() : type.contains("Rating") ? product.getRating()
				: type.contains("PromoBadge") ? product.getPromoBadge() : product.getTagline());
		line.setTextColor(Color.DKGRAY);
		card.addView(line);
		return card;
	}
}
