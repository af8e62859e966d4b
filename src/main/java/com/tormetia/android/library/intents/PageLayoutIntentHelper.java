package com.tormetia.android.library.intents;

import android.content.Intent;

import com.tormetia.android.library.enumerator.ProductViewType;
import com.tormetia.android.library.enumerator.SortType;

public class PageLayoutIntentHelper extends BaseIntentHelper {
	private static final String REFINEMENT = "Refinement";
	private static final String PRODUCT_VIEW = "ProductView";
	private static final String SORT = "Sort";

	public PageLayoutIntentHelper(Intent intent) {
		super(intent);
	}

	public String getRefinement() {
		return intent.getStringExtra(REFINEMENT);
	}

	public void setRefinement(String refinement) {
		intent.putExtra(REFINEMENT, refinement);
	}

	public void setProductView(ProductViewType productView) {
		intent.putExtra(PRODUCT_VIEW, productView.name());
	}

	public void setSort(SortType sort) {
		intent.putExtra(SORT, sort.getSort());
	}
}
