package com.akamai.media;

import com.akamai.utils.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A media feed: JSON whose "media" object holds the clip's title, its stream URL ("src") and
 * the stream type.
 */
public class AMPFeed {
	/**
	 * The tag for this class's own error lines.
	 */
	private static final String TAG = "AMPFeed";

	private JSONObject mJson = new JSONObject();
	private String mStreamUrl;
	private String mClipTitle;

	/**
	 * Returns false, with the feed left empty, when the JSON can't be read.
	 */
	public boolean loadFeedFromString(String json) {
		try {
			mJson = new JSONObject(json);
			// A feed without a "media" object still loads. Title and URL then keep their earlier
			// values, which are null on a new feed.
			JSONObject media = mJson.optJSONObject("media");
			if (media != null) {
				// The null fallback lets callers tell an absent title or src from a present one.
				mClipTitle = media.optString("title", null);
				mStreamUrl = media.optString("src", null);
			}
			return true;
		} catch (JSONException e) {
			LogManager.error(TAG, "Invalid feed: " + e.getMessage());
			return false;
		}
	}

	public String getStreamUrl() {
		return mStreamUrl;
	}

	/**
	 * Replaces only the URL field. getStringPropertyByPath still reads the JSON as it was loaded.
	 */
	public void setStreamUrl(String streamUrl) {
		mStreamUrl = streamUrl;
	}

	public String getClipTitle() {
		return mClipTitle;
	}

	/**
	 * The value at a dotted path such as "media.foo.bar", or null when the path is absent.
	 */
	public String getStringPropertyByPath(String path) {
		Object value = mJson;
		// Each dotted name steps one object deeper. A missing name, or a step onto a non-object,
		// ends the walk with null.
		for (String name : path.split("\\.")) {
			if (!(value instanceof JSONObject) || !((JSONObject) value).has(name)) {
				return null;
			}
			value = ((JSONObject) value).opt(name);
		}
		// Non-string values come back as their text: a number 5 at the path gives "5".
		return String.valueOf(value);
	}
}
