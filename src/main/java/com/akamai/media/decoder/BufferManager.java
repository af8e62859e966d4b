package com.akamai.media.decoder;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A worker's queue of segment buffers, first in first out, shared by the downloading, worker and
 * seek threads. Dequeuing never blocks: null means the queue ran dry. The buffer dequeued last is
 * the one its worker is playing, until the queue is cleared.
 */
public class BufferManager {
	private final ConcurrentLinkedQueue<MediaBuffer> mBuffers = new ConcurrentLinkedQueue<MediaBuffer>();
	private volatile MediaBuffer mPlayingBuffer = null;

	public void enqueueBuffer(MediaBuffer buffer) {
		mBuffers.add(buffer);
	}

	public MediaBuffer dequeueBuffer() {
		MediaBuffer buffer = mBuffers.poll();
		if (buffer != null) {
			mPlayingBuffer = buffer;
		}
		return buffer;
	}

	public MediaBuffer getPlayingBuffer() {
		return mPlayingBuffer;
	}

	public int getBufferCount() {
		return mBuffers.size();
	}

	public void clearBuffers() {
		mBuffers.clear();
		mPlayingBuffer = null;
	}
}
