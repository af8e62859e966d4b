package com.tormetia.android.library.interfaces;

public interface ErrorCallback {
	void onCancel();

	void onTryAgain();
}
