package com.akamai.media.decoder;

/*
 * = Interface to be implemented by any class that buffers data for the media engine =
 * 
 */
public interface IMediaEngineWorker {

	/**
	 * Exactly which worker is master is decided by implementations.
	 */
	public abstract boolean isMaster();

	public abstract void doWork() throws Exception;

	public abstract BufferManager getBufferManager();

	public abstract boolean isFinished();

	public abstract boolean isRebuffering();
	
	public abstract int getBufferType();
	
	public abstract void reset();

}
