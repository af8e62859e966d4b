package com.akamai.utils;

import java.util.Hashtable;

/**
 * The player's configuration, built by the library's caller and read by ConfigModel.loadConfig;
 * the defaults are ConfigModel's.
 */
public class AMPConfig {
	/**
	 * Every String field is null until it is set.
	 */
	private String _feedUrl;
	/**
	 * False unless the caller marks the feed URL as JSON.
	 */
	private boolean _isJsonFeedUrl;
	private String _streamUrl;
	private String _streamType;
	private String _clipTitle;
	private String _adsUrl;
	/**
	 * Preroll ads are on by default, and the settings button is shown.
	 */
	private boolean _adsEnablePreroll = true;
	private String _comscoreC2;
	private String _comscorePublisherSecret;
	private String _googleAnalyticsTrackingId;
	private boolean _showControlBarSettingsButton = true;
	private boolean _autoHideControlBar;
	/**
	 * In milliseconds: 5 * 1000 is five seconds.
	 */
	private int _controlBarShowTime = 5 * 1000;
	private String _mediaAnalyticsBeaconUrl;
	/**
	 * Starts empty, not null, so dimensions can be added without calling the setter.
	 */
	private Hashtable<String, String> _mediaAnalyticsDimensions = new Hashtable<String, String>();

	public String getFeedUrl() {
		return _feedUrl;
	}

	public void setFeedUrl(String feedUrl) {
		_feedUrl = feedUrl;
	}

	public boolean getIsJsonFeedUrl() {
		return _isJsonFeedUrl;
	}

	public void setIsJsonFeedUrl(boolean isJsonFeedUrl) {
		_isJsonFeedUrl = isJsonFeedUrl;
	}

	public String getStreamUrl() {
		return _streamUrl;
	}

	public void setStreamUrl(String streamUrl) {
		_streamUrl = streamUrl;
	}

	public String getStreamType() {
		return _streamType;
	}

	public void setStreamType(String streamType) {
		_streamType = streamType;
	}

	public String getClipTitle() {
		return _clipTitle;
	}

	public void setClipTitle(String clipTitle) {
		_clipTitle = clipTitle;
	}

	public String getAdsUrl() {
		return _adsUrl;
	}

	public void setAdsUrl(String adsUrl) {
		_adsUrl = adsUrl;
	}

	public boolean getAdsEnablePreroll() {
		return _adsEnablePreroll;
	}

	public void setAdsEnablePreroll(boolean adsEnablePreroll) {
		_adsEnablePreroll = adsEnablePreroll;
	}

	public String getComscoreC2() {
		return _comscoreC2;
	}

	public void setComscoreC2(String comscoreC2) {
		_comscoreC2 = comscoreC2;
	}

	public String getComscorePublisherSecret() {
		return _comscorePublisherSecret;
	}

	public void setComscorePublisherSecret(String comscorePublisherSecret) {
		_comscorePublisherSecret = comscorePublisherSecret;
	}

	public String getGoogleAnalyticsTrackingId() {
		return _googleAnalyticsTrackingId;
	}

	public void setGoogleAnalyticsTrackingId(String googleAnalyticsTrackingId) {
		_googleAnalyticsTrackingId = googleAnalyticsTrackingId;
	}

	public boolean getShowControlBarSettingsButton() {
		return _showControlBarSettingsButton;
	}

	public void setShowControlBarSettingsButton(boolean showControlBarSettingsButton) {
		_showControlBarSettingsButton = showControlBarSettingsButton;
	}

	public boolean getAutoHideControlBar() {
		return _autoHideControlBar;
	}

	public void setAutoHideControlBar(boolean autoHideControlBar) {
		_autoHideControlBar = autoHideControlBar;
	}

	public int getControlBarShowTime() {
		return _controlBarShowTime;
	}

	public void setControlBarShowTime(int controlBarShowTime) {
		_controlBarShowTime = controlBarShowTime;
	}

	public String getMediaAnalyticsBeaconUrl() {
		return _mediaAnalyticsBeaconUrl;
	}

	public void setMediaAnalyticsBeaconUrl(String mediaAnalyticsBeaconUrl) {
		_mediaAnalyticsBeaconUrl = mediaAnalyticsBeaconUrl;
	}

	/**
	 * Hands out the config's own table, so changes to it change the config.
	 */
	public Hashtable<String, String> getMediaAnalyticsDimensions() {
		return _mediaAnalyticsDimensions;
	}

	/**
	 * Keeps the caller's table as given. A null here makes the getter return null.
	 */
	public void setMediaAnalyticsDimensions(Hashtable<String, String> mediaAnalyticsDimensions) {
		_mediaAnalyticsDimensions = mediaAnalyticsDimensions;
	}
}
