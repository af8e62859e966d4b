package com.akamai.model;

import com.akamai.media.AMPFeed;
import com.akamai.utils.AMPConfig;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used as a means of passing configuration info to 
 * the backend player and media source controller
 * 
 */
@SuppressWarnings("unused")
public class ConfigModel {
	private static final String HLS_MIME_TYPE = "application/x-mpegURL";

	/**
	 * Lazily created singleton with no synchronization; concurrent first calls may each create an
	 * instance.
	 */
	private static ConfigModel mConfig = null;
	private boolean _configLoaded = false;
	private String _feedUrl = null;
	private boolean _isJsonUrl = false;
	
	private String _streamUrl = null;
	private String _streamType = null;
	private String _clipTitle = null;
	
	private String _adsUrl = null;
	private boolean _adsEnablePreroll = true;
	
	private String _comscoreC2 = null;
	private String _comscorePublisherSecret = null;
	
	private String _googleAnalyticsTrackingId = null;
	
	private boolean _showControlBarSettingsButton = true;
	private boolean _autoHideControlBar = false;
	private int _controlBarShowTime = 5 * 1000;
	
	private String _mediaAnalyticsBeacon= null;
	private Hashtable<String, String> _mediaAnalyticsDimensions = new Hashtable<String,String>();

	/**
	 * @return global singleton instance
	 */
	public static ConfigModel getInstance() {
		if(mConfig == null) {
			mConfig = new ConfigModel();
		}	
		return mConfig;
	}
	
	/**
	 * A null config leaves every field at its default and isConfigLoaded() false.
	 */
	public void loadConfig(AMPConfig ampConfig) {
		if(ampConfig != null) {
			_feedUrl = ampConfig.getFeedUrl();
			_isJsonUrl = ampConfig.getIsJsonFeedUrl();
			
			_streamUrl = ampConfig.getStreamUrl();
			_streamType = ampConfig.getStreamType();
			_clipTitle = ampConfig.getClipTitle();
			
			_adsUrl = ampConfig.getAdsUrl();
			_adsEnablePreroll = ampConfig.getAdsEnablePreroll();
			
			_comscoreC2 = ampConfig.getComscoreC2();
			_comscorePublisherSecret = ampConfig.getComscorePublisherSecret();
			
			_googleAnalyticsTrackingId = ampConfig.getGoogleAnalyticsTrackingId();
			
			_showControlBarSettingsButton = ampConfig.getShowControlBarSettingsButton();
			_autoHideControlBar = ampConfig.getAutoHideControlBar();
			_controlBarShowTime = ampConfig.getControlBarShowTime();

			_mediaAnalyticsBeacon = ampConfig.getMediaAnalyticsBeaconUrl();
			// The dimensions table is taken as returned by the config, replacing the empty
			// default.
			_mediaAnalyticsDimensions = ampConfig.getMediaAnalyticsDimensions();
			_configLoaded = true;
		}
	}
	
	/**
	 * This function will attempt to resolve a given string based on 
	 * a given source AMPFeed, returns supplied string if no variables
	 * are found
	 * 
	 * @param feed the data source
	 * @param var the string to resolve, may contain variables (#{var})
	 * 
	 * @return the resolved string
	 */
	public  String evaluateVariable(AMPFeed feed, String var) {
		String sRes = var;
		if(var.indexOf("#{") >= 0) {
			// \D+? allows no digits in a name, so "#{v2}" is left as literal text; the reluctant
			// match ends at the first "}", so each variable is resolved on its own.
			Pattern p = Pattern.compile("(\\#\\{)(\\D+?)(\\})");
			Matcher m = p.matcher(var);
            StringBuffer result = new StringBuffer();
	        while (m.find()){
	        	String param = evaluateExpression(feed, m.group(2));
	        	// quoteReplacement keeps any '$' or '\' in the value from being read as group
	        	// references.
	        	m.appendReplacement(result, Matcher.quoteReplacement(param));  
	        }
	        m.appendTail(result);
	        sRes = result.toString();
		}
		return sRes;
	}
	
	/*
	 * This function attempts to evaluate a given expression based
	 * on data model specified
	 * 
	 */
	private String evaluateExpression(AMPFeed feed, String expr) {
		// Unresolvable expressions, including any when feed is null, come back unchanged, so
		// "#{x}" becomes "x".
		String sRes = null;
		if (expr.startsWith("media.") && feed != null) {
			// A prefix test, so "media.titleFoo" also returns the clip title.
			if (expr.startsWith("media.title")) {
				sRes = feed.getClipTitle();
			} else {
				sRes = feed.getStringPropertyByPath(expr);
			}
		}
		if (sRes == null) {
			sRes = expr;
		}
		return sRes;
	}

	public boolean isHLSStream() {
		boolean bRes = false;
		// check if this is a JSON feed url and the stream type is of HLS type
		if(_isJsonUrl && _streamType != null && _streamType.equals(HLS_MIME_TYPE)) {
			bRes = true;
		} else if (_streamUrl != null){
			// otherwise check if the stream url contains .m3u8
			bRes = _streamUrl.indexOf(".m3u8") > 0;
		}
		return bRes;
	}

	// getters: should be called after isConfigLoaded() returns true
	
	public String getFeedUrl() {
		return _feedUrl;
	}
	
	public boolean getIsJsonUrl() {
		return _isJsonUrl;
	}
	
	public String getStreamUrl() {
		return _streamUrl;
	}
	
	public String getStreamType() {
		return _streamType;
	}
	
	public String getClipTitle() {
		return _clipTitle;
	}
	
	public String getAdsUrl() {
		return _adsUrl;
	}
	
	public boolean getEnablePreroll() {
		return _adsEnablePreroll;
	}
	
	public String getComscoreC2() {
		return _comscoreC2;
	}
		
	public String getComscorePublisherSecret() {
		return _comscorePublisherSecret;
	}
	
	public String getGoogleAnalyticsTrackingId() {
		return _googleAnalyticsTrackingId;
	}
	
	public boolean getShowControlBarSettingsButton() {
		return _showControlBarSettingsButton;
	}
	
	public boolean getAutoHideControlBar() {
		return _autoHideControlBar;
	}
	
	public int getControlBarShowtime() {
		return _controlBarShowTime;
	}
	
	public String getMediaAnalyticsBeacon() {
		return _mediaAnalyticsBeacon;
	}
	
	public Hashtable<String, String> getMediaAnalyticsDimensions() {
		return _mediaAnalyticsDimensions;
	}

	public boolean isConfigLoaded() {
		return _configLoaded;
	}

	public void setGoogleAnalyticsTrackingId(String googleAnalyticsTrackingId) {
		_googleAnalyticsTrackingId = googleAnalyticsTrackingId;
	}
	
	public void setComscoreC2(String comscoreC2) {
		_comscoreC2 = comscoreC2;
	}
	
	public void setComscorePublisherSecret(String comscorePublisherSecret) {
		_comscorePublisherSecret = comscorePublisherSecret;
	}
}
