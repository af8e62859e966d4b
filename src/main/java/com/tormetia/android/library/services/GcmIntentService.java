package com.tormetia.android.library.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tormetia.android.library.HSNShop;
import com.tormetia.android.library.R;
import com.tormetia.android.library.activities.shared.PushWebViewActivity;
import com.tormetia.android.library.activities.shared.SearchableAct;
import com.tormetia.android.library.activities.shared.WebViewAct;
import com.tormetia.android.library.enumerator.ProductViewType;
import com.tormetia.android.library.enumerator.PushMessageType;
import com.tormetia.android.library.enumerator.SortType;
import com.tormetia.android.library.helpers.IntentHlpr;
import com.tormetia.android.library.helpers.act.HSNAct;
import com.tormetia.android.library.helpers.api.GenHlpr;
import com.tormetia.android.library.helpers.log.HSNLog;
import com.tormetia.android.library.helpers.prefs.HSNPrefsVideo;
import com.tormetia.android.library.intents.BaseIntentHelper;
import com.tormetia.android.library.intents.PageLayoutIntentHelper;
import com.tormetia.android.library.intents.ProgramGuideIntentHelper;
import com.tormetia.android.library.intents.RefinementIntentHelper;
import com.tormetia.android.library.intents.VideoIntentHelper;
import com.tormetia.android.library.intents.WebViewIntentHelper;
import com.tormetia.android.library.receivers.GcmBroadcastReceiver;

public class GcmIntentService extends IntentService {

	private static final String LOG_TAG = "GcmIntentService";
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		String action = intent.getAction();
		HSNLog.logDebugMessage2(LOG_TAG, "Action... " + action);

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);


		// Only a non-empty bundle is processed. An empty one still reaches the wake-lock release
		// below.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				HSNLog.logDebugMessage2(LOG_TAG, "Bundle... " + extras);

				String message = null;
				PendingIntent pushAction = null;

				// Try and handle the push message.  Catching all exceptions so there's no reason that
				// the app should crash because of bad data.
				try {
					message = extras.getString("alert");
					String pushType = extras.getString("TY");		// Tells the app which action should be performed
					String url = extras.getString("UL");			// URL or search term
					String tm  = extras.getString("TM");			// Search term
					String nv  = extras.getString("NV");			// Refinement or network
					String st  = extras.getString("ST");			// Sort type or start time
					String messageId  = extras.getString("_m");		// Id of the push message
					String sendDate  = extras.getString("DT");		// Date the push was sent

					// The fields are read as strings. Their meaning depends on TY: UL is a URL or
					// a search term, and ST is a sort type or a start time.
					pushAction = GcmIntentService.handlePushAction(this, pushType, url, tm, nv, st, messageId, sendDate);

				} catch (Exception x) {
					HSNLog.logErrorMessage2(LOG_TAG, x);
				}

				HSNLog.logDebugMessage2(LOG_TAG, "Message... " + message);
				HSNLog.logDebugMessage2(LOG_TAG, "Completed work @ " + SystemClock.elapsedRealtime());

				// Post notification of received message.
				sendNotification(message,pushAction);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String msg,PendingIntent pendingIntent) {
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		// This gives us whatever was passed to us, or simply takes us to the Home screen
		if (pendingIntent == null) {
			// This is the fallback when no action could be built, because the type was unknown or
			// null, or parsing threw. It carries no push message id or send date.
			pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, HSNAct.getAppNewActivityListener().getHomeAct()), 0);
		}

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.hsn_logo)
				.setContentTitle("HSN Push Notification")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setAutoCancel(true)
				.setContentText(msg);
		mBuilder.setContentIntent(pendingIntent);
		// The id is fixed, so each new push replaces the notification already shown rather than
		// adding another.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Given a push action type, builds the appropriate PendingIntent (filtered by the action type)
	 *
	 * @param ctx Context
	 * @param pushType The push type
	 * @param url Used when action type is a web view, web view popup or search
	 * @param tm Used when action type is "Search"
	 * @param nv Used when action type is "Search", "Storefront", "Content Page" or "Program Guide"
	 * @param st Used when action type is "Search" or "Program Guide"
	 * @param messageId From the push message
	 * @param sendDate From the push message
	 * @return PendingIntent for the action, or null for an unhandled type
	 */
	public static PendingIntent handlePushAction(Context ctx, String pushType, String url, String tm, String nv, String st, String messageId, String sendDate)
	{
		PendingIntent pendingIntent = null;

		HSNLog.logDebugMessage2(LOG_TAG, "PushType... " + pushType.trim().toLowerCase());

		// A null pushType throws here on trim(). The caller catches every exception, so pushAction
		// stays null and sendNotification falls back to the home screen. A type not listed in the
		// switch also returns null and gets the same fallback.
		switch(PushMessageType.fromString(pushType.trim()))
		{
		case WebView:
			// An empty url opens the home page instead of a blank web view.
			if (GenHlpr.isStringEmpty(url))
			{
				pendingIntent = getHomePagePendingIntent(ctx, messageId,sendDate);
			}
			else
			{
				pendingIntent = getWebViewPendingIntent(ctx, messageId, url, sendDate);
			}
			break;

		case Search:
			pendingIntent = getSearchPendingIntent(ctx, messageId, st, tm, nv, url, sendDate);
			break;

		case StoreFront:
			pendingIntent = getStorefrontPendingIntent(ctx, messageId, nv, sendDate);
			break;

		case WebViewPopup:
			// An empty url falls back to the home page, the same as for WebView.
			if (GenHlpr.isStringEmpty(url))
			{
				pendingIntent = getHomePagePendingIntent(ctx, messageId, sendDate);
			}
			else
			{
				pendingIntent = getWebViewPopupIntent(ctx, messageId, url, sendDate);
			}
			break;

		case ContentPage:
			pendingIntent = getContentPagePendingIntent(ctx, messageId, nv, sendDate);
			break;

		case ProgramGuide:
			pendingIntent = getProgramGuidePendingIntent(ctx, messageId, st, nv, sendDate);
			break;

		case LiveVideo:
			pendingIntent = getLiveVideoPendingIntent(ctx, messageId, nv, sendDate);
			break;

		case HomePage:
			pendingIntent = getHomePagePendingIntent(ctx, messageId, sendDate);
			break;

		}

		return pendingIntent;
	}

	/**
	 * Creates a PendingIntent to take you to
	 * the home page
	 *
	 * @param ctx Context
	 * @param messageId Id of push message
	 * @param sendDate Date the push was sent
	 * @return PendingIntent to the home page
	 */
	public static PendingIntent getHomePagePendingIntent(Context ctx, String messageId, String sendDate)
	{
		// Always use the root intent when handling a notification
	    Intent stack = IntentHlpr.getBaseIntent(true,messageId,sendDate);

	    // The home activity comes from the app's listener, so each app built on this library picks
	    // its own home screen.
	    stack.setClass(ctx, HSNAct.getAppNewActivityListener().getHomeAct());

	    // Every builder here uses request code 0. Android treats PendingIntents with the same
	    // component and request code as the same one, whatever their extras, so FLAG_CANCEL_CURRENT
	    // replaces an earlier push's one. FLAG_ONE_SHOT also lets the intent fire only once.
	    return PendingIntent.getActivity(ctx, 0, stack, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Creates a PendingIntent to launch a webview with an associated
	 * push message
	 *
	 * @param ctx Context
	 * @param messageId Id of push message
	 * @param url The URL to load
	 * @param sendDate Date the push was sent
	 * @return PendingIntent to the push web view
	 */
	public static PendingIntent getWebViewPendingIntent(Context ctx, String messageId, String url, String sendDate)
	{
		Intent pushWebView = IntentHlpr.getWebViewIntent(url,false);
		WebViewIntentHelper pushWebViewHelper = new WebViewIntentHelper(pushWebView);

		pushWebViewHelper.setPushMessageId(messageId);
		pushWebViewHelper.setPushSendDate(sendDate);
		pushWebViewHelper.setIsPush(true);

		// The target class is set after the helper fills the intent, which replaces whatever
		// component getWebViewIntent may have set.
		pushWebView.setClass(ctx, PushWebViewActivity.class);
		return PendingIntent.getActivity(ctx, 0, pushWebView, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Creates a PendingIntent to launch a popup webview with an associated
	 * push message
	 *
	 * @param ctx Context
	 * @param messageId Id of push message
	 * @param url The URL to load
	 * @param sendDate Date the push was sent
	 * @return PendingIntent to the push web view popup
	 */
	public static PendingIntent getWebViewPopupIntent(Context ctx, String messageId, String url, String sendDate)
	{
		// The only difference from getWebViewPendingIntent is the true flag passed here.
		Intent pushWebView = IntentHlpr.getWebViewIntent(url,true);
		WebViewIntentHelper pushWebViewHelper = new WebViewIntentHelper(pushWebView);

		pushWebViewHelper.setIsPush(true);
		pushWebViewHelper.setPushMessageId(messageId);
		pushWebViewHelper.setPushSendDate(sendDate);

		pushWebView.setClass(ctx, PushWebViewActivity.class);
		return PendingIntent.getActivity(ctx, 0, pushWebView, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Creates a PendingIntent to launch a program guide with an associated
	 * push message
	 *
	 * @param ctx Context
	 * @param messageId Id of push message
	 * @param st The start time of the program guide
	 * @param nv The network of the program guide (only useful for tablets)
	 * @param sendDate Date the push was sent
	 * @return PendingIntent to the program guide, or null for other device types
	 */
	public static PendingIntent getProgramGuidePendingIntent(Context ctx, String messageId, String st, String nv, String sendDate)
	{
		PendingIntent pendingIntent = null;
		Intent pgIntent;
        // Only Phone and Tablet are handled. Any other device type returns null, and
        // sendNotification then opens the home screen.
        switch(HSNShop.getDeviceType()) {
            case Phone:
                pgIntent = IntentHlpr.getProgramGuideWebViewIntent();
				// On phones, st and nv are not used. Only the push markers are attached.
				BaseIntentHelper helper = new BaseIntentHelper(pgIntent);
				helper.setIsPush(true);
				helper.setPushMessageId(messageId);
				helper.setPushSendDate(sendDate);

                pgIntent.setClass(ctx, WebViewAct.class);
                // An earlier push's PendingIntent is replaced, so this message id is the one sent.
                pendingIntent = PendingIntent.getActivity(ctx, 0, pgIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case Tablet:
				try {
					// The program guide activity is looked up by name at run time. If that name
					// does not resolve, the catch below sends the user home instead of leaving the
					// notification without an action.
					pgIntent = new Intent(ctx, Class.forName(HSNAct.getPGActivtiyClassName()));
					ProgramGuideIntentHelper programGuideIntentHelper = new ProgramGuideIntentHelper(pgIntent);

					// The start time is set only when st is non-empty. Otherwise the helper keeps
					// its own default.
					if (st != null && !GenHlpr.isStringEmpty(st)) {
						programGuideIntentHelper.setStringStartTime(st);
					}
					String network = "1";
					// Only an nv of exactly "2" selects network "4". Null, empty or any other
					// value selects "1".
					if (nv != null && !GenHlpr.isStringEmpty(nv) && nv.equals("2")) {
						network = "4";
					}
					programGuideIntentHelper.setNetwork(network);

					programGuideIntentHelper.setIsPush(true);
					programGuideIntentHelper.setPushMessageId(messageId);
					programGuideIntentHelper.setPushSendDate(sendDate);

					pendingIntent = PendingIntent.getActivity(ctx, 0, pgIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					// The break sits inside the try, so when the class lookup fails the catch runs
					// and control falls out of the switch with the home-page intent.
					break;
				} catch (ClassNotFoundException e) {
					HSNLog.logErrorMessage2(LOG_TAG, e);

					// Go to home as a default action
					pendingIntent =  GcmIntentService.getHomePagePendingIntent(ctx,messageId,sendDate);
				}
        }

		return pendingIntent;
	}

    /**
     * The pending intent that performs a search.
     *
     * @param st Will be used for sort.
     * @param tm Will be used as the search term.
     * @param nv Will be used for refinement.
     * @param url Overrides the search term when present.
     * @param sendDate Date the push was sent
	 * @return The pending intent.
     */
	public static PendingIntent getSearchPendingIntent(Context ctx, String messageId, String st, String tm, String nv, String url, String sendDate)
    {
		// Set defaults
		String refinements = "";
		SortType sort = SortType.getDefault();
		// If neither tm nor url supplies a term, the search runs with the literal term "none".
		String searchTerm = "none";

        Intent refinementIntent = new Intent();
		RefinementIntentHelper pushRefinementIntentHelper = new RefinementIntentHelper(refinementIntent);
		pushRefinementIntentHelper.setIsPopup(false);

		// Sort type
		if (st != null && !st.equalsIgnoreCase("")) {
			sort = SortType.fromSort(st);
		}

		// Search term
		if (tm != null && tm.trim().length() > 0) {
			searchTerm = tm;
		}

		// Refinement
		if (nv != null && nv.trim().length() > 0) {
			refinements = nv;
		}

		pushRefinementIntentHelper.setSort(sort);
		pushRefinementIntentHelper.setSearchTerm(searchTerm);
		pushRefinementIntentHelper.setRefinement(refinements);

		// A search term in the UL field overrides the TM field
		if (url != null && !url.equalsIgnoreCase("")) {
			pushRefinementIntentHelper.setSearchTerm(url);
		}

		pushRefinementIntentHelper.setIsPush(true);
		pushRefinementIntentHelper.setPushSendDate(sendDate);
		pushRefinementIntentHelper.setPushMessageId(messageId);
        refinementIntent.setClass(ctx, SearchableAct.class);

        return PendingIntent.getActivity(ctx, 0, refinementIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * The pending intent that displays a storefront page.
     *
     * @param nv Will be used for refinement.
     * @param sendDate Date the push was sent
	 * @return The pending intent.
     */
	public static PendingIntent getStorefrontPendingIntent(Context ctx, String messageId, String nv, String sendDate)
    {
        Intent pageLayoutIntent = new Intent();
		PageLayoutIntentHelper pageLayoutIntentHelp = new PageLayoutIntentHelper(pageLayoutIntent);

		// nv is passed as-is, so null or empty reaches the helper unchanged.
		pageLayoutIntentHelp.setRefinement(nv);
		pageLayoutIntentHelp.setProductView(ProductViewType.List);
		pageLayoutIntentHelp.setSort(SortType.getDefault());
		pageLayoutIntentHelp.setIsPush(true);
		pageLayoutIntentHelp.setPushSendDate(sendDate);
		pageLayoutIntentHelp.setPushMessageId(messageId);

        // The activity class comes from the app's listener. Storefront and content pages build the
        // same extras and differ only in this target.
        pageLayoutIntent.setClass(ctx, HSNAct.getAppNewActivityListener().getPageLayoutOrGridActivity());

        return PendingIntent.getActivity(ctx, 0, pageLayoutIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * The pending intent that displays a content page.
     *
     * @param nv Will be used for refinement.
     * @param sendDate Date the push was sent
	 * @return The pending intent.
     */
	public static PendingIntent getContentPagePendingIntent(Context ctx, String messageId, String nv, String sendDate)
    {
        Intent contentPageIntent = new Intent();
		PageLayoutIntentHelper pageLayoutIntentHelp = new PageLayoutIntentHelper(contentPageIntent);

		pageLayoutIntentHelp.setRefinement(nv);
		pageLayoutIntentHelp.setProductView(ProductViewType.List);
		pageLayoutIntentHelp.setSort(SortType.getDefault());
		pageLayoutIntentHelp.setIsPush(true);
		pageLayoutIntentHelp.setPushSendDate(sendDate);
		pageLayoutIntentHelp.setPushMessageId(messageId);

		contentPageIntent.setClass(ctx, HSNAct.getAppNewActivityListener().getContentPageActivity());

        return PendingIntent.getActivity(ctx, 0, contentPageIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * The pending intent that plays the live video full screen.
     *
     * @param sendDate Date the push was sent
	 * @return The pending intent.
     */
	public static PendingIntent getLiveVideoPendingIntent(Context ctx, String messageId, String nv, String sendDate)
    {
		PendingIntent pendingIntent;
		Intent videoIntent;

		try {
			// The activity is resolved by name at run time. A ClassNotFoundException falls back to
			// the home-page intent.
			videoIntent = new Intent(ctx, Class.forName(HSNAct.getFullScreenVideoActivtiyClassName()));
			VideoIntentHelper videoIntentHelper = new VideoIntentHelper(videoIntent);
			HSNPrefsVideo.UserVideoPrefs videoPrefs = HSNPrefsVideo.getUserVideoPrefs();

			videoIntentHelper.setIsPush(true);
			videoIntentHelper.setPushSendDate(sendDate);
			videoIntentHelper.setPushMessageId(messageId);
			// The live video type is fixed at "1". The nv argument is not read.
			videoIntentHelper.setLiveVideoType("1",videoPrefs);

			// FLAG_CANCEL_CURRENT replaces any matching live-video PendingIntent. Without it, the
			// earlier one's extras, such as message id and send date, would be reused, because
			// Intent equality ignores extras.
			pendingIntent = PendingIntent.getActivity(ctx, 0, videoIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		} catch (ClassNotFoundException e) {
			HSNLog.logErrorMessage2(LOG_TAG, e);

			// Go to home as a default action
			pendingIntent =  GcmIntentService.getHomePagePendingIntent(ctx,messageId,sendDate);
		}

        return pendingIntent;
    }
}
