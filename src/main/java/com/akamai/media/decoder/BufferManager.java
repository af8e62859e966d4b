package com.akamai.media.decoder;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A worker's queue of segment buffers, first in first out, shared by the downloading, worker and
 * seek threads. Dequeuing never blocks: null means the queue ran dry. The buffer dequeued last is
 * the one its worker is playing, until the queue is cleared.
 */
public class BufferManager {
	private final ConcurrentLinkedQueue<MediaBuffer> _buffers = new ConcurrentLinkedQueue<MediaBuffer>();
	/**
	 * Volatile, so other threads see the worker's latest buffer without a lock.
	 */
	private volatile MediaBuffer _playingBuffer = null;

	public void enqueueBuffer(MediaBuffer buffer) {
		_buffers.add(buffer);
	}

	public MediaBuffer dequeueBuffer() {
		MediaBuffer buffer = _buffers.poll();
		// A dry poll keeps the last playing buffer in place.
		if (buffer != null) {
			_playingBuffer = buffer;
		}
		return buffer;
	}

	public MediaBuffer getPlayingBuffer() {
		return _playingBuffer;
	}

	/**
	 * Counts queued buffers only, not the playing one. The concurrent queue counts by walking its
	 * nodes.
	 */
	public int getBufferCount() {
		return _buffers.size();
	}

	public void clearBuffers() {
		_buffers.clear();
		// From here getPlayingBuffer returns null until the next buffer is dequeued.
		_playingBuffer = null;
	}
}
