package com.tormetia.android.library.activities.shared;

/**
 * The page layout screen for a content page.
 */
public class ContentPageActivity extends PageLayoutActivity {
}
