package com.akamai.media;

import android.view.View;

import java.util.Date;

/**
 * 
VideoPlayerView provides common low-level functionalities to play live and 
Video On Demand (VOD) content in your Android apps.

To play streams outside Media Services, use the setLicense() method before playing your content. 

The player class offers the following capabilities: 
	
-Play streams from a url or a feed
-Pause and resume playback
-Stop video playback
-Display video content, optionally in full-screen mode
-Display the current playback position
 */
public interface VideoPlayerView {
	
	/**
	 * Version of the player.
	 */
	public static final String VERSION = "4.5.0rc2";
	
		
	/**
	 * Rebuffering mode values
	 */
	public static final int MEDIA_REBUFFERING_MODE_MANUAL = 0;
	/**
	 * Rebuffering modes passed to setRebufferingMode.
	 */
	public static final int MEDIA_REBUFFERING_MODE_AUTOMATIC = 1;
	
	/**
	 * Success. The streaming process has started correctly.
	 */
	public static final int ERROR_SUCCESS = 0;
	/**
	 * Error codes; ERROR_SUCCESS (0) means no error.
	 */
	public static final int ERROR_NETWORK_UNAVAILABLE = 1;
	public static final int ERROR_NETWORK_RESOURCE_DONT_EXIST = 2;
	public static final int ERROR_NETWORK_SECURITY_ISSUE = 3;
	public static final int ERROR_FORMAT_UNKNOWN = 4;
	public static final int ERROR_RESOURCES_ISSUE = 5;
	public static final int ERROR_TS_SEGMENT_INVALID = 6;
	
	/**
	 * Full-screen mode constants
	 */
	public static final int FULLSCREEN_MODE_NONE = 1;
	/**
	 * FULLSCREEN_* start at 1, not 0, unlike the other constant groups here.
	 */
	public static final int FULLSCREEN_MODE_KEEP_ASPECT_RATIO = 2;
	public static final int FULLSCREEN_MODE_TOTAL = 3;


	/**
	 * Values for setHLSStartingAlgorithm.
	 */
	public static final int HLS_STARTING_ALGORITHM_AKAMAI = 0;
	public static final int HLS_STARTING_ALGORITHM_APPLE = 1;
	
	
	/**
	 * Values for setNetSessionMode: disabled, allowed when possible, or required so that playback
	 * ends if it cannot be used.
	 */
	public static final int NETSESSION_MODE_DISABLED = 0;
	public static final int NETSESSION_MODE_ALLOWED = 1;
	public static final int NETSESSION_MODE_REQUIRED = 2;
	
	/**
	 * Values for setVideoQuality; LOW to HIGH rise from 0, and AUTO is 3.
	 */
	public static final int MEDIA_VIDEO_QUALITY_AUTO = 3;
	public static final int MEDIA_VIDEO_QUALITY_HIGH = 2;
	public static final int MEDIA_VIDEO_QUALITY_MEDIUM = 1;
	public static final int MEDIA_VIDEO_QUALITY_LOW = 0;
	
	/**
	 * Modes for setDropWrongTimestampPacketsMode
	 */
	public static final int DROP_WRONG_TIMESTAMP_PACKETS_NEVER = 0;
	/**
	 * Values for setDropWrongTimestampPacketsMode: never, only for VOD, or always.
	 */
	public static final int DROP_WRONG_TIMESTAMP_PACKETS_ONLY_VOD = 1;
	public static final int DROP_WRONG_TIMESTAMP_PACKETS_ALWAYS = 2;
	

	/**
	 * Method: stop
	 * This method closes the current playout session, including download and decoding threads.
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.stop();
	 */
	public abstract void stop();
	
	
	/**
	 * Method: playUrl
	 * Method for reproducing video/audio content from a chuck container. 
	 * 
	 * @param url to content from a feed that provides MP4-over-RTP.
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.playUrl(urlStream);
	 */
	public abstract void playUrl(String url);
	
	/**
	 * Method: playUrl
	 * Method for reproducing video/audio content from a chuck container. 
	 * 
	 * @param url to content from a feed that provides MP4-over-RTP.
	 * @param startingOffset initial seeking offset. It is useful when you want to start playing at some specific time
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.playUrl(urlStream, startingOffset);
	 */
	public abstract void playUrl(String url, int startingOffset);

	/**
	 * Method: playFeedFromUrl
	 * 
	 * Method for reproducing video/audio content from a chuck container but specifying it by a Web Feed format
	 * 
	 * @param url to web feed.
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.playFeedFromUrl(urlFeed);
	 */
	public abstract void playFeedFromUrl(String url);
	
	/**
	 * Method: playFeedFromJson
	 * 
	 * Method for reproducing video/audio content from a chuck container but specifying it by a Json info string
	 * 
	 * @param jsonString to web feed.
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.playFeedFromJson(jsonString);
	 */
	public abstract void playFeedFromJson(String jsonString);

	/**
	 * Method: playAudioUrl
	 * This method is exactly like the playUrl method but this one is to be used with the native-basic player only
	 
	 * @param url for content from a feed that provides HLS or MP4-over-RTP.
	 
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.playAudioUrl(urlStream);
	 */
	public abstract void playAudioUrl(String url);
	
	/**
	 * Method: playAudioUrl
	 * This method is exactly like the playUrl method with initial seeking offset but this one is
	 * to be used with the native-basic player only
	 *
	 * @param url for content from a feed that provides HLS or MP4-over-RTP.
	 * @param startingOffset initial seeking offset
	 *
	 * Returns: none.
	 *
	 * Usage:
	 * player.playAudioUrl(urlStream, startingOffset);
	 */
	public abstract void playAudioUrl(String url, int startingOffset);


	/**
	 * Method: setLogEnabled
	 * This method allows the player to write log messages to the console.
	 * 
	 * @param enabled Set to true for logging
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.setLogEnabled(enabled);
	 */
	public abstract void setLogEnabled(boolean enabled);
	
	/**
	 * Method: setDefaultAudioConfig
	 * This method sets the default audio configuration (sampleRate & numChannels)
	 * @param sampleRate The default sample rate
	 * @param numChannels The default number of channels
	 */
	public abstract void setDefaultAudioConfig(int sampleRate, int numChannels);

	/**
	 * Method: setManualSwitching
	 * This method prevents automatic switching from lower to higher bitrates.
	 * Normally, the device switches bitrates automatically, based on client network 
	 * bandwidth. However, if you set manual switching to true, the switching 
	 * will be done only when the client app calls switchBitrateDown() or 
	 * switchBitrateUp().
	 * 
	 * @param manual Enables/disables manual switching. Set to true to enable manual switching.
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.setManualSwitching(manual);
	 */
	public abstract void setManualSwitching(boolean manual);
	
	/**
	 * Method: setBitrateToPlay
	 * Explicitly sets the bitrate for playing and switches immediately.
	 * 
	 * @param bitrate value to set (in Kbps).
	 * 
	 * Throws: an exception if an invalid value is passed.
	 * 
	 * Usage:
	 * try {
	 * 	player.setBitrateToPlay(bitrate);
	 * } catch (Exception e) {
	 *  [ParsingProcess]....
	 * }
	 * 
	 */
	public abstract void setBitrateToPlay(int bitrate) throws Exception;
	
	/**
	 * Method: switchBitrateDown
	 * Explicitly switches to the first lower bitrate.
	 * 
	 * @param none
	 * 
	 * Throws: an exception if already at the lowest bitrate.
	 * 
	 * Usage:
	 * try {
	 * 	player.switchBitrateDown();
	 * } catch (Exception e) {
	 *  [ParsingProcess]....
	 * }
	 */
	public abstract void switchBitrateDown() throws Exception;
	
	/**
	 * Method: switchBitrateUp
	 * Explicitly switches to a higher bitrate by finding the next available higher bitrate.
	 * 
	 * @param none
	 * 
	 * Throws: an exception if already at the highest bitrate.
	 * 
	 * Usage:
	 * try {
	 * 	player.switchBitrateUp();
	 * } catch (Exception e) {
	 *  [ParsingProcess]....
	 * }
	 */
	public abstract void switchBitrateUp() throws Exception;
	
	/**
	 * Method: setMaxBitrate
	 * Explicitly sets the maximum bitrate for playing video
	 * 
	 * @param maxBitrate (in bps).
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.setMaxBitrate(maxBitrate);
	 * 
	 */
	public abstract void setMaxBitrate(int maxBitrate);
	
	/**
	 * Method: pause
	 * Pauses the video/audio playout.
	 * 
	 * @param none
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.pause();
	 * 
	 */
	public abstract void pause();
	
	/**
	 * Method: resume
	 * Resumes the video/audio playout.
	 * 
	 * @param none
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.resume();
	 * 
	 */
	public abstract void resume();
	
	/**
	 * Method: seek
	 * 
	 * @param absoluteTime in second from the begining of the video to start playing the video at
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.seek(time, 0);
	 * 
	 */
	public abstract void seek(int absoluteTime, int type);
	
	/**
	 * True while a seek requested through seek or seekToLive is still in progress.
	 */
	public abstract boolean isSeeking();
	
	/**
	 * Method: onResume
	 * This method is called when reactivating a paused App
	 
	 * @param none
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.onResume();
	 */
	public abstract void onResume();
	
	/**
	 * Method: onPause
	 * This method is called when pausing a current playing App.
	 
	 * @param none
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.onPause();
	 */
	public abstract void onPause();
	
	/**
	 * Method: onDestroy
	 * This method is called when stopping a currently running App.
	 
	 * @param none
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.onDestroy();
	 */
	public abstract void onDestroy();
	
	/**
	 * Method: isPlaying
	 * This method is used to determine the player state
	 * 
	 * @param none
	 * 
	 * Returns: true if the player is currently playing, otherwise false.
	 * 
	 * Usage:
	 * if (player.isPlaying() ) {
	 * 		...
	 * }
	 */
	public abstract boolean isPlaying();
	/**
	 * True once playback has reached its end, as opposed to being paused or stopped by an error.
	 */
	public abstract boolean isFinished();
	
	/**
	 * True after pause and until resume.
	 */
	public abstract boolean isPaused();
	
	/**
	 * Method: getWidth
	 * 
	 * @param none
	 * 
	 * Returns: width of video
	 * 
	 * Usage:
	 * width = player.getWidth();
	 */
	public abstract int getWidth();
	
	/**
	 * Method: getHeight
	 * 
	 * @param none
	 * 
	 * Returns: height of video
	 * 
	 * Usage:
	 * height = player.getHeight();
	 */
	public abstract int getHeight();
	
	
	/**
	 * Method: getVideoWidth
	 * Get the width of the active (playing) video.
	 * 
	 * @param none
	 * 
	 * Returns: Integer of the width of the active video, in pixels.
	 * 
	 * Usage:
	 * width = player.getVideoWidth();
	 */
	public abstract int getVideoWidth();
	
	/**
	 * Method: getVideoHeight
	 * Get the height of the active (playing) video.
	 * 
	 * @param none
	 * 
	 * Returns: Integer of the height of the active video, in pixels.
	 * 
	 * Usage:
	 * height = player.getVideoHeight();
	 */
	public abstract int getVideoHeight();
	
	/**
	 * Method: getTimePosition
	 * @param none
	 * 
	 * Returns: current playback position offset in seconds
	 * 
	 * Usage:
	 * position = player.getTimePosition();
	 */
	public abstract int getTimePosition();
	/**
	 * Same position as getTimePosition, in milliseconds instead of seconds.
	 */
	public abstract long getTimePositionMS();
	
	/**
	 * Method: getTimePositionAsDate
	 * No description required.
	 * 
	 * @param none
	 * 
	 * Returns: playback time stamp in date format with seconds precision.
	 * 
	 * Usage:
	 * currentTime = player.getTimePositionAsDate();
	 */
	public abstract Date getTimePositionAsDate();
	
	/**
	 * Method: getDVRLength
	 * No description required.
	 * 
	 * @param none
	 * 
	 * Returns: current length of the complete video buffered into the DVR window.
	 * 
	 * Usage:
	 * size = player.getDVRLength();
	 */
	public abstract long getDVRLength();
	
	/**
	 * Method: getPositionInDVR
	 * No description required.
	 * 
	 * @param none
	 * 
	 * Returns: playback position (offset from the beginning of the DVR window) in seconds.
	 * 
	 * Usage:
	 * position = player.getPositionInDVR();
	 */
	public abstract int getPositionInDVR();
	/**
	 * Total length of the content.
	 */
	public abstract int getDuration();
	
	/**
	 * Method: getCurrentBitrate
	 * No description required.
	 * 
	 * @param none
	 * 
	 * Returns: current bitrate for playing (bps).
	 * 
	 * Usage:
	 * bitrate = player.getCurrentBitrate();
	 */
	public abstract long getCurrentBitrate();
	
	/**
	 * Method:getBitratesCount
	 * No description required.
	 * 
	 * @param none
	 * 
	 * Returns: number of bitrates available.
	 * 
	 * Usage:
	 * total = player.getBitratesCount();
	 */
	public abstract int getBitratesCount();
	
	/**
	 * Method: isBitrateSupported
	 * @param bitrate (bps).
	 * 
	 * Returns: True is the bitrate is available otherwise False.
	 * 
	 * Usage:
	 * [ParsingProcess]
	 * isSupported = player.isBitrateSupported(bitratePassed);
	 */
	public abstract Boolean isBitrateSupported(int bitrate);
	
	/**
	 * Method: getBufferingPercentage
	 * No description required.
	 * 
	 * @param none
	 * 
	 * Returns: percentage of the buffer currently filled.
	 * 
	 * Usage:
	 * percentage = player.getBufferingPercentage();
	 */
	public abstract int getBufferingPercentage();
	
	/**
	 * Method: getRebuffers
	 * 
	 * @param none
	 * 
	 * Returns: number of rebuffering since playout start.
	 * 
	 * Usage:
	 * rebuffers = player.getRebuffers();
	 */
	public abstract int getRebuffers();
	
	/**
	 * Method: getRebufferingTime
	 * 
	 * @param none
	 * 
	 * Returns: accumulated rebuffering time in seconds since the playback started.
	 * 
	 * Usage:
	 * accumulated = player.getRebufferingTime();
	 */
	public abstract double getRebufferingTime();
	
	/**
	 * Method: getLastPTS
	 * 
	 * @param none
	 * 
	 * Returns: Returns the last PTS received from the stream
	 * 
	 * Usage:
	 * lastPts = player.getLastPTS();
	 */
	public abstract long getLastPTS();
	
	/**
	 * Method: setDebugUrl
	 * No description required.
	 * 
	 * @param url for statistics reporting
	 * 
	 * Usage:
	 * player.setDebugUrl(urlDebug);
	 */
	public abstract void setDebugUrl(String url);

	/**
	 * Method: setMediaAnalyticsViewerId
	 * 
	 * Sets the View ID for Media Analytics
	 * 
	 * @param id viewer id
	 * 
	 * Usage:
	 * player.setMediaAnalyticsViewerId(id);
	 */
	public abstract void setMediaAnalyticsViewerId(String id);
	
	/**
	 * Method: setMediaAnalyticsViewerDiagnosticsId
	 * 
	 * Sets the Diagnostics ID for Media Analytics
	 * 
	 * @param id diagnostics id
	 * 
	 * Usage:
	 * player.setMediaAnalyticsViewerDiagnosticsId(id);
	 */
	public abstract void setMediaAnalyticsViewerDiagnosticsId(String id);
	
	/**
	 * Method: setMediaAnalyticsData
	 * 
	 * Sets additional data for Media Analytics
	 * 
	 * @param key name of the data to send
	 * @param value value of the data to send
	 * 
	 * Usage:
	 * player.setMediaAnalyticsData(key, value);
	 */
	public abstract void setMediaAnalyticsData(String key, String value);
	
	/**
	 * Method: setMediaAnalyticsConfigUrl
	 * 
	 * Sets the URL for Media Analytics config settings
	 * 
	* @param url for config server
	* 
	* Usage:
	* player.setMediaAnalyticsConfigUrl(url);
	*/
	public abstract void setMediaAnalyticsConfigUrl(String url);

	
	/**
	 * Method: getAvgFPS
	 
	 * @param none
	 * 
	 * Returns: the average FPS.
	 * 
	 * Usage:
	 * fps = player.getAvgFPS();
	 */
	public abstract long getAvgFPS();
	
	/**
	 * Method: clearRenderBuffer
	 * 
	 * @param none
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.clearRenderBuffer();
	 */
	public abstract void clearRenderBuffer();
	

	/**
	 * Method: getStreamsInfo
	 * 
	 * @param none
	 * 
	 * Returns: returns information about the loaded video and audio streams
	 *
	 * Usage:
	 * String info = player.getStreamsInfo();
	 */
	public abstract String getStreamsInfo();
	
	/**
	 * Method: setVideoQuality
	 * 
	 * @param videoQuality one of the MEDIA_VIDEO_QUALITY_* values
	 * 
	 * Usage:
	 * player.setVideoQuality(videoQuality);
	 */
	public abstract void setVideoQuality(int videoQuality);
	
	/**
	 * Method: setAutoResume
	 * 
	 * Sets the automatic resumption for the playback in case of errors
	 * @param autoResume
	 * 
	 * Usage:
	 * player.setAutoResume(true or false)
	 */
	public abstract void setAutoResume(boolean autoResume);
	
	
	/**
	 * Method: setHardwareSeekingProtection
	 * 
	 * Sets whether to protect against malformed (with no keyframes) files
	 * @param seekingProtection
	 * 
	 * Usage:
	 * player.setHardwareSeekingProtection(true or false)
	 */
	public abstract void setHardwareSeekingProtection(boolean seekingProtection);
	

	/**
	 * Method: setFullScreen
	 * When you call the setFullScreen() method, the video is zoomed and moved to fit the width or height of
	 * the device so it no longer has black bars on the edges of the screen. You can envoke this method at any time, before or after calls 
	 * to playUrl().
	 * 
	 * @param mode The new value for the video full-screen mode
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.setFullScreen(mode);
	 */
	public abstract void setFullScreen(boolean mode);
	
	/**
	 * Method: setFullScreenMode
	 * Set the full-screen mode mode.
	 * You can choose between these options:
	 * 	- FULLSCREEN_MODE_NONE: Videos not in full-screen mode.
	 *	- FULLSCREEN_MODE_KEEP_ASPECT_RATIO: Full-screen mode, but keep the video 
	 *  aspect ratio.
	 *	- FULLSCREEN_MODE_TOTAL: Full-screen mode, with the video
	 *  size adjusted to the screen size.
	 *
	 * @param mode type of full-screen to use
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.setFullScreenMode(mode);
	 */
	public abstract void setFullScreenMode(int mode);
	
	/**
	 * Method: isFullScreen
	 
	 * Returns the full-screen mode for the active (playing) video.
	 * 
	 * @param none.
	 * 
	 * Returns: a boolean value. Returns true if the active video is in full-screen mode.
	 * 
	 * Usage:
	 * current = player.isFullScreen();
	 */
	public abstract boolean isFullScreen();

	/**
	 * Method: getFullScreenMode
	 *
	 * Returns the full-screen mode for the active (playing) video.
	 *
	 * @param none.
	 *
	 * Returns: integer with one of the three following values
	 *  FULLSCREEN_MODE_NONE =  1;
	 *  FULLSCREEN_MODE_KEEP_ASPECT_RATIO = 2;
	 *  FULLSCREEN_MODE_TOTAL = 3;
	 *
	 * Usage:
	 * int current = player.getFullScreenMode();
	 */
	public abstract int getFullScreenMode();
	
	/**
	 * Method: onSegmentProgress
	 *
	 * Method to be used by the media source to send information about the loading progress of various segments
	 *
	 * @param segmentUrl url of the segment
	 * @param totalSize size of the segment
	 *
	 * Returns: none.
	 *
	 * Usage:
	 * player.onSegmentProgress(segmentUrl, totalSize);
	 */
	public abstract void onSegmentProgress(String segmentUrl, int totalSize);
	
	/**
	 * Method: setEventsListener
	 * 
	 * Sets the Interface to receive the notifications from the AMP player
	 * 
	 * @param listener
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.setEventsListener(listener);
	 */
	public abstract void setEventsListener(IPlayerEventsListener listener);
	
	/**
	 * Method: setDebugingActive
	 * 
	 * Sets the internal debbuging messages to be shown on the LogCat
	 * 
	 * @param enabled
	 * 
	 * Returns: none.
	 * 
	 * Usage:
	 * player.setDebugingActive(enabled);
	 */

	public abstract void setDebugingActive(Boolean enabled);
	
	/**
	 * Method: setProgressBarControl
	 * 
	 * Sets the progress bar view to be shown during the playout
	 * 
	 * @param view
	 * 
	 * Returns: none
	 * 
	 * Usage:
	 * player.setProgressBarControl(view);
	 */
	public abstract void setProgressBarControl(View view);
	
	/**
	 * Method: getProgressBarControl
	 * 
	 * Gets the progress bar view shown during the playout
	 * 
	 * @param none
	 * 
	 * Returns: the progress bar
	 * 
	 * Usage:
	 * progressBar = player.getProgressBarControl();
	 */
	public abstract View getProgressBarControl();
	
	/**
	 * Method: setDropFrames
	 * 
	 * Configure the player to drop frames when there is delay in order to catch up
	 * 
	 * @param enabled
	 * 
	 * Returns: none
	 * 
	 * Usage:
	 * player.setDropFrames(enabled);
	 */
	public abstract void setDropFrames(boolean enabled);
	
	
	/**
	 * Method: setAvoidIncompatibleVideoProfiles
	 * 
	 * Configure the player to avoid variants with incompatible profiles for the current device
	 * 
	 * @param enabled
	 * 
	 * Returns: none
	 * 
	 * Usage:
	 * player.setAvoidIncompatibleVideoProfiles(enabled);
	 */
	public abstract void setAvoidIncompatibleVideoProfiles(boolean enabled);
	
	/**
	 * Method: setAvoidIncompatibleVideoResolutions
	 * 
	 * Configure the player to avoid variants with incompatible resolutions for the current device
	 * 
	 * @param enabled
	 * 
	 * Returns: none
	 * 
	 * Usage:
	 * player.setAvoidIncompatibleVideoResolutions(enabled);
	 */
	public abstract void setAvoidIncompatibleVideoResolutions(boolean enabled);
	
	/**
	 * Method: setAvoidAudioOnlyStreams
	 * 
	 * Configure the player to avoid variants with audio only streams
	 * 
	 * @param enabled
	 * 
	 * Returns: none
	 * 
	 * Usage:
	 * player.setAvoidAudioOnlyStreams(enabled);
	 */
	public abstract void setAvoidAudioOnlyStreams(boolean enabled);

	/**
	 * Method: setNetSessionMode
	 * 
	 * Configure the player to use NetSession. The options are:
	 * 	NETSESSION_MODE_DISABLED: Don't use
	 * 	NETSESSION_MODE_ALLOWED: Use when possible
	 *	NETSESSION_MODE_REQUIRED: End playback if not possible
	 *
	 * @param mode
	 * 
	 * Returns: none
	 * 
	 * Usage:
	 * player.setNetSessionMode(mode);
	 */
	
	public abstract void setNetSessionMode(int mode);
	
	/**
	 * Method: setForceFormatChange
	 * 
	 * Configure the player to force deinitialization and initialization of the codec when there is a format change
	 * 
	 * @param enabled
	 * 
	 * Returns: none
	 * 
	 * Usage:
	 * player.setForceFormatChange(enabled);
	 */
	public abstract void setForceFormatChange(boolean enabled);

	/**
	 * Method: isLive
	 * 
	 * @param none
	 * 
	 * Returns: true if the player is currently playing a live media stream
	 * 
	 * Usage:
	 * player.isLive();
	 */
	public abstract boolean isLive();
	
	/**
	 * Method: seekToLive
	 * 
	 * Seek to the 'live' position
	 * 
	 * @param none
	 * 
	 * Returns: none
	 * 
	 * Usage:
	 * player.seekToLive();
	 */
	public abstract void seekToLive();

	/**
	 * Method: setInitialSeekingPosition
	 *
	 * Sets the initial seeking time for live streams. When the playback starts the player will try to play at playlist-duration-seek-time
	 * @param ms seeking time
	 *
	 * Usage:
	 * player.setInitialSeekingPosition(ms)
	 */
	public abstract void setInitialSeekingPosition(int ms);
	
	/**
	 * Expiry of the license set through setLicense.
	 */
	public abstract Date getLicenseExpirationDate();
	
	/**
	 * Whether the license set through setLicense has expired.
	 */
	public abstract boolean isLicenseExpired();

	/**
	 * Method: setUseMultiThread
	 * 
	 * Enables/Disables the use of 3 parallel threads for downloading video, audio and data segments or files.
	 * 
	 * @param multiThread Enables (true) or disables (false) the use of parallel downloads
	 * 
	 * Returns: none
	 * 
	 * Usage:
	 * player.setUseMultiThread(true);
	 */
	public abstract void setUseMultiThread(boolean multiThread);
	
	/**
	 * Protocol, server address and port of the current stream connection.
	 */
	public abstract String getProtocol();
	
	public abstract String getServerIp();
	
	public abstract int getServerPort();
	
	/**
	 * Must be called before playback when playing streams outside Media Services.
	 */
	public abstract void setLicense(String licenseInfo);
	
	/**
	 * True when the current stream carries no video.
	 */
	public abstract boolean isAudioOnly();
	
	/**
	 * Index into the available bitrates, from which playback starts.
	 */
	public abstract void setStartingBitrateIndex(int index);
	
	/**
	 * getBitrateByIndex and getIndexByBitrate convert between an index and its bitrate.
	 */
	public abstract int getBitrateByIndex(int index);
	
	public abstract int getIndexByBitrate(int index);
	
	/**
	 * Disables the dynamic audio feature.
	 */
	public abstract void setDisableDynamicAudioFeature(boolean disable);
	
	public abstract String getVersionDescription();
	
	/**
	 * Whether the player buffers before the first frame is shown.
	 */
	public abstract void setUseBufferingWhenStarting(boolean useBufferingWhenStarting);
	
	/**
	 * Whether incoming timestamps are adjusted.
	 */
	public abstract void setAdjustTimestamps(boolean adjustTimestamps);
	
	/**
	 * Total bytes loaded since playback started.
	 */
	public abstract long getBytesLoaded();
	
	/**
	 * getFPS reports the current rendered frame rate; getEncodedFPS reports the rate declared by
	 * the stream.
	 */
	public abstract long getFPS();
	
	public abstract double getEncodedFPS();
	
	/**
	 * Takes one of the MEDIA_REBUFFERING_MODE_* values.
	 */
	public abstract void setRebufferingMode(int reBufferingMode);
	
	/**
	 * Buffer size used when rebuffering.
	 */
	public abstract void setRebufferingSize(int reBufferingSize);

	/**
	 * Package name stored in the loaded license.
	 */
	public abstract String getLicensePackageName();

	/**
	 * Feed parsed by playFeedFromUrl or playFeedFromJson.
	 */
	public abstract AMPFeed getFeed();

	/**
	 * URL of the stream being played.
	 */
	public abstract String getStreamUrl();

	/**
	 * Method: getLocationOnScreen
	 * When called before setFullScreen method call this method returns the full size of video player.
	 * When called after setFullScreen method call this method returns the size of video
	 * depending on full-screen mode previously configured (returns full screen size when mode is
	 * FULLSCREEN_MODE_TOTAL, screen size when mode is FULLSCREEN_MODE_KEEP_ASPECT_RATIO)
	 * 
	 * @param None
	 * 
	 * Returns: Location & size of video player on the device screen
	 * returns values: x, y, width & height  
	 * 
	 * Usage:
	 * int[] location = player.getLocationOnScreen();
	 */

	public abstract int[] getLocationOnScreen();

	/**
	 * Method: setDropWrongTimestampPacketsMode
	 *
	 * Sets the value of when the player must drop packets with negative duration calculated from
	 * DTS and PTS.
	 *
	 * @param mode The new value for setting the mode of droppping.
	 *
	 * Returns: none.
	 *
	 * Usage:
	 * player.setDropWrongTimestampPacketsMode(mode);
	 */

	public abstract void setDropWrongTimestampPacketsMode(int mode);

    /**
     * Text describing the player.
     */
    public abstract String about();
    /**
     * Listener notified with information about each loaded segment.
     */
    public abstract void setSegmentInfoListener(ISegmentInfoListener segmentInfoListener);
    /**
     * Takes one of the HLS_STARTING_ALGORITHM_* values.
     */
    public abstract void setHLSStartingAlgorithm(int algorithm);

    /**
     * URL of the segment being played.
     */
    public abstract String getCurrentSegmentUrl();

    /**
     * True when playback was interrupted rather than finished.
     */
    public abstract boolean isPlaybackProcessInterrupted();
    
    /**
     * isError marks an error state, and getLastErrorCode returns one of the ERROR_* values.
     */
    public abstract boolean isError();
    public abstract int getLastErrorCode();
    
    /**
     * True while playback is resuming after onResume.
     */
    public abstract boolean isResumingAfterActivityResume();

    /**
     * Counts of bitrate switches up and down since playback started.
     */
    public abstract int getBitratesSwitchesUp();

    public abstract int getBitratesSwitchesDown();

    /**
     * Last measured bandwidth.
     */
    public abstract int getLastMeasuredBandwidth();

    /**
     * Status code of the last failed HTTP request.
     */
    public abstract int getLastHttpErrorCode();
}
