/*
 * The phone build's Application: it gives the shared library base its phone answers and a listener
 * that maps each screen role to an activity class. Those answers are the Phone device type, the
 * full-screen video player class name and the search suggestion authority. Roles with no phone
 * screen map to null. Both video roles pick a player from the video type carried in the launch
 * intent, so the same request can open different players. Crash reporting is set up by the ACRA
 * annotation to work in notification mode.
 */
package com.tormetia.android;

import android.content.Intent;

import com.tormetia.android.library.HSNShopApp2;
import com.tormetia.android.library.activities.phone.ProductZoomImageAct;
import com.tormetia.android.library.activities.phone.VideoActivity;
import com.tormetia.android.library.activities.phone.VideoFlashActivity;
import com.tormetia.android.library.activities.shared.BrandsListAct;
import com.tormetia.android.library.activities.shared.ContentPageActivity;
import com.tormetia.android.library.activities.shared.HomePageActivity;
import com.tormetia.android.library.activities.shared.PageLayoutActivity;
import com.tormetia.android.library.activities.shared.PageLayoutOrGridActivity;
import com.tormetia.android.library.activities.shared.WebViewAct;
import com.tormetia.android.library.activities.shared.products.SimpleProdViewAct;
import com.tormetia.android.library.enumerator.DeviceType;
import com.tormetia.android.library.enumerator.VideoType;
import com.tormetia.android.library.helpers.act.HSNAct;
import com.tormetia.android.library.intents.VideoIntentHelper;
import com.tormetia.android.providers.SearchSuggestionProvider;

import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA reports crashes through a status-bar notification; the notification and dialog texts come
 * from string resources, and the icons are platform drawables.
 */
@ReportsCrashes(formKey = "",
resNotifTickerText = R.string.crash_notif_ticker_text,
		resNotifTitle = R.string.crash_notif_title,
		resNotifText = R.string.crash_notif_text,
		resNotifIcon = android.R.drawable.stat_notify_error,
		mode = ReportingInteractionMode.NOTIFICATION,
		resDialogIcon = android.R.drawable.ic_dialog_info,
		resDialogTitle = R.string.crash_dialog_title,
		resDialogText = R.string.crash_dialog_text,
		resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
		resDialogOkToast = R.string.crash_dialog_ok_toast
)

public class HSNShopAppPhone extends HSNShopApp2 {

	/**
	 * HSNShop.getDeviceType casts the app to HSNShopApp2 and calls this method;
	 * BasePageLayoutFragement then uses the Phone result to resize bread box cells.
	 */
	@Override
	public DeviceType getDeviceType2() {
		return DeviceType.Phone;
	}

	@Override
	public String getFullScreenVideoActivtiyClassName2() {
		return VideoActivity.class.getName();
	}

	/**
	 * A new anonymous listener is built on each call; a null result means this build maps no
	 * activity to that role (program guide, guide detail, tablet watch, store department, variant
	 * link, image size, departments).
	 */
	@Override
	public HSNAct.AppNewActivityListener getAppNewActivityListener2() {
		return new HSNAct.AppNewActivityListener() {
			@Override
			public Class<?> getHomeAct() {
				return HomePageActivity.class;
			}
			@Override
			public Class<?> getPageLayoutAct() {
				return PageLayoutActivity.class;
			}
			@Override
			public Class<?> getProgramGuideAct() {
				return null;
			}
			@Override
			public Class<?> getProgGuideDetailAct() {
				return null;
			}
			// The store front reuses the same page layout screen as getPageLayoutAct.
			@Override
			public Class<?> getStoreFrontAct() {
				return PageLayoutActivity.class;
			}
			@Override
			public Class<?> getPdWebViewAct() {
				return WebViewAct.class;
			}
			// Both the video role and the product video role go through getProcessVideoClass, so
			// they always route alike.
			@Override
			public Class<?> getVideoAct(Intent intent) {
				return getProcessVideoClass(intent);
			}
			@Override
			public Class<?> getProdVideoAct(Intent intent) {
				return getProcessVideoClass(intent);
			}
			// The intent is ignored here, so every product view opens SimpleProdViewAct.
			@Override
			public Class<?> getProdsViewAct(Intent intent) {
				return SimpleProdViewAct.class;
			}
			@Override
			public Class<?> getTabletWatchAct() {
				return null;
			}
			@Override
			public Class<?> getStoreDepartmentAct() {
				return null;
			}
			@Override
			public Class<?> getProdZoomAct() {
				return ProductZoomImageAct.class;
			}
			@Override
			public Class<?> getPDVariantLinkAct() {
				return null;
			}
			@Override
			public Class<?> getChangeImageSizeAct() {
				return null;
			}
			@Override
			public Class<?> getBrandsAct() {
				return BrandsListAct.class;
			}
			@Override
			public Class<?> getDepartmentsAct() {
				return null;
			}
			@Override
			public Class<?> getPageLayoutOrGridActivity() {
				return PageLayoutOrGridActivity.class;
			}

			@Override
			public Class<?> getContentPageActivity() {
				return ContentPageActivity.class;
			}
		};
	}

	/**
	 * For example, an intent typed HSNLiveFlash yields VideoFlashActivity, while an intent of any
	 * other video type yields VideoActivity.
	 */
	private Class<?> getProcessVideoClass(Intent intent) {
		// flash live streams get their own player, everything else uses the app video player
		VideoIntentHelper vih = new VideoIntentHelper(intent);
		if (vih.getVideoType() == VideoType.HSNLiveFlash) {
			return VideoFlashActivity.class;
		} else {
			return VideoActivity.class;
		}
	}

	@Override
	public String getPGActivtiyClassName2() {
		return "";
	}

	/**
	 * Points the shared library at this app's own suggestion provider.
	 */
	@Override
	public String getSearchSuggestionProviderAuthority2() {
		return SearchSuggestionProvider.AUTHORITY;
	}
}
