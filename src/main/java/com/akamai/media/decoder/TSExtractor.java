/*
 * Pulls audio or video access units out of an in-memory MPEG-TS segment or a raw ADTS AAC stream
 * and builds the matching decoder format. setDataSource detects the container and, for TS, walks
 * the packets once to read the PAT and PMT and the first audio and video PTS, then rewinds to just
 * after the PMT. After selectTrack, each advance call either reassembles the chosen PID's PES
 * payloads into _lastFrame, emitting the previous frame when a new PES starts, or slices out the
 * next ADTS frame in raw mode. readSampleData then copies that frame out, splitting it across
 * calls when it does not fit. Timestamps go from the 90 kHz PES clock to milliseconds in
 * _lastSampleTime, and getSampleTime returns microseconds.
 */
package com.akamai.media.decoder;

import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TSExtractor {

	/**
	 * Initial capacity of each per-track PES reassembly buffer; ByteArrayOutputStream grows past
	 * it when a frame is larger.
	 */
	private final int FRAMES_BUFFERS_SIZE					= 50 * 1024; //50 KiB

	private final byte MPEGTS_SYNC 							= 0x47;
	/**
	 * Bytes of a transport packet after its sync byte: the 188-byte packet minus the 0x47 already
	 * consumed by the sync scan.
	 */
	private final int MPEGTS_PACKET_SIZE 					= 187;

	private final int AUDIO_TYPE_ADTS_AAC					= 1;
	private final int AUDIO_TYPE_MP3						= 2;
	private final int AUDIO_TYPE_ADTS_UNKNOWN				= 3;

	private final int CONTAINER_UNKNOWN						= 0;
	private final int CONTAINER_MPEG_TS						= 1;
	private final int CONTAINER_RAW_AAC						= 2;

	/**
	 * Indexed by the 4-bit ADTS sampling frequency index; indices 13 to 15 fall outside the table
	 * and are handled in parseAACFrame.
	 */
	private static final int[] SAMPLE_RATES 				= {
															96000, 88200, 64000, 48000, 44100, 32000, 24000, 
															22050, 16000, 12000, 11025, 8000, 7350 };
	/**
	 * Milliseconds per AAC frame of 1024 samples at the rate with the same index, rounded: 1024 /
	 * 44100 is about 23.2, giving 23, and 1024 / 7350 gives 139.
	 */
	private static final int[] INCREMENT_TIME 				= { 11, 12, 16, 21, 23, 
																32, 43, 46, 64, 85, 93, 
																128, 139};

	public static final int TRACK_NONE						= 0;
	public static final int TRACK_VIDEO					= 1;
	public static final int TRACK_AUDIO						= 2;

	private int _sampleRate;
	private int _numChannels;

	/**
	 * Lowers _baseSampleTime to _initialSampleTime when it is larger, but returns
	 * _initialSampleTime itself, which stays -1 until getSampleTime has been called.
	 */
	public long getBaseSampleTime()
	{
		if(_baseSampleTime > _initialSampleTime)
		{
			_baseSampleTime = _initialSampleTime;
		}
		return _initialSampleTime;
	}
	
	/**
	 * The first call pins the current sample time as the origin; later results are microseconds
	 * since then, so last 5040 ms with origin 5000 ms gives 40000.
	 */
	public long getSampleTime()
	{
		if(_initialSampleTime == -1)
			_initialSampleTime = _lastSampleTime;
		return (_lastSampleTime - _initialSampleTime) * 1000;
	}

	private NALSPSParser _nalSPSParser = new NALSPSParser();

	private String TAG = "TSExtractor";

	/**
	 * Holds the 187 bytes after a sync byte; processTSPacket reads the header, tables and PES
	 * header from it by advancing position.
	 */
	private ExtractorByteBuffer _packet = new ExtractorByteBuffer(MPEGTS_PACKET_SIZE);

	private byte[] _lastFrame = null;
	/**
	 * -1 when _lastFrame was handed out whole; otherwise how many of its bytes readSampleData
	 * already copied, so advance can keep the rest.
	 */
	private int _lastFrameBufferOffset = -1;
	private long _lastSampleTime = 0;
	private long _baseSampleTime = -1;
	private long _initialSampleTime = -1;

	private byte[] _dataBuffer = null;

	private int _dataOffset 	= 0;

	/**
	 * Offset just past the packet holding the PMT; initializeTracks rewinds here so sample
	 * extraction starts after the tables.
	 */
	private int _dataOffsetAfterParsingPMT = 0;
	
	private int _videoPID 		= -1;
	private int _audioPID 		= -1;
	private int _pmtId;

	private int _audioFormat = AUDIO_TYPE_ADTS_UNKNOWN;
	private int _containerType = CONTAINER_UNKNOWN;

	ByteArrayOutputStream _audioBuffer = null;
	ByteArrayOutputStream _videoBuffer = null;

	private long _initialVideoPTS = -1;
	private long _initialAudioPTS = -1;
	/**
	 * Latest PES PTS in 90 kHz ticks for TS, but a running millisecond count for raw AAC.
	 */
	private long _lastPTS = 0;

	private boolean _programTableParsed = false;

	private int _selectedTrack = TRACK_NONE;

	/**
	 * Per-frame time step in ms for raw AAC, taken from INCREMENT_TIME whenever an ADTS header
	 * sets the format.
	 */
	private int _audioIncrementTime = 0;

	MediaFormat _audioMediaFormat = null;
	MediaFormat _videoMediaFormat = null;

	/**
	 * Resets parsing state and container detection but keeps the PIDs, PMT id, initial PTS values
	 * and video buffer, then re-detects the container at once.
	 */
	public void setDataSource(byte[] data) {
		_dataBuffer = data;
		_dataOffset = 0;
		_programTableParsed = false;
		_audioMediaFormat = null;
		_containerType = CONTAINER_UNKNOWN;
		_lastFrameBufferOffset = -1;
		if(_audioBuffer != null)
			_audioBuffer.reset();
		initializeTracks();
	}

	public boolean isRawAAC()
	{
		return _containerType == CONTAINER_RAW_AAC;
	}
	
	public void resetTime()
	{
		_lastPTS = 0;
		_lastSampleTime = 0;
	}
	
	private void initializeTracks()
	{
		if(_dataBuffer != null) {

			// Scans byte by byte for either a TS sync byte or a two-byte prefix matching the ID3
			// marker or the 12-bit ADTS syncword; whichever comes first decides the container.
			do {
				if(_dataBuffer[_dataOffset] == MPEGTS_SYNC) {
					_containerType = CONTAINER_MPEG_TS;
					break;
				}

				if(_dataBuffer.length - _dataOffset >= 4) {
					// Big-endian 16-bit read of the current and next byte; masking with 0xFFF0
					// keeps the 12 syncword bits.
					int dataRead = _dataBuffer[_dataOffset] << 8 | (_dataBuffer[_dataOffset + 1] & 0xFF); 
					if(dataRead == 0x4944 || (dataRead & 0xFFF0) == 0xFFF0) {
						_containerType = CONTAINER_RAW_AAC;
						break;
					}
				}

				_dataOffset++;
			} while (_dataOffset < _dataBuffer.length - 1);

			// No container was recognised, so no PIDs or timestamps are set up.
			if(_containerType == CONTAINER_UNKNOWN)
				return;

			//parse to get PMT (program MAP table PID) and to get the PIDs of our tracks
			while(_containerType == CONTAINER_MPEG_TS) {
				byte byteRead = _dataBuffer[_dataOffset];
				_dataOffset++;

				// A sync byte only counts when a full packet follows it; a trailing partial packet
				// is skipped byte by byte.
				if(byteRead == MPEGTS_SYNC && ((_dataBuffer.length - _dataOffset) >= MPEGTS_PACKET_SIZE)) {
					_packet.clear();
					_packet.put(_dataBuffer, _dataOffset, MPEGTS_PACKET_SIZE);
					_dataOffset += MPEGTS_PACKET_SIZE;
					// Analysis mode: tables are parsed and the first PTS of each PID is recorded,
					// but no payload is buffered.
					processTSPacket(true); //parse and quick return 
					// Stops once the tables and both starting PTS values are known; a stream
					// lacking audio or video runs on to the end of the data.
					if(_programTableParsed && _initialAudioPTS != -1 && _initialVideoPTS != -1) {

						// The earlier of the two starting times, in ms, becomes the base, and only
						// the first time.
						if(_baseSampleTime == -1)
							_baseSampleTime = Math.min(_initialAudioPTS, _initialVideoPTS);

						break;
					}
				}

				if (_dataOffset >= _dataBuffer.length) {
					break;
				}
			}
		}

		// TS rewinds to just after the PMT so advance reads the payload packets seen during
		// analysis again; raw AAC restarts at 0 with times clamped to non-negative.
		if(_containerType == CONTAINER_MPEG_TS && _programTableParsed) {
			//Data offset shall be moved ONLY for MP2TS
			_dataOffset = _dataOffsetAfterParsingPMT;
		} else if (_containerType == CONTAINER_RAW_AAC) {
			//Data offset shall be 0 RAW FILE has no PMT
			_dataOffset = 0;

			if(_lastPTS < 0)
				_lastPTS = 0;
			
			if(_initialAudioPTS < 0)
				_initialAudioPTS = 0;
		}
	}

	/**
	 * Copies the pending frame into buf and returns its length, or -1 if there is none. When the
	 * frame does not fit, capacity minus offset minus one bytes are written and the rest waits for
	 * the next advance: capacity 100, offset 0 and a 150-byte frame write 99 and leave 51.
	 */
	public int readSampleData(ByteBuffer buf, int offset) {
		if (_lastFrame != null) {
			int lenght = _lastFrame.length;
			if ( lenght > 0) {

				//Check if it fits at once
				if(lenght >= (buf.capacity() - offset)) {
					//It didn't fit at once. So split it.
					int spaceInBuffer = (buf.capacity()) - offset;

					buf.put(_lastFrame, offset, spaceInBuffer-1);
					_lastFrameBufferOffset = spaceInBuffer-1;
					return spaceInBuffer-1;
				}

				buf.put(_lastFrame, offset, lenght);
				
			}
			_lastFrameBufferOffset = -1;
			_lastFrame = null;
			return lenght;
		}

		return -1;
	}

	/**
	 * Call after readSampleData to move to the next frame; a partly read frame is trimmed to its
	 * unread tail instead of parsing new data.
	 */
	public void advance() {
		
		//Do we have a split frame saved from readSampleData?
		if (_lastFrame != null && _lastFrameBufferOffset > 0) {

			//Update the lastFrame with what's remaining
			int bytesToMove = _lastFrame.length - _lastFrameBufferOffset;
			Log.d(TAG, "ReadSampleData Split- Working with a splited buffer. Moving bytes: " + bytesToMove);
			byte[] temp = new byte[bytesToMove];

			System.arraycopy(_lastFrame, _lastFrameBufferOffset, temp, 0, bytesToMove);
			_lastFrame = temp;
			_lastFrameBufferOffset = -1;
			return;
		} else {
			_lastFrame = null;
			_lastFrameBufferOffset = -1;
		}

		if( _containerType == CONTAINER_MPEG_TS){
			//parse TS packet and get next access unit
			boolean gotFrame = false;

			while(gotFrame == false) {
				byte byteRead;

				// Data is exhausted, so the selected track's partly assembled PES is flushed as
				// the last frame, since no later start indicator will emit it.
				if (_dataOffset >= _dataBuffer.length) {
					//Set remaining orphan data if any
					if(_selectedTrack == TRACK_VIDEO)
					{
						if( (_videoBuffer != null) && (_videoBuffer.size() > 0) ) {
							_lastFrame = _videoBuffer.toByteArray();
							_videoBuffer.reset();
						}
					} else if(_selectedTrack == TRACK_AUDIO) {
						if( (_audioBuffer != null) && (_audioBuffer.size() > 0) ) {
							_lastFrame = _audioBuffer.toByteArray();
							_audioBuffer.reset();
						}
					}
					return;
				}

				byteRead = _dataBuffer[_dataOffset++];

				//find sync
				if(byteRead != MPEGTS_SYNC || (_dataBuffer.length - _dataOffset) < MPEGTS_PACKET_SIZE) {
					continue;
				}
				//sync found
				_packet.clear();
				_packet.put(_dataBuffer, _dataOffset, MPEGTS_PACKET_SIZE);

				_dataOffset += MPEGTS_PACKET_SIZE;

				// Sets _lastFrame only when a new PES of the selected track begins, so several
				// packets are usually consumed per frame.
				processTSPacket(false);
				if(_lastFrame != null) {
					gotFrame = true;
				}
			}
		} else if( _containerType == CONTAINER_RAW_AAC) {
			boolean gotFrame = false;

			int[] result = new int[2];
			while( _dataOffset < _dataBuffer.length && gotFrame == false ) {
				// result[0] gets the ADTS frame length including its header and result[1] the
				// header's offset; a length of 0 means no header was found from here.
				parseAACFrame(_dataBuffer, _dataOffset, result);
				if (result[0] > 0) {
					// Clamped so a last frame cut short by the buffer end is returned up to that
					// end.
					int frameLength = Math.min(result[0], _dataBuffer.length - result[1]);
					_lastFrame = new byte[frameLength];
					System.arraycopy(_dataBuffer, result[1], _lastFrame, 0, frameLength);
					_dataOffset = result[1] + frameLength;
					// Raw AAC has no PES timestamps, so time advances by a fixed per-frame step,
					// 23 ms at 44.1 kHz.
					_lastPTS += _audioIncrementTime;
					_lastSampleTime = _lastPTS;
					gotFrame = true;
					return;
				} else {
					_dataOffset++; //Keep finding the header;
				}

			}
		}
	}

	/**
	 * Parses the packet held in _packet. It updates the PAT/PMT state, and for the audio or video
	 * PID either records the first PTS in analysis mode or appends payload to the track buffer,
	 * emitting the previous buffer as _lastFrame when a new PES begins.
	 */
	private void processTSPacket(boolean justAnalyzePTS) {

		//TS Header
		int byteRead = _packet.getByte();

		boolean payload_unit_start_indicator = false;
		// Bit 6 of header byte 1 marks that a PES or table section starts here; the 13-bit PID
		// spans the low 5 bits of that byte and all of the next.
		payload_unit_start_indicator = ((byteRead & 0x40) >> 6) != 0;

		int pid = 0;
		pid = byteRead & 0x1F;
		pid <<= 8;
		pid |= _packet.getByte();

		int adaptation_field_control;

		byteRead = _packet.getByte();
		// Values 2 and 3 carry an adaptation field, and 1 and 3 carry payload; a packet with only
		// an adaptation field is otherwise ignored.
		adaptation_field_control = (byteRead & 0x30) >> 4;

		//If adaptation field exists, skip it
		if ( adaptation_field_control > 1 ) {

			int adaptation_field_length;

			adaptation_field_length =  _packet.getByte();

			if( adaptation_field_length > 0 ) {
				_packet.position = _packet.position + adaptation_field_length;
			}
		}

		if ( adaptation_field_control == 1 || adaptation_field_control == 3 ) {

			// Any data after this point consists of payload only; since DTS/PTS ts is contained in the optional PES header,
			// (for audio/video ES), this header shall be processed in this step

			if(pid == 0) //PAT table found
			{
				// The pointer field gives how many bytes to skip before the section starts.
				if ( payload_unit_start_indicator == true ) {
					int skipOffset = _packet.getByte();
					_packet.position = _packet.position + skipOffset;
				}

				//Skip Table ID and get section length.
				_packet.position = _packet.position + 1;

				byteRead = _packet.getShort();
				// Section lengths above 13 (5 header bytes, one 4-byte program entry, 4-byte CRC)
				// return early, so only a single-program PAT sets _pmtId.
				if((byteRead & 0x03FF) > 13)
					return;

				// Skips stream id, version, section numbers and the program number to reach the
				// PMT PID.
				_packet.position = _packet.position + 7;

				//read program number and PMT PID
				byteRead = _packet.getShort();
				_pmtId = byteRead & 0x1FFF;
			} else if( pid == _pmtId) {
				//PMT table found

				int program_info_length;

				if (payload_unit_start_indicator == true) {
					//If this packet contented data for the entire table, skip to the actual "payload start data"
					int skipOffset = _packet.getByte();
					_packet.position = _packet.position + skipOffset;
				}

				//Skip table ID
				_packet.position = _packet.position + 1;

				//Get how many bytes come next.
				byteRead = _packet.getShort();

				int lastPMTPosition = byteRead & 0x03FF;

				// Counts section bytes used: 9 fixed bytes after the length plus the 4-byte CRC. A
				// length of 23 with no descriptors holds two 5-byte entries (13 to 18 to 23).
				int pmtHeaderEnd = 13;
				// Skips program number, version, section numbers and the PCR PID.
				_packet.position = _packet.position + 7;

				//Read 'program_info_lenght'

				byteRead = _packet.getShort();
				program_info_length = byteRead & 0x03FF;

				//Skip the program descriptors
				_packet.position = _packet.position + program_info_length;
				pmtHeaderEnd += program_info_length;

				//Parse elementary stream entries until the end of the section
				while(pmtHeaderEnd < lastPMTPosition) {
					short es_info_length;
					int stream_type;
					//Read elementary stream info.

					stream_type = _packet.getByte();

					byteRead = _packet.getShort(); 	//Elementary PID

					//Extract the PID
					int stream_pid = byteRead & 0x1FFF;

					// Stream types 0x0F (ADTS AAC), 0x1B (H.264) and 0x03/0x04 (MPEG audio) are
					// recognised and any other entry is skipped; a later entry of the same kind
					// overwrites the earlier PID.
					if(stream_type == 0xf)
					{
						_audioPID = stream_pid;
						_audioFormat = AUDIO_TYPE_ADTS_AAC;
					} else if( stream_type == 0x1b) {
						_videoPID = stream_pid;
					} else if(stream_type == 0x3 || stream_type == 0x4) {
						//AUDIO MP3 Detected
						_audioPID = stream_pid;
						_audioFormat = AUDIO_TYPE_MP3;
					}

					//Skip
					byteRead = _packet.getShort(); 	//ES info lenge
					es_info_length = (short) (byteRead & 0x0FFF);

					_packet.position = _packet.position + es_info_length;
					pmtHeaderEnd = pmtHeaderEnd + 5 + es_info_length;
				}

				_programTableParsed = true;
				// _dataOffset already points past this packet here.
				_dataOffsetAfterParsingPMT = _dataOffset;
			}

			// In analysis mode both PIDs are inspected whatever track is selected.
			if(pid == _videoPID && (_selectedTrack == TRACK_VIDEO || justAnalyzePTS) ) {

				if(justAnalyzePTS) {
					if(payload_unit_start_indicator && _initialVideoPTS == -1) {
						// PES PTS is in 90 kHz ticks, so dividing by 90 gives ms: 900000 ticks
						// become 10000.
						_initialVideoPTS = Math.round(parsePES()/90.0);
					}
				} else {
					// A new PES means the buffered one is complete: it becomes _lastFrame stamped
					// with the previous PES's PTS, and only then is the new PTS read.
					if(payload_unit_start_indicator) {

						if(_videoBuffer != null) {
							_lastSampleTime =  Math.round(_lastPTS/90.0);
							_lastFrame = _videoBuffer.toByteArray();
							_videoBuffer.reset();
							if(_videoMediaFormat == null) {
								// The video format is built once, from the first emitted frame
								// carrying both SPS and PPS.
								parseAVCFrame();
							}

						} else {
							//First time
							_videoBuffer = new ByteArrayOutputStream(FRAMES_BUFFERS_SIZE);
						}

						_lastPTS = parsePES();
						
					}

					if(_videoBuffer != null) {
						// Appends what follows the PES header, or the whole payload for
						// continuation packets; nothing is kept before the first start indicator,
						// because the buffer is created there.
						_videoBuffer.write(_packet.getData(), _packet.position, _packet.size-_packet.position);
					}
				}
			} else if(pid == _audioPID && (_selectedTrack == TRACK_AUDIO || justAnalyzePTS) ) {

				if(justAnalyzePTS) {
					if(payload_unit_start_indicator && _initialAudioPTS == -1) {
						_initialAudioPTS = Math.round(parsePES()/90.0);
					}
				} else {
					if(payload_unit_start_indicator) {
						if(_audioBuffer != null) {
							_lastSampleTime =  Math.round(_lastPTS/90.0);
							_lastFrame = _audioBuffer.toByteArray();
							_audioBuffer.reset();
							
							// Only ADTS AAC frames produce an audio format; MP3 payloads are
							// buffered but leave _audioMediaFormat null.
							if(_audioFormat == AUDIO_TYPE_ADTS_AAC && _audioMediaFormat == null)
								parseAACFrame(_lastFrame, 0, null);
						} else {
							//First time
							_audioBuffer = new ByteArrayOutputStream(FRAMES_BUFFERS_SIZE);
						}

						_lastPTS = parsePES();

					}

					if(_audioBuffer != null) {
						_audioBuffer.write(_packet.getData(), _packet.position, _packet.size-_packet.position);
					}
				}
			}
		}
	}

	/**
	 * Builds the AVC format from _lastFrame: width and height come from parsing the SPS, with SPS
	 * then PPS as initialization data, and nothing is set unless both are found.
	 */
	private void parseAVCFrame() {
		Pair< byte[], byte[] > nalUnits = CodecSpecificUtil.getSPSAndPPSNALUnits(this._lastFrame);

		if(nalUnits.first != null) //SPS
			Log.d(TAG, "TSExtractor - SPS Found!");

		if(nalUnits.second != null) //PPS
			Log.d(TAG, "TSExtractor - PPS Found!");

		if(nalUnits.first != null && nalUnits.second != null) {
			_nalSPSParser.parse(nalUnits.first, nalUnits.first.length);

			List<byte[]> initializationData = new ArrayList<byte[]>();

			initializationData.add(nalUnits.first);
			initializationData.add(nalUnits.second);

			_videoMediaFormat = MediaFormat.createVideoFormat("video/avc",
					-1,
					_nalSPSParser.getWidth(),
					_nalSPSParser.getHeight(),
					initializationData);
		}

	}

	/**
	 * Searches from offset for an ADTS header, skipping ID3v2 tags and bytes that don't match, and
	 * stops at the first header, whose format it rebuilds when none exists or rate or channels
	 * changed. With result non-null it writes frame length and header offset, both 0 when no
	 * header appears while more than 7 bytes remain.
	 */
	private void parseAACFrame(byte[] buffer, int offset, int[] result) {
		int iFrameLength = 0, iDataOffset = 0 ,iOffset = offset;

		//Parse here the frame and try to return a frame length, and alternatively fill the audio format
		while(buffer.length - iOffset > 7) 
		{
			short dataRead = (short) ((buffer[iOffset] << 8 | (buffer[iOffset + 1] & 0xFF))&0xFFFF);
			//Look for ID3 v2.3 tag:
			//File Identifier      "ID3"
			//Version              $03 00
			//Flags                %abc00000
			//Size                 4 * %0xxxxxxx

			if(dataRead == 0x4944) //Found ID3 tag
			{
				Log.d(TAG, "TSExtractor - Possible ID3 tag found");
				//We have to compare also the 3rd Byte.
				if(buffer[iOffset + 2] != 0x33)
				{
					Log.d(TAG, "TSExtractor - Not an id3 tag");
					iOffset++;
					continue;
				} else {
					Log.d(TAG, "TSExtractor - ID3 tag found!");
				}

				if(buffer.length - iOffset > 10)
				{
					//Read ID3 frame len;
					int len = (buffer[iOffset + 6] & 0x7F) << 21;
					len |= (buffer[iOffset + 7] & 0x7F) << 14;
					len |= (buffer[iOffset + 8] & 0x7F) << 7;
					len |= (buffer[iOffset + 9] & 0x7F);

					Log.d(TAG, "TSExtractor - ID3 - Skipping: " + len + " bytes");

					// A tag running past the buffer end is not skipped; the scan just advances one
					// byte.
					if(buffer.length - iOffset > len + 10)
					{
						iOffset = iOffset + 10 + len; //10 bytes ID3 Header + Len
						continue;

					}
				}

				iOffset++;
				continue;

			} else if( (dataRead & 0xFFF0) != 0xFFF0) {
				Log.d(TAG, "TSExtractor - ADTS Header not found");
				iOffset++;
				continue;
			}

			iDataOffset = iOffset;

			int sampleRate = 0;
			// Bits 2 to 5 of byte 2 are the sampling frequency index; channel configuration is
			// byte 2's low bit joined to byte 3's top two bits.
			sampleRate = (buffer[iOffset + 2] & 0x3C) >> 2;
			int channelConfig = ((buffer[iOffset + 2] & 0x01) << 2) | ((buffer[iOffset + 3] & 0xC0) >> 6);

			int frameSampleRate = sampleRate < SAMPLE_RATES.length ? SAMPLE_RATES[sampleRate] : sampleRate;

			if(_audioMediaFormat == null || _sampleRate != frameSampleRate || channelConfig != _numChannels) {

				// Indices 13 to 15 have no table entry, so the raw index is stored as the rate and
				// the longest step, 139 ms, is used.
				if( sampleRate < SAMPLE_RATES.length) {
					_sampleRate = SAMPLE_RATES[sampleRate];
					_audioIncrementTime = INCREMENT_TIME[sampleRate];
				} else {
					_sampleRate = sampleRate; //Resort to the same sample rate
					_audioIncrementTime = INCREMENT_TIME[INCREMENT_TIME.length - 1];
				}
				_numChannels = channelConfig;

				Log.d(TAG, "TSExtractor - Sample Rate: " + sampleRate);
				Log.d(TAG, "TSExtractor - channelConfig: " + channelConfig);

				List<byte[]> initializationData;

				// The codec-specific data is a single AudioSpecificConfig built from rate and
				// channel count.
				initializationData = Collections.singletonList(CodecSpecificUtil.buildAudioSpecificConfig(_sampleRate, _numChannels));

				_audioMediaFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", -1, _numChannels, _sampleRate, initializationData);
			}

			//Data extracted
			iFrameLength = ((buffer[iOffset + 3] & 0x03) << 11) | ((buffer[iOffset + 4] & 0xFF) << 3) | ((buffer[iOffset + 5] & 0xE0) >> 5);

			break;
		}

		if(result != null) {
			result[0] = iFrameLength;
			result[1] = iDataOffset;
		}

	}

	/**
	 * Reads the PES header at the current packet position, leaves position at the PES payload and
	 * returns the PTS in 90 kHz ticks, or 0 when none is present.
	 */
	private long parsePES() {
		// PES header should begin at the current position in the packet.
		// So, move the ptr to the PES header.
		_packet.position = _packet.position + 7;

		// Start Analyzing PES
		int flags = 0;
		// Top two bits of the second flag byte: 2 means PTS only, 3 means PTS and DTS.
		flags = (_packet.getByte() & 0xC0) >> 6;

		int pesDataLength = _packet.getByte();

		long PTS = 0, DTS = 0;

		if(flags == 0x3 || flags == 0x2) {
			// PTS is present
			// Get PTS bits [32..30]
			long value = _packet.getByte();
			// The 33-bit timestamp spans 5 bytes with marker bits; the masks drop the markers and
			// the shifts place bits 32-30, 29-15 and 14-0.
			PTS = PTS | ((0x0EL & value) << 29);

			// Get PTS bits [29..15]
			value = _packet.getShort();
			PTS = PTS | ((0xFFFEL & value) << 14);

			// Get PTS bits [14..0]
			value = _packet.getShort();
			PTS = PTS | ((0xFFFEL & value) >> 1);

			// Values above 32 bits become negative by subtracting 2^33, so 0x100000000 gives
			// -0x100000000.
			if(PTS > 0xFFFFFFFFL) {
				PTS = PTS - 0x200000000L;
			}

			// The header data length includes the timestamp bytes just read, so only the remainder
			// is skipped at the end.
			pesDataLength -= 5;

			if(flags == 0x3) {
				// DST is present
				// Get DTS bits [32..30]
				value = _packet.getByte();
				DTS = DTS | ((0x0EL & value) << 29);

				// Get DTS bits [29..15]
				value = _packet.getShort();
				DTS = DTS | ((0xFFFEL & value) << 14);

				// Get DTS bits [14..0]
				value = _packet.getShort();
				DTS = DTS | ((0xFFFEL & value) >> 1);

				if(DTS > 0xFFFFFFFFL) {
					DTS = DTS - 0x200000000L;
				}

				pesDataLength -= 5;
			}
		}

		// Move the ts_Packet pointer beyond the PES header attributes
		_packet.position = _packet.position + pesDataLength;

		return PTS;
	}

	/**
	 * Drops both reassembly buffers and rewinds to the start of the data without re-detecting
	 * tracks; the next getSampleTime call picks a new time origin.
	 */
	public void reset() {
		if(_audioBuffer != null) {
			_audioBuffer.reset();
			_audioBuffer = null;
		}

		if(_videoBuffer != null) {
			_videoBuffer.reset();
			_videoBuffer = null;
		}

		_dataOffset = 0;
		_initialSampleTime = -1;
	}

	public void release() {
		if(_dataBuffer != null) {
			_dataBuffer = null;
		}

		_packet.clear();
	}

	/**
	 * Counts tracks whose PID the PMT set; PIDs still at -1 or 0 are not counted.
	 */
	public int getTrackCount() {
		int tracks = 0;
		if(_videoPID > 0)
			tracks++;
		if(_audioPID > 0)
			tracks++;

		return tracks;
	}

	public int getSampleTrackIndex() {
		return 0;
	}

	/**
	 * Clears both formats and advances until one is built; frames passed over before that are
	 * dropped, and choosing video also restarts the time origin.
	 */
	public android.media.MediaFormat selectTrack(int index) {

		_selectedTrack = index;
		_audioMediaFormat = null;
		_videoMediaFormat = null;
		
		if(_selectedTrack == TRACK_VIDEO) {
			_initialSampleTime = -1;
		}

		while ( _dataOffset < _dataBuffer.length ) {
			advance();
			if(_audioMediaFormat != null || _videoMediaFormat != null) {
				break;
			}
		}
		return getTrackFormat(index);
	}

	public android.media.MediaFormat getTrackFormat(int index) {
		android.media.MediaFormat format = null;
		if ( index == TRACK_AUDIO ) {
			if ( _audioMediaFormat != null) {
				format = _audioMediaFormat.getFrameworkMediaFormatV16();
				// Tells the framework decoder that samples keep their ADTS headers, since frames
				// are passed on as found in the stream.
				format.setInteger("is-adts", 1);
			}
		}

		if ( index == TRACK_VIDEO ) {
			if ( _videoMediaFormat != null)
				format = _videoMediaFormat.getFrameworkMediaFormatV16();
		}

		return format;
	}

}
