package com.tormetia.android.providers;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Recent search suggestions, registered in the manifest under AUTHORITY.
 */
public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	public static String AUTHORITY = "com.tormetia.android.providers.SearchSuggestionProvider";
	public static final int MODE = DATABASE_MODE_QUERIES;

	public SearchSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
