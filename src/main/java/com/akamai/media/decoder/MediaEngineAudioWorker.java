/*
 * Decodes the audio track of queued segments with MediaCodec and plays the PCM through an
 * AudioTrack. Under the worker lock, doWork takes the next segment when none is active, sets it as
 * the TSExtractor source, and rebuilds the decoder and track if the channel count or sample rate
 * differs from the last segment. Each call then feeds at most one sample to the decoder and
 * handles at most one decoder output, writing PCM to the track. As master, the worker also updates
 * the engine's clock. When the last segment runs out of samples, the worker tells the engine it
 * has finished and resets.
 */
package com.akamai.media.decoder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import lombok.SneakyThrows;

public class MediaEngineAudioWorker implements IMediaEngineWorker {
	//////////////////////////////////////////////////////////////////////////////
	// constants
	//////////////////////////////////////////////////////////////////////////////
	private static final int _bufferType = MediaBuffer.MEDIA_BUFFER_TYPE_AUDIO;
	//////////////////////////////////////////////////////////////////////////////
	// vars
	//////////////////////////////////////////////////////////////////////////////
	private String TAG = "MediaEngineAudioWorker";
	//////////////////////////////////////////////////////////////////////////////
	// privates
	//////////////////////////////////////////////////////////////////////////////
	private Object syn = new Object();
	private MediaCodec _codec;
	private AudioTrack _audioTrack;
	private BufferManager _bufferManager;
	private MediaBuffer _buffer;
	private MediaEngine _parent;
	private TSExtractor _tsExtractor;
	private boolean _isMaster;
	private boolean _rebuffering;
	private boolean _finished;
	/**
	 * Input slot index dequeued from the codec; -1 means none is held, so a slot that was obtained
	 * but not filled carries over to the next call.
	 */
	private int _inIndex;
	private ByteBuffer[] _codecInputBuffers;
	private ByteBuffer[] _codecOutputBuffers;
	/**
	 * Channel count and sample rate of the previous segment; -1 until the first segment with audio
	 * is seen.
	 */
	private int _lastNumberOfChannels = -1;
	private int _lastSampleRate = -1;
	/**
	 * Millisecond offset added to the clock for raw AAC, set at a discontinuity.
	 */
	private int _timeOffsetForRawAAC = 0;
	//////////////////////////////////////////////////////////////////////////////
	// methods
	//////////////////////////////////////////////////////////////////////////////	
	public MediaEngineAudioWorker(MediaEngine parent, boolean isMaster) {
		_parent = parent;
		_isMaster = isMaster;
		_bufferManager = new BufferManager();
		_inIndex = -1;
		_rebuffering = false;
		_finished = false;
		_tsExtractor = new TSExtractor();
	}

	public int getBufferType() {
		return MediaEngineAudioWorker._bufferType;
	}

	public boolean isMaster() {
		return _isMaster;
	}

	@SuppressLint("InlinedApi")
	public void doWork() throws Exception {
		synchronized (syn) {
			if (_buffer == null) {
				_buffer = _bufferManager.dequeueBuffer();

				// This runs before the null check so that an empty queue is reported as
				// rebuffering, unless the worker has already finished.
				handleRebuffering();
				
				if (_buffer == null) {
					Thread.sleep(10);
					return;
				}
				
				Log.d(TAG, "Buffer dequeued: " + _buffer.getSegmentUrl());
				_finished = false;
				_tsExtractor.setDataSource(_buffer.getData());
				
				MediaFormat format = selectTrack();
				if (format == null) {
					// A segment without audio is dropped whole
					_buffer = null;
					return;
				}

				// For raw AAC, extractor time restarts at a discontinuity, so the clock offset
				// comes from the segment position; for example, position 12 gives an offset of
				// 12000.
				if (_tsExtractor.isRawAAC() && _buffer.isDiscontinuity()) {
					_timeOffsetForRawAAC = _buffer.getSegmentPosition() * 1000;
					_tsExtractor.resetTime();
				}

				boolean formatChange = false;
				// The first segment only records its values. For example, 2 channels followed by a
				// segment with 1 channel sets formatChange.
				if (_lastNumberOfChannels == -1) {
					_lastNumberOfChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
				}
				else {
					if (_lastNumberOfChannels != format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)) {
						formatChange = true;
						_lastNumberOfChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
					}
				}
				
				if (_lastSampleRate == -1) {
					_lastSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
				}
				else {
					if (_lastSampleRate != format.getInteger(MediaFormat.KEY_SAMPLE_RATE)) {
						formatChange = true;
						_lastSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
					}
				}
				
				// A channel or sample-rate change needs a new decoder and AudioTrack, since both
				// are configured with the old values.
				// After a reset either may already be gone.
				if (formatChange) {
					if (_audioTrack != null) {
						_audioTrack.stop();
						_audioTrack.release();
						_audioTrack = null;
					}
					
					if (_codec != null) {
						_codec.stop();
						_codec.release();
						_codec = null;
					}

					// A held input slot belongs to the old codec, so it is dropped.
					_inIndex = -1;
				}
				
				// The decoder is also built here after a format change or after a reset that
				// released it.
				if (_codec == null) {
					createDecoder(format);
				}
				
				if (_audioTrack == null) {
					createAudioTrack(format);
				}
			}

			// This runs on every call, including the one that just set up a new segment.
			readInputBuffer();
			readOutputBuffer();
		}
	}

	public BufferManager getBufferManager() {
		return _bufferManager;
	}

	/**
	 * Drops queued and current segments. From JELLY_BEAN_MR2 onward the decoder is flushed and
	 * kept; on earlier platforms it is released. The AudioTrack is always released and is built
	 * again for the next segment.
	 */
	public void reset() {
		synchronized (syn) {
			_bufferManager.clearBuffers();
			
			if (_buffer != null) {
				_buffer = null;
			}
			
			if (_codec != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					_codec.flush();
				}
				else {
					_codec.stop();
	                _codec.release();
	                _codec = null;
				}
			}
			
			if (_audioTrack != null) {
				_audioTrack.stop();
				_audioTrack.release();
				_audioTrack = null;
			}
			
			_inIndex = -1;
	        _tsExtractor.reset();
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

	/**
	 * Properties are reported as soon as an audio track is found, before any decoder exists.
	 */
	private MediaFormat selectTrack() {
		MediaFormat format = _tsExtractor.selectTrack(TSExtractor.TRACK_AUDIO);
		if (format != null) {
			onAudioPropertiesChanged(format);
		}
		return format;
	}

	/**
	 * SneakyThrows lets the checked exception from createDecoderByType propagate, and the thread
	 * loop treats it as an error.
	 */
	@SneakyThrows
	@SuppressLint("InlinedApi")
	private void createDecoder(MediaFormat format) {
		String mime = format.getString(MediaFormat.KEY_MIME);
		_codec = MediaCodec.createDecoderByType(mime);
		_codec.configure(format, null, null, 0);
		_codec.start();

		_codecInputBuffers = _codec.getInputBuffers();
		_codecOutputBuffers = _codec.getOutputBuffers();
	}

	@SuppressLint("InlinedApi")
	private void createAudioTrack(MediaFormat format) {
		// One channel maps to mono, and any other count maps to stereo.
		int channelConfig = 0;
		if (format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1) {
			channelConfig = AudioFormat.CHANNEL_OUT_MONO;
		}
		else {
			channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		}

		// The track uses the smallest buffer the platform allows.
		int minsize = AudioTrack.getMinBufferSize(format.getInteger(MediaFormat.KEY_SAMPLE_RATE), channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		_audioTrack = new AudioTrack(	AudioManager.STREAM_MUSIC, 
										format.getInteger(MediaFormat.KEY_SAMPLE_RATE), 
										channelConfig, 
										AudioFormat.ENCODING_PCM_16BIT, 
										minsize, 
										AudioTrack.MODE_STREAM);
		_audioTrack.play();
	}

	private void readInputBuffer() {
		int chunkSize = 0;		
        if (_inIndex == -1) {
        	// Waits up to 10 ms; on a timeout the index stays negative and the next call tries
        	// again.
        	_inIndex = _codec.dequeueInputBuffer(10000);
        }

        if (_inIndex>=0) {
            ByteBuffer buffer = _codecInputBuffers[_inIndex];
            ((Buffer) buffer).clear();

            chunkSize = _tsExtractor.readSampleData(buffer, 0);
            
            // A negative size means the segment has no more samples, and finished is set only if
            // it was the last segment. The held slot stays in _inIndex for the next segment.
            if (chunkSize < 0) {
        		_finished = _buffer.isLastSegment();
        		_buffer = null;
        	}
        	else {
	            long presentationTimeUs = _tsExtractor.getSampleTime();
	            _codec.queueInputBuffer(_inIndex, 0, chunkSize, presentationTimeUs, 0);
	            _tsExtractor.advance();
	            _inIndex = -1;
        	}
        }
	}

	@SuppressLint("InlinedApi")
	private void readOutputBuffer() {
		byte[] chunk;
		ByteBuffer buf;
    	BufferInfo info = new BufferInfo();
        // Waits up to 10 ms for decoded output.
        int res = _codec.dequeueOutputBuffer(info, 10000);        
    	int outputBufIndex = res;

    	if (res >= 0) {
    		if (_isMaster) {
    			// The clock is the sample time in ms plus the extractor base plus the raw AAC
    			// offset; for example, 2,500,000 µs with base 0 and offset 12000 gives 14500.
    			_parent.masterSampleTime = (info.presentationTimeUs / 1000) + _tsExtractor.getBaseSampleTime() + _timeOffsetForRawAAC;
    		}
    		buf = _codecOutputBuffers[outputBufIndex];
    		chunk = new byte[info.size];
    		buf.get(chunk);
    		((Buffer) buf).clear();
    		if(chunk.length > 0){
    			_audioTrack.write(chunk,0,chunk.length);
    		}
    		_codec.releaseOutputBuffer(outputBufIndex, false);
    	}
    	else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        	MediaFormat format = _codec.getOutputFormat();
        	Log.d(TAG, "New audio format: " + format.toString());
        	
        	_audioTrack.stop();
        	_audioTrack.release();

        	int channelConfig = 0;
    		if (format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1) {
    			channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    		}
    		else {
    			channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
    		}
        	
            int minsize = AudioTrack.getMinBufferSize(format.getInteger(MediaFormat.KEY_SAMPLE_RATE), channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            _audioTrack = new AudioTrack(	AudioManager.STREAM_MUSIC, 
            								format.getInteger(MediaFormat.KEY_SAMPLE_RATE), 
            								channelConfig, 
            								AudioFormat.ENCODING_PCM_16BIT, 
            								minsize, 
            								AudioTrack.MODE_STREAM);
            _audioTrack.play();

        	onAudioPropertiesChanged(format);
        } 
        else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        	Log.d(TAG, "Output buffers changed");
        	// The cached output array must be refreshed, or later indexes point into old buffers.
        	_codecOutputBuffers = _codec.getOutputBuffers();
        }
        else if (res == MediaCodec.INFO_TRY_AGAIN_LATER) {
        	Log.d(TAG, "Info try again later message");
        } 

        // Finish is checked after one output step; reset then empties the queue and flushes or
        // releases the decoder.
        if (_finished) {
        	_parent.onPlaybackFinished();
        	reset();
        }
	}

	@SuppressLint("InlinedApi")
	private void onAudioPropertiesChanged(MediaFormat format) {
		int channelCount = 0;
		int sampleRate = 0;
		int bitRate = 0;

		try {
			channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);			
		}
		catch (Exception e) {
			// do nothing
		}

		try {
			sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);			
		}
		catch (Exception e) {
			// do nothing
		}

		try {
			bitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);			
		}
		catch (Exception e) {
			// do nothing
		}

		_parent.onAudioPropertiesChange(channelCount, sampleRate, bitRate);
	}
}
