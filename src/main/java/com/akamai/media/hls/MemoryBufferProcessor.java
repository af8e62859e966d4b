/*
 * Callback contract through which the HLS download code hands over segment data, asks for queue
 * and bandwidth state, and reports error codes.
 */
package com.akamai.media.hls;

public interface MemoryBufferProcessor 
{
	public boolean processBuffer(String originUrl, byte[] buffer, int length, boolean primaryStream, boolean isAlternatePlayback, int action);	
	public boolean forceBufferProcessing();
	public int getBuffersInQueue();
	public int getBandwidth();
	public void setLastErrorCode(int type, int httpCode);
	public int getNetsessionMode();
}
