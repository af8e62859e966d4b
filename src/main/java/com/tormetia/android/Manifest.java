/*
 * Holds permission names; C2D_MESSAGE is the library's cloud-to-device message permission.
 */
package com.tormetia.android;

public final class Manifest {

	public static final class permission {

		public static final String C2D_MESSAGE = "com.tormetia.android.library.permission.C2D_MESSAGE";
	}
}
