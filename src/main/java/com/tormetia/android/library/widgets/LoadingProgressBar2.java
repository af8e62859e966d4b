package com.tormetia.android.library.widgets;

import android.content.Context;
import android.widget.ProgressBar;

public class LoadingProgressBar2 extends ProgressBar {

	public LoadingProgressBar2(Context context) {
		super(context);
		setIndeterminate(true);
	}
}
