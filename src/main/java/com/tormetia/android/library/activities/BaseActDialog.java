package com.tormetia.android.library.activities;

import android.support.v4.app.FragmentActivity;

import com.tormetia.android.library.HSNShopApp2;
import com.tormetia.android.library.interfaces.BaseActListener;

/**
 * Every screen tells the app when it pauses and resumes, so the app knows when it went to the
 * background.
 */
public abstract class BaseActDialog extends FragmentActivity implements BaseActListener {

	public abstract boolean getIsDialog();

	@Override
	protected void onResume() {
		// Moving between screens pauses one and resumes the next. So the timer stays running only
		// after a pause with no resume following it.
		super.onResume();
		((HSNShopApp2) getApplication()).stopActivityTransitionTimer();
	}

	@Override
	protected void onPause() {
		// The application must be an HSNShopApp2, or this cast throws.
		super.onPause();
		((HSNShopApp2) getApplication()).startActivityTransitionTimer();
	}
}
