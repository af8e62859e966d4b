package com.tormetia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tormetia.android.library.HSNShop;
import com.tormetia.android.library.activities.phone.VideoActivity;
import com.tormetia.android.library.activities.phone.VideoFlashActivity;
import com.tormetia.android.library.activities.shared.HomePageActivity;
import com.tormetia.android.library.activities.shared.PageLayoutOrGridActivity;
import com.tormetia.android.library.enumerator.DeviceType;
import com.tormetia.android.library.helpers.act.HSNAct;
import com.tormetia.android.library.helpers.prefs.HSNPrefsVideo;
import com.tormetia.android.library.helpers.screen.HSNScreen;
import com.tormetia.android.library.intents.VideoIntentHelper;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.CookieHandler;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void appStartsWithInitDoneAndRoutesScreens() {
		// The cast fails unless Robolectric's application is an HSNShopAppPhone.
		HSNShopAppPhone app = (HSNShopAppPhone) RuntimeEnvironment.getApplication();
		assertSame(app, HSNShop.getApp());
		assertNotNull(ACRA.getErrorReporter());
		assertNotNull(CookieHandler.getDefault());
		assertTrue(HSNScreen.getUsableDisplayWidth2() > 0);
		assertTrue(HSNShop.getReviewPromptAtStart());
		assertEquals(DeviceType.Phone, HSNShop.getDeviceType());

		HSNAct.AppNewActivityListener listener = HSNAct.getAppNewActivityListener();
		assertEquals(HomePageActivity.class, listener.getHomeAct());
		assertEquals(PageLayoutOrGridActivity.class, listener.getPageLayoutOrGridActivity());
		assertEquals(VideoActivity.class.getName(), HSNAct.getFullScreenVideoActivtiyClassName());
		assertEquals("", HSNAct.getPGActivtiyClassName());

		Intent flash = new Intent();
		new VideoIntentHelper(flash).setLiveVideoType("1", HSNPrefsVideo.UserVideoPrefs.Flash);
		assertEquals(VideoFlashActivity.class, listener.getVideoAct(flash));
		Intent live = new Intent();
		new VideoIntentHelper(live).setLiveVideoType("1", HSNPrefsVideo.UserVideoPrefs.Native);
		assertEquals(VideoActivity.class, listener.getProdVideoAct(live));
		// An intent with no live video type set falls back to VideoActivity.
		assertEquals(VideoActivity.class, listener.getVideoAct(new Intent()));
	}

	@Test
	public void backgroundFlagFollowsPauseResumeAndTimer() throws Exception {
		HSNShopAppPhone app = (HSNShopAppPhone) RuntimeEnvironment.getApplication();
		// Before any activity has resumed, the app counts as in the background.
		assertTrue(app.wasInBackground());
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
		assertFalse(app.wasInBackground());
		home.pause();
		// A pause alone does not set the flag; only the transition timer that follows does.
		assertFalse(app.wasInBackground());
		home.resume();
		assertFalse(app.wasInBackground());
		home.pause();
		// the transition timer is a java.util.Timer on real time
		Thread.sleep(10500);
		assertTrue(app.wasInBackground());
		// Runs whatever was posted to the main looper meanwhile, before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
