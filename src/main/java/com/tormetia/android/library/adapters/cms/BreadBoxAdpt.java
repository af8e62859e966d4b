package com.tormetia.android.library.adapters.cms;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormetia.android.library.models.PageLayout.BreadBoxLink;

import java.util.ArrayList;

/**
 * One text row per bread box link.
 */
public class BreadBoxAdpt extends ArrayAdapter<BreadBoxLink> {

	public BreadBoxAdpt(Context context, ArrayList<BreadBoxLink> links) {
		super(context, android.R.layout.simple_list_item_1, links);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter inflates or reuses the row. Its text is then replaced with the link's
		// text instead of the item's toString.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).getText());
		// Forced to black whatever the theme's text color.
		row.setTextColor(Color.BLACK);
		return row;
	}
}
