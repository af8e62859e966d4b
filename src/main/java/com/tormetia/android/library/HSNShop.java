package com.tormetia.android.library;

import android.app.Application;

import com.tormetia.android.library.enumerator.DeviceType;
import com.tormetia.android.library.helpers.api.FileHlpr;
import com.tormetia.android.library.helpers.base.HSNBase;
import com.tormetia.android.library.helpers.cookie.HSNCookie;
import com.tormetia.android.library.helpers.image.HSNImageHlpr;
import com.tormetia.android.library.helpers.log.HSNLog;
import com.tormetia.android.library.helpers.screen.HSNScreen;
import com.tormetia.android.library.helpers.settings.HSNSettings;

public class HSNShop extends HSNBase {
	private static final String LOG_TAG = "HSNShop";

	private static boolean _reviewPromptAtStart = false;
	
	private static FileHlpr _fileHlpr = null;
	
	/**
	 * Call order matters: the base app goes first, then logging, so later init steps can report
	 * their errors.
	 */
	public static void init(final Application app) {
		HSNBase.init(app);
		
		//make sure we call logging first
		//error before this point may not be handled correctly
		HSNLog.init();

		HSNCookie.init();
		
		HSNSettings.init();

		
		// Force an early reference to the AsyncTask class and log
		// the error if it cannot be found.
		try {
			// Loads AsyncTask on the main thread during startup; a failure is only logged and init
			// carries on.
			Class.forName("android.os.AsyncTask");
		} catch(java.lang.ClassNotFoundException ex) {
			HSNLog.logErrorMessage2(LOG_TAG, ex);
		}
		
		HSNScreen.init();
		
		HSNImageHlpr.init();
		
		// Set on every process start and cleared by clearReviewPromptAtStart, so the prompt flag
		// is raised once per launch.
		_reviewPromptAtStart = true;
	}
	
	
	//get the status
	public static boolean getReviewPromptAtStart() {
		return _reviewPromptAtStart;
	}
	
	public static void clearReviewPromptAtStart() {
		_reviewPromptAtStart = false;
	}
		
	
	/**
	 * Created lazily on first use and then shared; this check is not synchronized.
	 */
	public static FileHlpr getFileHlpr() {
		if (_fileHlpr == null)
			_fileHlpr = FileHlpr.newInstance(getApp());
		return _fileHlpr;
	}

	
	public static DeviceType getDeviceType() {
		// Throws ClassCastException if the Application is not an HSNShopApp2.
		return ((HSNShopApp2) getApp()).getDeviceType2();
	}	
}
