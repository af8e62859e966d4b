package com.akamai.media;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.akamai.model.ConfigModel;
import com.akamai.utils.AMPConfig;
import com.akamai.utils.LogManager;
import com.akamai.utils.Utils;

/**
 * 
 * Container class for VideoPlayerView class. 
 * This class acts as the main entry point of the player, allowing
 * your application to choose the appropriate video player based on the device's
 * hardware capabilities.
 * 
 * Its API allows you to choose whether to use hardware or software decoding,
 * or let the library choose based on the device hardware capabilities.
 * 
 */
public class VideoPlayerContainer extends FrameLayout 
{
	/**
	 * Use no mode.
	 */
	public static final int MODE_NONE = 0;
	
	/**
	 * Use the software decoding.
	 */
	public static final int MODE_SOFTWARE = 1;
	
	/**
	 * Use the hardware decoding option.
	 */
	public static final int MODE_HARDWARE = 2;
	
	/**
	 * Advanced hardware decoding option, used for '4.0' Android devices or above.
	 */
	public static final int MODE_HARDWARE_ADVANCED = 3;
	
	/**
	 * Basic audio only mode, a simple implementation to play an audio url. 
	 * 
	 */
	public static final int MODE_NATIVE_BASIC = 4;
	
	/**
	 * Let the app decide what is the best option for the current Android device.
	 * If the device is 4.0 or above the MODE_HARDWARE_ADVANCED will be use. If not, if the
	 * device is Multi-Core MODE_SOFTWARE is used if not, the MODE_HARDWARE would be implemented. 
	 * 
	 */
	public static final int MODE_AUTOMATIC = 10;
	
	/**
	 * MODE_NONE until setMode runs; getVideoPlayer uses that value to trigger the automatic choice
	 * on first access.
	 */
	private int mCurrentMode;
	/**
	 * Null until setMode creates a view; this same object is also added as a child of the
	 * container.
	 */
	private VideoPlayerView mVideoPlayerObject;
	
	public VideoPlayerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mVideoPlayerObject = null;
		mCurrentMode = MODE_NONE;
	}

	public VideoPlayerContainer(Context context) {
		super(context);
		
		mVideoPlayerObject = null;
		mCurrentMode = MODE_NONE;
	}
	
	/**
	 * A config with a beacon URL hands it to the player, which getVideoPlayer creates in
	 * automatic mode when no mode was set yet.
	 */
	public void loadConfig(AMPConfig config) {
		ConfigModel.getInstance().loadConfig(config);
		
		if (config.getMediaAnalyticsBeaconUrl() != null) {
			getVideoPlayer().setMediaAnalyticsConfigUrl(config.getMediaAnalyticsBeaconUrl());
		}
	}
	
	/**
	 * The first call, with no mode chosen yet, creates the player in automatic mode, so this only
	 * returns null if no setMode branch matched.
	 */
	public VideoPlayerView getVideoPlayer() {
		if(mCurrentMode == MODE_NONE) {
			// Set automatic mode before using the video player
			setMode(MODE_AUTOMATIC);
		}
		
		return mVideoPlayerObject;
	}
	
	/**
	 * Set the video player to work in the selected mode. Calling this method is not required,
	 * by default the video player is set to MODE_AUTOMATIC
	 * @param newMode Mode to use
	 */
	public void setMode(int newMode) {
		// MODE_NONE is never kept as a target; it falls through to the automatic selection below.
		if(newMode == MODE_NONE) {
			LogManager.error("Incorrect NONE mode selected: setting to AUTOMATIC");
			newMode = MODE_AUTOMATIC;
		}
		
		// If decoders mode selected was automatic: check best decoder to be used
		if(newMode == MODE_AUTOMATIC || newMode == MODE_HARDWARE_ADVANCED) {
			if (Utils.isAndroid40rAbove()) {
				// If the user is running Android 4.0 or above we use advanced hardware decoding
				newMode = MODE_HARDWARE_ADVANCED;
			}
			else {
				if (newMode == MODE_HARDWARE_ADVANCED) {
					newMode = MODE_HARDWARE;
				}
				else {
					// If is the user is running an older versions of Android
					// we let the software decoding option only if the user
					// has more than one core on his device
					int nCores = Utils.getCPUCores();
					if (nCores > 1) {
						newMode = MODE_SOFTWARE;
					}
					else {
						newMode = MODE_HARDWARE;
					}
				}
			}
		}
		
		// Compared after resolution, so asking for AUTOMATIC on a 4.0+ device already in
		// HARDWARE_ADVANCED keeps the running player untouched.
		if(newMode == mCurrentMode) {
			Log.d("VideoPlayerContainer", "Player already running in the selected mode");
			return ;
		}
		

		// The old player is stopped and its view removed before the new one is built, so the
		// container holds only one player view at a time.
		if (mVideoPlayerObject != null) {
            mVideoPlayerObject.stop();
            removeVideoViews();
            mVideoPlayerObject = null;
		}
		
		// Any value not handled here, such as an unknown integer, leaves the container with no
		// player and mCurrentMode unchanged.
		if( newMode == MODE_SOFTWARE) {
			setSoftwareDecoding();
		}
		else if(newMode == MODE_HARDWARE) {
			setHardwareDecoding();
		}
		else if (newMode == MODE_NATIVE_BASIC) {
			setNativeBasic();
		}
		else if (newMode == MODE_HARDWARE_ADVANCED) {
			setHardwareAdvancedDecoding();
		}
		
		requestLayout();
		forceLayout();
	}
	
	
	/**
	 * Removes every child that is a VideoPlayerView; other children, such as overlays, stay.
	 */
	private void removeVideoViews() {
		for (int i=0; i<getChildCount(); i++) {
			View v = getChildAt(i);
			
			if (v instanceof VideoPlayerView) {
				// Removing shifts later children down by one, and i still advances, so a player
				// view directly after a removed one is skipped by this pass.
				removeViewAt(i);
			}
		}
	}
	
	public int getMode() {
		return mCurrentMode;
	}
	
	/**
	 * Each setter records the mode first, then creates the view and adds it centred and filling
	 * the container; the four differ only in the concrete class.
	 */
	private void setSoftwareDecoding() {
		mCurrentMode = MODE_SOFTWARE;
	
		mVideoPlayerObject = new VideoPlayerViewSoftware(getContext());
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		
		addView((VideoPlayerViewSoftware) mVideoPlayerObject, lp);

		Log.d("VideoPlayerContainer", "Created Software version of the player");
	}
	
	private void setHardwareDecoding() {
		mCurrentMode = MODE_HARDWARE;
	
		mVideoPlayerObject = new VideoPlayerViewHardware(getContext());
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		
		addView((VideoPlayerViewHardware) mVideoPlayerObject, lp);
		
		Log.d("VideoPlayerContainer", "Created Hardware version of the player");
	}
	
	private void setNativeBasic() {
		mCurrentMode = MODE_NATIVE_BASIC;
	
		mVideoPlayerObject = new VideoPlayerViewNativeBasic(getContext());
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		
		addView((VideoPlayerViewNativeBasic) mVideoPlayerObject, lp);

		Log.d("VideoPlayerContainer", "Created Native Basic version of the player");
	}
	
	private void setHardwareAdvancedDecoding() {
		mCurrentMode = MODE_HARDWARE_ADVANCED;
		
		mVideoPlayerObject = new VideoPlayerViewHardwareAdvanced(getContext());
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		
		addView((VideoPlayerViewHardwareAdvanced) mVideoPlayerObject, lp);
		
		Log.d("VideoPlayerContainer", "Created Hardware Advanced version of the player");
	}
}
