package com.tormetia.android.library.activities.shared;

/**
 * The home page: the page layout screen with no refinement, so its page is the home page.
 */
public class HomePageActivity extends PageLayoutActivity {
}
