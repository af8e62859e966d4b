package com.akamai.media.hls;

/**
 * Where a seek lands: the segment to play and its start offset. ignoredSegments counts the
 * in-flight segments dropped while waiting for it.
 */
public class SeekResult {
	/**
	 * SegmentUrl and Offset stay null and zero until the seek fills them.
	 */
	public String SegmentUrl;
	public int Offset;
	public int ignoredSegments = 0;
}
