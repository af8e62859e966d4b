package com.tormetia.android.library.activities.shared;

import android.os.Bundle;

import com.tormetia.android.library.activities.BaseActivity;
import com.tormetia.android.library.activities.fragments.PageLayoutFragment;

/**
 * Shows the CMS page that its intent's PageLayoutIntentHelper refinement names.
 */
public class PageLayoutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs only on a first create. After a restore the fragment manager brings the fragment
		// back itself, and adding again would stack a second page.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PageLayoutFragment()).commit();
		}
	}
}
