package com.tormetia.android.library.intents;

import android.content.Intent;

/**
 * Reads and writes a screen's intent extras; the push markers sit under the same keys for every
 * screen.
 */
public class BaseIntentHelper {
	private static final String IS_PUSH = "IsPush";
	private static final String PUSH_MESSAGE_ID = "PushMessageId";
	private static final String PUSH_SEND_DATE = "PushSendDate";

	protected final Intent intent;

	public BaseIntentHelper(Intent intent) {
		this.intent = intent;
	}

	public boolean getIsPush() {
		return intent.getBooleanExtra(IS_PUSH, false);
	}

	public void setIsPush(boolean isPush) {
		intent.putExtra(IS_PUSH, isPush);
	}

	public String getPushMessageId() {
		return intent.getStringExtra(PUSH_MESSAGE_ID);
	}

	public void setPushMessageId(String messageId) {
		intent.putExtra(PUSH_MESSAGE_ID, messageId);
	}

	public String getPushSendDate() {
		return intent.getStringExtra(PUSH_SEND_DATE);
	}

	public void setPushSendDate(String sendDate) {
		intent.putExtra(PUSH_SEND_DATE, sendDate);
	}
}
