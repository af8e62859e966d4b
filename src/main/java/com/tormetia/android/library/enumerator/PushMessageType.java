package com.tormetia.android.library.enumerator;

/**
 * The push types a message's TY field names; any other type is Unknown.
 */
public enum PushMessageType {
	WebView, WebViewPopup, Search, StoreFront, ContentPage, ProgramGuide, LiveVideo, HomePage, Unknown;

	public static PushMessageType fromString(String type) {
		for (PushMessageType value : values()) {
			// Case-insensitive, so "webview" gives WebView, and null gives Unknown.
			if (value.name().equalsIgnoreCase(type)) {
				return value;
			}
		}
		return Unknown;
	}
}
