package com.akamai.android.analytics;

/**
 * Stand-in for the media analytics plugin's end reasons (a vendor library no registry serves).
 */
public enum EndReasonCodes {
	Play_End_Detected, Application_Close
}
