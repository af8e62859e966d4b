package com.tormetia.android.library.helpers.base;

import android.app.Application;

/**
 * Keeps the running application, so the static helpers can reach its resources and settings.
 */
public class HSNBase {
	private static Application _app = null;

	public static void init(Application app) {
		// Must run before any helper calls getApp, which returns null until then.
		_app = app;
	}

	public static Application getApp() {
		return _app;
	}
}
