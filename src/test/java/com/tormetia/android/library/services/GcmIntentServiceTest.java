package com.tormetia.android.library.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.tormetia.android.library.activities.phone.VideoActivity;
import com.tormetia.android.library.activities.shared.ContentPageActivity;
import com.tormetia.android.library.activities.shared.HomePageActivity;
import com.tormetia.android.library.activities.shared.PageLayoutOrGridActivity;
import com.tormetia.android.library.activities.shared.PushWebViewActivity;
import com.tormetia.android.library.activities.shared.SearchableAct;
import com.tormetia.android.library.activities.shared.WebViewAct;
import com.tormetia.android.library.enumerator.VideoType;
import com.tormetia.android.library.helpers.settings.HSNSettings;
import com.tormetia.android.library.intents.BaseIntentHelper;
import com.tormetia.android.library.intents.PageLayoutIntentHelper;
import com.tormetia.android.library.intents.VideoIntentHelper;
import com.tormetia.android.library.intents.WebViewIntentHelper;
import com.tormetia.android.library.R;
import com.tormetia.android.library.receivers.GcmBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The intent a PendingIntent opens; cancelled, so the next one with the same target is new. */
	private static Intent target(PendingIntent pendingIntent) {
		Intent intent = shadowOf(pendingIntent).getSavedIntent();
		// Without the cancel, a later PendingIntent for the same target would be this one, still
		// carrying its old extras.
		pendingIntent.cancel();
		return intent;
	}

	/**
	 * Runs one push through handlePushAction with message id m1 and a fixed send date, returning
	 * the intent it would open.
	 */
	private Intent push(String type, String url, String tm, String nv, String st) {
		return target(GcmIntentService.handlePushAction(app, type, url, tm, nv, st, "m1", "2026-12-01"));
	}

	@Test
	public void messageBecomesNotificationOpeningItsScreen() throws Exception {
		// Extras as a GCM message carries them: alert is the text, TY the type, UL the URL, _m the
		// message id and DT the send date.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("alert", "Today's special");
		message.putExtra("TY", "webview");
		message.putExtra("UL", "http://localhost/deal");
		message.putExtra("_m", "m42");
		message.putExtra("DT", "2026-12-01");
		new GcmBroadcastReceiver().onReceive(app, message);
		// The receiver only starts the service; nothing is handled until onHandleIntent is invoked
		// by hand below.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// The lock is taken when the receiver starts the service and held until the service
		// completes the intent.
		assertTrue(wakeLock.isHeld());

		GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
		// onHandleIntent is not public, hence the reflection.
		Method onHandleIntent = GcmIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(service, started);

		// Handling the intent must release the receiver's wake lock.
		assertFalse(wakeLock.isHeld());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
		assertEquals(R.drawable.hsn_logo, notification.getSmallIcon().getResId());
		assertEquals("HSN Push Notification", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Today's special", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		Intent opened = target(notification.contentIntent);
		assertEquals(PushWebViewActivity.class.getName(), opened.getComponent().getClassName());
		WebViewIntentHelper helper = new WebViewIntentHelper(opened);
		assertEquals("http://localhost/deal", helper.getUrl());
		assertTrue(helper.getIsPush());
		assertEquals("m42", helper.getPushMessageId());
		assertEquals("2026-12-01", helper.getPushSendDate());
	}

	@Test
	public void missingOrUnknownTypeOpensHome() throws Exception {
		GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
		Method onHandleIntent = GcmIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		// No TY extra at all: a notification is still posted and it opens the home page.
		Intent message = new Intent();
		message.putExtra("alert", "no type");
		onHandleIntent.invoke(service, message);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent opened = target(shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID).contentIntent);
		assertEquals(HomePageActivity.class.getName(), opened.getComponent().getClassName());

		// handlePushAction itself returns null for a type it does not route.
		assertNull(GcmIntentService.handlePushAction(app, "Coupon", null, null, null, null, "m1", "d"));
	}

	@Test
	public void eachTypeOpensItsScreen() {
		assertEquals(PushWebViewActivity.class.getName(), push("WebViewPopup", "http://x", null, null, null).getComponent().getClassName());
		// Search takes TM as the term, NV as the refinement and ST as the sort.
		Intent search = push("Search", null, "rings", "gold", "price-asc");
		assertEquals(SearchableAct.class.getName(), search.getComponent().getClassName());
		assertEquals("rings", search.getStringExtra("SearchTerm"));
		assertEquals("gold", search.getStringExtra("Refinement"));
		assertEquals("price-asc", search.getStringExtra("Sort"));
		Intent storeFront = push("StoreFront", null, null, "jewelry", null);
		assertEquals(PageLayoutOrGridActivity.class.getName(), storeFront.getComponent().getClassName());
		assertEquals("jewelry", new PageLayoutIntentHelper(storeFront).getRefinement());
		assertEquals(ContentPageActivity.class.getName(), push("ContentPage", null, null, "about", null).getComponent().getClassName());
		Intent video = push("LiveVideo", null, null, null, null);
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(VideoType.HSNLive, new VideoIntentHelper(video).getVideoType());
		// With no NV given, a LiveVideo push plays network 1.
		assertEquals("1", new VideoIntentHelper(video).getNetwork());
		Intent home = push("HomePage", null, null, null, null);
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(new BaseIntentHelper(home).getIsPush());
		assertEquals("m1", new BaseIntentHelper(home).getPushMessageId());
	}

	@Test
	public void fieldRules() {
		// an empty URL falls back to the home page
		assertEquals(HomePageActivity.class.getName(), push("WebView", "", null, null, null).getComponent().getClassName());
		assertEquals(HomePageActivity.class.getName(), push("WebViewPopup", null, null, null, null).getComponent().getClassName());
		// UL overrides TM; no term at all searches "none"; an unknown sort is the default
		assertEquals("bracelet", push("Search", "bracelet", "rings", null, null).getStringExtra("SearchTerm"));
		// A term of only spaces counts as no term.
		Intent bare = push("Search", null, " ", null, "sideways");
		assertEquals("none", bare.getStringExtra("SearchTerm"));
		assertEquals("bestmatch", bare.getStringExtra("Sort"));
		// the phone's program guide is the settings' web page, whatever the network
		Intent guide = push("ProgramGuide", null, null, "2", "10:00");
		assertEquals(WebViewAct.class.getName(), guide.getComponent().getClassName());
		assertEquals(HSNSettings.getProgramGuideUrl(), new WebViewIntentHelper(guide).getUrl());
		assertTrue(new BaseIntentHelper(guide).getIsPush());
		// a second push of a type, before the first was opened, opens its own content
		GcmIntentService.handlePushAction(app, "Search", null, "rings", null, null, "m1", "d");
		assertEquals("pearls", push("Search", null, "pearls", null, null).getStringExtra("SearchTerm"));
		GcmIntentService.handlePushAction(app, "ProgramGuide", null, null, null, null, "m1", "d");
		// Same type with another message id: the newer id must win.
		assertEquals("m2", new BaseIntentHelper(target(GcmIntentService.handlePushAction(app, "ProgramGuide", null, null, null, null, "m2", "d")))
				.getPushMessageId());
	}
}
