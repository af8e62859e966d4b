package com.akamai.media.decoder;

import android.annotation.SuppressLint;
import android.media.MediaCodecInfo;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/*
 * = This class provides utilities for handling various aspects of H.264 codec specific data =
 * 
 */
@SuppressLint("InlinedApi")
public class CodecSpecificUtil {

	

	
	// Common Android AVC profile values 
	public static final int AVCProfileHigh10 = 110;
	/**
	 * Raw profile_idc values read from an SPS; parseAvcProfile maps them to MediaCodecInfo
	 * constants. AVCProfileHigh444 (144) is not among the matched cases; 244 is the matched value.
	 */
	public static final int AVCProfileHigh422 = 122;
	public static final int AVCProfileHigh = 100;
	public static final int AVCProfileHigh444 = 144;	// extended 4:4:4 profile
	
	// Start Code Length (bytes)
	private static final int NAL_START_CODE_LENGTH = 4;
	// NAL unit start code
	private static final byte[] NAL_START_CODE = new byte[] {0,0,0,1};
	// NAL unit types. 
	private static final int SPS_NAL_UNIT_TYPE = 7;
	/**
	 * Type is the low 5 bits of the byte following a start code.
	 */
	private static final int PPS_NAL_UNIT_TYPE = 8;
	private static final int IDR_NAL_UNIT_TYPE = 5;
	
	/**
	 * Sampling rates in index order. A 4-bit index of 13 to 15 has no entry and is rejected by the
	 * parser.
	 */
	private static final int[] AUDIO_SPECIFIC_CONFIG_SAMPLING_RATE_TABLE = new int[] {
		96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
	
	/**
	 * Static helpers only; no instances are created.
	 */
	private CodecSpecificUtil() {}
	
	/*
	 * Parses an audio specific config blob. See ISO/IEC 14496-3, section 1.6.2.1.
	 * [in] audioSpecificConfig: Buffer with Audio Specific Config description.
	 * Returns: Pair of sample rate and channel configuration. Null if the input buffer is invalid.
	 */
	public static Pair<Integer, Integer> parseAudioSpecificConfig(byte[] audioSpecificConfig) {
		int indexFreq;
		int sampleRate;
		int channelConfig;
		if (audioSpecificConfig == null || audioSpecificConfig.length < 2) {
			return null;
		}
		// The top 5 bits are the audio object type. Types 5 and 29 shift the frequency bits by one
		// byte, so, for example, 0x12 0x10 yields type 2, frequency index 4 (44100) and channel
		// configuration 2.
		int firstByte = (audioSpecificConfig[0] >> 3) & 0x1F;
		int offset = ((firstByte == 5) || (firstByte == 29)) ? 1 : 0;
		// Reject input too short for the two bytes read at the shifted offset.
		if (audioSpecificConfig.length < offset + 2) {
			return null;
		}
		// 4 bits indexing the sampling frequency
		indexFreq = (audioSpecificConfig[offset] & 0x7) << 1 | (audioSpecificConfig[offset + 1] >> 7) & 0x1;
		// Index 15 means an explicit 24-bit frequency, and 13 or 14 are unused; all three return
		// null.
		if (indexFreq >= AUDIO_SPECIFIC_CONFIG_SAMPLING_RATE_TABLE.length) {
			return null;
		}
		sampleRate = AUDIO_SPECIFIC_CONFIG_SAMPLING_RATE_TABLE[indexFreq]; 
		// 4 bits indexing the number of channels
		channelConfig = (audioSpecificConfig[offset + 1] >> 3) & 0xF;
		
		return Pair.create(sampleRate, channelConfig);
	}
	
	/*
	 * Builds an audio specific config blob. See ISO/IEC 14496-3, section 1.6.2.1.
	 * [in] sampleRate: Sample Rate in samples/sec.
	 * [in] numChannels: Number of channels.
	 * Returns: the respective Audio Specific Config buffer.
	 */
	public static byte[] buildAudioSpecificConfig(int sampleRate, int numChannels) {
		// Stays -1 if the rate is absent from the table, and the packed bytes are then not a valid
		// config.
		int indexSampleRate = -1;
		// Determine the correct index corresponding to the input sampleRate
		for (int i=0; i < AUDIO_SPECIFIC_CONFIG_SAMPLING_RATE_TABLE.length; i++) {
			// No break after a match, so the last match wins; the table has no duplicates, so this
			// gives the single match.
			if (sampleRate == AUDIO_SPECIFIC_CONFIG_SAMPLING_RATE_TABLE[i]) {
				indexSampleRate = i;
			}
		}
		
		// Packs the three fields into two bytes
		//	audioObjectType: 5bits
		//	indexSampleRate: 4bits
		//	numberChannels: 4bits
		//	remaining 3bits as desired
		// The audioObjectType used here is 2 (AAC LC)
		byte[] csd = new byte[] {
				(byte)(0x10 | (indexSampleRate >> 1)),
				(byte)((((indexSampleRate & 0x1) << 7) | numChannels << 3))
		};
		
		return csd;
	}
	
	/*
	 * Builds a NAL Unit including the required H.264 NAL unit start code and the input data. 
	 * [in] data: Input NAL unit (without start code).
	 * [in] offset: Starting offset of input data.
	 * [in] length: Input data length.
	 * Returns: Desired NAL unit [prefixed with the NAL unit start code]
	 */
	public static byte[] buildNalUnit(byte[] data, int offset, int length) {
		// The output is always 4 bytes longer than the copied input.
		byte[] nalUnit = new byte[length + NAL_START_CODE_LENGTH];
		// Add the start code
		System.arraycopy(NAL_START_CODE, 0, nalUnit, 0, NAL_START_CODE_LENGTH);
		// Copy input data
		System.arraycopy(data, offset, nalUnit, NAL_START_CODE_LENGTH, length);
		
		return nalUnit;
	}
	
	/*
	 * Splits an array of concatenated NAL units into an array of isolated NAL units. The returned
	 * NAL units keep their NAL unit start code.
	 * [in] data: The data to split.
	 * Returns: the NAL unit array, or null if the input data does not begin with a start code.
	 */
	public static byte[][] splitNalUnits(byte[] data) {
		// Null is returned when the data does not start with a 4-byte start code.
		byte[][] nalUnits = null;
		
		// Check whether the first NAL unit has a start code
		if (isNalStartCode(data, 0)) {
			List<Integer> indexes = new ArrayList<Integer>();
			int nalUnitIndex = 0;
			// Get all the start codes indexes
			do {
				indexes.add(nalUnitIndex);
				// The search resumes after the current start code, so the matched code is not
				// found again.
				nalUnitIndex = findNalStartCode(data, nalUnitIndex + NAL_START_CODE_LENGTH);
			} while (nalUnitIndex != -1);
			
			// Create the respective NAL array
			nalUnits = new byte[indexes.size()][];
			for (int i=0; i < indexes.size(); i++) {
				int startIndex = indexes.get(i);
				// The last unit runs to the end of the data; each unit keeps its leading start
				// code.
				int endIndex = i < indexes.size() - 1 ? indexes.get(i + 1) : data.length;
				nalUnits[i] = new byte[endIndex - startIndex];
				System.arraycopy(data, startIndex, nalUnits[i], 0, nalUnits[i].length);
			}
		}
		
		return nalUnits;
	}
	
	/*
	 * Returns the index of the first NAL unit with type IDR_NAL_UNIT_TYPE, according to
	 * the NAL unit type value following a start code. Otherwise, a -1 is returned.
	 * [in] data: Data buffer with H264 encoded data.
	 * [in] nalUnitOffset: The index to start searching from.
	 */
	public static int getIDRNALUnitPosition(byte[] data, int nalUnitOffset) {
		int currentOffset = nalUnitOffset;
		// Parse the input data
		while ((currentOffset = findNalStartCode(data, currentOffset)) != -1) {
			// The type byte must exist after the start code; a start code at the very end stops
			// the search.
			if (currentOffset + NAL_START_CODE_LENGTH >= data.length) {
				break;
			}
			int nalUnitType = data[currentOffset + NAL_START_CODE_LENGTH] & 0x1F;
			if (nalUnitType == IDR_NAL_UNIT_TYPE) return currentOffset;
			// Skip past this start code so the loop moves forward and cannot repeat a match.
			currentOffset += NAL_START_CODE_LENGTH;
		}
		
		return -1;
	}
	
	/*
	 * Returns a pair of SPS and PPS NAL unit buffers, obtained from the provided input buffer.
	 * The data in the input buffer is parsed, looking for the extraction of the respective
	 * SPS and PPS NAL unit buffers.
	 * [in] inputData: The input data to parse.
	 * Returns: A pair of SPS and PPS NAL unit buffers. 
	 */
	public static Pair<byte[], byte[]> getSPSAndPPSNALUnits(byte[] inputData) {
		byte[] spsNalUnit = null;
		byte[] ppsNalUnit = null;
		// Parse the input data
		int nalUnitStartIndex = findNalStartCode(inputData, 0);
		int spsStartIndex = -1;
		int ppsStartIndex = -1;
		while (nalUnitStartIndex != -1) {
			// A unit found on the previous step ends where this start code begins, so it is copied
			// only now.
			if (spsStartIndex >= 0) {
				spsNalUnit = new byte[nalUnitStartIndex - spsStartIndex];
				System.arraycopy(inputData, spsStartIndex, spsNalUnit, 0, spsNalUnit.length);
				spsStartIndex = -1;
			} else if (ppsStartIndex >= 0) {
				// PPS NAL units are truncated to a length of at most 8 bytes
				int maxPPSNalUnitSize = 8;
				int ppsNalUnitSize = Math.min(maxPPSNalUnitSize, nalUnitStartIndex - ppsStartIndex);
				ppsNalUnit = new byte[ppsNalUnitSize];
				System.arraycopy(inputData, ppsStartIndex, ppsNalUnit, 0, ppsNalUnit.length);
				ppsStartIndex = -1;
			}
			
			// Check if both SPS and PPS NAL units have been found
			if ((spsNalUnit != null) && (ppsNalUnit != null)) {
				break;
			}
			
			// Identify the current NAL unit type	
			if (nalUnitStartIndex + NAL_START_CODE_LENGTH >= inputData.length) {
				break;
			}
			int nalUnitType = inputData[nalUnitStartIndex + NAL_START_CODE_LENGTH] & 0x1f;
			if (nalUnitType == SPS_NAL_UNIT_TYPE) {
				spsStartIndex = nalUnitStartIndex;
			} else if (nalUnitType == PPS_NAL_UNIT_TYPE) {
				ppsStartIndex = nalUnitStartIndex;
			}
			nalUnitStartIndex = findNalStartCode(inputData, nalUnitStartIndex + NAL_START_CODE_LENGTH);
		}
		
		// Extract the last NAL unit buffer [in case there were not 'found' yet]
		// SPS NAL Unit
		if (spsStartIndex >= 0) {
			int spsNalUnitSize = inputData.length - spsStartIndex;
			spsNalUnit = new byte[spsNalUnitSize];
			System.arraycopy(inputData, spsStartIndex, spsNalUnit, 0, spsNalUnit.length);
		} else if (ppsStartIndex >= 0) {			// PPS NAL Unit
			int maxPPSNalUnitSize = 8;
			int ppsNalUnitSize = Math.min(maxPPSNalUnitSize, inputData.length - ppsStartIndex);
			ppsNalUnit = new byte[ppsNalUnitSize];
			System.arraycopy(inputData, ppsStartIndex, ppsNalUnit, 0, ppsNalUnit.length);
		}
		
		return Pair.create(spsNalUnit, ppsNalUnit);
	}
	
	/*
	 * Returns the index of the first H.264 NAL unit start code, within the provided input buffer,
	 * starting from the provided input offset.
	 * [in] data: Input H.264 buffer to search through.
	 * [in] startOffset: Starting index of input buffer.
	 * Returns: Index of the first found NAL unit start code. The absence of it will result in a -1.
	 */
	public static int findNalStartCode(byte[] data, int startOffset) {
		// Stop where a full start code no longer fits in the input buffer
		for (int i=startOffset; i <= data.length - NAL_START_CODE_LENGTH; i++) {
			if (isNalStartCode(data, i)) {
				return i;
			}
		}
		
		return -1;
	}
	
	/*
	 * Returns the index of the first H.264 NAL unit start code, within the provided input buffer,
	 * starting from the provided input offset (searching backwards).
	 * [in] data: Input H.264 buffer to search through.
	 * [in] startOffset: Starting index of input buffer.
	 * Returns: Index of the first found NAL unit start code. The absence of it will result in a -1.
	 */
	public static int findNalStartCodeReverse(byte[] data, int startOffset) {
		startOffset = startOffset - NAL_START_CODE_LENGTH;
		// The start is moved back 4 bytes, past the unit at startOffset, and the search runs down to
		// offset 0.
		for (int i=startOffset; i >= 0; i--) {
			if (isNalStartCode(data, i)) {
				return i;
			}
		}
		
		return -1;
	}
	
	/*
	 * Checks whether the data at the specified offset, in the provided input buffer, corresponds
	 * to a H.264 NAL unit start code.
	 * [in] data: Input H.264 buffer to check through.
	 * [in] offset: Starting index of input buffer.
	 * Returns: True if the data [starting at the specified input offset] corresponds to a NAL unit
	 * start code.
	 */
	private static boolean isNalStartCode(byte[] data, int offset) {
		for (int i=0; i < NAL_START_CODE_LENGTH; i++) {
			// No bounds check here; callers must ensure offset + 4 does not exceed the length.
			if (data[offset + i] != NAL_START_CODE[i]) {
				return false;
			}
		}
		return true;
	}
	
	/*
	 * Constructs an AVC codec initialization data [profile and level] from an input buffer 
	 * containing an SPS nal unit.
	 * [in] spsNalUnit: The NAL unit buffer containing the SPS codec specific data.
	 * Returns: Pair of profile and level values, if successful. Null if the input buffer is 
	 * invalid.
	 */
	public static Pair<Integer, Integer> parseSpsNalUnit(byte[] spsNalUnit) {
		// Needs the start code, the NAL header, profile_idc, a constraint byte and level_idc: at
		// least 8 bytes.
		if (spsNalUnit == null || spsNalUnit.length < NAL_START_CODE_LENGTH + 4) {
			return null;
		}
		if (!isNalStartCode(spsNalUnit, 0) || ((spsNalUnit[NAL_START_CODE_LENGTH] & 0x1F) != 
			SPS_NAL_UNIT_TYPE)) {
			return null;
		}
		
		return Pair.create(parseAvcProfile(spsNalUnit), parseAvcLevel(spsNalUnit));
	}
	
	/*
	 * Parses the profile indication from the input NAL unit buffer. 
	 * [in] nal: Input NAL unit buffer [starting with a start code].
	 * Returns: The respective int equivalent of the Android designated value. Returns a 0
	 * if the profile was not recognized. 
	 */
	private static int parseAvcProfile(byte[] nal) {
		// profile_idc is the byte right after the NAL header.
		int profile_idc = (nal[NAL_START_CODE_LENGTH + 1] & 0xFF);
		int profile;
		
		switch (profile_idc) {
	        case 66:
	        	profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
	        	break;
	        case 77:
	        	profile = MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
	        	break;
	        case 88:
	        	profile = MediaCodecInfo.CodecProfileLevel.AVCProfileExtended;
	        	break;
	        case AVCProfileHigh:
	        	profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
	        	break;
	        case AVCProfileHigh10:
	        	profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10;
	        	break;
	        case AVCProfileHigh422:
	        	profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422;
	        	break;
	        case 244:
	        	profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444;
	        	break;
	        default:
	            profile = 0;
	            break;
		}

		return profile;
	}
	
	/*
	 * Parses the level indicator from the input NAL unit buffer. 
	 * [in] nal: Input NAL unit buffer [starting with a start code].
	 * Returns: The respective int equivalent of the Android designated value. Returns a 0
	 * if the level indicator [or level_indicator value] was not recognized. 
	 */
	private static int parseAvcLevel(byte[] nal) {
		// level_idc is the third byte after the NAL header, after the constraint flags.
		int level_idc = (nal[NAL_START_CODE_LENGTH + 3] & 0XFF);
		int level;
		
		switch (level_idc) {
			case 10:
				level = MediaCodecInfo.CodecProfileLevel.AVCLevel1;
				break;
			case 11: 
				level = MediaCodecInfo.CodecProfileLevel.AVCLevel11;
				break;
			case 12:
				level = MediaCodecInfo.CodecProfileLevel.AVCLevel12;
				break;
			case 13:
				level = MediaCodecInfo.CodecProfileLevel.AVCLevel13;
				break;
			// A level_idc of 9 is mapped to level 1b.
			case 9:
				level = MediaCodecInfo.CodecProfileLevel.AVCLevel1b;
				break;
			case 20:
				level = MediaCodecInfo.CodecProfileLevel.AVCLevel2;
				break;
			case 21:
				level = MediaCodecInfo.CodecProfileLevel.AVCLevel21;
				break;
			case 22:
				level = MediaCodecInfo.CodecProfileLevel.AVCLevel22;
				break;
			case 30:
				level = MediaCodecInfo.CodecProfileLevel.AVCLevel3;
				break;
			case 31:
				level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
				break;
			case 32:
				level = MediaCodecInfo.CodecProfileLevel.AVCLevel32;
				break;
			case 40:
				level = MediaCodecInfo.CodecProfileLevel.AVCLevel4;
				break;
			case 41:
				level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
				break;
			case 42:
				level = MediaCodecInfo.CodecProfileLevel.AVCLevel42;
				break;
			case 50:
				level = MediaCodecInfo.CodecProfileLevel.AVCLevel5;
				break;
			case 51:
				level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
				break;
			default:
				level = 0;
				break;
		}
		
		return level;
	}
}
