/*
 * Decodes the video track of queued segments straight to the Surface and times each frame against
 * the engine's master clock. When no segment is active, doWork takes the next one. A segment that
 * simply continues the stream reuses the decoder; otherwise the track is selected again and the
 * decoder rebuilt. Each call feeds at most one sample and handles at most one output, sleeping
 * before release so the frame lines up with the clock, or dropping it. A segment without video is
 * dropped and marks the worker, so that it stops reporting rebuffering until video returns.
 */
package com.akamai.media.decoder;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import lombok.SneakyThrows;

public class MediaEngineVideoWorker implements IMediaEngineWorker {
	//////////////////////////////////////////////////////////////////////////////
	// constants
	//////////////////////////////////////////////////////////////////////////////
	private static final int _bufferType = MediaBuffer.MEDIA_BUFFER_TYPE_VIDEO;
	//////////////////////////////////////////////////////////////////////////////
	// vars
	//////////////////////////////////////////////////////////////////////////////
	private String TAG = "MediaEngineVideoWorker";
	//////////////////////////////////////////////////////////////////////////////
	// privates
	//////////////////////////////////////////////////////////////////////////////
	private Object syn = new Object();
	private Surface _surface;
	private MediaCodec _codec;
	private BufferManager _bufferManager;
	private MediaBuffer _buffer;
	private MediaEngine _parent;
	private TSExtractor _tsExtractor;
	/**
	 * False until a track has been selected, and again after reset, which forces the next segment
	 * to select its track.
	 */
	private boolean _tsExtractorInitialized = false;
	private boolean _isMaster;
	private boolean _rebuffering;
	private boolean _finished;
	/**
	 * Set when the last segment had no video track.
	 */
	private boolean _videoContentNotPresent = false;
	private int _inIndex;
	private ByteBuffer[] _codecInputBuffers;
	//////////////////////////////////////////////////////////////////////////////
	// methods
	//////////////////////////////////////////////////////////////////////////////	
	public MediaEngineVideoWorker(MediaEngine parent, boolean isMaster, Surface surface) {
		_parent = parent;
		_isMaster = isMaster;
		_surface = surface;
		_bufferManager = new BufferManager();
		_inIndex = -1;
		_rebuffering = false;
		_finished = false;
		_tsExtractor = new TSExtractor();		
	}
	
	public int getBufferType() {
		return MediaEngineVideoWorker._bufferType;
	}
	
	public boolean isMaster() {
		return _isMaster;
	}
	
	public void doWork() throws Exception {
		synchronized (syn) {
			if (_buffer == null) {
				_buffer = _bufferManager.dequeueBuffer();
				
				// While there is no video, an empty queue is not reported, so an audio-only stream
				// does not keep the engine rebuffering.
				if (_videoContentNotPresent == false) {
					handleRebuffering();
				}
				
				if (_buffer == null) {
					Thread.sleep(10);					
					return;
				}
				
				Log.d(TAG, "Buffer dequeued: " + _buffer.getSegmentUrl());
				_finished = false;				
				_tsExtractor.setDataSource(_buffer.getData());
				
				// A plain continuation keeps the decoder and only skips forward; a first segment,
				// a segment after one without video, a format change or a discontinuity selects the
				// track again and rebuilds the codec.
				if (_tsExtractorInitialized == true && _codec != null && _buffer.isFormatChange() == false && _buffer.isDiscontinuity() == false) {
					_tsExtractor.advance();
				}
				else {
					MediaFormat format = selectTrack();
					_tsExtractorInitialized = true;

					// In this branch any old decoder is released, since the new track may need
					// other settings.
					if (_codec != null) {
						_codec.stop();
		                _codec.release();
		                _codec = null;
		                _inIndex = -1;
					}
					
					// A segment without video is dropped whole.
					if (format == null) {			
						_buffer = null;
						_videoContentNotPresent = true;
						return;
					}
					_videoContentNotPresent = false;

					if (_codec == null) {
						createDecoder(format);
					}
				}
			}
			
			readInputBuffer();
			readOutputBuffer();
		}
	}

	public BufferManager getBufferManager() {
		return _bufferManager;
	}
	
	/**
	 * The decoder is always released here, unlike audio, so the next segment selects the track and
	 * builds a new decoder.
	 */
	public void reset() {
		synchronized (syn) {
			_bufferManager.clearBuffers();
			
			if (_buffer != null) {
				_buffer = null;
			}
			
			if (_codec != null) {
		        _codec.stop();
		        _codec.release();
		        _codec = null;
			}
	        
			_inIndex = -1;		
			_tsExtractor.reset();
			_tsExtractorInitialized = false;
		}
	}

	public boolean isRebuffering() {
		return _rebuffering;
	}
	
	public boolean isFinished() {
		return _finished;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// internal methods
	//////////////////////////////////////////////////////////////////////////////
	private void handleRebuffering() {
		if (_buffer == null) {
			if (_finished == false && _rebuffering == false) {
				Log.e(TAG, "Rebuffering start");
				_rebuffering = true;
				_parent.onStartBuffering();
			}
		}
		else {
			if (_rebuffering) {
				Log.e(TAG, "Rebuffering end");
				_parent.onEndBuffering();
				_rebuffering = false;
			}
		}
	}
	
	private MediaFormat selectTrack() {
		MediaFormat format = _tsExtractor.selectTrack(TSExtractor.TRACK_VIDEO);
		if (format != null) {
			onVideoPropertiesChanged(format);
		}
		return format;
	}
	
	@SneakyThrows
	@SuppressLint("InlinedApi")
	private void createDecoder(MediaFormat format) {
		String mime = format.getString(MediaFormat.KEY_MIME);
		_codec = MediaCodec.createDecoderByType(mime);
		_codec.configure(format, _surface, null, 0);
		_codec.start();
		
		_codecInputBuffers = _codec.getInputBuffers();
	}
	
	private void readInputBuffer() {
		int chunkSize = 0;		
        if (_inIndex == -1) {
        	// Waits up to 2 ms for an input slot, so the video loop blocks less than the audio
        	// one.
        	_inIndex = _codec.dequeueInputBuffer(2000);
        }

        if (_inIndex>=0) {
            ByteBuffer buffer = _codecInputBuffers[_inIndex];
            ((Buffer) buffer).clear();

            chunkSize = _tsExtractor.readSampleData(buffer, 0);
            
            if (chunkSize < 0) {
        		_finished = _buffer.isLastSegment();
        		_buffer = null;
        	}
        	else {
	            _codec.queueInputBuffer(_inIndex, 0, chunkSize, _tsExtractor.getSampleTime(), 0);
	            _tsExtractor.advance();
	            _inIndex = -1;
        	}
        }
	}
	
	private void readOutputBuffer() {
		BufferInfo info;		
		int outputBufIndex;
		boolean render;
		long timeToRender;
		
    	info = new BufferInfo();
        outputBufIndex = _codec.dequeueOutputBuffer(info, 2000);
        
    	if (outputBufIndex >= 0) {
			render = true;
			// Lead of the frame over the master clock in ms; for example, a frame at 10,100 ms
			// against a clock of 10,000 gives 100.
			timeToRender = (info.presentationTimeUs / 1000) + _tsExtractor.getBaseSampleTime() - _parent.masterSampleTime;
			
			// Frames more than 300 ms late are dropped without a wait, and those 260 to 300 ms
			// late are shown at once.
			if (timeToRender < -300) {
				// skip frame
				render = false;
			}
			else if (timeToRender > -260) {
				// Otherwise the worker sleeps the lead plus 265 ms: a lead of 100 sleeps 365 ms
				// and then renders, while a lead of 300 gives 565, which is capped to a 500 ms
				// sleep and the frame is dropped.
				timeToRender += 265;
				if (timeToRender > 500) {
					timeToRender = 500;
					render = false;
				}
				
				try {
					Thread.sleep(timeToRender);
				}
				catch (Exception e) {
					// do nothing
				}
			}
    		
			// With render true the frame goes to the surface; otherwise the buffer is only
			// released.
			_codec.releaseOutputBuffer(outputBufIndex, render);
    	}
        else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {        	
        	Log.d(TAG, "VW: New video format " + _codec.getOutputFormat());
        	onVideoPropertiesChanged(_codec.getOutputFormat());
        } 
        else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        	// No output array is kept, since frames reach the surface by index alone.
        	Log.d(TAG, "VW: Output buffers changed");
        }
        
        // When the last segment is exhausted, the worker reports to the engine and resets.
        if (_finished) {
        	_parent.onPlaybackFinished();
        	reset();
        }
	}
	
	@SuppressLint("InlinedApi")
	private void onVideoPropertiesChanged(MediaFormat format) {
		int bitRateIndex = 0;
		int width = 0;
		int height = 0;
		int frameRate = 0;
		
		if (_buffer != null) {
			// The bitrate slot carries the segment's bitrate index, which stays 0 when no segment
			// is active, such as for an output format change after the segment ended.
			bitRateIndex = _buffer.getBitrateIndex();
		}
		
		try {
			width = format.getInteger(MediaFormat.KEY_WIDTH);			
		}
		catch (Exception e) {
			// do nothing
		}

		try {
			height = format.getInteger(MediaFormat.KEY_HEIGHT);
		}
		catch (Exception e) {
			// do nothing
		}
		
		try {
			frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
		}
		catch (Exception e) {
			// do nothing
		}
		
		_parent.onVideoPropertiesChange(width, height, frameRate, bitRateIndex);
	}
}
