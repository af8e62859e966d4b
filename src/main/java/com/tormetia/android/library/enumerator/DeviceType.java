package com.tormetia.android.library.enumerator;

public enum DeviceType {
	/**
	 * Declaration order fixes ordinal(), so reordering changes it.
	 */
	Phone, Tablet
}
