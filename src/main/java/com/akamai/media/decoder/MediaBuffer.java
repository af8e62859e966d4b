/*
 * The constructor sets every field and the class has only getters, so the payload, segment details
 * and flags stay as the producer gave them.
 */
package com.akamai.media.decoder;

/*
 * = Wraps input media data with the respective necessary information =
 * 
 */
public class MediaBuffer 
{
	/**
	 * Codes for the type argument and getType(); nothing here checks that a type is one of them.
	 */
	public static int MEDIA_BUFFER_TYPE_AUDIO_VIDEO = 0;
	public static int MEDIA_BUFFER_TYPE_VIDEO = 1;
	public static int MEDIA_BUFFER_TYPE_AUDIO = 2;
	public static int MEDIA_BUFFER_TYPE_DATA = 3;
	
	/**
	 * Holds the caller's array itself, not a copy, so later writes to it show through getData().
	 */
	private byte[]		_data;
	private String		_segmentUrl;
	private boolean		_discontinuity;
	private boolean		_formatChange;
	private boolean		_lastSegment;
	private int			_type;
	private int			_segmentPosition;
	private int			_bitrateIndex;
	
	public byte[] getData() {
		return _data;
	}
	
	public String getSegmentUrl() {
		return _segmentUrl;
	}
	
	public boolean isDiscontinuity() {
		return _discontinuity;
	}
	
	public boolean isFormatChange() {
		return _formatChange;
	}
	
	public boolean isLastSegment() {
		return _lastSegment;
	}
	
	public int getType() {
		return _type;
	}
	
	public int getSegmentPosition() {
		return _segmentPosition;
	}
	
	public int getBitrateIndex() {
		return _bitrateIndex;
	}
	
	/**
	 * Arguments are stored unchecked; null data or an unknown type passes through.
	 */
	public MediaBuffer(byte[] data, String segmentUrl, boolean discontinuity, boolean formatChange, boolean lastSegment, int type, int segmentPosition, int bitrateIndex) {
		this._data = data;
		this._segmentUrl = segmentUrl;
		this._discontinuity = discontinuity;
		this._formatChange = formatChange;
		this._lastSegment = lastSegment;
		this._type = type;
		this._segmentPosition = segmentPosition;
		this._bitrateIndex = bitrateIndex;
	}
}
