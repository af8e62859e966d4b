/*
 * Keeps a short sliding window of throughput samples in bits per millisecond and averages them
 * into a bits-per-second estimate; each method locks the sample list, so samples may be added on
 * one thread while another thread reads them.
 */
package com.akamai.media.hls;

import java.util.LinkedList;

public class BandwidthManager 
{
	private static final int MAX_MEASURES = 5;
	
	private LinkedList<Integer> mBandwidthMeasures = new LinkedList<Integer>();
	
	public void addMeasurement(int bits_per_millisecond)
	{
		synchronized (mBandwidthMeasures) 
		{
			mBandwidthMeasures.add(bits_per_millisecond);
			// The oldest sample is removed once the size reaches five after adding, so at most
			// four samples are kept.
			if (mBandwidthMeasures.size()>=MAX_MEASURES)
				mBandwidthMeasures.remove(0);		
		}
	}
	
	public int getEstimatedBandwidth()
	{
		int res = 0;

		synchronized (mBandwidthMeasures) 
		{
			for(int i=0;i<mBandwidthMeasures.size();i++)
				res += mBandwidthMeasures.get(i);
			// With no measure yet, or after reset, the estimate is 0.
			if (mBandwidthMeasures.size() > 0)
				res /= mBandwidthMeasures.size();
			// Integer average times 1000: samples 3 and 6 average to 4, which gives 4000.
			return res*1000;
		}
	}
	
	public void reset()
	{
		synchronized (mBandwidthMeasures) 
		{
			mBandwidthMeasures.clear();
		}
	}
}
