package com.tormetia.android.library.helpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncodingHlpr {

	/** A query value, URL-encoded as UTF-8. */
	public static String addUrlEncoding(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this never throws in practice. Spaces become "+".
			throw new IllegalStateException(e);
		}
	}
}
