package com.tormetia.android.library.helpers.api;

import android.content.Context;

/**
 * File access for the app; HSNShop keeps the one instance.
 */
public class FileHlpr {
	private FileHlpr() {
	}

	/**
	 * The context is not kept; every call makes a new instance.
	 */
	public static FileHlpr newInstance(Context context) {
		return new FileHlpr();
	}
}
