package com.tormetia.android.library.activities.shared;

/**
 * The page layout screen for a storefront.
 */
public class PageLayoutOrGridActivity extends PageLayoutActivity {
}
