/*
 * Pairs a key byte array with an initialization vector and keeps both arrays as passed in.
 */
package com.akamai.media.hls;

public class KeyInfo 
{
	private byte[] mKeyData;
	private byte[] mInitVector;

	public KeyInfo(byte[] key, byte[] iv)
	{
		mKeyData = key;
		mInitVector = iv;
	}
	
	byte[] getKeyData()
	{
		return mKeyData;
	}
	
	byte[] getIV()
	{
		return mInitVector;
	}
}
