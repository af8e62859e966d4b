package com.tormetia.android.library.enumerator;

public enum VideoType {
	/**
	 * Declaration order fixes ordinal(), so reordering changes it.
	 */
	HSNLive, HSNLiveFlash
}
