package com.akamai.media;

/**
 * Receives each segment the player gets (event 1, with its data) and the progress through the
 * segment being played (event 2, with the milliseconds into it).
 */
public interface ISegmentInfoListener {
	public boolean onPlayerExtendedEvent(int eventType, String url, byte[] data);

	/**
	 * Only the last parameter's type tells this from the data overload, so a null argument needs a
	 * cast.
	 */
	public boolean onPlayerExtendedEvent(int eventType, String url, int offset);
}
