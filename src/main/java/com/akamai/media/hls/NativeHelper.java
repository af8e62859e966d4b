/*
 * Loads the native player library when constructed and declares its native functions. A failed
 * load is only printed, so a later call to any of these methods then fails with
 * UnsatisfiedLinkError.
 */
package com.akamai.media.hls;

public class NativeHelper
{
	public NativeHelper()
	{
		try
		{
			System.loadLibrary("android_playerV4");
		} 
		catch (UnsatisfiedLinkError exc) 
		{
			exc.printStackTrace();
		}
	}

	public native int startServer(int port, long tcpBufferSize);
	public native int stopServer();
	public native int processSegment(String rawUrl, byte[] data, boolean firstDiscontinuity);
	public native void forcePause();
	public native void forceResume();
	public native void setLogPath(String sPath);
	public native long getLastPTS();
	public native int getBuffersInQueue();
	public native int getCurrentPosition(PlayingSegmentInfo segmentInfo);
	public native boolean isPlaybackFinished();
}
