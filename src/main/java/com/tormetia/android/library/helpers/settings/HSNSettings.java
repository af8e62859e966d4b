package com.tormetia.android.library.helpers.settings;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tormetia.android.library.R;
import com.tormetia.android.library.helpers.base.HSNBase;

/**
 * The addresses the app's requests use. Each comes from a string resource and can be
 * overridden under the same name in the default SharedPreferences.
 */
public class HSNSettings {
	public static final String CMS_URL = "settings_cms_url";
	public static final String LIVE_VIDEO_URL = "settings_live_video_url";
	public static final String PROGRAM_GUIDE_URL = "settings_program_guide_url";

	private static String _cmsUrl, _liveVideoUrl, _programGuideUrl;

	public static void init() {
		Application app = HSNBase.getApp();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		_cmsUrl = prefs.getString(CMS_URL, app.getString(R.string.settings_cms_url));
		_liveVideoUrl = prefs.getString(LIVE_VIDEO_URL, app.getString(R.string.settings_live_video_url));
		_programGuideUrl = prefs.getString(PROGRAM_GUIDE_URL, app.getString(R.string.settings_program_guide_url));
	}

	/** The CMS web service's base URL; a page's layout is at this URL, the page name and ".json". */
	public static String getCmsUrl() {
		return _cmsUrl;
	}

	/** The live stream's URL, with "%1$s" where the network goes. */
	public static String getLiveVideoUrl() {
		return _liveVideoUrl;
	}

	public static String getProgramGuideUrl() {
		return _programGuideUrl;
	}
}
