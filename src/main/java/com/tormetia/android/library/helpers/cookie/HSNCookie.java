package com.tormetia.android.library.helpers.cookie;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * Keeps the cookies of the app's HTTP requests for the whole process.
 */
public class HSNCookie {

	public static void init() {
		// An already installed handler stays in place, so a second call keeps its cookies.
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager());
		}
	}
}
