package com.tormetia.android.library.helpers.screen;

import com.tormetia.android.library.helpers.base.HSNBase;

public class HSNScreen {
	private static int _usableDisplayWidth = 0;

	public static void init() {
		_usableDisplayWidth = HSNBase.getApp().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getUsableDisplayWidth2() {
		return _usableDisplayWidth;
	}

	public static void onConfigurationChanged() {
		init();
	}
}
