package com.akamai.media.hls;

import java.util.Date;

/**
 * A playing position in the DVR window, in seconds, and the wall-clock date its caller sets.
 */
public class PositionResult {
	private int mPositionInDVR;
	private Date mPositionAsDate;

	/**
	 * Zero until setPositionInDVR is called.
	 */
	public int getPositionInDVR() {
		return mPositionInDVR;
	}

	public void setPositionInDVR(int positionInDVR) {
		mPositionInDVR = positionInDVR;
	}

	public void setPositionAsDate(Date positionAsDate) {
		mPositionAsDate = positionAsDate;
	}
}
