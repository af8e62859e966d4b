package com.tormetia.android.library.intents;

import android.content.Intent;

import com.tormetia.android.library.enumerator.SortType;

public class RefinementIntentHelper extends BaseIntentHelper {
	private static final String IS_POPUP = "IsPopup";
	private static final String SORT = "Sort";
	private static final String SEARCH_TERM = "SearchTerm";
	private static final String REFINEMENT = "Refinement";

	public RefinementIntentHelper(Intent intent) {
		super(intent);
	}

	public void setIsPopup(boolean isPopup) {
		intent.putExtra(IS_POPUP, isPopup);
	}

	public void setSort(SortType sort) {
		intent.putExtra(SORT, sort.getSort());
	}

	public void setSearchTerm(String searchTerm) {
		intent.putExtra(SEARCH_TERM, searchTerm);
	}

	public void setRefinement(String refinement) {
		intent.putExtra(REFINEMENT, refinement);
	}
}
