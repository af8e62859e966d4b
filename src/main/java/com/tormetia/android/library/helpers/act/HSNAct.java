package com.tormetia.android.library.helpers.act;

import android.content.Intent;

import com.tormetia.android.library.HSNShopApp2;
import com.tormetia.android.library.helpers.base.HSNBase;

/**
 * Hands the shared library the running app's activities, so it can open screens it does not know.
 */
public class HSNAct {

	public interface AppNewActivityListener {
		Class<?> getHomeAct();
		Class<?> getPageLayoutAct();
		Class<?> getProgramGuideAct();
		Class<?> getProgGuideDetailAct();
		Class<?> getStoreFrontAct();
		Class<?> getPdWebViewAct();
		/**
		 * Unlike the rest, these take the launching intent, so the app can choose by its contents.
		 */
		Class<?> getVideoAct(Intent intent);
		Class<?> getProdVideoAct(Intent intent);
		Class<?> getProdsViewAct(Intent intent);
		Class<?> getTabletWatchAct();
		Class<?> getStoreDepartmentAct();
		Class<?> getProdZoomAct();
		Class<?> getPDVariantLinkAct();
		Class<?> getChangeImageSizeAct();
		Class<?> getBrandsAct();
		Class<?> getDepartmentsAct();
		Class<?> getPageLayoutOrGridActivity();
		Class<?> getContentPageActivity();
	}

	private static HSNShopApp2 getShopApp() {
		// Fails unless HSNBase holds an HSNShopApp2. Before init the app is null, and the calls
		// below throw NullPointerException.
		return (HSNShopApp2) HSNBase.getApp();
	}

	public static AppNewActivityListener getAppNewActivityListener() {
		return getShopApp().getAppNewActivityListener2();
	}

	public static String getPGActivtiyClassName() {
		return getShopApp().getPGActivtiyClassName2();
	}

	public static String getFullScreenVideoActivtiyClassName() {
		return getShopApp().getFullScreenVideoActivtiyClassName2();
	}
}
