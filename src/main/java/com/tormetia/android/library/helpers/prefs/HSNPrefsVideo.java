package com.tormetia.android.library.helpers.prefs;

import android.preference.PreferenceManager;

import com.tormetia.android.library.helpers.base.HSNBase;

/**
 * The user's choice of live video player, kept in the default SharedPreferences.
 */
public class HSNPrefsVideo {
	public static final String USE_FLASH_VIDEO = "UseFlashVideo";

	public enum UserVideoPrefs {
		Native, Flash
	}

	public static UserVideoPrefs getUserVideoPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(HSNBase.getApp()).getBoolean(USE_FLASH_VIDEO, false)
				? UserVideoPrefs.Flash : UserVideoPrefs.Native;
	}
}
