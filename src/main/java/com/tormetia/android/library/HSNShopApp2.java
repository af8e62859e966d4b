/*
 * Base Application for the shop apps. onCreate runs HSNShop.init before anything else, and
 * subclasses supply device-specific answers through the abstract methods. A pair of calls tracks
 * backgrounding: startActivityTransitionTimer sets the background flag after ten seconds, unless
 * stopActivityTransitionTimer cancels it first, which also clears the flag.
 */
package com.tormetia.android.library;

import android.app.Application;

import com.tormetia.android.library.enumerator.DeviceType;
import com.tormetia.android.library.helpers.act.HSNAct;

import java.util.Timer;
import java.util.TimerTask;

public abstract class HSNShopApp2 extends Application {

	private Timer mActivityTransitionTimer;
	private TimerTask mActivityTransitionTimerTask;
	/**
	 * The flag starts true, so the first check after launch reports background; it is volatile
	 * because the Timer thread writes it.
	 */
	private volatile boolean _wasInBackground = true;
	/**
	 * This is the delay in milliseconds before an unstopped transition counts as backgrounding.
	 */
	private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 10000;

	// App-specific abstract methods
	public abstract DeviceType getDeviceType2();
	public abstract String getFullScreenVideoActivtiyClassName2();
	public abstract String getPGActivtiyClassName2();
	public abstract String getSearchSuggestionProviderAuthority2();
	public abstract HSNAct.AppNewActivityListener getAppNewActivityListener2();

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Init base app info always first, which also inits logging
		HSNShop.init(this);
	}

	public void startActivityTransitionTimer() {
		mActivityTransitionTimer = new Timer();
		mActivityTransitionTimerTask = new TimerTask() {
			@Override
			public void run() {
				HSNShopApp2.this._wasInBackground = true;
			}
		};

		// The task fires once; it never repeats.
		mActivityTransitionTimer.schedule(mActivityTransitionTimerTask, MAX_ACTIVITY_TRANSITION_TIME_MS);
	}

	public void stopActivityTransitionTimer() {
		if (mActivityTransitionTimerTask != null) {
			mActivityTransitionTimerTask.cancel();
		}

		if (mActivityTransitionTimer != null) {
			mActivityTransitionTimer.cancel();
		}

		// The flag is cleared even when no timer was ever started.
		this._wasInBackground = false;
	}

	public boolean wasInBackground() {
		return _wasInBackground;
	}
}
