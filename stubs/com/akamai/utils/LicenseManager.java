package com.akamai.utils;

import android.content.Context;

import java.util.Date;

/**
 * Stand-in for the player vendor's licence check. The vendor's licence format and key are not in
 * this project, so this refuses every licence: no package name, no expiry date.
 */
public class LicenseManager {

	public LicenseManager(Context context) {
	}

	public boolean checkLicense(String license) {
		return false;
	}

	public String getLicensePackageName() {
		return null;
	}

	public Date getLicenseExpirationDate() {
		return null;
	}
}
