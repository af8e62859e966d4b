package com.tormetia.android.library.helpers.prefs;

import android.preference.PreferenceManager;

import com.tormetia.android.library.helpers.base.HSNBase;

/**
 * The CMS preview choices, kept in the default SharedPreferences; null when unset.
 */
public class HSNPrefsPreview {
	public static final String PREVIEW_DATE = "PageLayoutPreviewDate";
	public static final String PREVIEW_AB_CODE = "PreviewABCode";

	public static String getPageLayoutPreviewDateString() {
		return PreferenceManager.getDefaultSharedPreferences(HSNBase.getApp()).getString(PREVIEW_DATE, null);
	}

	public static String getPreviewABCode() {
		return PreferenceManager.getDefaultSharedPreferences(HSNBase.getApp()).getString(PREVIEW_AB_CODE, null);
	}
}
