package com.tormetia.android.library.enumerator;

/**
 * The sort orders of a product search, each with the value the search request takes.
 */
public enum SortType {
	BestMatch("bestmatch"), PriceLowToHigh("price-asc"), PriceHighToLow("price-desc"), TopRated("rating"), Newest("newest");

	private final String _sort;

	SortType(String sort) {
		_sort = sort;
	}

	public String getSort() {
		return _sort;
	}

	public static SortType getDefault() {
		return BestMatch;
	}

	public static SortType fromSort(String sort) {
		for (SortType value : values()) {
			// Matches the request value, not the constant name. "price-asc" gives PriceLowToHigh,
			// and an unknown value or null gives BestMatch.
			if (value._sort.equalsIgnoreCase(sort)) {
				return value;
			}
		}
		return getDefault();
	}
}
