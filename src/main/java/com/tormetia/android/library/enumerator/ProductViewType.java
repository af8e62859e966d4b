package com.tormetia.android.library.enumerator;

public enum ProductViewType {
	/**
	 * A single view type for now.
	 */
	List
}
