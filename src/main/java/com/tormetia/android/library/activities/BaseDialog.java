/*
 * Dialog-styled base; it reports itself to BaseActDialog as a dialog.
 */
package com.tormetia.android.library.activities;

public abstract class BaseDialog extends BaseActDialog {

	@Override
	public boolean getIsDialog() {
		return true;
	}
	
}
