package com.tormetia.android.library.helpers.api;

public class GenHlpr {

	public static boolean isStringEmpty(String value) {
		// Whitespace is not empty: " " returns false.
		return value == null || value.length() == 0;
	}
}
