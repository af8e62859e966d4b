package com.akamai.media.hls;

/**
 * The segment being played: its URL and the offset into it.
 */
public class PlayingSegmentInfo {
	/**
	 * A mutable holder: readers see whatever was last written to either field.
	 */
	public String path;
	public int offset;
}
