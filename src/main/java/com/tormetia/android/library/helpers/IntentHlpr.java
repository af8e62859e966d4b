package com.tormetia.android.library.helpers;

import android.content.Intent;

import com.tormetia.android.library.helpers.act.HSNAct;
import com.tormetia.android.library.helpers.base.HSNBase;
import com.tormetia.android.library.helpers.settings.HSNSettings;
import com.tormetia.android.library.intents.BaseIntentHelper;
import com.tormetia.android.library.intents.WebViewIntentHelper;

public class IntentHlpr {

	/** An intent carrying the push markers; a root intent clears the task back to its target. */
	public static Intent getBaseIntent(boolean root, String messageId, String sendDate) {
		// The intent has no target yet; the caller sets its component.
		Intent intent = new Intent();
		if (root) {
			// With both flags, an existing instance of the target closes the screens above it
			// instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		BaseIntentHelper helper = new BaseIntentHelper(intent);
		helper.setIsPush(true);
		helper.setPushMessageId(messageId);
		helper.setPushSendDate(sendDate);
		return intent;
	}

	public static Intent getWebViewIntent(String url, boolean isPopup) {
		// The screen class comes from the running app, so the app's own web view screen opens.
		Intent intent = new Intent(HSNBase.getApp(), HSNAct.getAppNewActivityListener().getPdWebViewAct());
		WebViewIntentHelper helper = new WebViewIntentHelper(intent);
		helper.setUrl(url);
		helper.setIsPopup(isPopup);
		return intent;
	}

	public static Intent getProgramGuideWebViewIntent() {
		return getWebViewIntent(HSNSettings.getProgramGuideUrl(), false);
	}
}
