/*
 * Full-screen activity base; it reports itself to BaseActDialog as not a dialog.
 */
package com.tormetia.android.library.activities;

public abstract class BaseActivity extends BaseActDialog {

	@Override
	public boolean getIsDialog() {
		return false;
	}
}
