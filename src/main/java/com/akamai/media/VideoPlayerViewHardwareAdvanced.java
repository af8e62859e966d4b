package com.akamai.media;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.akamai.android.analytics.AnalyticsPlugin;
import com.akamai.android.analytics.EndReasonCodes;
import com.akamai.android.analytics.PluginCallBacks;
import com.akamai.media.hls.BandwidthManager;
import com.akamai.media.hls.HlsClient;
import com.akamai.media.hls.MemoryBufferProcessor;
import com.akamai.media.hls.PlayingSegmentInfo;
import com.akamai.media.hls.PositionResult;
import com.akamai.media.hls.SeekResult;
import com.akamai.media.hls.VariantItem;
import com.akamai.model.ConfigModel;
import com.akamai.utils.LicenseManager;
import com.akamai.utils.LogManager;
import com.akamai.utils.SegmentTimer;
import com.akamai.utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Surface-backed HLS player view that feeds downloaded segments to a native codec helper. It turns
 * codec and HLS callbacks into numbered player events for the listeners, the analytics plugin and
 * the optional progress bar.
 */
public class VideoPlayerViewHardwareAdvanced extends SurfaceView implements
		SurfaceHolder.Callback, MemoryBufferProcessor, VideoPlayerView,
		IStreamPropertiesChange, AMPFeedLoader.AMPFeedLoaderListener {

	/**
	 * Private Enums
	 */
	// Possible player states
	private enum ServerState {
		/**
		 * Lifecycle order: IS_INITIALIZED or IS_STOPPED, then IS_MAIN_PLAY_LIST_OBTAINED, then
		 * IS_WAITING_FOR_START, then IS_PLAYING. processBuffer only accepts data in the last two
		 * states.
		 */
		IS_INITIALIZED, IS_STOPPED, IS_MAIN_PLAY_LIST_OBTAINED, IS_WAITING_FOR_START, IS_PLAYING
	}

	// Possible bitrate switch states
	private enum BitrateSwitchState {
		/**
		 * NO_SWITCH, then SWITCH_REQUESTED when processBuffer schedules a switch, then
		 * SWITCH_PROCESSED once the timer performs it. The next enqueued buffer carries the format
		 * change flag and resets the state to NO_SWITCH.
		 */
		NO_SWITCH, SWITCH_REQUESTED, SWITCH_PROCESSED
	}

	private static final String TAG = "VideoPlayerViewHardwareAdvanced";
	private static final int MSG_PROGRESS = 1;
	/**
	 * Milliseconds the seek-finished event is held back when hardware seeking protection is on.
	 * mIsSeekRequested stays true for that long, so seek() rejects new requests.
	 */
	private static final int MULTIPLE_SEEKS_PROTECTION_DELAY = 3000;
	private ArrayList<IPlayerEventsListener> mListeners = new ArrayList<IPlayerEventsListener>();
	private ArrayList<ISegmentInfoListener> mSegmentInfoListeners = new ArrayList<ISegmentInfoListener>();
	private VideoPlayerViewHardwareAdvanced mThis;
	private boolean mPaused = false;
	private boolean mMediaPlayerCreated = false;
	private boolean mMediaPlaybackStarted = false;
	private String mServerIp = "";
	private int mServerPort = 80;
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Starts at 2, the aspect-preserving mode in onMeasure. 1 uses the native video size; any
	 * other value counts as full screen.
	 */
	private int mFullscreenMode = FULLSCREEN_MODE_KEEP_ASPECT_RATIO;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private int mVideoFrameRate = 0;
	private boolean mPendingPlay = false;
	private boolean mQuit = false;
	private boolean mIsSegmentProcessing = false;
	private int mMaxBitrate = 8000000;
	private int mInitialBitrateSelection = HLS_STARTING_ALGORITHM_APPLE;
	private int mSamplesInCache = 0;
	private ServerState mServerState = ServerState.IS_INITIALIZED;
	private SeekResult mLastSeekOperation = null;
	/**
	 * Integer.MIN_VALUE means no seek is waiting. Any other value is a position held until the
	 * current buffer or bitrate switch finishes.
	 */
	private int mDelayedSeekPos = Integer.MIN_VALUE;
	private BitrateSelector mBitrateSelector = null;
	private BitrateSwitchState mBitrateSwitchState = BitrateSwitchState.NO_SWITCH;
	private int mNetsessionMode;
	private int mMaxScreenWidth = 0;
	private int mMaxScreenHeight = 0;
	private int mScreenDensity = 0;
	private boolean mAudioMode = false;
	private Context mContext = null;
	private AnalyticsPlugin mAnalyticsPlugin = null;
	private String mStreamUrl;
	private String mLicense = "";
	private boolean mIsLicenseValid = false;
	private int mLastReportedPosition;
	private int mLastReportedBandwidth;
	private int mLastErrorCode;
	private int mStartPosition = -1;
	private int mPositionInDVR = 0;
	private Date mPositionAsDate = null;
	private int mInitialLiveTime = -1;
	private Date mInitialLiveDate = null;
	private boolean mManualBitrateSwitching = false;
	private boolean mFinished = false;
	private boolean mWasPausedBeforeSeeking = false;
	private long mBitrateBeforeSwitch = -1;
	private boolean mLoadWasInterruptedByPlugin = false;
	private long mSegmentTSoffset = 0;
	private long mInitialTSFix = -1;
	private boolean mForceFormatChange = false;
	private boolean mHardwareSeekingProtection = false;
	private boolean mIsSeekRequested = false;
	private Hashtable<String, String> mAnalyticsDimensions = null;
	private String mAnalyticsConfigUrl = null;
	private boolean mAnalyticsForceResume = false;
	private boolean mAutomaticResume = false;
	private boolean mNeedToRestorePlayingVideo = false;
	private int mLastPlayingPosition = -1;
	private View mProgressBar = null;
	private Boolean mDebuggingActive = false;
	private String mDebugUrl;
	private AMPFeed mAMPFeed = null;
	private boolean mResumingAfterActivityResume = false;
	private VariantItem[] mAvailableBandwidths;
	private int mLastHttpErrorCode;
	private BandwidthManager mBandwidthManager;
	private HlsClient mHlsClient;
	private IPlayerCodecHelper mPlayerCodecHelper;
	private SurfaceHolder mVideoSurfaceHolder;
	private SegmentTimer mSegmentTimer;
	private LicenseManager mLicenseManager;

	/**
	 * Handler used to update the progress bar on player events
	 */
	private Handler mUIEventsHandler = new Handler() {
		// Only touches the progress bar. Events 2, 3 and 5 hide it, event 4 shows it, and event 13
		// shows it only if no listener vetoed the load.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 2:
				if (mProgressBar != null)
					mProgressBar.setVisibility(View.GONE);
				break;
			case 3:
				if (mProgressBar != null)
					mProgressBar.setVisibility(View.GONE);
				break;
			case 4:
				if (mProgressBar != null)
					mProgressBar.setVisibility(View.VISIBLE);
				break;

			case 5:
				if (mProgressBar != null)
					mProgressBar.setVisibility(View.GONE);
				break;

			case 13:
				if (mProgressBar != null && !mLoadWasInterruptedByPlugin)
					mProgressBar.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Initializes the player instance Initializes the manifest class instances
	 * that manage the model data
	 * 
	 * @param context
	 */

	public VideoPlayerViewHardwareAdvanced(Context context) {
		super(context);
		initialize(context);
	}

	/**
	 * Initializes the player instance Initializes the manifest class instances
	 * that manage the model data
	 * 
	 * @param context
	 */
	public VideoPlayerViewHardwareAdvanced(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * Initializes the class members
	 * 
	 * @param context
	 */
	private void initialize(Context context) {
		// mThis lets the analytics callbacks reach the view without qualified this references.
		mContext = context;
		mThis = this;

		mLastSeekOperation = null;
		mPaused = false;
		mMediaPlaybackStarted = false;
		mAudioMode = false;
		mWasPausedBeforeSeeking = false;
		mIsSeekRequested = false;

		mVideoSurfaceHolder = getHolder();
		mVideoSurfaceHolder.addCallback(this);

		// The codec helper is created before the surface callbacks can fire. surfaceCreated hands
		// the surface to this helper.
		mPlayerCodecHelper = new MediaCodecHelper();
		mPlayerCodecHelper.initEventCallbacks();
		mPlayerCodecHelper.initNativeEngine();
		mPlayerCodecHelper.setOnStreamPropertiesChange(this);

		mLicenseManager = new LicenseManager(mContext);
		mBandwidthManager = new BandwidthManager();
		mHlsClient = new HlsClient(this);
		mSegmentTimer = new SegmentTimer(this);
		mSegmentTimer.start("");

		// The raw display size and density are read once here. isBitrateResolutionSupported later
		// compares them against each variant's size.
		WindowManager wndManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		if (wndManager != null) {
			Display defaultDisplay = wndManager.getDefaultDisplay();

			if (defaultDisplay != null) {
				mMaxScreenWidth = defaultDisplay.getWidth();
				mMaxScreenHeight = defaultDisplay.getHeight();

				DisplayMetrics metrics = new DisplayMetrics();
				defaultDisplay.getMetrics(metrics);
				mScreenDensity = metrics.densityDpi;
			}

			LogManager.log(TAG, "Display dimensions " + mMaxScreenWidth + "x"
					+ mMaxScreenHeight);
		}
	}

	/**
	 * Starts the playback of the specified URL.
	 * 
	 * @param sInUrl
	 *            String containing the playback URL
	 */
	@Override
	public void playUrl(String sInUrl) {
		if (mAMPFeed != null)
			mAMPFeed.setStreamUrl(sInUrl);
		playInternalUrl(sInUrl, false, -1);
	}

	/**
	 * Starts the playback of the specified URL at the specified position.
	 * 
	 * @param sInUrl
	 *            String containing the playback URL
	 */
	@Override
	public void playUrl(String sInUrl, int position) {
		if (mAMPFeed != null)
			mAMPFeed.setStreamUrl(sInUrl);
		playInternalUrl(sInUrl, false, position);
	}

	/**
	 * Returns void. Starts the playback of the specified URL in audio only
	 * mode. No video surface will be used.
	 * 
	 * @param sInUrl
	 *            String containing the playback URL
	 */
	@Override
	public void playAudioUrl(String sInUrl) {
		if (mAMPFeed != null)
			mAMPFeed.setStreamUrl(sInUrl);
		playInternalUrl(sInUrl, true, -1);
	}

	/**
	 * Starts the playback of the specified URL in audio only mode. No video
	 * surface will be used.
	 * 
	 * @param sInUrl
	 *            String containing the playback URL
	 */
	@Override
	public void playAudioUrl(String sInUrl, int startPosition) {
		if (mAMPFeed != null)
			mAMPFeed.setStreamUrl(sInUrl);
		playInternalUrl(sInUrl, true, startPosition);
	}

	@Override
	public void playFeedFromUrl(String sInUrl) {
		AMPFeedLoader feedLoader = new AMPFeedLoader(this);
		feedLoader.execute(sInUrl);
	}

	@Override
	public void feedLoaded(AMPFeed feed) {
		// A null feed is reported as error code 4, the same code setLastErrorCode uses for
		// errorCode -1. A feed without a stream URL is silently ignored.
		if (feed == null) {
			mAMPFeed = null;
			mLastErrorCode = ERROR_FORMAT_UNKNOWN;
			fireEvent(3);
		} else if (feed.getStreamUrl() != null) {
			mAMPFeed = feed;
			playUrl(feed.getStreamUrl());
		}
	}

	@Override
	public void playFeedFromJson(String sJsonData) {
		AMPFeed feed = new AMPFeed();
		feed.loadFeedFromString(sJsonData);
		mAMPFeed = feed;
		if (feed.getStreamUrl() != null) {
			playUrl(feed.getStreamUrl());
		}
	}

	public void playInternalUrl(String sInUrl, boolean bInOnlyAudio,
			int startPosition) {
		LogManager.log(TAG, "Android SDK " + VERSION + ". URL: " + sInUrl);

		// A new URL while a session is active tears down the old one first, including the native
		// player, so two sessions never share the codec helper.
		if (mServerState != ServerState.IS_INITIALIZED
				&& mServerState != ServerState.IS_STOPPED) {
			LogManager.log(TAG, "playInternalUrl: Invalid service state: "
					+ mServerState);
			this.stop(true);
		}

		// mFinished is cleared early, so errors raised during the new load reach fireEvent(3)
		// again.
		mFinished = false;

		// Set variables with initial values
		mPaused = false;
		mStreamUrl = sInUrl;
		mAudioMode = bInOnlyAudio;
		mLastHttpErrorCode = 0;
		mLastErrorCode = ERROR_SUCCESS;

		// Force video mode
		mAudioMode = false;
		mInitialLiveTime = -1;
		mInitialLiveDate = null;
		mMediaPlaybackStarted = false;
		mSamplesInCache = 0;
		mVideoWidth = 0;
		mVideoHeight = 0;
		mVideoFrameRate = 0;
		mLastReportedPosition = -1;
		mLastReportedBandwidth = 0;
		mWasPausedBeforeSeeking = false;
		// Clears any seek left from the previous stream. Otherwise the first processBuffer call
		// could start a stale seek.
		mDelayedSeekPos = Integer.MIN_VALUE;
		mStartPosition = startPosition;
		mInitialTSFix = -1;
		mSegmentTSoffset = 0;

		if (mAnalyticsPlugin != null) {
			// stop(boolean) sets mAnalyticsForceResume after ending the analytics session.
			// Rebuilding the plugin here starts the new stream with a fresh plugin instance.
			if (mAnalyticsForceResume) {
				setMediaAnalyticsConfigUrl(mAnalyticsConfigUrl);
			}
			mAnalyticsPlugin.handleSessionInit(mMediaAnalyticsCallbacks, false);
		}

		// Listeners may interrupt the load request
		mLoadWasInterruptedByPlugin = !fireEvent(13);

		if (!mLoadWasInterruptedByPlugin) {
			requestPlaybackStart();
		}

		mResumingAfterActivityResume = false;
	}

	/**
	 * Starts the playback process.
	 */
	private void requestPlaybackStart() {
		// Reset bandwidth manager
		mBandwidthManager.reset();

		// Event 8 fires before the surface check, so listeners hear it even when playback waits
		// for surfaceChanged.
		fireEvent(8);

		// Loads server parameters
		loadServerParameters();

		// Start playback wating for the surface size change
		synchronized (this) {
			// The play task runs only once the surface has a non-zero size. Otherwise mPendingPlay
			// hands the start to surfaceChanged.
			if ((mWidth != 0) && (mHeight != 0)) {
				mPendingPlay = false;
				// The 50 ms delay posts playInternal onto the main looper instead of running it
				// inside the caller's stack.
				mPlayHandler.postDelayed(mPlayTask, 50);
			} else {
				mPendingPlay = true;
			}
		}
	}

	/**
	 * Creates the native media player and loads the main play list
	 * 
	 * @param iWidth
	 * @param iHeight
	 * @param sInUrl
	 */
	private void playInternal(int iWidth, int iHeight, String sInUrl) {
		LogManager.log(TAG, "playInternal");
		// The license is checked again at every start. A failed check fires error event 3 and
		// never creates the native player.
		mIsLicenseValid = mLicenseManager.checkLicense(mLicense);

		if (!mIsLicenseValid) {
			LogManager
					.error("AkamaiPlayer", "There was an error while checking the license");
			fireEvent(3);
		} else {
			if (mAudioMode == false) {
				// Set the surface on the native media player
				Surface s = mVideoSurfaceHolder.getSurface();
				if (s != null) {
					mPlayerCodecHelper.setSurface(s);
				}
			}
			// A failed native player creation is only logged. The playlist is still loaded, so
			// later failures surface through processBuffer and the codec callbacks.
			mMediaPlayerCreated = mPlayerCodecHelper
					.createStreamingMediaPlayer();
			if (!mMediaPlayerCreated) {
				LogManager.error(TAG,
						"Error while creating the native media player");
			}

			// Load main play list in a AsyncTask
			MainPlaylistLoader playlistLoader = new MainPlaylistLoader(this);
			// The master playlist is fetched on an AsyncTask thread, so loadMainPlaylist and
			// everything it starts run off the UI thread.
			playlistLoader.execute(sInUrl);
		}
	}

	/**
	 * Loads main play list
	 * 
	 * @param url
	 *            Url of the main play list
	 */
	private void loadMainPlaylist(String url) {
		LogManager.log(TAG, "Loading the master playlist");

		// Load main play list
		mAvailableBandwidths = mHlsClient.loadMainPlaylist(url);

		// Show available bandwidth in the log
		if (mAvailableBandwidths != null) {
			for (VariantItem bt : mAvailableBandwidths) {
				LogManager.log(TAG, "Bitrate: " + bt.getBitrate());
			}
		}

		// Main play list has been loaded
		if (mAvailableBandwidths != null && mAvailableBandwidths.length != 0) {
			mServerState = ServerState.IS_MAIN_PLAY_LIST_OBTAINED;

			// Creates the manager the configures and handles the bitrate
			// switches
			mBitrateSelector = new BitrateSelector(mHlsClient,
					mAvailableBandwidths, mMaxBitrate, mInitialBitrateSelection);
			mBitrateSelector.setManualBitrateSwitching(mManualBitrateSwitching);

			// Calculate the bitrate used to initially start to download the
			// segments
			int startingBitrate = mBitrateSelector.getStartingBitrate();

			if (startingBitrate < 0) {
				LogManager
						.error(TAG,
								"There was an error while trying to set the starting bitrate");
				if (!mFinished) {
					mServerState = ServerState.IS_STOPPED;
					fireEvent(3);
				}
			} else {
				LogManager.log(TAG, "Starting playing bitrate: "
						+ startingBitrate);

				// Start loading
				mServerState = ServerState.IS_WAITING_FOR_START;
				// The last argument starts loading at mStartPosition. A value of -1 comes from the
				// playUrl overloads that take no position.
				mHlsClient.start(startingBitrate, -1, -1, mStartPosition, true);
			}
		} else {
			LogManager
					.error(TAG,
							"There was an error while trying to load the master playlists or the playlist was empty");
			if (!mFinished) {
				mServerState = ServerState.IS_STOPPED;
				fireEvent(3);
			}
		}
	}

	/**
	 * Inner class to load the main playlist using an AsyncTask
	 * 
	 */

	private class MainPlaylistLoader extends AsyncTask<String, Void, String> {
		private VideoPlayerViewHardwareAdvanced mHardwareAdv;

		public MainPlaylistLoader(VideoPlayerViewHardwareAdvanced nativeView) {
			mHardwareAdv = nativeView;
		}

		@Override
		protected String doInBackground(String... params) {
			// Only the first parameter is used as the master playlist URL.
			String url = params[0];
			mHardwareAdv.loadMainPlaylist(url);
			return url;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
		}
	}

	/**
	 * Load server parameters using a Thread
	 */
	private void loadServerParameters() {
		new Thread() {

			public void run() {
				try {
					// Get the IP and port in a sync way
					URL url = new URL(mStreamUrl);
					String host = url.getHost();
					// DNS lookup runs on its own thread, since InetAddress.getByName blocks. Until
					// it finishes, getServerIp returns the empty string.
					InetAddress address = InetAddress.getByName(host);

					mServerIp = address.getHostAddress();
					// URL.getPort returns -1 when the URL has no explicit port; the scheme's
					// default port is reported then.
					mServerPort = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Pauses the current playback.
	 */
	@Override
	public void pause() {
		mPaused = true;

		if (mPlayerCodecHelper != null) {
			// Any queued or delayed seek is dropped on pause, so a later resume does not jump.
			mPlayerCodecHelper.setPlayingPauseState(false);
		}

		mDelayedSeekPos = Integer.MIN_VALUE;
		mLastSeekOperation = null;
		mIsSeekRequested = false;

		// Fires pause even
		fireEvent(15);

		// Analytics plugin implementation
		if (mAnalyticsPlugin != null) {
			mAnalyticsPlugin.handlePause();
		}
	}

	/**
	 * Returns true if the playback process was interrupted by the plugin
	 */
	@Override
	public boolean isPlaybackProcessInterrupted() {
		return mLoadWasInterruptedByPlugin;
	}

	/**
	 * Resumes the current playback.
	 */
	@Override
	public void resume() {
		// After a listener vetoed the load, resume() starts the deferred playback instead of
		// unpausing the codec. mPaused is not touched on this path.
		if (mLoadWasInterruptedByPlugin) {
			LogManager
					.log(TAG,
							"Calling resume after plugin paused load request. Intializing playback...");

			// Revert flag value
			mLoadWasInterruptedByPlugin = false;

			requestPlaybackStart();
		} else {
			mPaused = false;

			if (mPlayerCodecHelper != null) {
				mPlayerCodecHelper.setPlayingPauseState(true);
			}

			// Fire resumed event
			fireEvent(14);

			// Analytics plugin implementation
			if (mAnalyticsPlugin != null) {
				mAnalyticsPlugin.handleResume(false);
			}
		}
	}

	/**
	 * Stops the current playback.
	 */
	@Override
	public void stop() {
		// The state is set before stop(true), so buffers still arriving from the HLS client are
		// rejected by processBuffer. mFinished suppresses later error events. The guard makes
		// repeated calls fire the finished event only once.
		if (mServerState != ServerState.IS_STOPPED) {
			mFinished = true;
			mServerState = ServerState.IS_STOPPED;
			stop(true);
			mDelayedSeekPos = Integer.MIN_VALUE;
			mLastSeekOperation = null;
			mIsSeekRequested = false;
			mServerState = ServerState.IS_STOPPED;

			if (mDebuggingActive) {
				postDebugData();
			}

			// fire playing finished event
			fireEvent(1);
		}
	}

	/**
	 * Stops the playback process.
	 * 
	 * @param freeResources
	 *            If true, the native media player is released
	 */
	private void stop(boolean freeResources) {
		LogManager.log(TAG, "Stopping player (" + freeResources + ")");

		// Stop the data processing
		mHlsClient.stop(freeResources);

		// With freeResources false, only HLS downloading stops. The native player survives and can
		// be reused.
		if (freeResources) {
			if (mPlayerCodecHelper != null) {
				// Stop the playback of the native media player
				mPlayerCodecHelper.setPlayingPauseState(false);
				mPlayerCodecHelper.releasePlayer();
			}
		}
		mMediaPlaybackStarted = false;

		if (mAnalyticsPlugin != null) {
			// Every stop ends the analytics session with the application-close reason. The next
			// playInternalUrl then rebuilds the plugin.
			mAnalyticsPlugin.handlePlayEnd(EndReasonCodes.Application_Close
					.toString());
			mAnalyticsForceResume = true;
		}
	}

	// surface callbacks
	/**
	 * Called indicating a surface change.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogManager.log(TAG, "surfaceChanged format=" + format + ", width="
				+ width + ", height=" + height);
		synchronized (this) {
			// Start pending playback after surface size change
			if ((mWidth != width) || (mHeight != height)) {
				mWidth = width;
				mHeight = height;
			}

			if (mPendingPlay) {
				mPendingPlay = false;
				// A start triggered by the surface waits longer (200 ms) than one where the
				// surface was already sized (50 ms).
				mPlayHandler.postDelayed(mPlayTask, 200);
			}
		}
	}

	/**
	 * Called when the surface has been created.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mPlayerCodecHelper != null) {
			mPlayerCodecHelper
					.setSurface(holder.getSurface());
		} else {
			LogManager
					.log(TAG,
							"Surface could not be set. Native Media player not created");
		}
	}

	/**
	 * Called when the surface has been destroyed.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v(TAG, "surfaceDestroyed");
	}

	/**
	 * Process the received video/audio buffer.
	 * 
	 * @param url
	 *            Url of the segment
	 * @param data
	 *            Byte array with the segment data
	 * @param bitrate
	 *            Associated bitrate of the current segment
	 * @param lastSegment
	 *            If true, it's the last segment of the playlist (VOD)
	 * @param forceDiscontinuity
	 *            if true, force the discontinuity flag to true
	 * @return
	 */
	@Override
	public boolean processBuffer(String url, byte[] data, int bitrate,
			boolean lastSegment, boolean forceDiscontinuity,
			int segmentPosition) {
		// Return value reports whether the buffer was consumed. False means not playing, no codec
		// helper, or a bitrate switch that will resend data.
		boolean res;

		// Checks if the codec helper has been released
		if (mPlayerCodecHelper == null) {
			LogManager
					.log(TAG, "Process Buffer returning. mNativeMediaPlayer is null");
			res = false;
		} else {
			// Segment listeners see every buffer, even ones rejected below because of the player
			// state.
			fireExtendedEvent(1, url, data);

			if ((mServerState != ServerState.IS_PLAYING)
					&& (mServerState != ServerState.IS_WAITING_FOR_START)) {
				// Ignores the buffer if the player is not playing
				LogManager
						.log(TAG, "Process Buffer returning. State: "
								+ mServerState);
				res = false;
			} else {
				boolean formatChange = false;
				boolean discontinuity = false;
				int seekOffset = 0;
				boolean isSeeking = false;

				if (mLastSeekOperation != null) {
					// For VOD, one segment that is not the seek target is dropped after a seek.
					// This covers a segment that was already in flight. ignoredSegments limits
					// this to a single drop; live streams never drop.
					if (!isLive() && !mLastSeekOperation.SegmentUrl.equalsIgnoreCase(url)
							&& (mLastSeekOperation.ignoredSegments == 0)) {
						mLastSeekOperation.ignoredSegments++;

						Log.d(TAG, "Ignoring " + url);
						Log.d(TAG, "Expecting "
								+ mLastSeekOperation.SegmentUrl);

						// Returns true so the dropped segment counts as consumed and is not
						// retried. The seek stays pending for the next buffer.
						return true;
					}

					// Playback restarts once the seek target arrives. A user pause stays in
					// effect, since mPaused is checked first.
					if (mPaused==false) {
						mPlayerCodecHelper
								.setPlayingPauseState(true);
					}

					isSeeking = true;
					seekOffset = mLastSeekOperation.Offset;
					mLastSeekOperation = null;
				}

				setIsSegmentProcessing(true);

				// This is needed to inform the native media player that we're
				// switching
				// to another format (bitrate)
				if (getBitrateSwitchState() == BitrateSwitchState.SWITCH_PROCESSED) {
					formatChange = true;
					setBitrateSwitchState(BitrateSwitchState.NO_SWITCH);
				}

				// A seek marks a discontinuity only when no format change is already signalled.
				// forceDiscontinuity from the HLS client applies in either case.
				if (isSeeking && !formatChange) {
					discontinuity = true;
				}

				if (forceDiscontinuity) {
					discontinuity = true;
				}

				// With setForceFormatChange on, every discontinuity is also sent as a format
				// change.
				if (discontinuity && mForceFormatChange) {
					formatChange = true;
				}

				// This function forwards the data to the native media player
				res = mPlayerCodecHelper.enqueueBuffer(
						url, data, discontinuity, formatChange, bitrate,
						lastSegment, segmentPosition);

				// Counter saturates at 10. seekInternal resets it to 0.
				if (mSamplesInCache < 10) {
					mSamplesInCache++;
				}

				if (isSeeking) {
					// Alert the user that buffering has finished
					fireEvent(5);

					// Without protection, the seek ends at once and new seeks are accepted. With
					// protection, a background thread holds both the end event and the reset of
					// mIsSeekRequested for MULTIPLE_SEEKS_PROTECTION_DELAY ms.
					if (!mHardwareSeekingProtection) {
						// Fires the seek finished event
						fireExtendedEvent(10, seekOffset, 0);
						mIsSeekRequested = false;
					} else {
						final int aux = seekOffset;

						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(MULTIPLE_SEEKS_PROTECTION_DELAY);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								mIsSeekRequested = false;
								fireExtendedEvent(10, aux, 0);
							}
						}).start();
					}

					// Restore pause state if needed because of a seek
					if (mWasPausedBeforeSeeking) {
						mWasPausedBeforeSeeking = false;
						pause();
					}
				}

				// Start playing only after a call to play and res=true
				if (res && (mServerState == ServerState.IS_WAITING_FOR_START)) {
					// Change the state to playing
					LogManager.log(TAG, "Starting playback");
					mPlayerCodecHelper.setPlayingPauseState(true);
					mServerState = ServerState.IS_PLAYING;
					mMediaPlaybackStarted = true;

					// Alert the user that playing has started
					fireEvent(2);

					// Start the handler that reports the playback progress
					Message msg = mPlayHandler.obtainMessage(MSG_PROGRESS);
					mPlayHandler.sendMessage(msg);
				}

				// Estimates the bandwidth based on the segment retrieval
				int currentBandwidth = mHlsClient.getClientBandwidth() * 1000;
				Log.d(TAG, "processBuffer: Current bandwidth: "
						+ currentBandwidth);

				int recommendedBitrateIndex;

				mBandwidthManager.addMeasurement(mHlsClient.getClientBandwidth());
				mLastReportedBandwidth = mBandwidthManager
						.getEstimatedBandwidth();
				recommendedBitrateIndex = calculateBestBitrate(mLastReportedBandwidth);
				fireExtendedEvent(9,
						mLastReportedBandwidth, recommendedBitrateIndex);

				// Checks if bitrate switch is needed
				final String segmentUrl = url;
				boolean isBitrateSwitchNeeded = mBitrateSelector
						.isBitrateSwitchNeeded(url, currentBandwidth);

				LogManager.log(TAG, "Bitrate switch needed: "
						+ isBitrateSwitchNeeded);

				// If bitrate needs to be switched, it does the
				// same after a time of processing the segment.
				if (isBitrateSwitchNeeded || mDelayedSeekPos != Integer.MIN_VALUE) {
					Timer t = new Timer();
					t.schedule(new TimerTask() {
						public void run() {
							// If a seek operation is requested, it does the
							// seek operation
							if (mDelayedSeekPos != Integer.MIN_VALUE) {
								LogManager
										.log(TAG,
												"Cancelling bitrate switching and doing a seek");

								mBitrateSelector.cancelBitrateSwitch();

								setBitrateSwitchState(BitrateSwitchState.NO_SWITCH);
								seekInternal(mDelayedSeekPos);
							} else {
								setBitrateSwitchState(BitrateSwitchState.SWITCH_PROCESSED);
								mBitrateSelector.doSwitchBitrate(segmentUrl);
							}
							// One task per timer: its thread ends after this run
							t.cancel();
						}

					}, 200);

					// Store actual bitrate
					mBitrateBeforeSwitch = getCurrentBitrate();

					setBitrateSwitchState(BitrateSwitchState.SWITCH_REQUESTED);

					setIsSegmentProcessing(false);

					LogManager.log(TAG, "Process Buffer returning. Bitrate: "
							+ isBitrateSwitchNeeded);
					// False only when a switch is needed and no seek is waiting, which tells the
					// caller the buffer is superseded. With a delayed seek it is true.
					res = !isBitrateSwitchNeeded
							|| mDelayedSeekPos != Integer.MIN_VALUE;
				} else {
					setIsSegmentProcessing(false);
				}
			}
		}
		return res;
	}

	/**
	 * Gets the number of buffer in the playbackEngine native queue
	 */
	@Override
	public int getBuffersInQueue() {
		// Returns 0 once the helper has been released, for example after onDestroy or detach.
		return mPlayerCodecHelper != null ? mPlayerCodecHelper
				.getBufferInQueue() : 0;
	}

	/**
	 * Returns if the processBuffer function must always process the frame or
	 * discard if the processBuffer is returning busy.
	 * 
	 * @return true if the frame must be forced
	 */
	@Override
	public boolean forceBufferProcessing() {
		return false;
	}

	/**
	 * Returns the netsession mode
	 * 
	 * @return The netsession mode
	 */
	@Override
	public int getNetsessionMode() {
		return mNetsessionMode;
	}

	/**
	 * Registers a listener for the player events.
	 */
	@Override
	public void setEventsListener(IPlayerEventsListener player) {
		mListeners.add(player);
	}

	@Override
	public void setSegmentInfoListener(ISegmentInfoListener segInfoListener) {
		mSegmentInfoListeners.add(segInfoListener);
	}

	/**
	 * Fires the a player event
	 * 
	 * @param iEventType
	 *            Event type codes
	 * @return If player must continue handling the event
	 */
	private boolean fireEvent(int iEventType) {
		// Fires an event for the Analytics plugin
		if (mAnalyticsPlugin != null) {
			switch (iEventType) {
			case 1:
				mAnalyticsPlugin
						.handlePlayEnd(EndReasonCodes.Play_End_Detected
								.toString());
				break;
			case 2:
				if (mAnalyticsDimensions != null) {
					Iterator<Map.Entry<String, String>> it = mAnalyticsDimensions
							.entrySet().iterator();

					while (it.hasNext()) {
						Map.Entry<String, String> entry = it.next();

						mAnalyticsPlugin.setData(entry.getKey(),
								entry.getValue());
					}

					// Config dimensions are only applied when local dimensions exist. Their values
					// go through evaluateVariable with the current feed before being sent.
					Hashtable<String, String> configDimensions = ConfigModel
							.getInstance().getMediaAnalyticsDimensions();
					if (configDimensions != null) {
						it = configDimensions.entrySet().iterator();

						while (it.hasNext()) {
							Map.Entry<String, String> entry = it.next();

							String key = entry.getKey();
							String value = ConfigModel
									.getInstance()
									.evaluateVariable(mAMPFeed,
											entry.getValue());

							mAnalyticsPlugin.setData(key, value);
						}
					}
				}

				// Reports delivery type "O" for live streams and "L" otherwise.
				mAnalyticsPlugin.setData("deliveryType", isLive() ? "O" : "L");

				mAnalyticsPlugin.handlePlay();
				break;
			case 3:
				mAnalyticsPlugin.handleError("SDK:" + String.valueOf(mLastErrorCode)
						+ " HTTP:" + String.valueOf(mLastHttpErrorCode));
				break;
			case 4:
				mAnalyticsPlugin.handleBufferStart();
				break;
			case 5:
				mAnalyticsPlugin.handleBufferEnd();
				break;
			case 7:
				mAnalyticsPlugin.handleSwitchedTo((int) getCurrentBitrate());
				break;
			case 11:
				mAnalyticsPlugin.handleFullScreen(isFullScreen());
			default:
			}
		}

		// Update the progres bar if needed
		if (mProgressBar != null) {
			// Every event is queued to the UI handler, so progress bar changes always run on the
			// main thread whatever thread fired the event.
			mUIEventsHandler.sendEmptyMessage(iEventType);
		}

		// Notifies the event to the listeners
		boolean bRes = true;

		// Listeners are asked in registration order. Once one returns false, the rest are not
		// called and the result stays false. With no listeners the result is true.
		for (int i = 0; i < mListeners.size(); i++) {
			if (bRes && mListeners.get(i).onPlayerEvent(iEventType)) {
				bRes = true;
			} else {
				bRes = false;
			}
		}

		// Return the value specified by the listeners
		return bRes;
	}

	/**
	 * Fires an extended event.
	 * 
	 * @param iEventType
	 *            Event type codes
	 * @param arg1
	 *            Event param 1
	 * @param arg2
	 *            Event param 2
	 * @return If player must continue the internal code related to this event
	 */
	private boolean fireExtendedEvent(int iEventType, int arg1, int arg2) {
		Log.d("Android SDK", "Fire extended event: " + iEventType);

		// Fires an event for the Analytics plugin
		if ((iEventType == 10)
				&& (mAnalyticsPlugin != null)) {
			// Seek positions arrive in seconds, while analytics takes milliseconds. For example,
			// 42 becomes 42000.
			mAnalyticsPlugin.handleSeekEnd(arg1 * 1000.0F);
		}

		// Notifies the event to the listeners
		boolean bRes = true;
		// Same short-circuit rule as fireEvent: listeners after the first one returning false are
		// skipped.
		for (int i = 0; i < mListeners.size(); i++) {
			if (bRes
					&& mListeners.get(i)
							.onPlayerExtendedEvent(iEventType, arg1, arg2)) {
				bRes = true;
			} else {
				bRes = false;
			}
		}

		return bRes;
	}

	/**
	 * Fires an extended segment info event.
	 * 
	 * @param iEventType
	 *            Event type codes
	 * @param url
	 *            Segment url
	 * @param data
	 *            Segment data
	 * @return If calling code needs to be stopped
	 */
	private boolean fireExtendedEvent(int iEventType, String url, byte[] data) {

		Log.d("Android SDK", "Fire extended event: " + iEventType);

		// Notifies the event to the listeners
		boolean bRes = true;
		// Segment listeners follow the same rule. Once one returns false, later ones are skipped.
		for (int i = 0; i < mSegmentInfoListeners.size(); i++) {
			if (bRes
					&& mSegmentInfoListeners.get(i).onPlayerExtendedEvent(
							iEventType, url, data)) {
				bRes = true;
			} else {
				bRes = false;
			}
		}

		return bRes;
	}

	/**
	 * Fires an extended segment info event.
	 * 
	 * @param iEventType
	 *            Event type codes
	 * @param url
	 *            Segment url
	 * @param offset
	 *            Segment offset
	 * @return If calling code needs to be stopped
	 */
	private boolean fireExtendedEvent(int iEventType, String url, int offset) {
		Log.d("Android SDK", "Fire extended event: " + iEventType);

		// Notifies the event to the listeners
		boolean bRes = true;
		for (int i = 0; i < mSegmentInfoListeners.size(); i++) {
			if (bRes
					&& mSegmentInfoListeners.get(i).onPlayerExtendedEvent(
							iEventType, url, offset)) {
				bRes = true;
			} else {
				bRes = false;
			}
		}

		return bRes;
	}

	/**
	 * Releases the surface used by the native media player.
	 */
	private void releaseSurface() {
		if (mVideoSurfaceHolder != null) {
			Surface s = mVideoSurfaceHolder.getSurface();
			if (s != null) {
				Method method;
				try {
					// Surface.release is looked up and invoked by reflection. Any failure is only
					// logged, so onDestroy always completes.
					method = s.getClass().getDeclaredMethod("release");
					method.invoke(s);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		LogManager.log(TAG, "View Detached");
		// mQuit stops a play task or video size task still queued on the handler from touching the
		// torn-down view.
		mQuit = true;
		stop();

		// Release the native media player
		if (mPlayerCodecHelper != null) {
			mPlayerCodecHelper.shutdownNativeMediaEngine();
			mPlayerCodecHelper.close();
			// The helper is nulled after shutdown. Every later use checks for null, and
			// processBuffer then rejects data.
			mPlayerCodecHelper = null;
		}

		super.onDetachedFromWindow();
	}

	/**
	 * Does the playback seeking to the specified time position in seconds
	 * 
	 * @param iInNewPos
	 */
	private void seekInternal(int iInNewPos) {
		// Alert the user that buffering has started
		fireEvent(4);

		// Flush codec buffers
		if (mPlayerCodecHelper != null) {
			// Queued codec data is flushed before asking the HLS client for the target, so old
			// frames do not play after the jump.
			mPlayerCodecHelper.clearBuffer();
		}
		mSamplesInCache = 0;

		// Seek to the specified position
		mLastSeekOperation = mHlsClient.seekTo(iInNewPos);

		if (mLastSeekOperation != null) {
			LogManager.log(TAG, "Seek result. Offset: "
					+ mLastSeekOperation.Offset + ". Url: "
					+ mLastSeekOperation.SegmentUrl);
		} else {
			LogManager.log(TAG, "Seek operating not valid");
			// No segment to wait for: later seeks are accepted again
			mIsSeekRequested = false;
		}

		// Reset the delayed seek position
		mDelayedSeekPos = Integer.MIN_VALUE;
	}

	/**
	 * Seeks to a specific time position inside the current asset.
	 * 
	 * @param iInNewPos
	 *            Time position to seek to, in seconds.
	 * @param iInRelPos
	 *            Not used
	 */
	@Override
	public void seek(final int iInNewPos, int iInRelPos) {
		LogManager.log(TAG, "Seek operation received: " + iInNewPos);

		try {
			// The lock serialises the checks and updates of mIsSeekRequested. A second concurrent
			// call therefore sees the first request and is ignored.
			mLock.lock();

			// Discards seek requests while processing another seek request
			if (mIsSeekRequested
					|| (mLastSeekOperation != null)) {
				LogManager
						.log(TAG,
								"Seek operation ignored: processing a previous seek");
				return;
			}

			mIsSeekRequested = true;

			// If a call to processBuffer() is being processed or a bitrate
			// switch is in process,
			// postpones the seek operation until the buffer processing
			// finishes and the
			// bitrate switch is done
			if ((getBitrateSwitchState() == BitrateSwitchState.SWITCH_PROCESSED)
					|| isSegmentProcessing()) {
				LogManager.log(TAG, "Delaying the seek: " + iInNewPos);

				// Delays the seek operation
				mDelayedSeekPos = iInNewPos;
				return;
			}

			// If it is paused, resumes it until the seek operation has
			// finished
			if (isPaused()) {
				mWasPausedBeforeSeeking = true;
				resume();
			}

			// Does the seek operation
			LogManager.log(TAG, "Doing the seek: " + iInNewPos);
			// seekInternal fetches the target through the HLS client, so it runs on its own thread
			// instead of blocking the caller.
			Thread t = new Thread(new Runnable() {
				int p = iInNewPos;

				@Override
				public void run() {
					seekInternal(p);
				}
			});
			t.start();

			if (mAnalyticsPlugin != null) {
				mAnalyticsPlugin.handleSeekStart(iInNewPos * 1000.0F);
			}

		} finally {
			mLock.unlock();
		}
	}

	@Override
	public void seekToLive() {
		if (isLive()) {
			// Seeking to the DVR length puts the position at the live edge.
			this.seek((int) getDVRLength(), 0);
		}
	}

	private final Lock mLock = new ReentrantLock();

	/**
	 * Not implemented
	 * 
	 * @param iInRebufferSize
	 *            Not used
	 */
	@Override
	public void setRebufferingSize(int iInRebufferSize) {
		// Not implemented
	}

	/**
	 * Switches the current bitrate to the next bitrate.
	 */
	@Override
	public void switchBitrateUp() {
		if (mBitrateSelector != null) {
			mBitrateSelector.switchBitrateUp();
		}
	}

	/**
	 * Switches the current bitrate to the next lower one.
	 */
	@Override
	public void switchBitrateDown() {
		if (mBitrateSelector != null) {
			mBitrateSelector.switchBitrateDown();
		}
	}

	/**
	 * Sets the maximum selectable bitrate. The defaul value is 8000000.
	 * 
	 * @param iMaxBitrate
	 *            Bitrate used as maximum for selection.
	 */
	@Override
	public void setMaxBitrate(int iMaxBitrate) {
		// The value is stored even before the selector exists, so the next playlist load uses it.
		if (mBitrateSelector != null) {
			mBitrateSelector.setMaxBitrate(iMaxBitrate);
		}
		mMaxBitrate = iMaxBitrate;
	}

	/**
	 * Sets the bitrate to be played.
	 * 
	 * @param bitrateIndex
	 *            Index to get the bitrate in the method getBitrateByIndex.
	 */
	@Override
	public void setBitrateToPlay(int bitrateIndex) {
		// The loop only logs the variants. It requires a loaded master playlist, as does the
		// selector call below.
		for (VariantItem bandwidth : mAvailableBandwidths) {
			Log.d(TAG, "Bitrate:" + bandwidth);

		}
		mBitrateSelector.setBitrateToPlay(bitrateIndex);
	}

	/**
	 * Not implemented
	 * 
	 * @param iIndex
	 *            Not used
	 */
	@Override
	public void setStartingBitrateIndex(int iIndex) {

	}

	/**
	 * Strategy algorithm to decide the initial bitrate to be played.
	 * 
	 * @param mode
	 *            Algorithm used to select the starting bitrate
	 */
	@Override
	public void setHLSStartingAlgorithm(int mode) {
		mInitialBitrateSelection = mode;
	}

	/**
	 * Returns the number of bitrates available (if using an HLS stream)
	 * 
	 * @return The number of bitrates available
	 */
	@Override
	public int getBitratesCount() {
		return mAvailableBandwidths != null ? mAvailableBandwidths.length : 0;
	}

	/**
	 * Gets a bitrate using its index
	 * 
	 * @param index
	 *            Index of the bitrate to be retrieved
	 * @return The bitrate for the specified index
	 */
	@Override
	public int getBitrateByIndex(int index) {
		// The index is not range-checked. Valid values are 0 to getBitratesCount() - 1.
		return mAvailableBandwidths != null ? mAvailableBandwidths[index]
				.getBitrate() : 0;
	}

	/**
	 * Gets a bitrate index by using bitrate as matching criteria
	 * 
	 * @param bitrate
	 *            Bitrate to be matched against the bitrate list
	 * @return Index of the bitrate
	 */
	@Override
	public int getIndexByBitrate(int bitrate) {
		int res = 0;

		if (mAvailableBandwidths != null) {
			// Returns the last index whose bitrate is at or below the value, assuming ascending
			// order. For example, bitrates 500000, 1000000, 2000000 and value 1200000 give 1. A
			// value below all of them gives 0.
			for (int i = 0; i < mAvailableBandwidths.length; i++) {
				if (bitrate >= mAvailableBandwidths[i].getBitrate()) {
					res = i;
				}
			}
			return res;
		} else {
			return res;
		}
	}

	/**
	 * Gets a value indicating if the video does not contains video data but
	 * only audio.
	 * 
	 * @return If the asset is audio only
	 */
	@Override
	public boolean isAudioOnly() {
		return false;
	}

	/**
	 * Retrieves the 'PLAYING' state of the PlayerWrapper
	 * 
	 * @return true if PlayerWrapper is playing, false if not
	 */
	@Override
	public boolean isPlaying() {
		return mMediaPlaybackStarted && !mPaused;
	}

	/**
	 * Retrieves the 'PAUSED' state of the PlayerWrapper
	 * 
	 * @return true if PlayerWrapper is paused, false if not
	 */
	@Override
	public boolean isPaused() {
		return mPaused;
	}

	/**
	 * Retrieves the 'ERROR' state of the PlayerWrapper
	 * 
	 * @return true if PlayerWrapper is in an error state, false if not
	 */
	@Override
	public boolean isError() {
		return false;
	}

	/**
	 * Retrieves the 'FINISHED' state of the PlayerWrapper
	 * 
	 * @return true if PlayerWrapper has reached the end of the asset, false if
	 *         not
	 */
	@Override
	public boolean isFinished() {
		return mFinished;
	}

	/**
	 * Retrieves a value that indicates if there is any seek in progress
	 * 
	 * @return If there is a seek operation processing
	 */
	@Override
	public boolean isSeeking() {
		return mLastSeekOperation != null;
	}

	/**
	 * Gets a value indicating if the playback is in full screen mode
	 * 
	 * @return If fullscreen is enabled
	 */
	@Override
	public boolean isFullScreen() {
		// Any mode other than 1 counts as full screen, including the default 2.
		return mFullscreenMode != FULLSCREEN_MODE_NONE;
	}

	/**
	 * Gets a value indicating if the currently played asset is a live asset
	 * 
	 * @return TRUE for live Content FALSE for VOD Content
	 */
	@Override
	public boolean isLive() {
		return mHlsClient.isLive();
	}

	/**
	 * This property indicates if the player is automatically resuming after a
	 * call to onResume().
	 * 
	 * @return true when it is resuming after onResume()
	 */
	@Override
	public boolean isResumingAfterActivityResume() {
		return mResumingAfterActivityResume;
	}

	/**
	 * Returns the absolute position of the playback process, in seconds
	 * 
	 * @return Absolute position of the playback process
	 */
	@Override
	public int getTimePosition() {
		// Obtain the time position in seconds and return it
		return (int) getTimePositionMS() / 1000;
	}

	/**
	 * Returns the time/date in the live stream
	 * 
	 * @return date object with the time/date in the live stream
	 */
	@Override
	public Date getTimePositionAsDate() {
		return mPositionAsDate;
	}

	/**
	 * Returns the position in the DVR representing the time position, in
	 * seconds.
	 * 
	 * @return The position in the DVR in seconds
	 */
	@Override
	public int getPositionInDVR() {
		return mPositionInDVR;
	}

	/**
	 * Returns the length of the stream in DVR
	 * 
	 * @return Length of the DVR in seconds
	 */
	@Override
	public long getDVRLength() {
		return mHlsClient.getDVRLength();
	}

	/**
	 * Not used
	 * 
	 * @param adjust
	 */
	@Override
	public void setAdjustTimestamps(boolean adjust) {
		// Not used
	}

	/**
	 * Not used
	 * 
	 * @param disable
	 */
	@Override
	public void setDisableDynamicAudioFeature(boolean disable) {
		// Not used
	}

	/**
	 * Not used
	 * 
	 * @param mode
	 */
	@Override
	public void setDropWrongTimestampPacketsMode(int mode) {
		// Not used
	}

	/**
	 * Sets a value that indicates whether the player must automatically resume
	 * the playback when onResume() is called after onPause().
	 * 
	 * @param enable
	 */
	@Override
	public void setAutoResume(boolean enable) {
		mAutomaticResume = enable;
	}

	/**
	 * Sets a progress bar to be shown during certain player states like
	 * buffering or playback startup Unbind progress bars by assigning null If
	 * there is a progress bar already assigned, it will be replaced
	 * 
	 * @param progressBar
	 *            View to be used as progress bar
	 */
	@Override
	public void setProgressBarControl(View progressBar) {
		mProgressBar = progressBar;
	}

	/**
	 * Returns the view used as progress bar
	 * 
	 * @return The view used as progress bar or null if any
	 */
	@Override
	public View getProgressBarControl() {
		return mProgressBar;
	}

	/**
	 * Must be called during the onResume() method of the activity using the
	 * Player control.
	 */
	@Override
	public void onResume() {

		// Playback is rebuilt only if onPause stopped it while auto resume was on. It restarts
		// from the whole-second position saved there.
		if (mAutomaticResume && mNeedToRestorePlayingVideo
				&& !mLoadWasInterruptedByPlugin) {
			mResumingAfterActivityResume = true;
			if (mLastPlayingPosition != -1) {
				playUrl(this.getStreamUrl(), mLastPlayingPosition);
			}
		}

		if (mAnalyticsPlugin != null) {
			mAnalyticsPlugin.handleExitBackground();
		}
	}

	/**
	 * Must be called during the onPause() method of the activity using the
	 * Player control.
	 */
	@Override
	public void onPause() {
		// With auto resume, the player is fully stopped in the background and the position is
		// remembered. Otherwise -1 keeps onResume from restarting.
		if (mAutomaticResume && !mLoadWasInterruptedByPlugin && !isFinished()) {
			mNeedToRestorePlayingVideo = true;
			mLastPlayingPosition = getTimePosition();
			stop();
		} else {
			mLastPlayingPosition = -1;
		}

		if (mAnalyticsPlugin != null) {
			mAnalyticsPlugin.handleEnterBackground();
		}
	}

	/**
	 * Must be called during the onDestroy() method of the activity using the
	 * Player control.
	 */
	@Override
	public void onDestroy() {
		this.stop();
		mSegmentTimer.release();

		if (mPlayerCodecHelper != null) {
			mPlayerCodecHelper.shutdownNativeMediaEngine();
			mPlayerCodecHelper.close();
			mPlayerCodecHelper = null;
		}

		releaseSurface();
	}

	/**
	 * Returns the information of all the available streams
	 */
	@Override
	public String getStreamsInfo() {
		String res = "";

		if (mAvailableBandwidths != null) {
			for (int i = 0; i < mAvailableBandwidths.length; i++) {
				// Bitrates are labelled Kbps here, although processBuffer compares them against
				// bandwidth in bits per second.
				res = res + "Bandwidth: "
						+ mAvailableBandwidths[i].getBitrate() + " Kbps; ";
			}
			return res;
		} else {
			return res;
		}
	}

	/**
	 * Returns the width of the video playing
	 */
	@Override
	public int getVideoWidth() {
		return mVideoWidth;
	}

	/**
	 * Returns the height of the video playing
	 */
	@Override
	public int getVideoHeight() {
		return mVideoHeight;
	}

	/**
	 * Returns the duration of the current asset, in seconds.
	 * 
	 * @return Duration of the asset, in seconds
	 */
	@Override
	public int getDuration() {
		return this.isLive() ? 0 : mHlsClient.getDuration();
	}

	/**
	 * Gets the current playback bitrate
	 * 
	 * @return Number of bits per second
	 */
	@Override
	public long getCurrentBitrate() {
		return mPlayerCodecHelper != null ? mPlayerCodecHelper
				.getBitrateOfLastSegmentPushed() : 0;
	}

	/**
	 * Forces the player to switch to full screen playback, using the specific
	 * mode.
	 * 
	 * @param mode
	 */
	@Override
	public void setFullScreenMode(int mode) {
		Log.i(TAG, "Calling setFullScreen: " + mode);

		mFullscreenMode = mode;

		// Set the player measures to the video size
		if (mode == FULLSCREEN_MODE_NONE) {
			// Mode 1 sizes the layout to the native video size. This is 0x0 until the codec
			// reports video properties.
			ViewGroup.LayoutParams layout = this.getLayoutParams();
			layout.width = mVideoWidth;
			layout.height = mVideoHeight;
			this.setLayoutParams(layout);
		} else { // Set the player measures to the whole screen
			ViewGroup.LayoutParams layout = this.getLayoutParams();
			layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layout.height = ViewGroup.LayoutParams.MATCH_PARENT;
			this.setLayoutParams(layout);
		}

		// Fire full screen event
		fireEvent(11);
	}

	/**
	 * Forces the player to switch to full screen playback or to leave it.
	 * 
	 * @param fullscreen
	 */
	@Override
	public void setFullScreen(boolean fullscreen) {
		if (fullscreen) {
			// true maps to mode 3 and false to mode 1, the only mode isFullScreen treats as
			// windowed.
			setFullScreenMode(FULLSCREEN_MODE_TOTAL);
		} else {
			setFullScreenMode(FULLSCREEN_MODE_NONE);
		}
	}

	/**
	 * Gets the full screen mode
	 * 
	 * @return The current full screen mode
	 */
	@Override
	public int getFullScreenMode() {
		return mFullscreenMode;
	}

	/**
	 * Not implemented
	 */
	@Override
	public int getBufferingPercentage() {
		return 0;
	}

	/**
	 * Not implemented
	 */
	@Override
	public void setRebufferingMode(int iInMode) {
		// Not implemented
	}

	/**
	 * Not implemented
	 */
	@Override
	public int getBitratesSwitchesUp() {
		return 0;
	}

	/**
	 * Not implemented
	 */
	@Override
	public int getBitratesSwitchesDown() {
		return 0;
	}

	/**
	 * Not implemented
	 */
	@Override
	public int getRebuffers() {
		return 0;
	}

	/**
	 * Not implemented
	 */
	@Override
	public double getRebufferingTime() {
		return 0;
	}

	/**
	 * Not implemented
	 */
	@Override
	public long getFPS() {
		return 0;
	}

	/**
	 * Gets the url of the segment being played.
	 * 
	 * @return The url of the segment being played.
	 */
	@Override
	public String getCurrentSegmentUrl() {
		String result = "";
		PlayingSegmentInfo info = new PlayingSegmentInfo();

		// A non-zero status from the helper leaves the result empty.
		if (mPlayerCodecHelper != null && mPlayerCodecHelper.getCurrentPosition(info) == 0) {
			result = info.path;
		}

		return result;
	}

	/**
	 * Not implemented
	 */
	@Override
	public long getAvgFPS() {
		return 0;
	}

	/**
	 * Returns the frame rate of the video
	 */
	@Override
	public double getEncodedFPS() {
		return mVideoFrameRate;
	}

	/**
	 * Returns the protocol used
	 */
	@Override
	public String getProtocol() {
		return "HLS";
	}

	/**
	 * Returns the IP address of the server
	 */
	@Override
	public String getServerIp() {
		return mServerIp;
	}

	/**
	 * Returns the port of the server
	 */
	@Override
	public int getServerPort() {
		return mServerPort;
	}

	/**
	 * Returns the last HTTP error code
	 */
	@Override
	public int getLastHttpErrorCode() {
		return mLastHttpErrorCode;
	}

	/**
	 * Not implemented
	 */
	@Override
	public void setDropFrames(boolean value) {
		// Not implemented
	}

	/**
	 * Not implemented
	 */
	@Override
	public void setVideoQuality(int iInQuality) {
		// Not implemented
	}

	/**
	 * Not implemented
	 */
	@Override
	public void setAvoidAudioOnlyStreams(boolean bInValue) {
		// Not implemented
	}

	/**
	 * Not implemented
	 */
	@Override
	public void setUseBufferingWhenStarting(boolean value) {
		// Not implemented
	}

	/**
	 * Not used
	 */
	@Override
	public void setNetSessionMode(int mode) {
		//Not used
	}

	/**
	 * Configures the logging feature. If it is set to true, a logcat log will
	 * be displayed
	 */
	@Override
	public void setLogEnabled(boolean value) {
		LogManager.setLogEnabled(value);
	}

	/**
	 * Not used
	 */
	@Override
	public void setUseMultiThread(boolean value) {
		//Not used
	}

	/**
	 * If the player is working with an HLS stream, this method configures the
	 * bitrate switching to be done manually.
	 */
	@Override
	public void setManualSwitching(boolean bInValue) {
		if (mBitrateSelector != null) {
			mBitrateSelector.setManualBitrateSwitching(bInValue);
		}
		mManualBitrateSwitching = bInValue;
	}

	/**
	 * Returns the number of bytes downloaded in the current session.
	 */
	@Override
	public long getBytesLoaded() {
		return mHlsClient.getNumberOfBytesDownloaded();
	}

	/**
	 * Not implemented
	 */
	@Override
	public String about() {
		return null;
	}

	/**
	 * Posts debug data to the server using a separate thread
	 */
	private void postDebugData() {
		Thread t = new Thread() {
			public void run() {
				// Get device ID to report
				String sDeviceId = Utils.getDeviceId(mContext);
				// Report body: device identity, view size, stream list and the last HTTP error
				// code.
				String sInfo = String
						.format("Id: %s\r\nDevice: %s\r\nModel: %s\r\nAndroid Os: %s\r\nCpu Abi: %s\r\nScreen: %dx%d\r\nAvg FPS: %d\r\nUrl: %s\r\nStreams:\r\n%s\r\nError: %d",
								sDeviceId, Build.DEVICE, Build.MODEL,
								Build.VERSION.RELEASE, Build.CPU_ABI,
								getWidth(), getHeight(), getAvgFPS(),
								mStreamUrl, getStreamsInfo(),
								getLastHttpErrorCode());

				LogManager.log("Android Player Report", sInfo);

				if (mDebugUrl != null) {
					try {
						String lineEnd = "\r\n";
						String twoHyphens = "--";
						String boundary = "*****";

						// %DEVICE, %TIME (epoch milliseconds) and %ERRORCODE in the debug URL are
						// replaced before posting.
						String sUrl = mDebugUrl.replace("%DEVICE", sDeviceId);
						sUrl = sUrl.replace("%TIME",
								"" + System.currentTimeMillis());
						sUrl = sUrl.replace("%ERRORCODE", ""
								+ getLastHttpErrorCode());

						URL url = new URL(sUrl);
						HttpURLConnection connection = (HttpURLConnection) url
								.openConnection();
						connection.setDoInput(true);
						connection.setDoOutput(true);
						connection.setUseCaches(false);
						connection.setRequestMethod("POST");
						connection.setRequestProperty("Connection",
								"Keep-Alive");
						connection.setRequestProperty("Content-Type",
								"multipart/form-data;boundary=" + boundary);

						DataOutputStream outputStream = new DataOutputStream(
								connection.getOutputStream());
						// Hand-built multipart body with a single part and boundary "*****". It
						// carries the report followed by the captured logcat lines.
						outputStream.writeBytes(twoHyphens + boundary + lineEnd);

						outputStream.writeBytes(lineEnd);
						outputStream.writeBytes(sInfo);
						outputStream.writeBytes(lineEnd);

						outputStream
								.writeBytes("\n\n\n********* LOG **********\n");
						outputStream.writeBytes(getLogLines());

						outputStream.writeBytes(twoHyphens + boundary
								+ twoHyphens + lineEnd);

						outputStream.flush();

						LogManager.log("Android Player Report",
								connection.getResponseMessage());
						LogManager.log("Android Player Report", ""
								+ connection.getResponseCode());

						outputStream.close();

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
		};

		t.start();
	}

	/**
	 * Gets log lines using logcat
	 * 
	 * @return Log lines
	 */
	private String getLogLines() {
		BufferedReader reader = null;
		StringBuilder log = new StringBuilder();

		try {
			Process mLogcatProc = null;
			// Dumps the current logcat buffer without following it (-d). It keeps AndroidRuntime
			// errors and all AkamaiPlayer lines and silences every other tag.
			mLogcatProc = Runtime.getRuntime().exec(
					new String[] { "logcat", "-d",
							"AndroidRuntime:E AkamaiPlayer:V *:S" });
			reader = new BufferedReader(new InputStreamReader(
					mLogcatProc.getInputStream()));
			String line;
			final String separator = System.getProperty("line.separator");

			while ((line = reader.readLine()) != null) {
				log.append(line);
				log.append(separator);
			}
		} catch (IOException e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		return log.toString();
	}

	/**
	 * Sets url where the player sends log data in case of some error
	 * 
	 * @param value
	 */
	@Override
	public void setDebugUrl(String value) {
		mDebugUrl = value;
	}

	/**
	 * Enables or disables if the player sends data to the server when the
	 * playback is stopped using the previously configured url
	 * 
	 * @param value
	 */
	@Override
	public void setDebugingActive(Boolean value) {
		mDebuggingActive = value;
	}

	/**
	 * Sets the license used by the player
	 * 
	 * @param license
	 */
	@Override
	public void setLicense(String license) {
		if (license != null) {
			mLicense = license;
			// A null license is ignored and the previous one kept. playInternal checks the stored
			// license again.
			mIsLicenseValid = mLicenseManager.checkLicense(license);
		}
	}

	/**
	 * Returns the package name of the license used
	 */
	@Override
	public String getLicensePackageName() {
		return mLicenseManager.getLicensePackageName();
	}

	/**
	 * Returns the expiration data of the sublicense in use
	 * 
	 * @return Expiration date
	 */
	@Override
	public Date getLicenseExpirationDate() {
		return mLicenseManager.getLicenseExpirationDate();
	}

	/**
	 * Returns true if the license is expired
	 * 
	 * @return License is expired
	 */
	@Override
	public boolean isLicenseExpired() {
		// Reflects the most recent check from setLicense or playInternal. It is true before any
		// check has run.
		return !mIsLicenseValid;
	}

	/**
	 * Returns the version description
	 * 
	 * @return
	 */
	@Override
	public String getVersionDescription() {
		return "Java Lib Version: " + VERSION;
	}

	/*
	 * Not implemented
	 */
	@Override
	public void setDefaultAudioConfig(int sample_rate, int channels) {
	}

	/**
	 * Set the configuration url of the Media Analytics plugin
	 */
	@Override
	public void setMediaAnalyticsConfigUrl(String configUrl) {
		mAnalyticsConfigUrl = configUrl;

		// Create analytics plugin
		mAnalyticsPlugin = new AnalyticsPlugin(mContext,
				mAnalyticsConfigUrl);

		// Add dimensions
		if (mAnalyticsDimensions == null) {
			mAnalyticsDimensions = new Hashtable<String, String>();
		}

		if (!mAnalyticsDimensions.containsKey("device")) {
			mAnalyticsDimensions.put("device",
					"Akamai Android SDK " + VERSION + " player");
		}

		if (!mAnalyticsDimensions.containsKey("format")) {
			mAnalyticsDimensions.put("format", "L");
		}

		if (!mAnalyticsDimensions.containsKey("os")) {
			mAnalyticsDimensions.put("os", "Android");
		}

		if (!mAnalyticsDimensions.containsKey("playerId")) {
			mAnalyticsDimensions.put("playerId",
					"Akamai Android SDK " + VERSION + " player");
		}
	}

	/**
	 * Sets a dimension sent to the Media Analytics plugin
	 */
	@Override
	public void setMediaAnalyticsData(String key, String value) {
		if (mAnalyticsDimensions == null) {
			mAnalyticsDimensions = new Hashtable<String, String>();
		}

		if (key != null && value != null) {
			mAnalyticsDimensions.put(key, value);
		}
	}

	/**
	 * Gets the url of the stream currently loaded
	 * 
	 * @return Url of the current stream
	 */
	@Override
	public String getStreamUrl() {
		return mStreamUrl;
	}

	/**
	 * Gets the feed currently loaded from a JSON feed format
	 * 
	 * @return Feed used
	 */
	@Override
	public AMPFeed getFeed() {
		return mAMPFeed;
	}

	/**
	 * Measures the view according to the video size and the full screen mode
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.i(TAG, "VideoPlayerHardwareAdv - onMeasure. Width: "
				+ widthMeasureSpec + " Height: " + heightMeasureSpec
				+ " FullScreen: " + mFullscreenMode);

		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);

		Log.i(TAG, "VideoPlayerHardwareAdv - onMeasure 2. Width: " + width
				+ " Height: " + height + " mVideoWidth: " + mVideoWidth
				+ " mVideoHeight: " + mVideoHeight);

		if (mFullscreenMode == FULLSCREEN_MODE_KEEP_ASPECT_RATIO) {
			// Keep the aspect ratio of the video
			if (mVideoWidth > 0 && mVideoHeight > 0) {
				// Compares aspect ratios by cross-multiplying to stay in integers, then shrinks
				// the longer side. For example, video 1280x720 in 1000x1000 gives height
				// 720*1000/1280 = 562.
				if (mVideoWidth * height > mVideoHeight * width) {
					height = mVideoHeight * width / mVideoWidth;
				} else if (mVideoWidth * height < mVideoHeight * width) {
					width = mVideoWidth * height / mVideoHeight;
				}
			}
		} else if (mFullscreenMode == FULLSCREEN_MODE_NONE) {
			// Use the video size
			width = mVideoWidth;
			height = mVideoHeight;
		}

		setMeasuredDimension(width, height);
		// Matches the surface buffer to the measured size, so the codec renders at the view's
		// size.
		mVideoSurfaceHolder.setFixedSize(width, height);

		Log.i(TAG, "onMeasure - Setting size: " + width + "x" + height);
	}

	/**
	 * Handler used to report the playback progress
	 */
	private Handler mPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Reschedules itself every 500 ms while playback has started. Stopping or finishing
			// clears mMediaPlaybackStarted and ends the loop. Live streams report DVR position;
			// VOD fires event 0 only when the whole-second position changes.
			case MSG_PROGRESS:
				if (mMediaPlaybackStarted) {
					if (isLive()) {
						calculateLivePosition();
					} else {
						if (mLastReportedPosition != getTimePosition()) {
							mLastReportedPosition = getTimePosition();

							// Fires the time updated event
							fireEvent(0);
						}
					}

					// Schedule the next progress update in 500 ms.
					sendMessageDelayed(obtainMessage(MSG_PROGRESS), 500);
				}

				// Fire bitrate switch event
				if ((mBitrateBeforeSwitch != -1)
						&& (mBitrateBeforeSwitch != getCurrentBitrate())) {
					mBitrateBeforeSwitch = -1;
					fireEvent(7);
				}
				break;

			default:
				break;
			}
		}
	};

	// Launches the playback
	private Runnable mPlayTask = new Runnable() {
		public void run() {
			if (!mQuit) {
				LogManager.log(TAG, "Playing!!!");
				playInternal(mWidth, mHeight, mStreamUrl);
			}
		}
	};

	// Handles the setting of the video surface size
	private Runnable mVideoSize = new Runnable() {
		public void run() {
			if (!mQuit) {
				LogManager.log(TAG, "setting Video size!!!");

				LogManager.log(TAG, "Setting size of the video surface");
				// Posted from onVideoPropertiesChange so the surface is resized on the handler's
				// thread.
				mVideoSurfaceHolder.setFixedSize(mVideoWidth,
						mVideoHeight);
			}
		}
	};

	/**
	 * Not implemented
	 */
	@Override
	public void setAvoidIncompatibleVideoProfiles(boolean bInValue) {

	}

	/**
	 * Not implemented
	 */
	@Override
	public void setAvoidIncompatibleVideoResolutions(boolean bInValue) {

	}

	/**
	 * Set the Media Analytics viewer diagnostics identification
	 */
	@Override
	public void setMediaAnalyticsViewerDiagnosticsId(String viewerId) {
		AnalyticsPlugin.setViewerDiagnosticsId(viewerId);
	}

	/**
	 * Set the Media Analytics viewer identification
	 */
	@Override
	public void setMediaAnalyticsViewerId(String viewerId) {
		AnalyticsPlugin.setViewerId(viewerId);
	}

	/**
	 * Returns the last error code
	 */
	@Override
	public int getLastErrorCode() {
		return mLastErrorCode;
	}

	/**
	 * Not implemented
	 */
	@Override
	public void clearRenderBuffer() {

	}

	/**
	 * Sets the last error code
	 */
	@Override
	public void setLastErrorCode(int errorCode, int httpErrorCode) {
		mLastHttpErrorCode = httpErrorCode;

		// -1 maps to SDK code 4. Other values are derived from the HTTP status via getErrorCode.
		if (errorCode == -1) {
			mLastErrorCode = ERROR_FORMAT_UNKNOWN;
		} else {
			mLastErrorCode = getErrorCode(mLastHttpErrorCode);
		}

		if (!mFinished) {
			fireEvent(3);
		}
	}

	/**
	 * Gets the specific error code based on the HTTP status code
	 * 
	 * @param httpErrorCode
	 * @return specific error code
	 */
	private int getErrorCode(int httpErrorCode) {
		int errorCode;

		// 403 maps to 3, any other 4xx or 5xx to 2, and everything else, including 0, to 1.
		if (httpErrorCode == 403) {
			errorCode = ERROR_NETWORK_SECURITY_ISSUE;
		} else {
			if (httpErrorCode >= 400 && httpErrorCode < 600) {
				errorCode = ERROR_NETWORK_RESOURCE_DONT_EXIST;
			} else {
				errorCode = ERROR_NETWORK_UNAVAILABLE;
			}
		}

		return errorCode;
	}

	/**
	 * Gets current time position in milliseconds
	 */
	@Override
	public long getTimePositionMS() {
		long timePosition = -1;

		// Gets the real time position based in the value of the native media
		// player plus the initial offset
		if (mServerState == ServerState.IS_PLAYING && mPlayerCodecHelper != null) {
			// The codec's first non-zero timestamp is captured once as the base, minus the HLS
			// start offset in milliseconds. Later positions count from that point. For example, a
			// first timestamp of 90000 with an offset of 10 s gives a base of 80000.
			if (mSegmentTSoffset == 0) {
				mSegmentTSoffset = mPlayerCodecHelper.getTimePosition();

				if (mSegmentTSoffset != 0) {
					mSegmentTSoffset -= (long) (mHlsClient
							.getStartPositionOffset() * 1000);
				}
			}

			if (mInitialTSFix == -1) {
				// If not in live mode and no start offset was set,
				// compensate the initial timestamp
				if (isLive() || mHlsClient.getTempStartPositionOffset() != 0) {
					mInitialTSFix = 0;
				} else {
					mInitialTSFix = mPlayerCodecHelper.getTimePosition();
				}
			}

			timePosition = mPlayerCodecHelper.getTimePosition()
					- mSegmentTSoffset - mInitialTSFix;
		}

		return timePosition;
	}

	/**
	 * Gets the bitrate of the currently playing bitrate
	 */
	@Override
	public int getBandwidth() {

		if (mAvailableBandwidths != null && mBitrateSelector != null) {
			// Gets the current playing bitrate or the initially playing bitrate
			int iBitrate = mBitrateSelector.getCurrentBitrate();

			if (iBitrate < 0) {
				iBitrate = mBitrateSelector.getStartingBitrate();
			}

			// Calculates and return the bandwidth
			if (iBitrate < mAvailableBandwidths.length) {
				return mAvailableBandwidths[iBitrate].getBitrate();
			}
		}
		return 0;
	}

	/**
	 * Calculates the best bitrate that fit the estimated bandwidth
	 * 
	 * @param clientBandwidth
	 * @return Index of the best bitrate
	 */
	private int calculateBestBitrate(int clientBandwidth) {
		if (mAvailableBandwidths == null) {
			Log.e(TAG, "calculateBestBitrate - mAvailableBandwidths == null");
		}

		int iBitrateIndex = 0;

		// Picks the highest index whose bitrate is strictly below the bandwidth. The search stops
		// at the first variant that is not, so variants must be in ascending order. For example,
		// bitrates 500000, 1000000, 2000000 and bandwidth 1500000 give 1. If none is below, the
		// result is 0.
		for (int i = 0; i < mAvailableBandwidths.length; i++) {
			int aux = mAvailableBandwidths[i].getBitrate();

			if (aux < clientBandwidth) {
				iBitrateIndex = i;
			} else {
				break;
			}
		}

		return iBitrateIndex;
	}

	/**
	 * Returns the real position of the view inside the application
	 */
	@Override
	public int[] getLocationOnScreen() {
		int[] location;

		// A failure leaves the location at 0,0 instead of throwing to the caller.
		try {
			location = new int[2];
			super.getLocationOnScreen(location);
		} catch (Exception ex) {
			Log.w(TAG, "getLocationOnScreen: " + ex.getMessage());
			location = new int[2];
		}

		return location;
	}

	/**
	 * Not implemented
	 */
	@Override
	public void setInitialSeekingPosition(int iInNewPos) {

	}

	/**
	 * Not implemented
	 */
	@Override
	public long getLastPTS() {
		return 0;
	}

	/**
	 * Indicates if you want to force setting the format change flag to true
	 * when there is a discontinuity.
	 * 
	 * @param value
	 */
	@Override
	public void setForceFormatChange(boolean value) {
		mForceFormatChange = value;
	}

	/**
	 * Adds a delay of 3000ms before allowing a second seek operation.
	 * 
	 * @param value
	 */
	@Override
	public void setHardwareSeekingProtection(boolean value) {
		mHardwareSeekingProtection = value;
	}

	/**
	 * Handles live position (DVR)
	 */
	private void calculateLivePosition() {
		PositionResult positionRes = null;

		// Saves the initial live time and date
		if (mInitialLiveTime <= 0) {
			mInitialLiveTime = getTimePosition();
			mInitialLiveDate = new Date();

			LogManager.log(TAG, "Time - Initial time position: "
					+ mInitialLiveTime);
			LogManager.log(TAG, "Time - Initial time date: " + mInitialLiveDate);
		}

		if (isPlaying()) {
			PlayingSegmentInfo info = new PlayingSegmentInfo();

			int res = 0;

			if (mPlayerCodecHelper != null) {
				res = mPlayerCodecHelper.getCurrentPosition(info);
			}

			if (res == 0) {
				// In case of live content estimate the time/date position using
				// the
				// current segment position
				positionRes = mHlsClient.getPosition(info.path, info.offset);
			}

			int positionInDVR;
			Date positionAsDate;

			if (positionRes != null) {
				positionInDVR = positionRes.getPositionInDVR();
				positionAsDate = new Date();
				// The wall-clock date of the position is now minus the distance to the live edge.
				// For example, DVR length 600 s and position 540 s gives a time 60 s ago.
				positionAsDate.setTime(positionAsDate.getTime()
						- ((mHlsClient.getDVRLength() - positionInDVR) * 1000));
			} else {
				// Without a segment match, the position is the live edge at the current time.
				positionInDVR = mHlsClient.getDVRLength(); // DVR length
				positionAsDate = new Date(); // Current date
			}

			if ((positionInDVR != mPositionInDVR)
					|| !Utils.equalDatesSecondLevel(positionAsDate,
							mPositionAsDate)) {
				mPositionInDVR = positionInDVR;
				mPositionAsDate = positionAsDate;

				// Time updates are held back during a seek so listeners do not see the old
				// position.
				if (!isSeeking()) { // Do not fire while seeking
					fireEvent(0);
				}
			}
		}
	}

	/**
	 * Sets the state of the bitrate switching
	 * 
	 * @param state
	 */
	private void setBitrateSwitchState(BitrateSwitchState state) {
		mBitrateSwitchState = state;

		// Only the request step fires event 6. Processing and reset are silent.
		if (state == BitrateSwitchState.SWITCH_REQUESTED) {
			fireEvent(6);
		}
	}

	/**
	 * Gets the state of the bitrate switching
	 * 
	 * @return
	 */
	private BitrateSwitchState getBitrateSwitchState() {
		return mBitrateSwitchState;
	}

	/**
	 * Gets a value indicating if the processBuffer method is processing a frame
	 * 
	 * @return If processBuffer method is being processed
	 */
	private boolean isSegmentProcessing() {
		return mIsSegmentProcessing;
	}

	private void setIsSegmentProcessing(boolean isProcessing) {
		mIsSegmentProcessing = isProcessing;
	}

	@Override
	public int onVideoPropertiesChange(int width, int height, int frameRate,
			int bitRate) {
		LogManager.log(TAG, "onVideoPropertiesChange java called!");

		mVideoWidth = width;
		mVideoHeight = height;
		mVideoFrameRate = frameRate;
		// Posted to the UI handler because this callback comes from the native engine, not the
		// main thread.
		mPlayHandler.post(mVideoSize);

		fireEvent(12);

		return 0; // JBPC_OK
	}

	@Override
	public int onAudioPropertiesChange(int channels, int sampleRate,
			int bitRate) {
		LogManager.log(TAG, "onAudioPropertiesChange java called!");
		return 0; // JBPC_OK
	}

	@Override
	public int onStartBuffering() {
		LogManager.log(TAG, "onStartBuffering java called!");
		fireEvent(4);
		return 0; // JBPC_OK
	}

	@Override
	public void onSegmentProgress(String segmentUrl, int segmentOffset) {
		fireExtendedEvent(2, segmentUrl, segmentOffset);
	}

	@Override
	public int onEndBuffering() {
		LogManager.log(TAG, "onEndBuffering java called!");
		fireEvent(5);
		return 0; // JBPC_OK
	}

	@Override
	public int onPlaybackFinished() {
		LogManager.log(TAG, "onPlaybackFinished java called!");
		mMediaPlaybackStarted = false;
		mFinished = true;
		this.fireEvent(1);
		return 0; // JBPC_OK
	}

	@Override
	public int onError() {
		LogManager.log(TAG, "onError: stopping playback");

		if (!mFinished) {
			// Alert the user that an error occurred
			mLastErrorCode = ERROR_TS_SEGMENT_INVALID;
			fireEvent(3);

			// Stops the stream
			this.stop();
		}

		return 0; // JBPC_OK
	}

	@Override
	public Boolean isBitrateSupported(int iBitrateIndex) {
		Boolean b;
		// Indexes out of range are unsupported. A supported variant must pass both the resolution
		// and the codec profile checks.
		if (iBitrateIndex < 0 || iBitrateIndex >= mAvailableBandwidths.length) {
			b = false;
		} else {
			VariantItem variant = mAvailableBandwidths[iBitrateIndex];

			if (isBitrateResolutionSupported(variant)
					&& isBitrateVideoCodecSupported(variant))
				b = true;
			else
				b = false;
		}

		return b;
	}

	private Boolean isBitrateResolutionSupported(VariantItem variant) {
		Boolean b;

		// Allow any value if the information is not available
		if (mScreenDensity == 0 || variant.getHeight() == 0 || variant.getWidth() == 0) {
			b = true;
		} else {
			// Always allow SD resolutions
			if (mScreenDensity == 240 || variant.getWidth() <= 800 && variant.getHeight() <= 600) {
				b = true;
			} else {
				int val1;
				int val2;

				// The screen's long side is compared with the video width and the short side with
				// the height, so either orientation gives the same answer.
				if (mMaxScreenWidth > mMaxScreenHeight) {
					val1 = mMaxScreenWidth;
					val2 = mMaxScreenHeight;
				} else {
					val1 = mMaxScreenHeight;
					val2 = mMaxScreenWidth;
				}

				if (variant.getWidth() <= val1 && variant.getHeight() <= val2) {
					b = true;
				} else {
					b = false;
				}
			}
		}

		return b;
	}

	private Boolean isBitrateVideoCodecSupported(VariantItem variant) {
		// An empty profile passes. Otherwise only "Baseline" passes.
		if (variant.getVideoProfile().length() > 0
				&& !"Baseline".equals(variant.getVideoProfile()))
			return false;
		else
			return true;
	}

	/**
	 * Returns the last bandwidth measured
	 * 
	 * @return
	 */
	@Override
	public int getLastMeasuredBandwidth() {
		return mLastReportedBandwidth;
	}

	/**
	 * Analytics listeners provider
	 */
	private PluginCallBacks mMediaAnalyticsCallbacks = new PluginCallBacks() {
		@Override
		public String viewSize() {
			return String.valueOf(mThis.getWidth()) + "x"
					+ String.valueOf(mThis.getHeight());
		}

		@Override
		public String videoSize() {
			return String.valueOf(mThis.getVideoWidth()) + "x"
					+ String.valueOf(mThis.getVideoHeight());
		}

		@Override
		public String streamURL() {
			return mStreamUrl;
		}

		@Override
		public float streamLength() {
			// The callback reports seconds scaled to milliseconds. Live streams report 0 because
			// getDuration returns 0 for them.
			return mThis.getDuration() * 1000.0F;
		}

		@Override
		public float streamHeadPosition() {
			return mThis.getTimePosition() * 1000.0F;
		}

		@Override
		public String serverIP() {
			String serverIp = mThis.getServerIp();

			return serverIp != "" ? serverIp + ":" + mThis.getServerPort() : "";
		}

		@Override
		public float playBackRate() {
			return mThis.getCurrentBitrate();
		}

		@Override
		public boolean isLive() {
			return mThis.isLive();
		}

		@Override
		public float getFps() {
			return 25;
		}

		@Override
		public int droppedFrames() {
			return 0;
		}

		@Override
		public long bytesLoaded() {
			return mThis.getBytesLoaded();
		}

		@Override
		public boolean isPlaying() {
			return mThis.isPlaying();
		}

	};
}
