package com.tormetia.android.library.helpers.screen;

import android.util.TypedValue;

import com.tormetia.android.library.helpers.base.HSNBase;

public class HSNResHlpr {

	/** dp to px for the current screen density. */
	public static int getDensityOnlyLayoutDimenInt(int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				HSNBase.getApp().getResources().getDisplayMetrics()));
	}
}
