package com.tormetia.android.library.widgets.text;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class SansTextView extends TextView {

	public SansTextView(Context context, boolean bold) {
		super(context);
		setTypeface(Typeface.SANS_SERIF, bold ? Typeface.BOLD : Typeface.NORMAL);
	}
}
