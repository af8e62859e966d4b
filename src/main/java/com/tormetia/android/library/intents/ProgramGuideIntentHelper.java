package com.tormetia.android.library.intents;

import android.content.Intent;

public class ProgramGuideIntentHelper extends BaseIntentHelper {
	private static final String START_TIME = "StartTime";
	private static final String NETWORK = "Network";

	public ProgramGuideIntentHelper(Intent intent) {
		super(intent);
	}

	public void setStringStartTime(String startTime) {
		intent.putExtra(START_TIME, startTime);
	}

	public void setNetwork(String network) {
		intent.putExtra(NETWORK, network);
	}
}
